package app.ads;

import android.app.Notification;
import android.os.Build;
import android.text.TextUtils;

import b.j.e.n;

import app.model.ReplyAction;

/**
 * Finds the notification action that accepts a typed reply.
 */
public class NotificationReplyHelper {

    public static b.j.e.i.a_2 findReplyAction(Notification notification) {
        // Takes the first action with any remote input whose result key looks like a reply key.
        for (int i = 0; i < b.j.e.i.c(notification); i++) {
            b.j.e.i.a_2 action = b.j.e.i.a(notification, i);
            if (action.f() != null) {
                for (int j = 0; j < action.f().length; j++) {
                    final n remoteInput = action.f()[j];
                    String resultKey = remoteInput.n();
                    if (isReplyKey(resultKey)) {
                        return action;
                    }
                }
            }
        }

        return null;
    }



    public static ReplyAction createReplyAction(Notification notification, String text) {
        b.j.e.i.a_2 action = null;
        // The key-based search runs only on N and later; every release then falls back to the
        // input-label search.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            action = findReplyAction(notification);
        }
        if (action == null) {
            action = findInputAction(notification);
        }

        if (action == null) {
            return null;
        }

        return new ReplyAction(action, text, true);
    }


    public final static CharSequence inputLabel = "input";

    public static b.j.e.i.a_2 findInputAction(Notification notification) {
        for (b.j.e.i.a_2 action : new b.j.e.i.i_2(notification).d()) {
            if (action.f() != null) {
                for (int j = 0; j < action.f().length; j++) {
                    final n remoteInput = action.f()[j];
                    if (isReplyKey(remoteInput.n())) {
                        return action;
                    }
                    // Also accepts any result key containing "input", in any case.
                    if (remoteInput.n().toLowerCase().contains(inputLabel)) {
                        return action;
                    }
                }
            }
        }
        return null;
    }

    public final static String[] replyKeys = {"reply", "android.intent.extra.text",};

    /**
     * Matches by lowercase substring, so "quick_reply" matches; an empty or null key never
     * matches.
     */
    public static boolean isReplyKey(String key) {
        if (TextUtils.isEmpty(key)) return false;
        key = key.toLowerCase();
        for (final String rk : replyKeys) {
            if (key.contains(rk)) {
                return true;
            }
        }
        return false;
    }

}
