package com.jalverix.unseen.nolastseen.hiddenchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Contact_Chat_Act_Messenger_for_notification;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.chat.fragments.ChatListFragment;
import app.chat.fragments.ChatTabsFragment;
import app.chat.fragments.WhatsAppChatFragment;
import app.database.ChatDao;
import app.database.MessengerNotesDbHelper;
import app.database.NotesDbHelper;
import app.model.MessengerNote;
import app.model.Note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Messenger chats: captured notifications listed in the Messenger tab, a chat's screen from
 * the list or from the PIN screen, and the chat lists' reload on the Refresh button.
 */
@RunWith(RobolectricTestRunner.class)
public class MessengerChatsTest {

    /**
     * Posts under this package name are the ones the Messenger tab lists.
     */
    static final String MESSENGER = "com.facebook.orca";

    @Before
    public void setUp() {
        // Runs before every test, so no test starts from the app state an earlier one left.
        AppHost.freshProcess();
    }

    /**
     * The Robolectric application, used for string resources and to open the stores directly.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void messengerNotificationShowsInMessengerTab() {
        Activity main = AppHost.unlock();
        RecyclerView list = openMessengerTab(main);
        View noChat = ((View) list.getParent()).findViewById(R.id.noChat);
        // An empty list shows the noChat placeholder; it is hidden once a row exists.
        assertEquals(View.VISIBLE, noChat.getVisibility());

        AppHost.post(MESSENGER, "Ann", "first", null);
        AppHost.post(MESSENGER, "Bob", "hi there", null);
        // Stored times have one-second resolution (yyyyMMdd_HHmmss, as below), so without this gap
        // Ann's second message and Bob's could tie and newest-first would not fix the order.
        AppHost.secondLater();
        AppHost.post(MESSENGER, "Ann", "second", null);

        // One row per contact, holding the newest message, newest chat first.
        assertEquals(Arrays.asList("Ann: second", "Bob: hi there"), rows(list));
        assertEquals(View.GONE, noChat.getVisibility());
    }

    @Test
    public void tappingChatOpensOnlyItsMessagesInArrivalOrder() {
        AppHost.post(MESSENGER, "Ann", "one", null);
        AppHost.post(MESSENGER, "Bob", "not Ann's", null);
        // Keeps Ann's chat strictly newer than Bob's, so it is row 0.
        AppHost.secondLater();
        AppHost.post(MESSENGER, "Ann", "two", null);
        AppHost.post(MESSENGER, "Ann", "three", null);
        Activity main = AppHost.unlock();
        RecyclerView list = openMessengerTab(main);
        assertEquals("Ann: three", rows(list).get(0));
        // Drops any start left by the unlock, so the next started activity is the one the tap
        // opens.
        shadowOf(main).clearNextStartedActivities();

        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Contact_Chat_Act_Messenger_for_notification.class.getName(), opened.getComponent().getClassName());
        Activity chat = AppHost.start(opened);
        assertEquals("Ann", text(chat, R.id.userName));
        // Bob's message is left out, and Ann's come oldest first.
        assertEquals(Arrays.asList("one", "two", "three"), messages(chat));
        assertEquals(View.GONE, chat.findViewById(R.id.no_chat_found).getVisibility());
    }

    @Test
    public void pinScreenWithMessengerExtrasOpensThatChat() {
        AppHost.post(MESSENGER, "Ann", "from the notification", null);
        // The two extras are what makes the PIN screen open this contact's chat instead of the
        // main screen.
        Intent launch = new Intent()
                .putExtra(context.getString(R.string.open_messenger_act), true)
                .putExtra(context.getString(R.string.contact_name_pref), "Ann");

        Activity chat = AppHost.unlock(launch, "0000");

        assertEquals(Contact_Chat_Act_Messenger_for_notification.class, chat.getClass());
        assertEquals("Ann", text(chat, R.id.userName));
        assertEquals(Arrays.asList("from the notification"), messages(chat));
    }

    @Test
    public void blankMessageHidesOnlyItsOwnBubble() {
        // A chat longer than the screen whose newest message is blank: scrolling up reuses its row.
        MessengerNotesDbHelper store = new MessengerNotesDbHelper(context);
        // Twenty stored messages plus the blank one posted below make 21 rows, with the blank one
        // at position 20.
        for (int i = 1; i <= 20; i++)
            store.insertNote("Ann", "Ann", "message " + i, "10:00 AM", context.getString(R.string.from_receiver));
        AppHost.post(MESSENGER, "Ann", "", null);
        Activity chat = AppHost.unlock(new Intent()
                .putExtra(context.getString(R.string.open_messenger_act), true)
                .putExtra(context.getString(R.string.contact_name_pref), "Ann"), "0000");
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.contact_chat_textview).getVisibility());

        // Scrolls up 40 px at a time until the top, so rows are rebound in views the blank row
        // used; every bubble that has text must be visible again.
        while (list.canScrollVertically(-1)) {
            list.scrollBy(0, -40);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView bubble = list.getChildAt(i).findViewById(R.id.contact_chat_textview);
                if (bubble.getText().length() > 0)
                    assertEquals(bubble.getText().toString(), View.VISIBLE, bubble.getVisibility());
            }
        }
        // Position 0 is bound, so the loop really reached the top.
        assertNotNull(list.findViewHolderForAdapterPosition(0));
    }

    @Test
    public void refreshButtonReloadsTheChatListShown() {
        AppHost.post(MESSENGER, "Ann", "hello", null);
        Activity main = AppHost.unlock();
        View refresh = main.findViewById(R.id.refresh_button);

        // Saved straight into the store, not through a notification, so the shown list does not
        // know of it until a refresh.
        Note note = new Note();
        note.setNote("Dan");
        note.setNumber("stored elsewhere");
        note.setIterationTime(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        new NotesDbHelper(context).saveNote(note);
        assertNull(WhatsAppChatsTest.chatRow(main, "Dan"));
        refresh.performClick();
        AppHost.settle();
        // The row's message line shows what setNumber stored.
        assertEquals("stored elsewhere", WhatsAppChatsTest.text(WhatsAppChatsTest.chatRow(main, "Dan"), R.id.chat_message));

        RecyclerView list = openMessengerTab(main);
        MessengerNote saved = new MessengerNote();
        saved.setNote("Cara");
        saved.setNumber("saved elsewhere");
        saved.setTime("10:00 AM");
        saved.setIterationTime(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()));
        new ChatDao(context).saveChat(saved);
        // The Messenger list also stays as it was until Refresh.
        assertEquals(Arrays.asList("Ann: hello"), rows(list));

        // One tap reloads both lists, not only the WhatsApp one.
        refresh.performClick();
        AppHost.settle();

        // Cara, saved last, comes first.
        assertEquals(Arrays.asList("Cara: saved elsewhere", "Ann: hello"), rows(list));
    }

    @Test
    public void refreshDuringTheFirstLoadsKeepsBothChatLists() {
        AppHost.post(WhatsAppChatsTest.WHATSAPP, "Ann Lee", "Hi", null);
        AppHost.post(MESSENGER, "Ann", "hello", null);
        // A new process starts without the lists' adapters; Refresh is tapped while their first
        // loads still run.
        WhatsAppChatFragment.chatAdapter = null;
        ChatListFragment.chatAdapter = null;
        List<Runnable> loads = new ArrayList<>();
        // Parks each AsyncTask instead of running it, so the first loads are still pending when
        // Refresh is tapped.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Activity main = AppHost.unlock();
        main.findViewById(R.id.refresh_button).performClick();
        // Tasks from here on run at once; then the parked first loads run after the refresh's.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loads.forEach(Runnable::run);
        AppHost.settle();

        assertNotNull(WhatsAppChatsTest.chatRow(main, "Ann Lee"));
        assertEquals(Arrays.asList("Ann: hello"), rows(openMessengerTab(main)));
    }

    @Test
    public void closedMainScreenNoLongerReloadsItsChatLists() {
        AppHost.post(WhatsAppChatsTest.WHATSAPP, "Ann Lee", "Hi", null);
        AppHost.post(MESSENGER, "Ann", "hello", null);
        // The controller is kept so the main screen can be taken through destroy below.
        ActivityController<MainActivity> main = WhatsAppChatsTest.unlockMain();
        RecyclerView whatsApp = WhatsAppChatsTest.chatList(main.get().getWindow().getDecorView());
        RecyclerView messenger = openMessengerTab(main.get());
        RecyclerView.Adapter<?> whatsAppShown = whatsApp.getAdapter();
        RecyclerView.Adapter<?> messengerShown = messenger.getAdapter();
        main.pause().stop().destroy();

        AppHost.post(WhatsAppChatsTest.WHATSAPP, "Bob", "Hello", null);
        AppHost.post(MESSENGER, "Bob", "hi", null);
        assertSame(whatsAppShown, whatsApp.getAdapter());
        // Posts after destroy leave both lists' adapters as they were.
        assertSame(messengerShown, messenger.getAdapter());
    }

    @Test
    public void newMessageEndsMessengerSelection() {
        AppHost.post(MESSENGER, "Ann", "hello", null);
        Activity main = AppHost.unlock();
        RecyclerView list = openMessengerTab(main);
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // The list reloads for the new message and drops the selection, so a tap opens the chat.
        AppHost.post(MESSENGER, "Bob", "hi", null);
        shadowOf(main).clearNextStartedActivities();
        // Found by its text, because Bob's newer chat moves Ann's row.
        list.findViewHolderForAdapterPosition(rows(list).indexOf("Ann: hello")).itemView.performClick();

        Intent opened = shadowOf(main).getNextStartedActivity();
        // Had the selection stayed, the tap would not start the chat screen.
        assertNotNull(opened);
        assertEquals(Contact_Chat_Act_Messenger_for_notification.class.getName(), opened.getComponent().getClassName());
    }

    /** Taps the Messenger tab of the chat section and returns its list. */
    RecyclerView openMessengerTab(Activity main) {
        SmartTabLayout tabs = main.findViewById(R.id.viewpagertab);
        // Tab 1 is the Messenger tab; settling lets the page lay out its list.
        tabs.getTabAt(1).performClick();
        AppHost.settle();
        // Reads the list from the tab adapter's page, not by view id.
        RecyclerView list = ((ChatListFragment) ChatTabsFragment.tabsAdapter.getItem(1)).recyclerView;
        assertEquals(View.VISIBLE, list.getVisibility());
        return list;
    }

    /**
     * One "name: last message" string per adapter position. Every row must be laid out, so this
     * only reads a list that fits on screen.
     */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertNotNull("row " + i + " not laid out", row);
            rows.add(text(row.itemView, R.id.chat_name) + ": " + text(row.itemView, R.id.chat_last_message));
        }
        return rows;
    }

    static List<String> messages(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        List<String> messages = new ArrayList<>();
        // A row that is not laid out throws here rather than failing an assertion.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            messages.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.contact_chat_textview));
        return messages;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
