package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.activity.ShopDetailActivity;
import com.lorrivia.xiaozufan.common.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** Jobs 17-26: shop details and checkout. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutJobsTest {
    private final AppHost host = new AppHost();
    private StubServer server;

    @Before
    public void setUp() {
        server = TestSupport.setUp();
        UserSession.getInstance().setShowGuide(false);
        UserSession.getInstance().setGroupId(1);
    }

    private Activity home() {
        host.launch();
        Activity home = host.run(2500);
        assertEquals(HomePageActivity.class, home.getClass());
        host.until(() -> home.findViewById(R.id.tv_shop_detail) != null);
        return home;
    }

    private static String screen(Activity a) {
        return AppHost.dump(a.getWindow().getDecorView());
    }

    @Test
    public void shopDetails() {
        Activity home = home();
        home.findViewById(R.id.tv_shop_detail).performClick();
        Activity detail = host.step();
        assertEquals(ShopDetailActivity.class, detail.getClass());
        host.run(1500);
        System.out.println(screen(detail));
    }
}
