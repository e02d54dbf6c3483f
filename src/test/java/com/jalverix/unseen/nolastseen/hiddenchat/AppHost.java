package com.jalverix.unseen.nolastseen.hiddenchat;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Lock_Screen;
import com.jalverix.unseen.nolastseen.hiddenchat.Service.NotificationService;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;

import app.ads.InterstitialAdManager;
import app.ads.PrefsHelper;
import app.ads.StorageHelper;
import app.chat.ads.ChatCache;
import app.chat.ads.ChatContactAdapter;
import app.chat.ads.ChatListAdapter;
import app.chat.fragments.AudioListFragment;
import app.chat.fragments.SavedFilesFragment;
import app.chat.fragments.StatusImagesFragment;
import app.chat.fragments.StatusImagesFragment2;
import app.chat.fragments.VideosFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device does around the app in tests: starting it from the launcher, letting its
 * background work and posts run, and posting notifications to its listener.
 */
public final class AppHost {

    private AppHost() {
    }

    /** Runs what the app posted, delayed posts included (about ten seconds of its time). */
    public static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
    }

    public static void typePin(Lock_Screen lock, String pin) {
        for (char digit : pin.toCharArray()) {
            int id = lock.getResources().getIdentifier("number" + digit, "id", lock.getPackageName());
            lock.findViewById(id).performClick();
        }
    }

    /**
     * Robolectric gives each test a new application but keeps Java statics; this drops the app's
     * process-wide caches, as a new process would start without them. Call it in @Before.
     */
    public static void freshProcess() {
        // The app's loaders refill the lists an adapter shows from AsyncTask threads; run there, a
        // layout pass could meet a half-refilled list at random. Here the work runs when started.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StorageHelper.getInstance().appPrefs = null;
        PrefsHelper.instance = null;
        PrefsHelper.preferences = null;
        InterstitialAdManager.instance = null;
        NotificationService.replyActions.clear();
        MainActivity.selectedCount = 0;
        for (List<?> list : Arrays.asList(ChatCache.selectedItems, ChatContactAdapter.selectedItems,
                ChatListAdapter.selectedItems, StatusImagesFragment.statuses, StatusImagesFragment.savedStatuses,
                StatusImagesFragment2.images, StatusImagesFragment2.selectedImages, VideosFragment.videoList,
                VideosFragment.selectedVideos, AudioListFragment.audioFiles, AudioListFragment.selectedFiles,
                SavedFilesFragment.files, SavedFilesFragment.selectedFiles))
            list.clear();
    }

    /** Starts the launcher with the given intent, types the PIN and starts the screen it opens. */
    public static Activity unlock(Intent launch, String pin) {
        Lock_Screen lock = Robolectric.buildActivity(Lock_Screen.class, launch).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        typePin(lock, pin);
        Intent next = shadowOf(lock).getNextStartedActivity();
        if (next == null) return null;
        return start(next);
    }

    public static Activity unlock() {
        return unlock(new Intent(), "0000");
    }

    /** Starts the activity an intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts a messaging notification with the sender's picture; with a reply intent it carries a reply action. */
    public static void post(String packageName, String sender, String message, PendingIntent reply) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(RuntimeEnvironment.getApplication(), "chats")
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(sender)
                .setContentText(message)
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        if (reply != null)
            builder.addAction(new NotificationCompat.Action.Builder(0, "Reply", reply)
                    .addRemoteInput(new RemoteInput.Builder("extra_reply").setLabel("Reply").build()).build());
        Notification notification = builder.build();
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, 1, sender, Process.myUid(),
                Process.myPid(), 0, notification, Process.myUserHandle(), System.currentTimeMillis());
        Robolectric.buildService(NotificationService.class).create().get().onNotificationPosted(sbn);
        settle();
    }

    /** The row view at a position, laying the list out first as a shown screen would be. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger held on a view past the long-press time, then lifted. */
    public static void longPress(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** The app orders chats and messages by times of whole seconds, so a later one waits one out. */
    public static void secondLater() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
