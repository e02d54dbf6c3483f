package com.jalverix.unseen.nolastseen.hiddenchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Image_Viewer_Act;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Video_View_Act;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.ads.PrefsHelper;
import app.ads.StorageHelper;
import app.chat.fragments.AudioListFragment;
import app.chat.fragments.MediaFragment;
import app.chat.fragments.SavedFilesFragment;
import app.chat.fragments.VideosFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs the activities, fragments, dialogs and main looper in the JVM. shadowOf then
 * reads the intents they started and what the views show.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAudioSavedTest {

    final Context context = RuntimeEnvironment.getApplication();
    final File media = new File(context.getCacheDir(), "media");
    final File videos = new File(media, "WhatsApp Video");
    final File audio = new File(media, "WhatsApp Audio");
    /**
     * scansOnRefresh counts log lines ending in "/UnSeen", so this folder name must match.
     */
    final File saved = new File(Environment.getExternalStorageDirectory(), "UnSeen");

    @Before
    public void grantFolder() {
        AppHost.freshProcess();
        videos.mkdirs();
        audio.mkdirs();
        saved.mkdirs();
        // The saved route is the string FolderProvider gives for the media root. The video and
        // audio pages find their folders under it by the names above.
        PrefsHelper.getInstance(context).setSavedRoute(FolderProvider.serve(media).toString());
        PrefsHelper.getInstance(context).setScopePermissionGranted(true);
    }

    @Test
    public void videosListPlayShareAndDelete() throws IOException {
        // 1536 bytes shows as "1 KB" because the fraction of a kilobyte is dropped. 1572864 bytes
        // shows as "1.5 MB".
        File small = write(videos, "small.mp4", 1536);
        write(videos, "large.mp4", 1572864);
        MainActivity main = (MainActivity) AppHost.unlock();
        RecyclerView list = ((VideosFragment) openMediaPage(main, 1)).recyclerView;
        // Sorted because this test does not check the order of the rows.
        assertEquals(Arrays.asList("large.mp4 1.5 MB", "small.mp4 1 KB"), sorted(rows(list)));

        View row = row(list, "small.mp4");
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees the next started
        // screen.
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Video_View_Act.class.getName(), play.getComponent().getClassName());
        String uri = play.getStringExtra(context.getString(R.string.video_path));
        assertTrue(uri, uri.startsWith("content://") && uri.endsWith("small.mp4"));
        Video_View_Act player = (Video_View_Act) AppHost.start(play);
        assertEquals(uri, shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
        player.onBackPressed();
        AppHost.settle();
        assertTrue(player.isFinishing());

        row.findViewById(R.id.share_image).performClick();
        Intent share = chosen(main, Intent.ACTION_SEND);
        assertEquals(Uri.parse(uri), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());

        // Delete asks first. Only the positive button removes both the file and its row.
        row.findViewById(R.id.delete_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(small.exists());
        assertEquals(Arrays.asList("large.mp4 1.5 MB"), rows(list));
    }

    @Test
    public void videosShownStayUntilAReloadEnds() throws IOException {
        write(videos, "first.mp4", 1536);
        MainActivity main = (MainActivity) AppHost.unlock();
        VideosFragment page = (VideosFragment) openMediaPage(main, 1);
        write(videos, "second.mp4", 2048);
        List<Runnable> loads = new ArrayList<>();
        // AsyncTask jobs now go into this list instead of running, so the test decides when the
        // background part of the reload runs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        page.refreshButton.performClick();
        // This runs only the first queued job, the folder read. Delivery of its result waits on
        // the main looper until settle.
        loads.get(0).run();
        // The load has read the folder; the grid shows its old list until the load ends.
        assertEquals(1, page.recyclerView.getAdapter().getItemCount());
        AppHost.settle();
        assertEquals(Arrays.asList("first.mp4 1 KB", "second.mp4 2 KB"), sorted(rows(page.recyclerView)));
    }

    @Test
    public void longPressSelectsAVideo() throws IOException {
        write(videos, "clip.mp4", 1536);
        MainActivity main = (MainActivity) AppHost.unlock();
        RecyclerView list = ((VideosFragment) openMediaPage(main, 1)).recyclerView;
        AppHost.longPress(row(list, "clip.mp4"));
        // Both counts are static fields. They must be exactly 1 after one long press.
        assertEquals(1, MainActivity.selectedCount);
        assertEquals(1, VideosFragment.selectedVideos.size());
        assertTrue(row(list, "clip.mp4").findViewById(R.id.selectedImage).isShown());
    }

    @Test
    public void aDestroyedVideosPageTakesNoReloads() {
        MainActivity main = (MainActivity) AppHost.unlock();
        VideosFragment page = (VideosFragment) openMediaPage(main, 1);
        RecyclerView.Adapter<?> shown = page.recyclerView.getAdapter();
        // commitNow removes and destroys the page before the broadcast goes out. The adapter must
        // stay the same object, so a destroyed page ignores "refreshVideos".
        page.getFragmentManager().beginTransaction().remove(page).commitNow();
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshVideos"));
        AppHost.settle();
        assertSame(shown, page.recyclerView.getAdapter());
    }

    @Test
    public void audioListPlayShareAndDeleteLast() throws IOException {
        // Only the non-empty .mp3 is listed. The .txt file and the zero-byte .mp3 are left out.
        File voice = write(audio, "voice.mp3", 100);
        write(audio, "notes.txt", 100);
        write(audio, "empty.mp3", 0);
        MainActivity main = (MainActivity) AppHost.unlock();
        AudioListFragment page = (AudioListFragment) openMediaPage(main, 2);
        RecyclerView list = page.recyclerView;
        assertEquals(Arrays.asList("voice.mp3 100 Bytes"), rows(list));
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        row.performClick();
        Intent play = chosen(main, Intent.ACTION_VIEW);
        assertEquals("audio/*", play.getType());
        assertTrue(play.getData().toString().endsWith("voice.mp3"));

        row.findViewById(R.id.share_music).performClick();
        assertEquals(play.getData(), chosen(main, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM));

        row.findViewById(R.id.delete_music).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertFalse(voice.exists());
        // Deleting the last file leaves zero rows and shows the page's empty text.
        assertEquals(0, list.getAdapter().getItemCount());
        TextView empty = page.getView().findViewById(R.id.no_file_found);
        assertTrue(empty.isShown());
        assertEquals("No audio file found", empty.getText().toString());
    }

    @Test
    public void audioReloadsKeepShownRowsUntilDoneAndLongPressSelects() throws IOException {
        write(audio, "one.mp3", 100);
        MainActivity main = (MainActivity) AppHost.unlock();
        AudioListFragment page = (AudioListFragment) openMediaPage(main, 2);
        RecyclerView list = page.recyclerView;

        // Until a reload's rows are set, the list on screen keeps the rows it shows.
        write(audio, "two.mp3", 200);
        // The main screen's refresh button, which reaches this page by broadcast.
        main.findViewById(R.id.refresh_button).performClick();
        // Delivers the refresh broadcast, which runs the load; its result is posted after.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, list.getAdapter().getItemCount());
        AppHost.settle();
        write(audio, "three.mp3", 300);
        // The page's own button, unlike the main screen's refresh above. Right after the tap the
        // adapter still holds the previous reload's two rows, not three.
        page.refreshButton.performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        AppHost.settle();
        assertEquals(Arrays.asList("one.mp3 100 Bytes", "three.mp3 300 Bytes", "two.mp3 200 Bytes"), sorted(rows(list)));

        AppHost.longPress(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(1, MainActivity.selectedCount);
        assertEquals(1, AudioListFragment.selectedFiles.size());
    }

    @Test
    public void savedFilesListAndOpenViewer() throws IOException {
        write(saved, "movie.mp4", 1536);
        // The .txt file is not listed; only the photo and the video show.
        write(saved, "notes.txt", 10);
        File photo = write(saved, "photo.jpg", 500);
        MainActivity main = (MainActivity) AppHost.unlock();
        RecyclerView list = openSavedFiles(main).recyclerView;
        // Newest names first.
        assertEquals(Arrays.asList("photo.jpg 500 Bytes", "movie.mp4 1 KB"), rows(list));

        row(list, "photo.jpg").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Image_Viewer_Act.class.getName(), open.getComponent().getClassName());
        // Saved files are opened by absolute path, unlike the media pages' content URIs.
        assertEquals(photo.getAbsolutePath(), open.getStringExtra("path"));
        // The default is true, so this passes only if the extra is present and set to false.
        assertFalse(open.getBooleanExtra("is_video", true));
        Activity viewer = AppHost.start(open);
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.pager)).getCurrentItem());
        // A saved file is a plain path: shared through the file provider, deleted as a file.
        viewer.findViewById(R.id.shareLayout).performClick();
        assertEquals("content", StatusAndImagesTest.shared(viewer).getScheme());
        viewer.findViewById(R.id.deletelayout).performClick();
        StatusAndImagesTest.confirm();
        assertFalse(photo.exists());
    }

    @Test
    public void refreshButtonReloadsListsAndEmptyFoldersSayNoFile() throws IOException {
        MainActivity main = (MainActivity) AppHost.unlock();
        SavedFilesFragment savedPage = openSavedFiles(main);
        VideosFragment videosPage = (VideosFragment) openMediaPage(main, 1);
        assertEquals("No file(s) found !", savedPage.noFileText.getText().toString());
        assertEquals(View.VISIBLE, savedPage.noChatLayout.getVisibility());
        assertEquals(View.VISIBLE, videosPage.emptyLayout.getVisibility());
        assertEquals("No video found", videosPage.emptyText.getText().toString());

        write(saved, "later.jpg", 2048);
        write(videos, "later.mp4", 2048);
        // One tap on the main refresh reloads both the saved list and the videos list.
        main.findViewById(R.id.refresh_button).performClick();
        AppHost.settle();

        assertEquals(Arrays.asList("later.jpg 2 KB"), rows(savedPage.recyclerView));
        assertEquals(View.GONE, savedPage.noChatLayout.getVisibility());
        assertEquals(Arrays.asList("later.mp4 2 KB"), rows(videosPage.recyclerView));
        assertEquals(View.GONE, videosPage.emptyLayout.getVisibility());
    }

    @Test
    public void longPressOnASavedFileStartsASelectionWithIt() throws IOException {
        write(saved, "photo.jpg", 500);
        MainActivity main = (MainActivity) AppHost.unlock();
        AppHost.longPress(row(openSavedFiles(main).recyclerView, "photo.jpg"));
        assertEquals(1, SavedFilesFragment.selectedFiles.size());
        assertEquals(1, MainActivity.selectedCount);
    }

    @Test
    public void savedFilesReloadLeavesTheShownRowsUntilItsListIsSet() throws IOException {
        write(saved, "a.jpg", 10);
        File b = write(saved, "b.jpg", 10);
        // Uses the controller form of unlock so the screen can be paused and resumed below.
        ActivityController<MainActivity> screen = WhatsAppChatsTest.unlockMain();
        RecyclerView list = openSavedFiles(screen.get()).recyclerView;
        RecyclerView.Adapter<?> shown = list.getAdapter();
        b.delete();
        // The load runs at once here; the new list is set when the main thread gets to it.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("refresh"));
        assertEquals(2, shown.getItemCount());
        AppHost.settle();
        assertEquals(Arrays.asList("a.jpg 10 Bytes"), rows(list));

        // Back on the screen after a saved file was deleted in the viewer.
        shown = list.getAdapter();
        // The file vanishes while the screen is paused. The pref flags the delete, and resume must
        // then reload. Until the reload settles, the old adapter keeps its one row.
        screen.pause();
        new File(saved, "a.jpg").delete();
        StorageHelper.getInstance().putBooleanPref(context.getString(R.string.delete_file_saved_files_pref), true, context);
        screen.resume();
        assertEquals(1, shown.getItemCount());
        AppHost.settle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aClosedMainScreenNoLongerScansSavedFiles() {
        ActivityController<MainActivity> screen = WhatsAppChatsTest.unlockMain();
        openSavedFiles(screen.get());
        int scans = scansOnRefresh();
        screen.pause().stop().destroy();
        // The count is taken while the screen is alive. Ending the screen must stop exactly one of
        // the scans a refresh starts.
        assertEquals(scans - 1, scansOnRefresh());
    }

    @Test
    public void sizeTextsUseWholeKilobytesAndTwoDecimalMegabytes() {
        long[] sizes = {500, 1536, 1572864, 3L * 1024 * 1024 * 1024};
        // 500 is under 1024, so it stays in bytes. 1536 is 1.5 KB, but kilobytes are whole, so the
        // .5 is dropped. 1572864 is 1.5 * 1024 * 1024, shown with its decimals as "1.5 MB".
        List<String> expected = Arrays.asList("500 Bytes", "1 KB", "1.5 MB", "3 GB");
        VideosFragment videosPage = new VideosFragment();
        AudioListFragment audioPage = new AudioListFragment();
        SavedFilesFragment savedPage = new SavedFilesFragment();
        // All three pages must format the same way. The fragments are never attached, so
        // formatting must not need a view or context.
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(expected.get(i), videosPage.formatFileSize(sizes[i]));
            assertEquals(expected.get(i), audioPage.formatFileSize(sizes[i]));
            assertEquals(expected.get(i), savedPage.formatSize(sizes[i]));
        }
    }

    /**
     * Creates or resizes the file to exactly size bytes without writing content. Size 0 leaves an
     * empty file. "rw" creates the file if it is missing.
     */
    static File write(File folder, String name, long size) throws IOException {
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        return file;
    }

    /** Taps the media section, then the given page of its tabs, and returns that page. */
    static Fragment openMediaPage(MainActivity main, int page) {
        ((SmartTabLayout) main.findViewById(R.id.main_tabs)).getTabAt(2).performClick();
        AppHost.settle();
        MediaFragment section = (MediaFragment) find(main.getSupportFragmentManager().getFragments(), MediaFragment.class);
        ((SmartTabLayout) section.getView().findViewById(R.id.viewpagertab)).getTabAt(page).performClick();
        AppHost.settle();
        Class<?> type = page == 1 ? VideosFragment.class : AudioListFragment.class;
        return find(section.getChildFragmentManager().getFragments(), type);
    }

    /** How many scans of the saved folder a "refresh" broadcast starts; each scan logs the folder. */
    static int scansOnRefresh() {
        // Clearing first means only log lines from this refresh are counted. sendBroadcastSync
        // runs the receivers on this thread before returning.
        ShadowLog.clear();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcastSync(new Intent("refresh"));
        AppHost.settle();
        int scans = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("test"))
            if (item.msg.endsWith("/UnSeen")) scans++;
        return scans;
    }

    static SavedFilesFragment openSavedFiles(MainActivity main) {
        ((SmartTabLayout) main.findViewById(R.id.main_tabs)).getTabAt(3).performClick();
        AppHost.settle();
        return (SavedFilesFragment) find(main.getSupportFragmentManager().getFragments(), SavedFilesFragment.class);
    }

    /**
     * Returns the first fragment of that type. Fails the test instead of returning null.
     */
    static Fragment find(List<Fragment> fragments, Class<?> type) {
        for (Fragment fragment : fragments)
            if (type.isInstance(fragment)) return fragment;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The inner intent of the next chooser started, checked for its action. */
    static Intent chosen(Activity activity, String action) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    /** "name size" of every row, in list order. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            rows.add(((TextView) row.findViewById(R.id.music_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.music_file_size)).getText());
        }
        return rows;
    }

    /**
     * Returns the first row whose name matches exactly.
     */
    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.music_name)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Sorts in place and returns the same list, for asserting rows whose order is not checked.
     */
    static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }
}
