package com.jalverix.unseen.nolastseen.hiddenchat.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.jalverix.unseen.nolastseen.hiddenchat.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.io.File;
import java.util.List;

import app.ads.PrefsHelper;
import app.ads.StorageHelper;
import app.chat.fragments.AudioListFragment;
import app.chat.fragments.ChatTabsFragment;
import app.chat.fragments.MediaFragment;
import app.chat.fragments.SavedFilesFragment;
import app.chat.fragments.StatusImagesFragment;
import app.chat.fragments.StatusImagesFragment2;
import app.chat.fragments.VideosFragment;
import app.model.NoteDraft;

/**
 * Hosts the chat, status, media and saved-file sections. The fragments drive the shared title,
 * refresh and delete views through the static fields below.
 */
public class MainActivity extends AppCompatActivity {

    public static final int REQUEST_FOLDER_ACCESS = 1;
    // The WhatsApp media folder that holds .Statuses and the Images, Video and Audio folders.
    public static final String WHATSAPP_MEDIA_DOCUMENT = "primary:Android/media/com.whatsapp/WhatsApp/Media";

    public static TextView titleText;
    public static View refreshButton;
    public static View refreshLayout;
    public static View deleteButton;
    public static int tabPosition = 0;
    public static int selectedCount = 0;
    public static boolean resumed = false;
    public static String sectionTitle;

    public ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StorageHelper.getInstance().getBooleanPref(getString(R.string.dark_mode_pref), false, this))
            setTheme(R.style.Darktheme);
        setContentView(R.layout.activity_main);

        titleText = findViewById(R.id.title_text);
        refreshButton = findViewById(R.id.refresh_button);
        refreshLayout = findViewById(R.id.refresh_layout);
        deleteButton = findViewById(R.id.delete_button);
        selectedCount = 0;
        sectionTitle = getString(R.string.chat);
        updateTitleAndActions();

        refreshButton.setOnClickListener(v -> {
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(this);
            if (viewPager.getCurrentItem() != 0) {
                broadcasts.sendBroadcast(new Intent("refresh"));
                return;
            }
            // The chat lists reload only on their own broadcasts; both are sent, since the media
            // section's tabs also set tabPosition.
            broadcasts.sendBroadcast(new Intent(getString(R.string.intent_name_refresh)));
            broadcasts.sendBroadcast(new Intent(getString(R.string.intent_name_refresh_messenger)));
        });
        deleteButton.setOnClickListener(v -> showDeleteDialog());

        SectionsPagerAdapter sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.main_pager);
        // Every section stays alive, since the shared delete reads their static selections.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(sectionsAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                sectionTitle = sectionsAdapter.getPageTitle(position).toString();
                selectedCount = 0;
                updateTitleAndActions();
            }
        });
        ((SmartTabLayout) findViewById(R.id.main_tabs)).setViewPager(viewPager);

        requestFolderAccess();
    }

    /**
     * On Android 11 and later the media lists read a document tree, which needs the user's grant.
     */
    public void requestFolderAccess() {
        PrefsHelper prefsHelper = PrefsHelper.getInstance(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || prefsHelper.isScopePermissionGranted())
            return;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(
                "com.android.externalstorage.documents", WHATSAPP_MEDIA_DOCUMENT));
        startActivityForResult(intent, REQUEST_FOLDER_ACCESS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_FOLDER_ACCESS || resultCode != RESULT_OK || data == null || data.getData() == null)
            return;
        Uri treeUri = data.getData();
        getContentResolver().takePersistableUriPermission(treeUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        PrefsHelper prefsHelper = PrefsHelper.getInstance(this);
        prefsHelper.setSavedRoute(treeUri.toString());
        prefsHelper.setScopePermissionGranted(true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh"));
    }

    public static void updateSelectionCount() {
        updateTitleAndActions();
    }

    /**
     * While items are selected the title shows their count and the delete button replaces refresh.
     */
    public static void updateTitleAndActions() {
        if (titleText == null)
            return;
        boolean selecting = selectedCount > 0;
        titleText.setText(selecting
                ? titleText.getResources().getString(R.string.selected_count, selectedCount)
                : sectionTitle);
        deleteButton.setVisibility(selecting ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(selecting ? View.GONE : View.VISIBLE);
        refreshButton.setVisibility(selecting ? View.GONE : View.VISIBLE);
    }

    public void showDeleteDialog() {
        StorageHelper storage = StorageHelper.getInstance();
        new AlertDialog.Builder(this)
                .setTitle(storage.getStringPref(getString(R.string.delete_diloug_title_pref), "", this))
                .setMessage(storage.getStringPref(getString(R.string.delete_dialoug_msg_pref), "", this))
                .setPositiveButton(R.string.yes, (dialog, which) -> deleteSelected())
                .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Deletes the files selected in the section that prepared the dialog, leaves selection mode and
     * reloads that section.
     */
    public void deleteSelected() {
        int section = StorageHelper.getInstance().getIntPref(getString(R.string.delete_tabs_position_pref), 0, this);
        List<NoteDraft> selected;
        int longPressPref;
        String reloadAction;
        switch (section) {
            case 2:
                selected = StatusImagesFragment.savedStatuses;
                longPressPref = R.string.long_pressd_status_pref;
                reloadAction = "refreshStatus";
                break;
            case 3:
                selected = StatusImagesFragment2.selectedImages;
                longPressPref = R.string.long_pressd_images_pref;
                reloadAction = "refreshImages";
                break;
            case 4:
                selected = VideosFragment.selectedVideos;
                longPressPref = R.string.long_pressd_video_pref;
                reloadAction = "refreshVideos";
                break;
            case 5:
                selected = AudioListFragment.selectedFiles;
                longPressPref = R.string.long_pressd_audio_pref;
                reloadAction = "delete_audio";
                break;
            case 6:
                selected = SavedFilesFragment.selectedFiles;
                // The saved-files grid keeps its selection mode under the status key.
                longPressPref = R.string.long_pressd_status_pref;
                reloadAction = "refresh";
                break;
            default:
                return;
        }
        for (NoteDraft item : selected) {
            deleteSelectedFile(item.getText());
        }
        selected.clear();
        StorageHelper.getInstance().putBooleanPref(getString(longPressPref), false, this);
        selectedCount = 0;
        updateTitleAndActions();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(reloadAction));
    }

    /**
     * Items hold a document URI on the tree route and a plain path otherwise.
     */
    public void deleteSelectedFile(String pathOrUri) {
        try {
            if (pathOrUri.startsWith("content://"))
                DocumentsContract.deleteDocument(getContentResolver(), Uri.parse(pathOrUri));
            else
                new File(pathOrUri).delete();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new StatusImagesFragment();
                case 2:
                    return new MediaFragment();
                case 3:
                    return new SavedFilesFragment();
                default:
                    return new ChatTabsFragment();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 1:
                    return getString(R.string.status);
                case 2:
                    return getString(R.string.whatsapp_media);
                case 3:
                    return getString(R.string.saved_files);
                default:
                    return getString(R.string.chat);
            }
        }
    }
}
