/*
 * Finds a notification action that accepts a typed reply and wraps it in a ReplyAction. It tries
 * the notification's own actions first on Android N and later, then falls back to the wearable
 * extender's actions. A remote input result key is matched case-insensitively against reply keys
 * or, in the fallback only, against the word "input".
 */
package app.ads;

import android.app.Notification;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import app.model.ReplyAction;

public class NotificationReplyHelper {

    /**
     * Returns the first action with a remote input whose result key matches a reply key, or null
     * when none matches.
     */
    public static NotificationCompat.Action findReplyAction(Notification notification) {
        for (int i = 0; i < NotificationCompat.getActionCount(notification); i++) {
            NotificationCompat.Action action = NotificationCompat.getAction(notification, i);
            if (action.getRemoteInputs() != null) {
                for (int j = 0; j < action.getRemoteInputs().length; j++) {
                    final RemoteInput remoteInput = action.getRemoteInputs()[j];
                    String resultKey = remoteInput.getResultKey();
                    if (isReplyKey(resultKey)) {
                        return action;
                    }
                }
            }
        }

        return null;
    }



    public static ReplyAction createReplyAction(Notification notification, String text) {
        NotificationCompat.Action action = null;
        // Before N, the standard action scan is skipped and only the wearable actions are
        // searched.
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

    /**
     * Accepts a result key that matches a reply key or contains "input" in any case, so it matches
     * more loosely than findReplyAction.
     */
    public static NotificationCompat.Action findInputAction(Notification notification) {
        for (NotificationCompat.Action action : new NotificationCompat.WearableExtender(notification).getActions()) {
            if (action.getRemoteInputs() != null) {
                for (int j = 0; j < action.getRemoteInputs().length; j++) {
                    final RemoteInput remoteInput = action.getRemoteInputs()[j];
                    if (isReplyKey(remoteInput.getResultKey())) {
                        return action;
                    }
                    if (remoteInput.getResultKey().toLowerCase().contains(inputLabel)) {
                        return action;
                    }
                }
            }
        }
        return null;
    }

    public final static String[] replyKeys = {"reply", "android.intent.extra.text",};

    /**
     * Null or empty keys never match. Otherwise a lower-cased substring test is used:
     * "Quick_Reply" matches "reply", and "android.intent.extra.TEXT" matches once lower-cased.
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
