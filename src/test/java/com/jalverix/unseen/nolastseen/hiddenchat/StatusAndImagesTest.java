package com.jalverix.unseen.nolastseen.hiddenchat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Image_Viewer_Act;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;

import libcore.content.type.MimeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.PrefsHelper;
import app.chat.fragments.MediaFragment;
import app.chat.fragments.StatusImagesFragment;
import app.chat.fragments.StatusImagesFragment2;
import app.model.NoteDraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status and image sections: rows read from the .Statuses and WhatsApp Images folders, and
 * opening, saving, sharing and deleting them from the lists and the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusAndImagesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Root of the folder the app is granted; the two sections read from the subfolders below.
     */
    private final File media = new File(context.getCacheDir(), "media");
    private final File statuses = new File(media, ".Statuses");
    private final File images = new File(media, "WhatsApp Images");
    /**
     * Kept to restore after each test, because setDefaultSupplier changes the map for the whole
     * process.
     */
    private final MimeMap hostMimeMap = MimeMap.getDefault();

    @Before
    public void grantFolder() {
        AppHost.freshProcess();
        // Saves insert "image/jpg", which a device's MediaStore keeps under the .jpg name given;
        // Robolectric's stand-in gallery throws on a MIME type its map lacks, so the map learns it.
        MimeMap withJpg = hostMimeMap.buildUpon().addMimeMapping("image/jpg", "jpg").build();
        MimeMap.setDefaultSupplier(() -> withJpg);
        statuses.mkdirs();
        images.mkdirs();
        // Stores the served folder's URI as the saved route and marks the permission granted, so
        // the lists read from that folder.
        PrefsHelper.getInstance(context).setSavedRoute(FolderProvider.serve(media).toString());
        PrefsHelper.getInstance(context).setScopePermissionGranted(true);
    }

    @After
    public void restoreMimeMap() {
        // Puts back the host map so later tests are not affected by the jpg mapping.
        MimeMap.setDefaultSupplier(() -> hostMimeMap);
    }

    /**
     * Writes a decodable 4x4 PNG whatever extension the name has.
     */
    private static void png(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The last path segment of the document id: an id ending in "/a.jpg" gives "a.jpg"; an id
     * without a slash is returned whole.
     */
    private static String name(String documentUri) {
        String id = DocumentsContract.getDocumentId(Uri.parse(documentUri));
        return id.substring(id.lastIndexOf('/') + 1);
    }

    /**
     * Sorted, so assertions do not depend on the order in which the folder is listed.
     */
    private static List<String> names(List<NoteDraft> rows) {
        List<String> out = new ArrayList<>();
        for (NoteDraft row : rows) out.add(name(row.getText()));
        out.sort(null);
        return out;
    }

    private static RecyclerView statusList(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof StatusImagesFragment) return ((StatusImagesFragment) fragment).recyclerView;
        throw new AssertionError("no status section");
    }

    private static RecyclerView imageList(MainActivity main) {
        return imagesPage(main).recyclerView;
    }

    private static StatusImagesFragment2 imagesPage(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof MediaFragment)
                for (Fragment page : fragment.getChildFragmentManager().getFragments())
                    if (page instanceof StatusImagesFragment2) return (StatusImagesFragment2) page;
        throw new AssertionError("no images page");
    }

    /**
     * The row must be laid out, or this throws.
     */
    private static void tap(RecyclerView list, int row, int viewId) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(viewId).performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
    }

    /** The stream URI of the ACTION_SEND that a share chooser offers. */
    static Uri shared(Activity activity) {
        // Expects the share to go through a chooser wrapping one ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** The gallery entry the activity's last save inserted into MediaStore. */
    private static ContentValues saved(Activity activity) {
        // Only the last insert counts, and it must be in the images collection under the app's
        // DCIM folder.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, last.getUri());
        assertEquals("DCIM/TZ Unseen", last.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        return last.getContentValues();
    }

    @Test
    public void statusListOpensSavesAndSharesAStatus() throws IOException {
        // Only a.jpg and b.mp4 should become rows: .nomedia and notes.txt are not media, and
        // elsewhere.jpg lies in the images folder.
        png(new File(statuses, "a.jpg"));
        new FileOutputStream(new File(statuses, "b.mp4")).close();
        new FileOutputStream(new File(statuses, ".nomedia")).close();
        new FileOutputStream(new File(statuses, "notes.txt")).close();
        png(new File(images, "elsewhere.jpg"));
        MainActivity main = (MainActivity) AppHost.unlock();
        RecyclerView list = statusList(main);
        // Only the media files of .Statuses become rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("a.jpg", "b.mp4"), names(StatusImagesFragment.statuses));
        // The list order is not fixed, so the row holding a.jpg is looked up.
        int row = name(StatusImagesFragment.statuses.get(0).getText()).equals("a.jpg") ? 0 : 1;
        String uri = StatusImagesFragment.statuses.get(row).getText();

        tap(list, row, R.id.imageView);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Image_Viewer_Act.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the document URI string, not a file path.
        assertEquals(uri, viewer.getStringExtra("path"));

        tap(list, row, R.id.save_image);
        assertTrue(saved(main)
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith("a.jpg"));
        assertEquals(context.getString(R.string.status_saved_in_gallery), ShadowToast.getTextOfLatestToast());

        tap(list, row, R.id.share_image);
        assertEquals(Uri.parse(uri), shared(main));
    }

    @Test
    public void imagesListOpensSharesAndDeletesAnImage() throws IOException {
        for (String name : new String[]{"a.jpg", "b.png", "c.jpg", "d.jpg"}) png(new File(images, name));
        MainActivity main = (MainActivity) AppHost.unlock();
        RecyclerView list = imageList(main);
        assertEquals(Arrays.asList("a.jpg", "b.png", "c.jpg", "d.jpg"), names(StatusImagesFragment2.images));
        String first = StatusImagesFragment2.images.get(0).getText();

        tap(list, 0, R.id.imageView);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Image_Viewer_Act.class.getName(), viewer.getComponent().getClassName());
        assertEquals(first, viewer.getStringExtra("path"));

        tap(list, 0, R.id.share_image);
        assertEquals(Uri.parse(first), shared(main));

        tap(list, 0, R.id.delete_image);
        confirm();
        assertFalse(new File(images, name(first)).exists());
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(names(StatusImagesFragment2.images).contains(name(first)));

        // Long presses start a selection that the main screen's delete button removes.
        AppHost.longPress(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView));
        tap(list, 1, R.id.imageView);
        List<String> selected = names(StatusImagesFragment2.selectedImages);
        assertEquals(2, selected.size());
        TextView title = main.findViewById(R.id.title_text);
        assertEquals(context.getString(R.string.selected_count, 2), title.getText().toString());
        main.findViewById(R.id.delete_button).performClick();
        assertEquals(context.getString(R.string.delete_images_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        confirm();
        for (String name : selected) assertFalse(new File(images, name).exists());
        // Three images were left after the single delete, so removing two leaves one.
        assertEquals(1, images.list().length);
        assertEquals(1, list.getAdapter().getItemCount());
        // With the selection ended, the bulk delete button hides, the per-row buttons come back
        // and the title is restored.
        assertFalse(main.findViewById(R.id.delete_button).isShown());
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share_n_delete_layout).isShown());
        assertEquals(context.getString(R.string.whatsapp_media), title.getText().toString());
    }

    @Test
    public void imagesShownStayUntilAReloadEnds() throws IOException {
        png(new File(images, "a.jpg"));
        MainActivity main = (MainActivity) AppHost.unlock();
        StatusImagesFragment2 page = imagesPage(main);
        RecyclerView list = page.recyclerView;
        List<Runnable> loads = new ArrayList<>();
        // Loads are parked so the grid can be checked while one waits.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        png(new File(images, "b.jpg"));
        // A tap on refresh: the grid keeps its list while the load waits and runs.
        ((View) list.getParent()).findViewById(R.id.refresh).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        loads.get(0).run();
        AppHost.settle();
        assertEquals(2, list.getAdapter().getItemCount());
        // A reload broadcast: the load reads the folder while the grid keeps its list.
        png(new File(images, "c.jpg"));
        // The receiver is called directly, and its load is the second one parked.
        page.refreshReceiver.onReceive(context, new Intent("refreshImages"));
        loads.get(1).run();
        // The load has read the folder, but the grid still shows the old list until the main
        // thread sets the new one.
        assertEquals(2, list.getAdapter().getItemCount());
        AppHost.settle();
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "c.jpg"), names(StatusImagesFragment2.images));
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void viewerActsOnThePageShown() throws IOException {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) png(new File(images, name));
        MainActivity main = (MainActivity) AppHost.unlock();
        RecyclerView list = imageList(main);
        tap(list, 1, R.id.imageView);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusImagesFragment2.images.get(1).getText(), opened.getStringExtra("path"));
        Image_Viewer_Act viewer = (Image_Viewer_Act) AppHost.start(opened);
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // Without smooth scrolling the current item changes at once.
        pager.setCurrentItem(2, false);
        String shown = StatusImagesFragment2.images.get(2).getText();
        viewer.findViewById(R.id.shareLayout).performClick();
        assertEquals(Uri.parse(shown), shared(viewer));

        viewer.findViewById(R.id.saveLayout).performClick();
        assertTrue(saved(viewer)
                .getAsString(MediaStore.MediaColumns.DISPLAY_NAME).endsWith(name(shown)));

        pager.setCurrentItem(0, false);
        String first = StatusImagesFragment2.images.get(0).getText();
        viewer.findViewById(R.id.deletelayout).performClick();
        confirm();
        assertFalse(new File(images, name(first)).exists());
        assertEquals(2, images.list().length);
        // The pager drops the deleted page as well as the file.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void longPressOnAStatusStartsASelectionWithIt() throws IOException {
        png(new File(statuses, "a.jpg"));
        MainActivity main = (MainActivity) AppHost.unlock();
        AppHost.longPress(AppHost.row(statusList(main), 0).findViewById(R.id.imageView));
        // The long-pressed status is the only one selected.
        assertEquals(1, StatusImagesFragment.savedStatuses.size());
        assertEquals(context.getString(R.string.selected_count, 1),
                ((TextView) main.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void statusReloadLeavesTheShownRowsUntilItsListIsSet() throws IOException {
        png(new File(statuses, "a.jpg"));
        png(new File(statuses, "b.jpg"));
        MainActivity main = (MainActivity) AppHost.unlock();
        RecyclerView list = statusList(main);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        new File(statuses, "b.jpg").delete();
        // The load runs at once here; the new list is set when the main thread gets to it.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent("refreshStatus"));
        assertEquals(2, shown.getItemCount());
        AppHost.settle();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void eachViewerPagesItsOwnList() throws IOException {
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) png(new File(images, name));
        png(new File(statuses, "s.jpg"));
        MainActivity main = (MainActivity) AppHost.unlock();
        tap(imageList(main), 0, R.id.imageView);
        ViewPager first = AppHost.start(shadowOf(main).getNextStartedActivity()).findViewById(R.id.pager);
        tap(statusList(main), 0, R.id.imageView);
        ViewPager second = AppHost.start(shadowOf(main).getNextStartedActivity()).findViewById(R.id.pager);
        // Opening the status viewer leaves the images viewer with its own three pages.
        assertEquals(1, second.getAdapter().getCount());
        assertEquals(3, first.getAdapter().getCount());
    }
}
