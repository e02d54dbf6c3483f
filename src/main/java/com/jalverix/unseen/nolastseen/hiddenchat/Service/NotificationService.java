package com.jalverix.unseen.nolastseen.hiddenchat.Service;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

import app.ads.NotificationReplyHelper;
import app.ads.StorageHelper;
import app.database.ChatDao;
import app.database.MessengerNotesDbHelper;
import app.database.NewNotesDbHelper;
import app.database.NotesDbHelper;
import app.model.MessengerNote;
import app.model.Note;
import app.model.ReplyAction;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Captures WhatsApp and Messenger messages from their notifications: title = sender, text =
 * message. Each one is stored for the chat screen and the chat list, and the screens are told by
 * local broadcast.
 */
public class NotificationService extends NotificationListenerService {

    /**
     * Reply actions by sender name as the chat header shows it; Contact_Chat_Act replies through
     * them. A notification without a reply action leaves null for its sender.
     */
    public static HashMap<String, ReplyAction> replyActions = new HashMap<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        if (title == null || text == null) {
            return;
        }
        String name = title.toString();
        String message = text.toString();
        // The same formats as Contact_Chat_Act uses for a sent message.
        Date currentTime = new Date();
        String completeTime = new SimpleDateFormat("hh:mm aa").format(currentTime);
        String dateData = new SimpleDateFormat("dd-MMM-yyyy").format(currentTime);
        String dateForImage = new SimpleDateFormat("yyyyMMdd_HHmmss").format(currentTime);

        if (sbn.getPackageName().equals("com.whatsapp")) {
            new NewNotesDbHelper(this).insertNote(name, name, message, completeTime, getString(R.string.from_receiver));
            Note note = new Note();
            note.setName(name);
            note.setMessage(message);
            note.setTime(completeTime);
            note.setDate(dateData);
            note.setImageDate(dateForImage);
            new NotesDbHelper(this).saveNote(note);

            replyActions.put(name, NotificationReplyHelper.createReplyAction(notification, message));

            // The "open" flag uses the name as shown; the unread count and thumbnail use it
            // without spaces, as Contact_Chat_Act does.
            String userNameString = name.replace(" ", "").trim();
            if (!StorageHelper.getInstance().getBooleanPref(name + "open", false, this)) {
                String unreadKey = userNameString + getString(R.string.num_of_unread_msgs_pref);
                StorageHelper.getInstance().putIntPref(unreadKey, StorageHelper.getInstance().getIntPref(unreadKey, 0, this) + 1, this);
            }
            saveThumbnail(notification, userNameString);

            Intent chatIntent = new Intent(getString(R.string.intent_name));
            chatIntent.putExtra("title", name);
            chatIntent.putExtra("text", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(chatIntent);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Msg"));
        } else if (sbn.getPackageName().equals("com.facebook.orca")) {
            new MessengerNotesDbHelper(this).insertNote(name, name, message, completeTime, getString(R.string.from_receiver));
            MessengerNote note = new MessengerNote();
            note.setNote(name);
            note.setNumber(message);
            note.setTime(completeTime);
            note.setTimestamp(dateData);
            note.setIterationTime(dateForImage);
            new ChatDao(this).saveChat(note);

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(getString(R.string.intent_name_messenger)));
        }
    }

    /**
     * Saves the notification's large icon where Contact_Chat_Act loads the sender's picture. A
     * picture that cannot be saved is skipped; the message is already stored.
     */
    public void saveThumbnail(Notification notification, String userNameString) {
        // getLargeIcon exists from API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Icon largeIcon = notification.getLargeIcon();
        if (largeIcon == null) {
            return;
        }
        File folder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            folder = new File(getFilesDir() + "/" + "Profile Thumbnail/");
        else
            folder = new File(Environment.getExternalStorageDirectory() + "/" + ".Profile Thumbnail/");
        try {
            Bitmap picture = ((BitmapDrawable) largeIcon.loadDrawable(this)).getBitmap();
            folder.mkdirs();
            FileOutputStream out = new FileOutputStream(new File(folder, "Image-" + userNameString + ".png"));
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
        }
    }
}
