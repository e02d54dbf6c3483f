/*
 * Watches an activity's content view for global layout passes and reports whether the soft
 * keyboard appears to be open. It does this by comparing the root view height with the visible
 * window frame. A static map keeps one watcher per KeyboardListener: register replaces any earlier
 * watcher for the same listener, and unregister detaches it and drops it from the map.
 */
package app.ads;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.HashMap;

public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean visible);
    }

    /**
     * Keyed by the callback object, so each KeyboardListener has at most one attached watcher.
     */
    public static HashMap<KeyboardListener, KeyboardVisibilityListener> listeners = new HashMap<>();
    /**
     * Null until the first layout pass, so the first pass always reports.
     */
    public Boolean lastVisible = null;
    public View contentView;
    public float density;
    public KeyboardListener keyboardListener;

    public static void register(Activity activity, KeyboardListener keyboardListener) {
        unregister(keyboardListener);
        listeners.put(keyboardListener, new KeyboardVisibilityListener(activity, keyboardListener));
    }

    public static void unregister(KeyboardListener keyboardListener) {
        if (listeners.containsKey(keyboardListener)) {
            listeners.get(keyboardListener).detach();
            listeners.remove(keyboardListener);
        }
    }

    public KeyboardVisibilityListener(Activity activity, KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        // Needs the activity's content view to be set before registering, since it uses the first
        // child of the content frame.
        this.contentView = root.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        density = activity.getResources().getDisplayMetrics().density;
    }

    public final void detach() {
        // Nulling the listener first means a layout pass already queued reports nothing.
        keyboardListener = null;
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        int heightDiff = contentView.getRootView().getHeight() - (r.bottom - r.top);
        // Hidden height is converted to dp and compared with 200. For example, a 2400 px root with
        // a 1500 px visible frame at density 3 gives 900 / 3 = 300 dp, so the keyboard counts as
        // visible.
        boolean visible = heightDiff / density > 200;

        // Handling keyboard visibility changed
        if (keyboardListener != null && (lastVisible == null || visible != lastVisible)) {
            lastVisible = visible;
            keyboardListener.onKeyboardVisibilityChanged(visible);
        }
    }

}
