/*
 * Stands in for the system under Robolectric. launch resolves the launcher activity through the
 * package manager. start builds an activity from an intent, runs it through setup and drains the
 * main looper. nextStarted and follow poll the application's queue of started intents, so a test
 * can walk from screen to screen. The view helpers walk the window's view tree to read the texts
 * on screen and to press keypad keys by label. start, key and nextStarted all end by idling the
 * main looper, so posted work has run before the test checks anything.
 */
package com.caldanor.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Plays the host's part for the tests and the start: starts activities as the system would and
 * follows the ones that the app starts.
 */
public class Host {

    /** Starts the manifest's launcher activity, as a launcher does. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Limited to this app's package, so only its own launcher activity is resolved.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The first match is used; if the manifest has no launcher activity, get(0) throws.
        main.setClassName(app, found.get(0).activityInfo.name);
        return start(main);
    }

    public static Activity start(Intent intent) {
        try {
            // The intent must name a component; its class is loaded by name and asSubclass throws
            // ClassCastException if it is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup drives the activity through create, start, post-create, resume and visible.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs the work posted during startup, so the returned screen has settled.
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            // An unknown class name becomes a test failure.
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // Runs every task queued on the paused main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the app starts within five seconds, or null. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // 100 tries with a 50 ms sleep between them bound the wait at about five seconds, giving
        // app threads time to start an activity.
        for (int i = 0; i < 100; i++) {
            idle();
            // getNextStartedActivity takes the intent off the queue, so each started intent is
            // returned once.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Starts the next activity that the app starts; fails when it starts none. */
    public static Activity follow() {
        Intent next = nextStarted();
        if (next == null) throw new AssertionError("the app started no activity");
        return start(next);
    }

    /** The texts that the screen shows, one after the other. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Hidden views and everything beneath them are skipped.
        if (!view.isShown()) return;
        // Empty texts add nothing, so no blank lines appear in the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, each parent before its children, children in index order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Taps a keypad key, found by its text. */
    public static void key(Activity activity, String label) {
        // The first GridView found in the window is treated as the keypad.
        android.widget.GridView grid = find(activity.getWindow().getDecorView(), android.widget.GridView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Each cell must contain a TextView, and its whole text is compared with the label.
            TextView button = find(grid.getChildAt(i), TextView.class);
            if (button.getText().toString().equals(label)) {
                button.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no key " + label);
    }

    public static void type(Activity activity, String keys) {
        // Each character is pressed as its own key, so "1234" presses 1, 2, 3 and then 4.
        for (char c : keys.toCharArray()) key(activity, String.valueOf(c));
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Returns the view itself when it matches, otherwise the first match depth first, or null.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
