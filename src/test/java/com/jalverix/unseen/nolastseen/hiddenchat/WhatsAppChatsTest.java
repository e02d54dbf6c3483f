package com.jalverix.unseen.nolastseen.hiddenchat;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Contact_Chat_Act;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Lock_Screen;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.Service.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.chat.ads.ChatCache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The WhatsApp chats: captured notifications in the chat list, the chat screen, replies and deletes. */
@RunWith(RobolectricTestRunner.class)
public class WhatsAppChatsTest {
    static final String WHATSAPP = "com.whatsapp";
    static final String REPLY = "test.REPLY";
    final Context app = RuntimeEnvironment.getApplication();
    final List<String> replies = new ArrayList<>();

    @Before
    public void resetStatics() {
        AppHost.freshProcess();
        // Recent Android targets require an exported flag on runtime receivers. The intent is
        // explicit to this package anyway.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only text under "extra_reply" is recorded, so a reply sent through another
                // input's key shows as "null".
                replies.add(String.valueOf(RemoteInput.getResultsFromIntent(intent).getCharSequence("extra_reply")));
            }
        }, new IntentFilter(REPLY), Context.RECEIVER_EXPORTED);
    }

    /**
     * FLAG_MUTABLE lets the sender fill the remote-input result into the intent.
     * FLAG_UPDATE_CURRENT reuses request code 0's intent across calls.
     */
    PendingIntent replyIntent() {
        return PendingIntent.getBroadcast(app, 0, new Intent(REPLY).setPackage(app.getPackageName()),
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** Posts a WhatsApp notification with the given actions, without waiting. */
    void notifyNow(String sender, String message, NotificationCompat.Action... actions) {
        // A new service is built for each post, and onNotificationPosted is called directly.
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(whatsApp(sender, message, actions));
    }

    StatusBarNotification whatsApp(String sender, String message, NotificationCompat.Action... actions) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "chats")
                .setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle(sender).setContentText(message);
        for (NotificationCompat.Action action : actions) builder.addAction(action);
        // The posting time is now. Posts that need a set order are spread apart with secondLater.
        return new StatusBarNotification(WHATSAPP, WHATSAPP, 1, sender, Process.myUid(), Process.myPid(), 0,
                builder.build(), Process.myUserHandle(), System.currentTimeMillis());
    }

    /**
     * Depth-first search for the first RecyclerView backed by ChatCache. Returns null if there is
     * none.
     */
    static RecyclerView chatList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ChatCache)
            return (RecyclerView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = chatList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The chat list row showing that contact, or null. */
    static View chatRow(Activity main, String name) {
        RecyclerView list = chatList(main.getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            if (name.equals(text(row(list, i), R.id.chat_name))) return row(list, i);
        return null;
    }

    /**
     * A hidden view reads as null, so assertNull means the view is not shown.
     */
    static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The chat screen's messages as shown: "<" received, ">" sent. */
    static List<String> messages(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = AppHost.row(list, i);
            if (row.findViewById(R.id.contact_chat_textview) == null) continue; // the ad row
            String received = text(row, R.id.contact_chat_textview);
            shown.add(received != null ? "<" + received : ">" + text(row, R.id.contact_chat_textview_sender));
        }
        return shown;
    }

    /**
     * Skips folder-picker intents. Returns null once no intent is left.
     */
    static Intent nextStarted(Activity activity) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && Intent.ACTION_OPEN_DOCUMENT_TREE.equals(next.getAction()));
        return next;
    }

    /** Taps the contact's row in the chat list and starts the chat screen it opens. */
    static Contact_Chat_Act openChat(Activity main, String name) {
        chatRow(main, name).performClick();
        return (Contact_Chat_Act) AppHost.start(nextStarted(main));
    }

    /** Unlocks as AppHost.unlock does, keeping the main screen's controller so a test can end it. */
    static ActivityController<MainActivity> unlockMain() {
        Lock_Screen lock = Robolectric.buildActivity(Lock_Screen.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AppHost.typePin(lock, "0000");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(lock).getNextStartedActivity()).setup();
        AppHost.settle();
        return main;
    }

    @Test
    public void notificationShowsInChatListWithOneRowPerContact() {
        Activity main = AppHost.unlock();
        AppHost.post(WHATSAPP, "Ann Lee", "Hi", null);
        AppHost.post(WHATSAPP, "Bob", "Hello", null);
        AppHost.post(WHATSAPP, "Ann Lee", "How are you?", null);
        // Posts from other packages add no row, so three WhatsApp posts from two senders give two
        // rows.
        AppHost.post("com.other", "Carol", "Not a chat", null);

        assertEquals(2, chatList(main.getWindow().getDecorView()).getAdapter().getItemCount());
        View ann = chatRow(main, "Ann Lee");
        assertEquals("How are you?", text(ann, R.id.chat_message));
        assertEquals("2", text(ann, R.id.unread_count));
        assertEquals("1", text(chatRow(main, "Bob"), R.id.unread_count));
        // The thumbnail name drops the space from the contact's name.
        assertTrue(new File(app.getFilesDir(), "Profile Thumbnail/Image-AnnLee.png").isFile());
    }

    @Test
    public void tappingChatOpensItsMessagesAndLeavingClearsTheCount() {
        notifyNow("Ann Lee", "Hi");
        // Puts the second message in a later second so the two show in this order.
        AppHost.secondLater();
        notifyNow("Ann Lee", "How are you?");
        Activity main = AppHost.unlock();
        assertEquals("2", text(chatRow(main, "Ann Lee"), R.id.unread_count));
        Contact_Chat_Act chat = openChat(main, "Ann Lee");

        assertEquals("Ann Lee", ((TextView) chat.findViewById(R.id.userName)).getText().toString());
        assertEquals(List.of("<Hi", "<How are you?"), messages(chat));
        chat.findViewById(R.id.back).performClick();
        AppHost.settle();
        assertNull(text(chatRow(AppHost.unlock(), "Ann Lee"), R.id.unread_count));
    }

    @Test
    public void notificationForOpenChatShowsLiveWithoutCountingUnread() {
        AppHost.post(WHATSAPP, "Ann Lee", "Hi", null);
        Activity main = AppHost.unlock();
        Contact_Chat_Act chat = openChat(main, "Ann Lee");
        AppHost.post(WHATSAPP, "Ann Lee", "Still there?", null);
        AppHost.post(WHATSAPP, "Bob", "Hello", null);

        assertEquals(List.of("<Hi", "<Still there?"), messages(chat));
        // The list behind has reloaded (Bob shows); the open chat's count stayed.
        assertEquals("1", text(chatRow(main, "Bob"), R.id.unread_count));
        assertEquals("1", text(chatRow(main, "Ann Lee"), R.id.unread_count));
    }

    @Test
    public void replyIsSentThroughTheNotificationAndStoredAsSent() {
        AppHost.post(WHATSAPP, "Ann Lee", "Hi", replyIntent());
        // The reply must land in a later second than "Hi" so it shows after it.
        AppHost.secondLater();
        Activity main = AppHost.unlock();
        Contact_Chat_Act chat = openChat(main, "Ann Lee");
        EditText input = chat.findViewById(R.id.chat_edit_txt);

        // An empty send only shows the toast. replies must end with exactly one entry.
        chat.findViewById(R.id.send).performClick();
        assertEquals("Please enter a message", ShadowToast.getTextOfLatestToast());
        input.setText("Fine, thanks");
        chat.findViewById(R.id.send).performClick();
        AppHost.settle();

        assertEquals(List.of("Fine, thanks"), replies);
        assertEquals(List.of("<Hi", ">Fine, thanks"), messages(chat));
        assertEquals("", input.getText().toString());
        assertEquals("Fine, thanks", text(chatRow(main, "Ann Lee"), R.id.chat_message));
        // Reopening the chat reads the sent reply from the store, not from the screen.
        assertEquals(List.of("<Hi", ">Fine, thanks"), messages(openChat(main, "Ann Lee")));
    }

    @Test
    public void contactWithoutReplyActionIsHandedToWhatsApp() {
        AppHost.post(WHATSAPP, "Ann Lee", "Hi", null);
        Contact_Chat_Act chat = openChat(AppHost.unlock(), "Ann Lee");

        // With no reply action, direct sending is hidden and WhatsApp gets the message through
        // ACTION_SEND instead.
        assertEquals(View.GONE, chat.findViewById(R.id.direct_send_layout).getVisibility());
        View handOff = chat.findViewById(R.id.reply_on_whatsapp);
        assertEquals(View.VISIBLE, handOff.getVisibility());
        handOff.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reply).performClick();

        Intent sent = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(WHATSAPP, sent.getPackage());
    }

    @Test
    public void selectedMessagesAreDeletedOnConfirm() {
        AppHost.post(WHATSAPP, "Ann Lee", "One", null);
        AppHost.post(WHATSAPP, "Ann Lee", "Two", null);
        AppHost.post(WHATSAPP, "Ann Lee", "Three", null);
        // Same text as one of Ann's messages, so the delete must match by contact too.
        AppHost.post(WHATSAPP, "Bob", "One", null);
        Contact_Chat_Act chat = openChat(AppHost.unlock(), "Ann Lee");
        RecyclerView list = chat.findViewById(R.id.recyclerView);

        // Messages of one second come in store order, so rows are picked by their text.
        List<String> shown = messages(chat);
        longPress(row(list, shown.indexOf("<One")));
        row(list, shown.indexOf("<Three")).performClick();
        chat.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Read after the delete has started the reload and before the reload ends: the reload fills
        // a new list, and the rows on screen keep theirs until then.
        int[] shownDuringReload = new int[1];
        new Handler(Looper.getMainLooper()).post(() -> shownDuringReload[0] = list.getAdapter().getItemCount());
        AppHost.settle();
        assertEquals(3, shownDuringReload[0]);

        assertEquals(List.of("<Two"), messages(chat));
        assertEquals(List.of("<Two"), messages(openChat(AppHost.unlock(), "Ann Lee")));
        // Bob's message of the same text stays.
        assertEquals(List.of("<One"), messages(openChat(AppHost.unlock(), "Bob")));
    }

    @Test
    public void messageDuringReloadLeavesTheChatShown() {
        AppHost.post(WHATSAPP, "Ann Lee", "One", null);
        AppHost.post(WHATSAPP, "Ann Lee", "Two", null);
        Contact_Chat_Act chat = openChat(AppHost.unlock(), "Ann Lee");
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        longPress(row(list, messages(chat).indexOf("<One")));
        chat.findViewById(R.id.delete).performClick();
        // Built before the confirm, so its creation does not fall inside the reload.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Its broadcast is handled while the reload after the delete runs.
        listener.onNotificationPosted(whatsApp("Ann Lee", "Three"));
        AppHost.settle();

        // After the overlapping loads end, the list must be visible and the spinner hidden.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.progressbar).getVisibility());
        // Sorted because messages of one second have no set order.
        List<String> shown = new ArrayList<>(messages(chat));
        Collections.sort(shown);
        assertEquals(List.of("<Three", "<Two"), shown);
    }

    @Test
    public void longChatShowsEveryMessageBesideTheAdRow() {
        for (String message : List.of("One", "Two", "Three", "Four", "Five"))
            AppHost.post(WHATSAPP, "Ann Lee", message, null);
        // Sorted for the same reason; the ad row is skipped by messages.
        List<String> shown = new ArrayList<>(messages(openChat(AppHost.unlock(), "Ann Lee")));
        Collections.sort(shown);
        assertEquals(List.of("<Five", "<Four", "<One", "<Three", "<Two"), shown);
    }

    @Test
    public void closedChatScreenTakesNoMoreMessages() {
        AppHost.post(WHATSAPP, "Ann Lee", "Hi", null);
        Activity main = AppHost.unlock();
        chatRow(main, "Ann Lee").performClick();
        // Built with a controller so the chat screen can be destroyed.
        ActivityController<Contact_Chat_Act> screen = Robolectric.buildActivity(Contact_Chat_Act.class, nextStarted(main)).setup();
        AppHost.settle();
        screen.pause().stop().destroy();

        AppHost.post(WHATSAPP, "Ann Lee", "Later", null);
        // The destroyed screen's list keeps its one message.
        assertEquals(1, Contact_Chat_Act.getChatMessages(screen.get()).size());
    }

    /** A long press the view does not consume is followed by a click when the finger lifts. */
    static void longPress(View view) {
        if (!view.performLongClick()) view.performClick();
    }

    @Test
    public void pinScreenWithChatExtrasOpensThatChat() {
        AppHost.post(WHATSAPP, "Bob", "Hello", null);
        AppHost.post(WHATSAPP, "Ann Lee", "Hi", null);
        // Bob's chat was opened from the list before.
        openChat(AppHost.unlock(), "Bob").findViewById(R.id.back).performClick();
        AppHost.settle();

        Activity chat = AppHost.unlock(new Intent()
                .putExtra(app.getString(R.string.open_whatsapp_act), true)
                .putExtra(app.getString(R.string.contact_name_pref), "Ann Lee"), "0000");
        assertTrue(chat instanceof Contact_Chat_Act);
        assertEquals("Ann Lee", ((TextView) chat.findViewById(R.id.userName)).getText().toString());
        assertEquals(List.of("<Hi"), messages(chat));
        AppHost.post(WHATSAPP, "Ann Lee", "Are you there?", null);
        // The chat opened from the PIN screen must also update live.
        assertEquals(List.of("<Hi", "<Are you there?"), messages(chat));
    }

    @Test
    public void replyGoesThroughTheActionWhoseInputIsAReply() {
        // Request code 1 keeps this intent apart from the reply intent, which uses request code 0.
        PendingIntent other = PendingIntent.getBroadcast(app, 1, new Intent("test.OTHER").setPackage(app.getPackageName()),
                PendingIntent.FLAG_MUTABLE);
        // Only the third action carries an "extra_reply" input. The other two go to test.OTHER,
        // which nothing hears, so replies stays empty unless the reply uses that action.
        notifyNow("Ann Lee", "Hi", new NotificationCompat.Action.Builder(0, "Mark as read", other).build(),
                new NotificationCompat.Action.Builder(0, "Rate", other)
                        .addRemoteInput(new RemoteInput.Builder("rating").build()).build(),
                new NotificationCompat.Action.Builder(0, "Reply", replyIntent())
                        .addRemoteInput(new RemoteInput.Builder("extra_reply").build()).build());
        AppHost.settle();

        Contact_Chat_Act chat = openChat(AppHost.unlock(), "Ann Lee");
        ((EditText) chat.findViewById(R.id.chat_edit_txt)).setText("Ok");
        chat.findViewById(R.id.send).performClick();
        AppHost.settle();
        assertEquals(List.of("Ok"), replies);
    }
}
