package com.jalverix.unseen.nolastseen.hiddenchat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: Robolectric hosts the app, this types the PIN (-Dpin, default 0000)
 * on the launcher screen and prints what the screen it opens shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AppHost.freshProcess();
        // The PIN comes from -Dpin and is entered on a launcher started with an empty intent.
        Activity shown = AppHost.unlock(new Intent(), System.getProperty("pin", "0000"));
        // Null means no other screen opened.
        if (shown == null) {
            System.out.println("The PIN screen stays: the PIN did not match.");
            return;
        }
        System.out.println(shown.getClass().getSimpleName() + ": " + texts(shown.getWindow().getDecorView(), new StringBuilder()));
    }

    /**
     * Depth-first over the view tree, collecting each non-empty text in order. A view that is not
     * VISIBLE is skipped with all its children.
     */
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
