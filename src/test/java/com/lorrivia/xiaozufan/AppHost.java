package com.lorrivia.xiaozufan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The host's part of Android that Robolectric leaves to the caller: an activity stack. It launches
 * the activities that the app starts, hands results back to the screen that asked for them, brings
 * a singleTask screen forward with onNewIntent, drops the screens that finish, and tells the
 * activity manager how many screens the task holds.
 */
public class AppHost {
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Entry caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Entry caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    /** Intents meant for another app (browser, dialer, contacts), which takes them. */
    public final List<Intent> passedOn = new ArrayList<>();

    /** Starts the manifest's launcher activity. */
    public Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts an activity as the system would on the app's request. */
    public Activity start(Intent intent) {
        open(intent, null, -1);
        return top();
    }

    /** The resumed activity, or null when none is left. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Turns the device: the resumed screen is made anew, as on a configuration change. */
    public Activity rotate() {
        stack.get(stack.size() - 1).controller.recreate();
        return step();
    }

    /** Turns the main looper and follows the app's starts and finishes for the given time. */
    public Activity run(long millis) {
        long end = android.os.SystemClock.uptimeMillis() + millis;   // the app's clock
        do {
            step();
            sleep();
        } while (android.os.SystemClock.uptimeMillis() < end);
        return step();
    }

    /** Turns the main looper until the condition holds, following starts and finishes. */
    public Activity until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                step();   // an answer posted during a long pause still counts
                if (condition.getAsBoolean()) {
                    break;
                }
                throw new AssertionError("timed out on " + top());
            }
            step();
            sleep();
        }
        return step();
    }

    /** One turn: idle the main looper, launch what was started, drop what finished. */
    public Activity step() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            ShadowActivity.IntentForResult started;
            while ((started = nextStarted()) != null) {
                open(started.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), started.requestCode);
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Entry e = stack.get(i);
                if (e.controller.get().isFinishing()) {
                    close(e);
                    changed = true;
                }
            }
        }
        return top();
    }

    private ShadowActivity.IntentForResult nextStarted() {
        Activity any = top();
        if (any == null) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return intent == null ? null : new ShadowActivity.IntentForResult(intent, -1);
        }
        return shadowOf(any).getNextStartedActivityForResult();
    }

    private void open(Intent intent, Entry caller, int requestCode) {
        if (intent.getComponent() == null) {
            passedOn.add(intent);
            return;
        }
        String name = intent.getComponent().getClassName();
        for (int i = 0; i < stack.size(); i++) {
            Entry e = stack.get(i);
            if (e.controller.get().getClass().getName().equals(name) && bringsForward(intent)) {
                while (stack.size() > i + 1) {
                    Entry above = stack.get(stack.size() - 1);
                    above.controller.get().finish();
                    close(above);
                }
                e.controller.newIntent(intent).restart().resume();
                return;
            }
        }
        Entry previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.controller.pause();
        }
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            Entry entry = new Entry(Robolectric.buildActivity(cls, intent), caller, requestCode);
            stack.add(entry);
            syncTasks(stack.size());
            entry.controller.setup();
        } catch (ClassNotFoundException ex) {
            throw new IllegalStateException(ex);
        }
        if (previous != null && !previous.controller.get().isFinishing()) {
            previous.controller.stop();
        }
    }

    private boolean bringsForward(Intent intent) {
        int flags = intent.getFlags();
        if ((flags & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)) != 0) {
            return true;
        }
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(intent.getComponent(), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void close(Entry e) {
        boolean wasTop = top() == e.controller.get();
        stack.remove(e);
        syncTasks(stack.size() + 1);   // a closing screen still counts until it is destroyed
        Activity activity = e.controller.get();
        e.controller.pause();
        if (e.caller != null && e.requestCode >= 0 && stack.contains(e.caller)) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(e.caller.controller.get()).callOnActivityResult(e.requestCode,
                    shadow.getResultCode(), shadow.getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.restart().resume();
        }
        e.controller.stop().destroy();
        syncTasks(stack.size());
    }

    /** Tells the activity manager how many screens the app's task holds. */
    private static void syncTasks(int count) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = count;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Lets 20 ms pass, for the app's clock too (the main looper's time moves only when told). */
    private static void sleep() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The view tree with ids and the texts shown, an indented line a view. */
    public static String dump(View v) {
        StringBuilder out = new StringBuilder();
        dump(v, "  ", out);
        return out.toString();
    }

    private static void dump(View v, String indent, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                out.append(" @").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(" \"").append(((TextView) v).getText()).append('"');
        }
        out.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
