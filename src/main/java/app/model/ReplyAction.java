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

    // Only the action is needed to reply; the captured text and the reply flag are not read.
    public ReplyAction(NotificationCompat.Action action, String text, boolean isQuickReply) {
        this.action = action;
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
        // The results have to be attached in RemoteInput's own intent format, because the
        // receiving app reads the reply from there and not from plain extras.
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), intent, results);
        // This throws CanceledException if the PendingIntent has been cancelled by the app that
        // created it.
        action.getActionIntent().send(context, 0, intent);
    }
}
