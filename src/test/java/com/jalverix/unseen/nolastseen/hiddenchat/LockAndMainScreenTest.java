package com.jalverix.unseen.nolastseen.hiddenchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Lock_Screen;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import app.ads.PrefsHelper;
import app.ads.StorageHelper;
import app.chat.fragments.StatusImagesFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockAndMainScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.freshProcess();
    }

    private static String prompt(Lock_Screen lock) {
        return ((TextView) lock.findViewById(R.id.textViewEnterPin)).getText().toString();
    }

    @Test
    public void wrongPinShowsWrongPinThenClears() {
        Lock_Screen lock = Robolectric.buildActivity(Lock_Screen.class).setup().get();
        AppHost.typePin(lock, "1234");
        assertEquals(context.getString(R.string.wrong_pin), prompt(lock));
        assertNull(shadowOf(lock).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(context.getString(R.string.enter_pin), prompt(lock));
        assertEquals("", lock.enteredPin);
    }

    @Test
    public void deleteKeyRemovesTheLastDigit() {
        Lock_Screen lock = Robolectric.buildActivity(Lock_Screen.class).setup().get();
        AppHost.typePin(lock, "01");
        lock.findViewById(R.id.cross).performClick();
        assertEquals("0", lock.enteredPin);
        // With the wrong digit gone, the right PIN still opens the main screen.
        AppHost.typePin(lock, "000");
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rightPinOpensTheMainScreen() {
        assertTrue(AppHost.unlock() instanceof MainActivity);
        StorageHelper.getInstance().putStringPref(context.getString(R.string.pin_pref), "4826", context);
        assertNull(AppHost.unlock(new Intent(), "0000"));
        assertTrue(AppHost.unlock(new Intent(), "4826") instanceof MainActivity);
    }

    @Test
    public void switchingSectionsChangesTheTitle() {
        Activity main = AppHost.unlock();
        TextView title = main.findViewById(R.id.title_text);
        assertEquals(context.getString(R.string.chat), title.getText().toString());
        ViewPager sections = main.findViewById(R.id.main_pager);
        sections.setCurrentItem(1);
        assertEquals(context.getString(R.string.status), title.getText().toString());
        sections.setCurrentItem(3);
        assertEquals(context.getString(R.string.saved_files), title.getText().toString());
    }

    @Test
    public void folderGrantStoresTheRoute() {
        Activity main = AppHost.unlock();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.getAction());
        Uri tree = FolderProvider.serve(new File(context.getCacheDir(), "media"));
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().setData(tree));
        PrefsHelper prefs = PrefsHelper.getInstance(context);
        assertEquals(tree.toString(), prefs.getSavedRoute());
        assertTrue(prefs.isScopePermissionGranted());
        // Once granted, the next start does not ask again.
        AppHost.unlock();
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            assertNotEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, started.getAction());
    }

    @Test
    public void sharedDeleteRemovesTheSelectedFiles() throws IOException {
        File statuses = new File(context.getCacheDir(), "media/.Statuses");
        statuses.mkdirs();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"})
            new FileOutputStream(new File(statuses, name)).close();
        PrefsHelper.getInstance(context).setSavedRoute(FolderProvider.serve(statuses.getParentFile()).toString());
        PrefsHelper.getInstance(context).setScopePermissionGranted(true);
        StatusImagesFragment.savedStatuses.clear();
        MainActivity main = (MainActivity) AppHost.unlock();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        StatusImagesFragment section = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments())
            if (fragment instanceof StatusImagesFragment) section = (StatusImagesFragment) fragment;
        RecyclerView list = StatusImagesFragment.getRecyclerView(section);
        assertEquals(3, list.getAdapter().getItemCount());
        // A long press starts selection mode; a tap then adds another row.
        AppHost.row(list, 0).findViewById(R.id.imageView).performLongClick();
        AppHost.row(list, 1).findViewById(R.id.imageView).performClick();
        TextView title = main.findViewById(R.id.title_text);
        assertEquals(context.getString(R.string.selected_count, 2), title.getText().toString());
        main.findViewById(R.id.delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.delete_status_title), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals(1, statuses.list().length);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.status), title.getText().toString());
        assertFalse(main.findViewById(R.id.delete_button).isShown());
    }
}
