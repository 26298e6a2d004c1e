package xyz.telvazo.kubbaa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the app in its host, Robolectric, from the launcher activity, against the
 * stand-in server that is already running, and prints what its first screen shows. The build
 * leaves it out of the test run; the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        TestApp.phone();
        Activity screen = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null && screen.isFinishing()) {
            screen = Robolectric.buildActivity(InstallActivity.class, next).setup().get();
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        print(screen.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
