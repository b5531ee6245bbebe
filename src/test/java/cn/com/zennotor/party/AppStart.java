package cn.com.zennotor.party;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: Robolectric is the app's host here. Run it with `mvn -q test -Dtest=AppStart`
 * while the server stand-in listens (see README). Robolectric creates App from the manifest; this
 * launches the launcher activity, runs the main looper and follows each activity that the app starts,
 * printing each screen's class and visible texts. A screen that starts nothing and waits for no input
 * is left with back, as a user would; a screen with input fields ends the run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        launch.setClassName(App.get(), App.get().getPackageManager()
                .getLaunchIntentForPackage(App.get().getPackageName()).getComponent().getClassName());
        Activity current = start(launch);
        for (int screens = 0; current != null && screens < 10; screens++) {
            Intent next = run(8);
            if (next == null) {
                if (hasInput(current.getWindow().getDecorView())) {
                    return;
                }
                current.onBackPressed();
                next = run(3);
                if (next == null) {
                    return;
                }
            }
            current = start(next);
        }
    }

    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> clz = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(clz, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        print(activity);
        return activity;
    }

    /** Runs the main looper for up to the given seconds of app time, returning the next started activity. */
    private Intent run(int seconds) throws InterruptedException {
        ShadowApplication app = Shadows.shadowOf(App.get());
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(100); // lets the network threads answer
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent next = app.getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getName() + ": " + texts);
    }

    private void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private boolean hasInput(View view) {
        if (view instanceof EditText && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasInput(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
