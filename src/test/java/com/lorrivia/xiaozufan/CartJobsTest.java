package com.lorrivia.xiaozufan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.xiaozufan.activity.HomePageActivity;
import com.lorrivia.xiaozufan.common.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/** Jobs on the home page: the cart, 荤素配 combos, limited-time deals, group mismatch, drawer, after-pay. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {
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
        host.until(() -> screen(home).contains("湘味小厨"));
        return home;
    }

    private static String screen(Activity a) {
        return AppHost.dump(a.getWindow().getDecorView());
    }

    @Test
    public void explore() {
        Activity home = home();
        host.run(500);
        System.out.println(screen(home));
    }
}
