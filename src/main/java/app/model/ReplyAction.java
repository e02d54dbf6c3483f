package app.model;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

/**
 * The reply action of a captured notification. sendReply answers the conversation through it, as
 * typing into the notification's own reply box would.
 */
public class ReplyAction {
    public final NotificationCompat.Action action;
    /**
     * The message the notification showed when the action was captured.
     */
    public final String text;
    /**
     * True when the action was found as a reply action of the notification.
     */
    public final boolean isQuickReply;

    public ReplyAction(NotificationCompat.Action action, String text, boolean isQuickReply) {
        this.action = action;
        this.text = text;
        this.isQuickReply = isQuickReply;
    }

    /**
     * Puts the text under every remote input's result key and sends the action's PendingIntent.
     */
    public void sendReply(Context context, String text) throws PendingIntent.CanceledException {
        Intent intent = new Intent();
        Bundle results = new Bundle();
        for (RemoteInput remoteInput : action.getRemoteInputs()) {
            results.putCharSequence(remoteInput.getResultKey(), text);
        }
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, results);
        action.getActionIntent().send(context, 0, intent);
    }
}
