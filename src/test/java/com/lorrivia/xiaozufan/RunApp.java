package com.lorrivia.xiaozufan;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * Starts the app under Robolectric, its host here: mvn -q test-compile exec:exec [-Dapp.seconds=N].
 * Robolectric's only way in is its JUnit runner, so main() drives that runner. The server stand-in
 * is started in-process unless -Dxzf.api points elsewhere.
 */
public final class RunApp {
    public static void main(String[] args) {
        if (System.getProperty("xzf.api") == null) {
            StubServer server = StubServer.start(0);
            System.setProperty("xzf.api", server.getBaseUrl());
        }
        Result result = new JUnitCore().run(Request.method(Host.class, "launch"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void launch() {
            AppHost host = new AppHost();
            host.launch();
            Activity activity = host.run(Long.getLong("app.seconds", 3L) * 1000);
            System.out.println("application: " + activity.getApplication().getClass().getName());
            System.out.println("resumed:     " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
            System.out.print(AppHost.dump(activity.getWindow().getDecorView()));
        }
    }
}
