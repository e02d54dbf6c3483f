package com.jalverix.unseen.nolastseen.hiddenchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Lock_Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric hosts the app, this types the PIN (-Dpin, default 0000)
 * on the launcher screen and prints what the screen it opens shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Lock_Screen lock = Robolectric.buildActivity(Lock_Screen.class).setup().get();
        for (char digit : System.getProperty("pin", "0000").toCharArray()) {
            lock.findViewById(lock.getResources().getIdentifier("number" + digit, "id", lock.getPackageName())).performClick();
        }
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(lock).getNextStartedActivity();
        if (next == null) {
            System.out.println("PIN screen: " + texts(lock.getWindow().getDecorView(), new StringBuilder()));
            return;
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Robolectric.buildActivity(screen, next).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        System.out.println(screen.getSimpleName() + ": " + texts(shown.getWindow().getDecorView(), new StringBuilder()));
    }

    static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append("[").append(((TextView) view).getText()).append("] ");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
