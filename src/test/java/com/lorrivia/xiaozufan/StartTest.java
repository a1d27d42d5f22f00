package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.lorrivia.xiaozufan.activity.GuideActivity;
import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.SwitchGroupActivity;
import com.lorrivia.xiaozufan.common.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher, the guide on a first run, and the home page once a group is chosen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        TestSupport.setUp();
    }

    @Test
    public void firstRunShowsTheGuideWhichHandsOnToTheGroupPicker() {
        host.launch();
        Activity guide = host.run(2500);
        assertEquals(GuideActivity.class, guide.getClass());
        ViewPager pager = guide.findViewById(R.id.vp);
        // Turns to the pager's fourth page (index 3) and steps the host once before bt_enter is
        // searched for inside the pager.
        pager.setCurrentItem(3);
        host.step();
        pager.findViewById(R.id.bt_enter).performClick();
        // step() returns the activity now in front; the enter click must open the group picker and
        // clear the guide flag.
        assertEquals(SwitchGroupActivity.class, host.step().getClass());
        assertFalse(UserSession.getInstance().isShowGuide());
    }

    @Test
    public void startWithAChosenGroupShowsItsCategoriesAndShops() {
        // Setting these before launch makes the launcher skip the guide.
        UserSession.getInstance().setShowGuide(false);
        UserSession.getInstance().setGroupId(1);
        host.launch();
        Activity home = host.run(2500);
        assertEquals(HomePageActivity.class, home.getClass());
        // The shop list arrives after the home page resumes, so the test polls the dumped view
        // tree instead of checking once.
        host.until(() -> AppHost.dump(home.getWindow().getDecorView()).contains("湘味小厨"));
        String screen = AppHost.dump(home.getWindow().getDecorView());
        assertTrue(screen, screen.contains("荤素配"));
    }
}
