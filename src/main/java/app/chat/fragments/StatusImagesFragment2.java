/*
 * Shows the image and video files found in a status media folder as a two-column grid. On Android
 * versions before 11, native ad rows are mixed into the grid. A background LoadImagesTask runs
 * loadImages, which rebuilds the static images list and the hasImages flag. Its onPostExecute then
 * wraps that list in a new ImagesAdapter, sets it on the RecyclerView and chooses between the grid
 * and the empty-state layout. Reloads are started when the view is first created, from onResume
 * when a delete preference is set, from the refresh button, from local broadcasts and after a
 * delete. Rows share selection state with MainActivity through its static counter and with other
 * screens through StorageHelper preferences.
 */
package app.chat.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdCallback;
import app.ads.InterstitialAdManager;
import app.ads.PrefsHelper;
import app.ads.StorageHelper;
import app.chat.ads.ChatListAdapter;
import app.model.NoteDraft;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.bumptech.glide.Glide;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Image_Viewer_Act;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Fragment holding the grid, its loading dialog and the single cached native ad that every ad row
 * in its adapters reuses.
 */
public class StatusImagesFragment2 extends Fragment {
    public AppCompatActivity activity;
    /**
     * Static, so it is shared by every instance of the fragment. Each finished load replaces it
     * with a new adapter, and the span lookup in initViews reads whichever adapter is current.
     */
    public static ImagesAdapter adapter;
    public View rootView;
    public ProgressDialog progressDialog;
    /**
     * Static list of entries shown in the grid. Each entry's text is a file path on older Android,
     * a content URI string on Android 11+, or the marker "ad" for an ad placeholder.
     */
    public static List<NoteDraft> images = new ArrayList<>();
    /**
     * Selected entries, kept in step with MainActivity.selectedCount by the tap and long-press
     * handlers. The entries are the same NoteDraft objects held in the adapter's list.
     */
    public static List<NoteDraft> selectedImages = new ArrayList<>();
    public Button refreshButton;
    public GridLayoutManager layoutManager;
    public LinearLayout noChatLayout;
    /**
     * hasImages is set by loadImages and read in onPostExecute. loaded is false while a load is
     * running, and refreshReceiver checks it. adFailed becomes true after any failed ad request
     * and then hides every ad row for this fragment.
     */
    public Boolean hasImages = false, loaded = false,adFailed = false;
    public RecyclerView recyclerView;
    /**
     * The first native ad that loads is stored here and then reused by every ad row, including the
     * ad rows of adapters created by later reloads.
     */
    public NativeAd nativeAd = null;
    public ShimmerFrameLayout adLoader;
    /**
     * Written as a side effect of isNetworkConnected. When there is no active network it keeps its
     * previous value.
     */
    public Boolean hasInternet = false;
    public TextView noFileText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onCreate runs before onCreateView, so the field is set before initViews, the loads and
        // the adapters use it.
        activity = (AppCompatActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated root is kept and returned on later calls. Because of this, initViews, the
        // first load and the receiver registration run once per fragment instance rather than each
        // time the view is requested.
        if (rootView == null) {

            // The dark mode preference picks which of the two layouts is inflated. Both layouts
            // must provide the view ids that initViews looks up.
            Boolean darkMode = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref),
                    false, activity);
            if (darkMode) {
                rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_status_images_dark, container, false);
            } else {

                rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_status_images, container, false);
            }
            // Must come before the task starts, because onPostExecute writes to recyclerView,
            // noChatLayout and progressDialog.
            initViews();
            // The scan runs off the main thread. Until it finishes, the RecyclerView has no
            // adapter.
            new LoadImagesTask().execute();
            // One receiver handles both the "refresh" and "refreshImages" actions. Either
            // broadcast triggers the same reload. onDestroy unregisters it.
            LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
            LocalBroadcastManager.getInstance(activity).registerReceiver(refreshReceiver, new IntentFilter("refreshImages"));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The same receiver object was registered for both actions, so a single unregister call
        // removes both registrations.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen sets this flag after deleting a file. Starting from a new list lets the
        // grid reflect the deletion when the user comes back.
        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.delete_file_images_pref), false, activity)) {
            images = new ArrayList<>();
            new LoadImagesTask().execute();
        }

        // Both flags are reset on every resume, so a single delete causes one reload and not one
        // on each later resume.
        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.file_deleted_pref), false, getActivity());
        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.delete_file_images_pref), false, getActivity());

    }

    /**
     * Receives the local broadcasts registered in onCreateView.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives while a load is running is dropped, not queued. loaded
            // turns true again only at the end of a successful onPostExecute.
            if (loaded) {
                loaded = false;

                new LoadImagesTask().execute();


            }
        }
    };

    /**
     * Runs on the AsyncTask's worker thread and touches no views. Any exception ends the scan
     * early and keeps whatever entries were added so far. For example, if the saved tree cannot be
     * read, the list stays empty and hasImages stays false, so the empty-state layout is shown.
     */
    public final void loadImages() {

        // The images list is static and shared by every instance of this fragment. Each scan fills
        // a new list, so entries never accumulate and the adapter on screen keeps its own list
        // until onPostExecute sets the new one.
        images = new ArrayList<>();
        hasImages = false;

        // Clearing the chat list's static selection here keeps it from carrying over while status
        // images are reloaded.
        ChatListAdapter.selectedItems.clear();

        try {
            ChatListAdapter.selectedItems.clear();
        } catch (NullPointerException e) {

        }

        try {

            // Set again here as well as in the receiver, so a load started from any path blocks
            // broadcast reloads until onPostExecute finishes.
            loaded = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                // Android 11+: statuses are read through the saved document tree
                DocumentFile dir = DocumentFile.fromTreeUri(activity, Uri.parse(PrefsHelper.getInstance(activity).getSavedRoute()));
                // The tree URI comes from the route saved in PrefsHelper. If that route is absent
                // or not readable, a call here throws and the outer catch ends the scan with an
                // empty list.
                DocumentFile[] files = dir.listFiles();
                for (DocumentFile file : files) {
                    // Only children whose URI string ends in "Images" are scanned. Every match is
                    // scanned, so two matching folders add entries from both.
                    if (file.getUri().toString().endsWith("Images")) {

                        DocumentFile[] imageFiles = file.listFiles();
                        for (DocumentFile image : imageFiles) {

                            String name = image.getName();

                            // The extension match is case sensitive and includes video types.
                            // Entries keep the order listFiles returns, are not size-checked, and
                            // get no ad placeholders in this branch.
                            if (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi") || name.endsWith(".flv") || name.endsWith(".wmv")) {

                                NoteDraft uri_notes = new NoteDraft();
                                Log.d("TAG", "fetchImages: "+image.getUri().toString());
                                // The URI is stored as a string. The adapter turns it back into a
                                // Uri with Uri.parse for loading, sharing and deleting.
                                uri_notes.setText(image.getUri().toString());
                                uri_notes.setStarred(false);
                                images.add(uri_notes);


                            }
                        }

                    }
                }

                if (images.size() > 0) {
                    hasImages = true;
                }
            } else {

                // Before Android 11, the folder is read directly as a path under external storage.
                String targetPath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Images";

                File targetDirector = new File(targetPath);

                File[] files = targetDirector.listFiles();
                // listFiles returns null when the directory does not exist or cannot be read. In
                // that case the second location is tried. If that also returns null, Arrays.sort
                // throws and the outer catch leaves the list empty.
                if (files == null) {

                    targetPath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Images";
                    targetDirector = new File(targetPath);
                    files = targetDirector.listFiles();
                }
                // File compares pathnames lexicographically, so the reverse order lists
                // later-sorting names first. For example, "b.jpg" comes before "a.jpg".
                Arrays.sort(files, Collections.reverseOrder());
                for (int i = 0; i < files.length; i++) {

                    // Only image extensions are accepted here. The lowercase forms and the
                    // uppercase "JPEG" and ".JPG" match, but a name ending in ".PNG" does not.
                    if (files[i].getName().endsWith(".jpg") || files[i].getName().endsWith(".png") || files[i].getName().endsWith(".jpeg") || files[i].getName().endsWith("JPEG") || files[i].getName().endsWith(".JPG")) {

                        NoteDraft uri_notes = new NoteDraft();
                        uri_notes.setText(files[i].getAbsolutePath());
                        uri_notes.setStarred(false);
                        // Zero-length files are skipped and do not set hasImages.
                        if (files[i].length() != 0) {
                            images.add(uri_notes);
                            hasImages = true;
                        }

                    }

                }

                // Every seventh slot becomes an ad placeholder
                if (isNetworkConnected()) {
                    // Each insert shifts later entries right, so stepping by 7 leaves six images
                    // between ads. For example, 14 images become 16 entries with ads at indices 6
                    // and 13. Lists with 6 or fewer images get no ad.
                    for (int i = 6; i < images.size(); i += 7) {

                        NoteDraft uri_notes = new NoteDraft();
                        // getItemViewType and the span lookup both recognise an ad row by this
                        // exact text.
                        uri_notes.setText("ad");
                        images.add(i, uri_notes);

                    }
                }
            }

        } catch (Exception ignored) {
        }

    }

    public final void initViews() {
        // The dialog cannot be cancelled by the user. The refresh button and the delete dialog
        // show it, and onPostExecute dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.CustomProgress);
        progressDialog.setTitle(getResources().getString(R.string.loading_image_files));
        progressDialog.setCancelable(false);

        noFileText = rootView.findViewById(R.id.no_file_found);
        refreshButton = rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Two columns. Without a span lookup, every row takes one cell.
        layoutManager = new GridLayoutManager(getContext(), 2);

        // The lookup is installed only if the device is online when the views are created.
        // Otherwise ad rows, if any appear later, take a single cell.
        if (isNetworkConnected()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {

                    // If the adapter is still null before the first load, or the position is out
                    // of range, the exception falls through to a span of 1.
                    try {
                        // The shown adapter's list is read, as a load may be filling a new one.
                        if (adapter.items.get(position).getText().equals("ad")) {
                            // An ad row fills both columns, so it sits alone on its line of the
                            // grid.
                            return 2;
                        }
                    } catch (Exception ignored) {

                    }

                    return 1;
                }
            });
        }

        recyclerView.setLayoutManager(layoutManager);

        noChatLayout = rootView.findViewById(R.id.noChat);
        noFileText.setText(getResources().getString(R.string.no_image_found));
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A manual refresh shows the dialog and starts the list anew before reloading. The
                // dialog is dismissed in onPostExecute.
                progressDialog.show();
                noChatLayout.setVisibility(View.GONE);
                // The old adapter keeps pointing at the previous list until onPostExecute sets a
                // new adapter.
                images = new ArrayList<>();
                new LoadImagesTask().execute();
            }
        });

    }

    /**
     * doInBackground runs the scan on a worker thread, and onPostExecute applies the result on the
     * main thread.
     */
    public class LoadImagesTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            // Results come back only through the static images list and the hasImages field, not
            // through the task's return value.
            loadImages();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                // The cast holds because every assignment to images shown here creates an
                // ArrayList. The adapter keeps this same list object, so later edits through the
                // adapter change the list the static field points to.
                adapter = new ImagesAdapter((ArrayList<NoteDraft>) images, getContext(), hasInternet);
                // Clearing the pool keeps view holders created for the previous adapter from being
                // reused by the new one.
                recyclerView.getRecycledViewPool().clear();
                recyclerView.setAdapter(adapter);

                if (hasImages) {
                    recyclerView.setVisibility(View.VISIBLE);
                    noChatLayout.setVisibility(View.GONE);

                } else {
                    noChatLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

                // Dismissal is delayed by 300 ms. If the dialog can no longer be dismissed, for
                // example because its window is gone, the exception is ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {

                        }

                    }
                }, 300);

                // Reached only when nothing above threw, and it re-enables reloads from
                // broadcasts.
                loaded = true;

            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected.
     */
    public Boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if (activeNetwork.isConnected()) {

                hasInternet = true;
                return true;
            } else {

                hasInternet = false;
            }
        }

        return false;
    }

    /**
     * Uses view type 1 for "ad" entries and 0 for media entries. Both types are held by
     * ImageViewHolder.
     */
    public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

        public List<NoteDraft> items;
        /**
         * Limits each adapter to one ad request. A reload creates a new adapter, which may request
         * again unless the fragment has already cached an ad or seen a failure.
         */
        public Boolean adRequested = false;

        /**
         * items refers to the given list itself, so removing from or clearing items changes that
         * same list.
         */
        public ImagesAdapter(ArrayList<NoteDraft> data, Context context, Boolean b) {
            this.items = data;

        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The media row layout is inflated first. For ad rows it is replaced by the ad row
            // layout.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.whats_app_images_row_layot, parent, false);
            if (viewType != 1) {

                return new ImageViewHolder(view);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_for_native_ad_whats_app_images, parent, false);
                // The fragment field ends up pointing at the shimmer of the most recently created
                // ad row. onBindViewHolder looks up each row's own shimmer instead.
                adLoader = view.findViewById(R.id.ad_loader);
                adLoader.startShimmer();
                return new ImageViewHolder(view);
            }

        }

        @Override
        public int getItemViewType(int position) {

            // The same "ad" marker that loadImages inserts.
            if (items.get(position).getText().equals("ad")) {
                return 1;
            }

            return 0;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, @SuppressLint("RecyclerView") int position) {

            // Any exception during binding is swallowed, which can leave the row only partly
            // updated.
            try {
                if (getItemViewType(position) != 1) {


                    // checkPosition returns its argument unchanged. Ad placeholders are real
                    // entries in items, so the adapter position indexes items directly.
                    String currentPath = items.get(this.checkPosition(position)).getText();
                    File file = new File(currentPath);
                    if (file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp") || file.getName().endsWith(".avi") || file.getName().endsWith(".wmv") || file.getName().endsWith(".M4V") || file.getName().endsWith(".flv")) {
                        holder.videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoIcon.setVisibility(View.GONE);
                    }

                    // On Android 11+ the stored text is a content URI string. Older versions store
                    // a file path, which Glide loads as a File.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                        Glide.with(activity).load(Uri.parse(items.get(this.checkPosition(position)).getText())).into(holder.imageView);
                    } else {
                        Glide.with(activity).load(file).into(holder.imageView);

                    }
                    // This preference is the selection-mode flag set by a long press. Outside
                    // selection mode, binding clears each row's starred mark, so marks are dropped
                    // as rows rebind after the mode ends.
                    boolean isLongPressed = StorageHelper.getInstance().getBooleanPref(activity.getResources().getString(R.string.long_pressd_images_pref),
                            false, activity);
                    if (!isLongPressed) {
                        items.get(this.checkPosition(position)).setStarred(false);
                        holder.selectedLayout.setVisibility(View.GONE);
                        holder.shareDeleteLayout.setVisibility(View.VISIBLE);
                    } else {

                        holder.selectedLayout.setVisibility(View.VISIBLE);
                        holder.shareDeleteLayout.setVisibility(View.GONE);
                    }
                    // The starred field on NoteDraft is used as this row's selection mark.
                    if (items.get(this.checkPosition(position)).getStarred()) {

                        holder.selectedImage.setVisibility(View.VISIBLE);
                    } else {

                        holder.selectedImage.setVisibility(View.GONE);
                    }

                    // Click listeners are attached again on every bind, and each one keeps the
                    // position it was bound with.
                    holder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {

                                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    if (position <= items.size()) {

                                        Uri shareUri;
                                        // On Android 11+ the stored content URI is shared as it
                                        // is. Older versions wrap the file in a FileProvider URI,
                                        // whose authority, the package name plus ".provider", must
                                        // match a provider declared in the manifest.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                            shareUri = Uri.parse(items.get(checkPosition(position)).getText());
                                        } else {
                                            shareUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(items.get(checkPosition(holder.getAdapterPosition())).getText()));


                                        }
                                        // Installs a VM policy built with no checks enabled, which
                                        // replaces whatever policy was set before.
                                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                        StrictMode.setVmPolicy(builder.build());
                                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                        shareIntent.setType("image/*");
                                        // The grant flags let the app picked in the chooser open
                                        // the shared URI.
                                        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image_via)));


                                    }
                                }

                            } catch (Exception ignored) {

                            }

                        }
                    });
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {

                                // The bound position is checked, but the delete dialog later
                                // resolves the item through holder.getAdapterPosition() when "Yes" is tapped.
                                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    if (position <= items.size()) {
                                        // The dialog is built on the fragment's activity, so it
                                        // needs the fragment to be attached when the button is
                                        // tapped.
                                        AlertDialog.Builder builder_Alert = new AlertDialog.Builder(StatusImagesFragment2.this.getActivity());
                                        builder_Alert.setTitle(getResources().getString(R.string.delete));
                                        builder_Alert.setMessage(getResources().getString(R.string.dialoug_message));
                                        builder_Alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // On Android 11+ the document is deleted through the
                                                // content resolver. A missing file or a lack of
                                                // permission is only printed to the log and not
                                                // shown to the user.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                                                    try {
                                                        Uri fileUri = Uri.parse(items.get(checkPosition(holder.getAdapterPosition())).getText());

                                                        ContentResolver resolver = activity.getContentResolver();

                                                        try {
                                                            DocumentsContract.deleteDocument(resolver, fileUri);
                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } catch (SecurityException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {

                                                    File Filepath = new File(items.get(checkPosition(holder.getAdapterPosition())).getText());

                                                    // Before Android 11 the file is deleted directly.
                                                    // The broadcast that follows asks the media scanner
                                                    // to rescan the path so the media index no longer
                                                    // lists it.
                                                    if (Filepath.exists()) Filepath.delete();

                                                    Uri path = Uri.fromFile(Filepath);

                                                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, path));


                                                }
                                                // The removal, the clear and notifyDataSetChanged
                                                // together leave the current grid empty while the
                                                // reload runs. onPostExecute then sets a new adapter
                                                // over the rebuilt list.
                                                items.remove(checkPosition(holder.getAdapterPosition()));

                                                // The dialog shown here is dismissed in
                                                // onPostExecute when the reload finishes.
                                                progressDialog.show();
                                                noChatLayout.setVisibility(View.GONE);

                                                items.clear();
                                                new LoadImagesTask().execute();


                                                notifyDataSetChanged();
                                            }

                                        });

                                        builder_Alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder_Alert.show();


                                    }
                                }

                            } catch (Exception ignored) {

                            }

                        }
                    });

                    // A tap goes through InterstitialAdManager first. The row action itself runs
                    // only in the onFinished callback.
                    holder.imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            try {
                                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    if (position <= items.size()) {


                                        InterstitialAdManager.getInstance().showAdWithLimit(activity, new AdCallback() {
                                            @Override
                                            public void onFinished() {
                                                // The preference is read again at callback time,
                                                // because an interstitial may have shown between the
                                                // tap and this point.
                                                boolean isLongPressed = StorageHelper.getInstance().getBooleanPref(activity.getResources().getString(R.string.long_pressd_images_pref),
                                                        false, activity);
                                                String currentPath = items.get(checkPosition(holder.getAdapterPosition())).getText();
                                                File file = new File(currentPath);
                                                Boolean isVideo = false;

                                                if (file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp") || file.getName().endsWith(".avi") || file.getName().endsWith(".wmv") || file.getName().endsWith(".M4V") || file.getName().endsWith(".flv")) {
                                                    isVideo = true;
                                                }
                                                // In selection mode a tap toggles the mark.
                                                // MainActivity.selectedCount and selectedImages are
                                                // changed by one in the same direction, and then the
                                                // title and every row are refreshed.
                                                if (isLongPressed) {

                                                    if (items.get(checkPosition(holder.getAdapterPosition())).getStarred()) {

                                                        items.get(checkPosition(holder.getAdapterPosition())).setStarred(false);
                                                        MainActivity.selectedCount--;

                                                        selectedImages.remove(items.get(checkPosition(holder.getAdapterPosition())));
                                                    } else {

                                                        items.get(checkPosition(holder.getAdapterPosition())).setStarred(true);
                                                        MainActivity.selectedCount++;

                                                        // Additions use the bind-time position, while the
                                                        // other branches use holder.getAdapterPosition(). Both are the same
                                                        // unless rows moved after binding.
                                                        selectedImages.add(items.get(checkPosition(position)));
                                                    }

                                                    MainActivity.updateTitleAndActions();
                                                    notifyDataSetChanged();
                                                } else {
                                                    // Both flags are written as false before the viewer
                                                    // activity is started.
                                                    StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.from_status_pref), false, activity);
                                                    StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.from_saved_files_pref), false, activity);
                                                    Intent imageViewIntent = new Intent(StatusImagesFragment2.this.getContext(), Image_Viewer_Act.class);
                                                    // The position is the adapter position, so it counts
                                                    // ad rows that come before this item. It is sent
                                                    // both as a string extra and as an int preference.
                                                    imageViewIntent.putExtra("pos", position + "");
                                                    imageViewIntent.putExtra("delete_btn", false);
                                                    if(isVideo){

                                                        imageViewIntent.putExtra("is_video",true);
                                                    }else{

                                                        imageViewIntent.putExtra("is_video",false);
                                                    }
                                                    StorageHelper.getInstance().putIntPref(getResources().getString(R.string.image_position_pref), position, activity);
                                                    // The path extra is the stored text, which is a file
                                                    // path or a content URI string depending on the
                                                    // Android version.
                                                    imageViewIntent.putExtra("path", items.get(checkPosition(position)).getText());
                                                    // NEW_TASK is set because the intent is started from
                                                    // the activity reference held by the fragment inside
                                                    // a callback.
                                                    imageViewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    activity.startActivity(imageViewIntent);
                                                }
                                            }

                                        }, "MediaImage", 5, 1);
                                    }
                                }
                            } catch (Exception ignored) {

                            }

                        }
                    });

                    // A long press starts selection mode only when it is not already on, and it
                    // marks the pressed row as the first selection. Long presses during selection
                    // mode do nothing.
                    holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                                    if (position < items.size()) {

                                        boolean isLongPressed = StorageHelper.getInstance().getBooleanPref(activity.getResources().getString(R.string.long_pressd_images_pref),
                                                false, activity);

                                        if (!isLongPressed) {
                                            StorageHelper.getInstance().putBooleanPref(activity.getResources().getString(R.string.long_pressd_images_pref), true, activity);
                                            MainActivity.selectedCount++;

                                            items.get(checkPosition(position)).setStarred(true);

                                            MainActivity.updateTitleAndActions();

                                            // Every row must rebind, because binding reads the
                                            // selection-mode preference to switch between the
                                            // share/delete layout and the selection layout.
                                            notifyDataSetChanged();

                                            selectedImages.add(items.get(checkPosition(position)));

                                            // Stores tab index 3 and the image-specific title and
                                            // message for a delete confirmation.
                                            StorageHelper.getInstance().putIntPref(getResources().getString(R.string.delete_tabs_position_pref), 3, activity);
                                            StorageHelper.getInstance().putStringPref(getResources().getString(R.string.delete_diloug_title_pref), getResources().getString(R.string.delete_images_title), activity);
                                            StorageHelper.getInstance().putStringPref(getResources().getString(R.string.delete_dialoug_msg_pref), getResources().getString(R.string.delete_images_msg), activity);
                                            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                                            // Android 8.0 and later use VibrationEffect. Older
                                            // versions use the vibrate(long) overload. Both
                                            // vibrate for 500 ms.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                            } else {
                                                vibrator.vibrate(500);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }
                            // The long press is consumed, so no click follows it on release.
                            return true;
                        }
                    });
                } else {

                    // One native ad is shared by every ad row. Once it has loaded, any ad row
                    // shows it without a new request. Each row hides or stops its own shimmer.
                    ShimmerFrameLayout adLoader = holder.itemView.findViewById(R.id.ad_loader);
                    // Once an ad is cached, the placeholder shimmer is hidden for this row.
                    if (nativeAd != null) {

                        adLoader.setVisibility(View.GONE);
                    }

                    // A failure recorded by any earlier request hides this row's ad container and
                    // shimmer, and no new request is made.
                    if (adFailed) {
                        holder.adContainer.setVisibility(View.GONE);
                        adLoader.setVisibility(View.GONE);
                        return;
                    }
                    if (isNetworkConnected()) {

                        if (nativeAd != null) {
                            // A new ad view is inflated for each bind, since a view can have only
                            // one parent. removeAllViews drops the view left from an earlier bind
                            // of a recycled holder.
                            @SuppressLint("ResourceType")
                            NativeAdView adView = (NativeAdView) LayoutInflater.from(activity).inflate(R.layout.ad_unified_row_item_whatsapp_images_new, null);
                            fillAdViews(nativeAd, adView);
                            try {
                                holder.adContainer.removeAllViews();
                                holder.adContainer.addView(adView);
                            } catch (NullPointerException ignored) {

                            }

                            holder.adContainer.setVisibility(View.VISIBLE);
                        } else {

                            // While the first request is pending, other ad rows return with their
                            // shimmer still running. They show the cached ad the next time they
                            // are bound after it loads.
                            if (adRequested) {
                                return;
                            }

                            String adUnitId = activity.getResources().getString(R.string.nativeID_receyler_view);
                            AdLoader.Builder builder = new AdLoader.Builder(activity, adUnitId);

                            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd loadedAd) {
                                    // Caching the ad on the fragment lets later binds, and
                                    // adapters from later reloads, show it without another
                                    // request.
                                    nativeAd = loadedAd;

                                    @SuppressLint("ResourceType")
                                    NativeAdView adView = (NativeAdView) LayoutInflater.from(activity).inflate(R.layout.ad_unified_row_item_whatsapp_images_new, null);
                                    fillAdViews(loadedAd, adView);
                                    Log.i("pos@@", "someload3");
                                    // Stops the shimmer captured when the request was made, the
                                    // one in the row that issued it.
                                    adLoader.stopShimmer();
                                    try {
                                        holder.adContainer.removeAllViews();
                                        holder.adContainer.addView(adView);
                                        holder.adContainer.setVisibility(View.VISIBLE);
                                    } catch (NullPointerException ignored) {

                                    }
                                }
                            });

                            // Video assets in the ad start muted.
                            VideoOptions videoOptions = new VideoOptions.Builder()
                                    .setStartMuted(true)
                                    .build();

                            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                                    .setVideoOptions(videoOptions)
                                    .setAdChoicesPlacement(3)
                                    .build();
                            builder.withNativeAdOptions(adOptions);
                            AdLoader nativeAdLoader = builder.withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError loadAdError) {
                                    super.onAdFailedToLoad(loadAdError);

                                    // Setting adFailed makes every later bind of an ad row hide
                                    // itself without a new request.
                                    adFailed = true;
                                    holder.adContainer.setVisibility(View.GONE);
                                    adLoader.setVisibility(View.GONE);
                                    Log.i("pos@@", "someload34");
                                }

                            }).build();

                            AdRequest request = new AdRequest.Builder().build();
                            nativeAdLoader.loadAd(request);

                            // The flag is set right after the request is sent. Ad rows bound
                            // before the response arrives return early because of it.
                            adRequested = true;


                        }
                    } else {

                        holder.adContainer.setVisibility(View.GONE);
                        adLoader.setVisibility(View.GONE);
                    }


                }
            } catch (Exception ignored) {
            }

        }

        /**
         * Each asset view is registered on the NativeAdView before it is filled. setNativeAd is
         * called last, after the views are set up, which is the order the Mobile Ads SDK expects.
         */
        public final void fillAdViews(NativeAd nativeAd, NativeAdView adView) {

            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            // Set other ad assets.
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
            // If the preference cannot be read, for example because getActivity returns null, the
            // ad keeps its default text colours.
            boolean darkMode = false;

            try {
                darkMode = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref),
                        false, StatusImagesFragment2.this.getActivity().getApplicationContext());
            } catch (Exception ignored) {

            }


            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            if (darkMode) {
                ((TextView) adView.getHeadlineView()).setTextColor(Color.WHITE);
            }

            // The body view is hidden when the ad has no body text.
            if (nativeAd.getBody() == null) {
                // Each optional asset follows the same pattern: it is hidden when the ad has no
                // value and shown and filled when it has one. Text assets turn white in dark mode.
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                if (darkMode) {
                    ((TextView) adView.getBodyView()).setTextColor(Color.WHITE);
                }
            }

            // There is no else branch here, so when there is no media content the media view keeps
            // the visibility from its layout.
            if (nativeAd.getMediaContent() != null) {
                adView.getMediaView().setVisibility(View.VISIBLE);
            }

            // Toggle the call to action button based on availability.
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                // The price uses INVISIBLE rather than GONE, so its space stays reserved while the
                // other missing assets collapse.
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                if (darkMode) {
                    ((TextView) adView.getPriceView()).setTextColor(Color.WHITE);
                }
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                if (darkMode) {
                    ((TextView) adView.getStoreView()).setTextColor(Color.WHITE);
                }
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                if (darkMode) {
                    ((TextView) adView.getAdvertiserView()).setTextColor(Color.WHITE);
                }
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            adView.setNativeAd(nativeAd);


        }

        @Override
        public int getItemCount() {
            // The count includes the ad placeholders, since they are real entries in items.
            return items.size();
        }

        /**
         * Media rows and ad rows use the same holder class. Any field whose id is not in the
         * inflated layout is left null by findViewById.
         */
        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView, selectedImage;
            public LinearLayout selectedLayout, videoIcon;
            public TextView shareButton, deleteButton;
            public RelativeLayout shareDeleteLayout;
            public FrameLayout adContainer;

            public ImageViewHolder(View itemView) {
                super(itemView);

                imageView = itemView.findViewById(R.id.imageView);
                videoIcon = itemView.findViewById(R.id.video_imageview);
                selectedLayout = itemView.findViewById(R.id.selectedlayout);
                selectedImage = itemView.findViewById(R.id.selectedImage);
                shareButton = itemView.findViewById(R.id.share_image);
                deleteButton = itemView.findViewById(R.id.delete_image);
                shareDeleteLayout = itemView.findViewById(R.id.share_n_delete_layout);
                adContainer = itemView.findViewById(R.id.frame_layout_adapter);

            }
        }

        /**
         * Returns the position unchanged, so every lookup made through it indexes items at the
         * adapter position.
         */
        public final int checkPosition(int pos) {
            return pos;
        }
    }
}
