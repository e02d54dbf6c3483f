/*
 * Scans a status-cache folder for images and videos and shows them in a two-column grid, where
 * each item can be opened, shared, saved to the gallery or multi-selected, with native ad rows
 * mixed in below API 30. onCreateView inflates once and starts LoadStatusTask, which runs
 * loadStatuses off the main thread to refill the static statuses list and then wraps that list in
 * a new StatusAdapter. The refresh button, two local broadcasts and a delete flag read in onResume
 * all rerun that task. A long press turns on a selection-mode preference; after that, clicks
 * toggle stars and update MainActivity.selectedCount and savedStatuses. Saving an item and opening
 * an image wait for InterstitialAdManager's onFinished callback.
 */
package app.chat.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class StatusImagesFragment extends Fragment {

    /**
     * Static list shared by every instance. loadStatuses fills a fresh one off the main thread, and
     * onPostExecute hands it to a new adapter; the adapter on screen keeps its own until then.
     */
    public static ArrayList<NoteDraft> statuses = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Static, so every instance shares it. LoadStatusTask replaces it each time a load finishes,
     * and the span lookup and the refresh button read whichever adapter is current.
     */
    public static StatusAdapter adapter;
    /**
     * Static list of the items starred in selection mode. A long press and each toggle click add
     * or remove the NoteDraft object itself, and nothing in this class clears the list.
     */
    public static List<NoteDraft> savedStatuses = new ArrayList<>();
    public GridLayoutManager layoutManager;
    /**
     * The one native ad loaded for this fragment. Once it is set, every ad row binds this same ad
     * into a newly inflated NativeAdView instead of loading another.
     */
    public NativeAd native_ad_show = null;
    public LinearLayout noChatLayout;
    public Button refreshButton;
    public AppCompatActivity act;
    public ProgressDialog dialog;
    public ProgressBar progressBar;
    /**
     * Read from preferences once, when the view is first inflated, and also passed to
     * StatusAdapter as its ads_white flag.
     */
    public Boolean dark_mode;
    /**
     * When true, populateAdView turns the headline, body, price and store texts white. The
     * StatusAdapter constructor overwrites it with dark_mode.
     */
    public Boolean ads_white = false;
    /**
     * Shimmer of the most recently created ad row. Binding and the ad-failure listener hide this
     * view, not one looked up from the holder being bound.
     */
    public ShimmerFrameLayout adShimmer;
    /**
     * True while an ad request is in flight, so that other ad rows bound meanwhile return early
     * instead of starting a second request. Only the failure listener sets it back to false.
     */
    public Boolean loading_ad = false;
    public View root_view;
    /**
     * Set by the ad-failure listener. After that, every ad row is hidden and no new request is
     * made, since nothing in this class resets it.
     */
    public boolean loadFailed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is captured once here. It is the Context for preferences, inflation,
        // ads and intents, including from the background task and from callbacks.
        act = (AppCompatActivity) getActivity();
    }

    /**
     * Inflation and setup run only while root_view is null. When the fragment's view is recreated,
     * the same root view is returned and the receivers are not registered a second time. The first
     * load starts here, and the progress bar stays visible until LoadStatusTask's post step hides
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        if (root_view == null) {

            dark_mode = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref), false, act);

            root_view = LayoutInflater.from(act).inflate(R.layout.fragment_status_images, container, false);

            if (dark_mode)
                root_view.setBackgroundColor(act.getResources().getColor(R.color.black));

            // statuses is static, so entries left by an earlier instance are dropped before this
            // instance's first load.
            statuses.clear();

            initViews();

            progressBar.setVisibility(View.VISIBLE);
            new LoadStatusTask().execute();

            // One receiver is registered for both actions, and either broadcast reruns the load.
            // The single unregisterReceiver call in onDestroy removes both registrations.
            LocalBroadcastManager.getInstance(act).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
            LocalBroadcastManager.getInstance(act).registerReceiver(refreshReceiver, new IntentFilter("refreshStatus"));
        }

        return root_view;
    }


    /**
     * Runs on the main thread for each "refresh" or "refreshStatus" local broadcast: it shows the
     * progress bar and starts a new LoadStatusTask.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressBar.setVisibility(View.VISIBLE);
            new LoadStatusTask().execute();
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView. Because root_view is reused, that
        // registration happens once per fragment instance, matching this one call.
        LocalBroadcastManager.getInstance(act).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true delete flag in preferences means items were removed, so the list is rebuilt. The
        // flag is then written back to false on every resume, so the same deletion does not
        // trigger another reload.
        String deleteOfStatusPref = getResources().getString(R.string.delete_file_status_pref);
        Boolean statusDelete = StorageHelper.getInstance().getBooleanPref(deleteOfStatusPref, false, getActivity());
        if (statusDelete) {
            statuses = new ArrayList<>();
            new LoadStatusTask().execute();
        }
        StorageHelper.getInstance().putBooleanPref(deleteOfStatusPref, false, act);
    }

    /**
     * Looks up the views, builds the non-cancelable progress dialog used by the refresh button,
     * and sets up a two-column grid. It must run after root_view is inflated, since every lookup
     * goes through it.
     */
    public final void initViews() {
        progressBar = root_view.findViewById(R.id.progressbar);
        recyclerView = root_view.findViewById(R.id.recyclerView);
        refreshButton = root_view.findViewById(R.id.refresh);
        dialog = new ProgressDialog(getActivity(), R.style.CustomProgress);
        dialog.setCancelable(false);
        dialog.setTitle(getResources().getString(R.string.loading_please_wait));

        layoutManager = new GridLayoutManager(getContext(), 2);

        // The span lookup is installed only if a network is up when the views are set up. With it,
        // an "ad" placeholder fills both columns; without it, every item takes one column even if
        // ads were inserted.
        if (isInternetConnected()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        // Reads the static adapter at layout time. Before the first load finishes
                        // the adapter is null; that exception, like an out-of-range position,
                        // falls through to a span of 1.
                        if (adapter.statusList.get(position).getText().equals("ad")) {
                            return 2;
                        }
                    } catch (Exception ignored) {
                    }
                    return 1;
                }
            });
        }

        recyclerView.setLayoutManager(layoutManager);
        noChatLayout = root_view.findViewById(R.id.noChat);

        // Clearing statuses also empties the list the current adapter holds, because onPostExecute
        // handed the adapter that same list object. The notify then shows an empty grid until the
        // reload finishes and closes the dialog.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                statuses.clear();
                adapter.notifyDataSetChanged(); // Notify adapter of data change
                new LoadStatusTask().execute();
            }
        });
    }

    /**
     * Set on each finished load to whether any items, ad placeholders included, were found.
     */
    public Boolean hasStatuses = false;

    /**
     * doInBackground fills statuses on a worker thread, and onPostExecute runs on the main thread,
     * so all view changes for a load happen there. Each trigger starts a separate task, and each
     * task's post step builds its own adapter from whatever statuses holds at that moment.
     */
    public class LoadStatusTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            loadStatuses();
            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);

            // Pooled holders from the old adapter are discarded so that none is reused by the new
            // one.
            recyclerView.getRecycledViewPool().clear();
            adapter = new StatusAdapter(statuses, dark_mode);
            recyclerView.setAdapter(adapter);

            // When nothing is found, only the empty-state layout is made visible; the grid's own
            // visibility is left as it was.
            hasStatuses = statuses.size() > 0;

            if (hasStatuses) {
                recyclerView.setVisibility(View.VISIBLE);
                noChatLayout.setVisibility(View.GONE);
            } else {
                noChatLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
            // The dialog is dismissed 300 ms after the list is shown. This runs on every load,
            // whether or not the dialog was shown, and any exception from it is ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            }, 300);
        }
    }

    /**
     * Rebuilds statuses from storage. LoadStatusTask calls it on a worker thread, and
     * loadStatusesInBackground calls it on the caller's thread. Each NoteDraft's text holds the
     * item's location, which later code either parses as a URI or wraps in a File, depending on
     * API level.
     */
    public final void loadStatuses() {
        // A new list object is assigned rather than clearing the old one, so the adapter on screen
        // keeps its own list while the scan runs.
        statuses = new ArrayList<>();

        // Any exception during the scan is swallowed. statuses then holds whatever was added
        // before the failure, possibly nothing, and the empty state is shown.
        try {
            // On API 30 and above, the folder is read through the storage access framework tree
            // URI saved in preferences, not through file paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                PrefsHelper prefHelper = PrefsHelper.getInstance(act);
                String savedRoute = prefHelper.getSavedRoute();

                Uri uri = Uri.parse(savedRoute);

                DocumentFile pickedDir = DocumentFile.fromTreeUri(act, uri);

                for (DocumentFile file : pickedDir.listFiles()) {

                    // A child whose URI string ends with ".Statuses" is taken as the status
                    // folder, and every such child is scanned.
                    if (file.getUri().toString().endsWith(".Statuses")) {
                        for (DocumentFile filenow : file.listFiles()) {

                            // Matching uses the case-sensitive file name suffix, and this list has
                            // no ".jpeg", unlike the older-API branch. text gets the document URI
                            // string and number gets the display name, which the save path later
                            // uses as the gallery file name.
                            if ((filenow.getName().endsWith(".jpg")) ||
                                    (filenow.getName().endsWith(".png")) ||
                                    (filenow.getName().endsWith(".mp4")) ||
                                    (filenow.getName().endsWith(".3gp")) ||
                                    (filenow.getName().endsWith(".avi")) ||
                                    (filenow.getName().endsWith(".flv")) ||
                                    (filenow.getName().endsWith(".wmv"))) {
                                final NoteDraft note = new NoteDraft();
                                Log.d("TAG", "fetchImages: " + filenow.getUri().toString());

                                note.setText(filenow.getUri().toString());
                                note.setNumber(filenow.getName());
                                note.setStarred(false);
                                statuses.add(note);
                            }
                        }
                    }
                }

            } else {
                // Below API 30, a fixed path under external storage is tried first. A second path
                // under Android/media is tried only when listFiles returns null for the first,
                // which File.listFiles does when the path is not a readable directory.
                String currentpath = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses";

                Log.d("test", "onStart: " + currentpath);
                File imgFiles = new File(currentpath);
                File[] list = imgFiles.listFiles();

                if (list == null) {
                    currentpath = Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
                    imgFiles = new File(currentpath);
                    list = imgFiles.listFiles();
                }

                // Sorts oldest first by ascending last-modified time, so the newest status ends up
                // last in the grid. If both paths returned null, the sort throws and the catch
                // leaves the list empty.
                Arrays.sort(list, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                });

                // In this branch, text is the absolute path and number is not set.
                for (int i = 0; i < list.length; i++) {
                    if (list[i].getName().endsWith(".jpg") ||
                            list[i].getName().endsWith(".jpeg") ||
                            list[i].getName().endsWith(".png") ||
                            list[i].getName().endsWith(".mp4") ||
                            list[i].getName().endsWith(".3gp") ||
                            list[i].getName().endsWith(".avi") ||
                            list[i].getName().endsWith(".flv") ||
                            list[i].getName().endsWith(".wmv")) {

                        final NoteDraft note = new NoteDraft();
                        note.setText(list[i].getAbsolutePath());
                        note.setStarred(false);
                        statuses.add(note);

                    }
                }

                // Insert an ad placeholder after every six statuses
                if (isInternetConnected()) {
                    // Each ad is inserted at index i, and i then moves 7 ahead, counting the ad
                    // just added, so six statuses sit between ads. With 14 statuses, an ad goes at
                    // 6 (size 15), then at 13 (size 16); 20 is not below 16, so the loop stops.
                    // With exactly 6 statuses no ad is added, because i must be below the current
                    // size. Ad placeholders are added only in this branch.
                    for (int i = 6; i < statuses.size(); i = i + 7) {
                        NoteDraft noteAd = new NoteDraft();
                        noteAd.setText("ad");
                        statuses.add(i, noteAd);
                    }
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when an active network exists and is connected. A null NetworkInfo,
     * meaning no active network, gives false.
     */
    public Boolean isInternetConnected() {
        ConnectivityManager connectivityManager;
        connectivityManager=(ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null) {
            if (networkInfo.isConnected()) {
                return true;
            } else {
                return false;
            }
        }else {
            return false;
        }
    }

    /**
     * Binds two kinds of row from one list: status rows, and "ad" placeholders that show one
     * shared native ad. Click listeners keep the position given at bind time; checkPosition and
     * validatePosition pass it through unchanged.
     */
    public class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {

        public List<NoteDraft> statusList;

        /**
         * The list is stored as given, not copied, so clearing the fragment's statuses also
         * empties it. The second argument is written to the fragment's ads_white field, which
         * populateAdView reads.
         */
        public StatusAdapter(ArrayList<NoteDraft> statusList, Boolean ads_white) {
            this.statusList = statusList;
            StatusImagesFragment.this.ads_white = ads_white;
        }

        /**
         * Type 1 marks an ad placeholder, whose text is exactly "ad". Any other text, whether a
         * path or a URI, gives type 0.
         */
        @Override
        public int getItemViewType(int position) {
            return (statusList.get(position).getText().equals("ad")) ? 1 : 0;
        }

        @Override
        public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_row_layot, parent, false);
            // For type 1, the ad row layout is returned in place of the status row, and its
            // shimmer starts as the loading placeholder.
            if (viewType == 1) {
                View ad_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_for_native_ad_whats_app_images, parent, false);
                adShimmer = ad_view.findViewById(R.id.ad_loader);
                adShimmer.startShimmer();
                return new StatusViewHolder(ad_view);
            }
            return new StatusViewHolder(itemView);
        }

        /**
         * Status rows get a thumbnail, a video badge, selection state and listeners; ad rows show,
         * load or hide the native ad. Every exception during binding is swallowed, leaving the row
         * as it was.
         */
        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(StatusViewHolder holder, @SuppressLint("RecyclerView") int position) {

            try {
                // Once any ad has loaded, the shimmer field is hidden on every bind of either
                // type.
                if (native_ad_show != null)
                    adShimmer.setVisibility(View.GONE);

                if (getItemViewType(position) == 1) {

                    // With no network, or after a failed load, the ad row's frame and the shimmer
                    // are hidden.
                    if (!isInternetConnected()) {
                        holder.frameLayout.setVisibility(View.GONE);
                        adShimmer.setVisibility(View.GONE);
                    } else {
                        if (loadFailed) {
                            holder.frameLayout.setVisibility(View.GONE);
                            adShimmer.setVisibility(View.GONE);
                        } else {
                            if (native_ad_show == null) {
                                // Another ad row has already started a request, so this one
                                // returns with its shimmer still showing. This row is filled only
                                // on a later bind, once native_ad_show is set.
                                if (loading_ad)
                                    return;
                                String adUnitId = act.getResources().getString(R.string.nativeID_receyler_view);
                                AdLoader.Builder builder = new AdLoader.Builder(act, adUnitId);
                                // On success, the ad is stored for reuse and placed in the frame
                                // of the holder whose bind started the request. A
                                // NullPointerException there, such as from a holder without that
                                // frame, is ignored, but the ad stays stored.
                                builder.forNativeAd(loadedAd -> {

                                    native_ad_show = loadedAd;
                                    @SuppressLint("InflateParams") NativeAdView adView = (NativeAdView)
                                            LayoutInflater.from(act).inflate(R.layout.ad_unified_row_item_whatsapp_images_new, null);

                                    populateAdView(loadedAd, adView);
                                    try {
                                        holder.frameLayout.removeAllViews();
                                        holder.frameLayout.addView(adView);
                                        holder.frameLayout.setVisibility(View.VISIBLE);
                                    } catch (NullPointerException ignored) {
                                    }
                                });

                                // Video ads start muted.
                                VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                                videoOptionsBuilder.setStartMuted(true);
                                VideoOptions videoOptions = videoOptionsBuilder.build();
                                NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
                                adOptionsBuilder.setVideoOptions(videoOptions);
                                adOptionsBuilder.setAdChoicesPlacement(3);
                                builder.withNativeAdOptions(adOptionsBuilder.build());
                                // On failure, the requesting holder's frame is hidden, loading
                                // stops and loadFailed blocks further attempts.
                                builder.withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        holder.frameLayout.setVisibility(View.GONE);
                                        loading_ad = false;
                                        loadFailed = true;
                                        adShimmer.setVisibility(View.INVISIBLE);

                                    }
                                });
                                AdLoader adLoader = builder.build();
                                adLoader.loadAd(new AdRequest.Builder().build());
                                // After a success native_ad_show is set, so this flag is no longer
                                // checked; only a failure clears it.
                                loading_ad = true;
                            } else {
                                // Each ad row binds the one stored ad into a new view, replacing
                                // whatever that frame held.
                                @SuppressLint("InflateParams") NativeAdView adView = (NativeAdView)
                                        LayoutInflater.from(act).inflate(R.layout.ad_unified_row_item_whatsapp_images_new, null);
                                populateAdView(native_ad_show, adView);
                                try {
                                    holder.frameLayout.removeAllViews();
                                    holder.frameLayout.addView(adView);
                                    holder.frameLayout.setVisibility(View.VISIBLE);

                                } catch (NullPointerException ignored) {
                                }
                            }
                        }
                    }

                } else {

                    // Wrapping the text in a File only serves getName, which keeps what follows
                    // the last slash, so the suffix test works on both a path and a URI string.
                    // The test is case-sensitive: ".M4V" matches only in upper case, the others
                    // only in lower case.
                    String imgFile = statusList.get(checkPosition(position)).getText();
                    File file = new File(imgFile);

                    if (file.getName().endsWith(".mp4") ||
                            file.getName().endsWith(".3gp") ||
                            file.getName().endsWith(".avi") ||
                            file.getName().endsWith(".wmv") ||
                            file.getName().endsWith(".M4V") ||
                            file.getName().endsWith(".flv")) {
                        holder.videoOverlay.setVisibility(View.VISIBLE);
                    } else {
                        holder.videoOverlay.setVisibility(View.GONE);
                    }


                    // Selection mode is read from preferences on each bind. With the mode off, any
                    // star on the item is cleared and the share-and-save row is shown; with it on,
                    // the selection layout replaces that row.
                    Boolean longPressed = StorageHelper.getInstance().getBooleanPref(act.getResources().getString(R.string.long_pressd_status_pref), false, act);

                    if (!longPressed) {
                        statusList.get(checkPosition(position)).setStarred(false);
                        holder.selectedLayout.setVisibility(View.GONE);
                        holder.shareDeleteLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedLayout.setVisibility(View.VISIBLE);
                        holder.shareDeleteLayout.setVisibility(View.GONE);
                    }

                    // The check image follows the item's starred flag, so a rebind after a toggle
                    // shows the new state.
                    if (statusList.get(checkPosition(position)).getStarred()) {
                        holder.selectedImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedImage.setVisibility(View.GONE);
                    }

                    // On API 30 and above the text is a document URI string, and below that a file
                    // path, so Glide gets the matching form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Glide.with(act).load(Uri.parse(statusList.get(checkPosition(position)).getText())).into(holder.thumbnail);
                    } else {
                        Glide.with(act).load(file).into(holder.thumbnail);
                    }

                    holder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Returns early for NO_POSITION or a position beyond the list
                                // size; the position is the one captured when this row was bound.
                                // Any exception while sharing is swallowed.
                                if (position == RecyclerView.NO_POSITION || position > statusList.size())
                                    return;

                                String imgFile = statusList.get(checkPosition(position)).getText();
                                File file = new File(imgFile);

                                if (!(file.getName().endsWith(".mp4") ||
                                        file.getName().endsWith(".3gp") ||
                                        file.getName().endsWith(".avi") ||
                                        file.getName().endsWith(".wmv") ||
                                        file.getName().endsWith(".M4V") ||
                                        file.getName().endsWith(".flv"))) {

                                    // Below API 30, the path is turned into a content URI through
                                    // FileProvider, with the authority set to the package name
                                    // plus ".provider". From API 30, the stored document URI is
                                    // sent as is.
                                    @SuppressLint("QueryPermissionsNeeded") Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                            ? Uri.parse(statusList.get(checkPosition(position)).getText())
                                            : FileProvider.getUriForFile(act, act.getPackageName() + ".provider",
                                            new File(statusList.get(checkPosition(position)).getText()));
                                    // Installs a VM policy built with no detections, replacing
                                    // whatever VM policy the process had before.
                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());
                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("image/*");
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_image_via)));
                                } else {
                                    @SuppressLint("QueryPermissionsNeeded") Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                            ? Uri.parse(statusList.get(checkPosition(position)).getText())
                                            : FileProvider.getUriForFile(act, act.getPackageName() + ".provider",
                                            new File(statusList.get(checkPosition(position)).getText()));
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                    StrictMode.setVmPolicy(builder.build());
                                    shareIntent.setType("video/mp4");
                                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_video_via)));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });

                    // Saving and opening go through named listener classes, which keep the bound
                    // position for the ad callback that runs later.
                    holder.saveButton.setOnClickListener(new SaveClickListener(StatusAdapter.this, position));
                    holder.thumbnail.setOnClickListener(new StatusClickListener(StatusAdapter.this, position));
                    // Only the first long press outside selection mode does anything: it turns the
                    // mode on, stars this item and selects it. Once the mode is on, a long press
                    // does nothing here.
                    holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                if (position != RecyclerView.NO_POSITION && position < statusList.size()) {
                                    Boolean get_longPressed = StorageHelper.getInstance().getBooleanPref(act.getResources().getString(R.string.long_pressd_status_pref), false, act);
                                    if (!get_longPressed) {

                                        // The preference is set before notifyDataSetChanged, so
                                        // every rebound row sees selection mode and switches to
                                        // its selection layout.
                                        StorageHelper.getInstance().putBooleanPref(act.getResources().getString(R.string.long_pressd_status_pref), true, act);

                                        // The count and savedStatuses are kept in step with the
                                        // starred flags; StatusClickListener changes both by one
                                        // on each toggle.
                                        MainActivity.selectedCount++;

                                        statusList.get(checkPosition(position)).setStarred(true);
                                        MainActivity.updateTitleAndActions();
                                        notifyDataSetChanged(); // Notify adapter of data change
                                        savedStatuses.add(statusList.get(checkPosition(position)));
                                        // These writes point the shared delete dialog at this tab
                                        // and set the status-specific title and message strings,
                                        // for whichever code reads those preference keys.
                                        StorageHelper.getInstance().putIntPref(getResources().getString(R.string.delete_tabs_position_pref), 2, act);

                                        String deleteDialogTitle = getResources().getString(R.string.delete_diloug_title_pref);
                                        String deleteDialogMsg = getResources().getString(R.string.delete_dialoug_msg_pref);

                                        StorageHelper.getInstance().putStringPref(deleteDialogTitle, getResources().getString(R.string.delete_status_title), act);
                                        StorageHelper.getInstance().putStringPref(deleteDialogMsg, getResources().getString(R.string.delete_status_msg), act);

                                        // A 500 ms vibration confirms entering selection mode. API
                                        // 26 and above use a one-shot effect at default amplitude;
                                        // older versions use the millisecond overload.
                                        Vibrator vibrator = (Vibrator) act.getSystemService(Context.VIBRATOR_SERVICE);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                        } else {
                                            vibrator.vibrate(500);
                                        }
                                        // Consumed, so the click on release does not un-star it.
                                        return true;
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // Any other long press is left unconsumed, so the thumbnail's click
                            // listener still runs when the finger lifts.
                            return false;
                        }
                    });

                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Returns its input unchanged. Every list access in the adapter and its listeners goes
         * through it, directly or via validatePosition.
         */
        public final int checkPosition(int position) {
            return position;
        }

        /**
         * Save handler for one bound position. The click only checks the position and asks
         * InterstitialAdManager to show an ad under the "StatusSaver" tag with the arguments 4 and
         * 1. The save itself happens in SaveCallback once the manager reports it is finished. Any
         * exception from the request is printed and reported with a failure toast.
         */
        @SuppressLint("StaticFieldLeak")
        private class SaveClickListener implements View.OnClickListener {
            private final StatusAdapter adapter;
            private final int position;

            public SaveClickListener(StatusAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                try {
                    if (position == RecyclerView.NO_POSITION || position > statusList.size())
                        return;
                    
                    InterstitialAdManager.getInstance()
                        .showAdWithLimit(act, new SaveCallback(this), "StatusSaver", 4, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(act, "Opps Something went wrong please try again", Toast.LENGTH_SHORT).show();
                }
            }
            
            /**
             * Called back by InterstitialAdManager. It reads the item through the listener's
             * adapter and position, so the item saved is whatever that position holds when the
             * callback runs.
             */
            private class SaveCallback implements AdCallback {
                private final SaveClickListener clickListener;
                
                public SaveCallback(SaveClickListener clickListener) {
                    this.clickListener = clickListener;
                }
                
                @Override
                public void onFinished() {
                    // Only IOException is caught here and turned into a failure toast. The success
                    // toast shows only after the save calls return.
                    try {
                        // On API 30 and above, names ending in ".jpg" or ".png" are decoded to a
                        // Bitmap and written as JPEG, and anything else is streamed as a video.
                        // Below API 30, the file is copied by StorageHelper.copyToExternal, and
                        // the copy's path is announced to the media scanner so gallery apps pick
                        // it up.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (clickListener.adapter.statusList.get(clickListener.adapter.validatePosition(clickListener.position)).getText().endsWith(".jpg") || 
                                clickListener.adapter.statusList.get(clickListener.adapter.validatePosition(clickListener.position)).getText().endsWith(".png")) {
                                // getBitmap decodes the full image from the document URI through
                                // the content resolver.
                                Bitmap b = MediaStore.Images.Media.getBitmap(act.getContentResolver(), Uri.parse(clickListener.adapter.statusList.get(clickListener.adapter.validatePosition(clickListener.position)).getText()));
                                clickListener.adapter.saveBitmapToGallery(b, clickListener.adapter.statusList.get(clickListener.adapter.validatePosition(clickListener.position)).getNumber());
                            } else {
                                clickListener.adapter.saveVideoToGallery(clickListener.adapter.statusList.get(clickListener.adapter.validatePosition(clickListener.position)).getText(), 
                                    clickListener.adapter.statusList.get(clickListener.adapter.validatePosition(clickListener.position)).getNumber());
                            }   

                        } else {
                            String imgAddress = clickListener.adapter.statusList.get(clickListener.adapter.validatePosition(clickListener.position)).getText();
                            String des = StorageHelper.copyToExternal(new File(imgAddress));
                            File file = new File(des);
                            act.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        }
                        
                        Toast.makeText(act, getResources().getString(R.string.status_saved_in_gallery), Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(act, "Opps Something went wrong please try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        /**
         * Writes a bitmap as a new gallery image named des. The only caller reaches this on API 30
         * and above, which is the branch that opens fos.
         */
        public final void saveBitmapToGallery(Bitmap b, String des) throws IOException {
            OutputStream fos = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

                ContentResolver resolver = act.getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The display name is the status's own file name, passed in as des.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, des);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                // Saved under a fixed folder in DCIM. MediaStore inserts the row and returns a URI
                // to write into.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/TZ Unseen");
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (imageUri != null) {
                    fos = resolver.openOutputStream(imageUri);
                }
            }

            // Always written as quality-100 JPEG, whatever the source format, so a PNG status is
            // stored re-encoded as JPEG.
            boolean saved = b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Log.d("TAG", "saveImage: " + saved);
            fos.flush();
            fos.close();
        }

        /**
         * Copies the content at videoURL into a new MediaStore video entry named des, in the same
         * DCIM folder as images.
         */
        public final void saveVideoToGallery(String videoURL, String des) throws IOException {
            OutputStream fos = null;
            InputStream inn = act.getContentResolver().openInputStream(Uri.parse(videoURL));
            Log.d("TAG", "saveImage: saveImage");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                ContentResolver resolver = act.getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, des);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/TZ Unseen");
                Uri imageUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(imageUri);
            }

            try {
                // Copies in 1 KB chunks until read returns -1 at end of stream; a return of 0 also
                // stops it. A 2500-byte file is written as 1024, 1024 and 452 bytes.
                byte[] buf = new byte[1024];

                while (true) {

                    int len = inn.read(buf);

                    if (len <= 0) {
                        break;
                    }

                    fos.write(buf, 0, len);

                }
                fos.close();
                inn.close();
                Log.d("TAG", "saveImage: saved");

            } catch (Exception e) {
                Log.d("TAG", "saveImage: Exception" + e.getMessage());
                e.printStackTrace();
                // The streams are closed and the error goes on to the caller, which reports it.
                inn.close();
                fos.close();
                throw e;
            }
            fos.flush();
            fos.close();
        }

        /**
         * Private passthrough to checkPosition, used by the nested listener and callback classes.
         */
        private int validatePosition(int position) {
            return checkPosition(position);
        }

        /**
         * Registers each asset view with the NativeAdView and fills it from the ad. Optional
         * assets that are null are hidden; the price view uses INVISIBLE, which keeps its space in
         * the layout, while the others use GONE.
         */
        public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {

            adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

            // White text is applied only when ads_white, which follows dark mode, is true.
            if (ads_white)
                ((TextView) adView.getHeadlineView()).setTextColor(act.getResources().getColor(R.color.white));

            if (nativeAd.getBody() == null)
                adView.getBodyView().setVisibility(View.GONE);
            else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

                if (ads_white)
                    ((TextView) adView.getBodyView()).setTextColor(act.getResources().getColor(R.color.white));
            }

            if (nativeAd.getCallToAction() == null)
                adView.getCallToActionView().setVisibility(View.GONE);
            else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null)
                adView.getPriceView().setVisibility(View.INVISIBLE);
            else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());

                if (ads_white)
                    ((TextView) adView.getPriceView()).setTextColor(act.getResources().getColor(R.color.white));
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);

            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());

                if (ads_white)
                    ((TextView) adView.getStoreView()).setTextColor(act.getResources().getColor(R.color.white));
            }

            if (nativeAd.getStarRating() == null)
                adView.getStarRatingView().setVisibility(View.GONE);
            else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.GONE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.GONE);
            }

            // setNativeAd comes last, after every asset view is registered and filled.
            adView.setNativeAd(nativeAd);

        }

        /**
         * Counts ad placeholders along with status items, since both live in the same list.
         */
        @Override
        public int getItemCount() {
            return statusList.size();
        }

        /**
         * One holder class serves both row layouts. findViewById returns null for ids the inflated
         * layout lacks, so each holder has only the views its own layout defines.
         */
        public class StatusViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail;
            public LinearLayout videoOverlay;
            public TextView shareButton, saveButton;
            public LinearLayout selectedLayout;
            public ImageView selectedImage;
            public FrameLayout frameLayout;
            public RelativeLayout shareDeleteLayout;

            public StatusViewHolder(View itemView) {
                super(itemView);
                thumbnail = itemView.findViewById(R.id.imageView);
                videoOverlay = itemView.findViewById(R.id.video_imageview);
                selectedLayout = itemView.findViewById(R.id.selectedlayout);
                selectedImage = itemView.findViewById(R.id.selectedImage);
                shareButton = itemView.findViewById(R.id.share_image);
                saveButton = itemView.findViewById(R.id.save_image);
                shareDeleteLayout = itemView.findViewById(R.id.share_n_delete_layout);
                frameLayout = itemView.findViewById(R.id.frame_layout_adapter);
            }
        }

        /**
         * Click handler on a thumbnail. In selection mode it toggles the item's star and keeps
         * MainActivity.selectedCount and savedStatuses in step. Otherwise it opens
         * Image_Viewer_Act: directly for videos, and after the interstitial flow for images. Every
         * exception is swallowed.
         */
        @SuppressLint("StaticFieldLeak")
        private class StatusClickListener implements View.OnClickListener {
            private final StatusAdapter adapter;
            private final int position;

            public StatusClickListener(StatusAdapter adapter, int position) {
                this.adapter = adapter;
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                try {
                    if (position == RecyclerView.NO_POSITION || position > adapter.statusList.size())
                        return;

                    Boolean isVideo = false;

                    String videoPath = adapter.statusList.get(adapter.validatePosition(position)).getText();
                    File videoShare = new File(videoPath);

                    // Videos are detected by the same case-sensitive name suffixes used in
                    // binding; the two branches differ only in how the viewer is opened.
                    if (videoShare.getName().endsWith(".mp4") ||
                            videoShare.getName().endsWith(".3gp") ||
                            videoShare.getName().endsWith(".avi") ||
                            videoShare.getName().endsWith(".wmv") ||
                            videoShare.getName().endsWith(".M4V") ||
                            videoShare.getName().endsWith(".flv")) {
                        isVideo = true;

                        Boolean longPressed = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_status_pref), false, act);
                        // Unstarring removes the NoteDraft object from savedStatuses and starring
                        // adds it. notifyDataSetChanged then rebinds all rows to show the new
                        // check state.
                        if (longPressed) {
                            if (adapter.statusList.get(adapter.validatePosition(position)).getStarred()) {
                                adapter.statusList.get(adapter.validatePosition(position)).setStarred(false);
                                MainActivity.selectedCount--;
                                savedStatuses.remove(adapter.statusList.get(adapter.validatePosition(position)));
                            } else {
                                adapter.statusList.get(adapter.validatePosition(position)).setStarred(true);
                                MainActivity.selectedCount++;
                                savedStatuses.add(adapter.statusList.get(adapter.validatePosition(position)));
                            }

                            MainActivity.updateTitleAndActions();

                            adapter.notifyDataSetChanged(); // Notify adapter of data change

                        } else {
                            // Before the viewer opens, the position and two source flags are
                            // written to preferences. The position also goes into the intent as
                            // the string extra "pos", along with is_video true and the item's path
                            // or URI.
                            StorageHelper.getInstance().putIntPref(getResources().getString(R.string.image_position_pref), adapter.validatePosition(position), act);
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.from_status_pref), true, act);
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.from_saved_files_pref), false, act);
                            Intent intent = new Intent(getContext(), Image_Viewer_Act.class);
                            intent.putExtra("pos", "" + adapter.validatePosition(position));
                            intent.putExtra("delete_btn", false);
                            intent.putExtra("is_video", isVideo);
                            intent.putExtra("path", adapter.statusList.get(adapter.validatePosition(position)).getText());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            act.startActivity(intent);
                        }
                    } else {

                        Boolean longPressed = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.long_pressd_status_pref), false, act);
                        if (longPressed) {
                            if (adapter.statusList.get(adapter.validatePosition(position)).getStarred()) {
                                adapter.statusList.get(adapter.validatePosition(position)).setStarred(false);
                                MainActivity.selectedCount--;
                                savedStatuses.remove(adapter.statusList.get(adapter.validatePosition(position)));
                            } else {
                                adapter.statusList.get(adapter.validatePosition(position)).setStarred(true);
                                MainActivity.selectedCount++;
                                savedStatuses.add(adapter.statusList.get(adapter.validatePosition(position)));
                            }

                            MainActivity.updateTitleAndActions();

                            adapter.notifyDataSetChanged(); // Notify adapter of data change

                        } else {
                            // Images open only after InterstitialAdManager calls
                            // ViewerCallback.onFinished; videos, above, open at once.
                            InterstitialAdManager.getInstance()
                                .showAdWithLimit(act, new ViewerCallback(this), "StatusSaver", 4, 1);
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            
            /**
             * Opens the viewer for the listener's position once the ad flow is done. It writes the
             * same preferences and extras as the video branch, but with is_video false.
             */
            private class ViewerCallback implements AdCallback {
                private final StatusClickListener clickListener;
                
                public ViewerCallback(StatusClickListener clickListener) {
                    this.clickListener = clickListener;
                }
                
                @Override
                public void onFinished() {
                    StorageHelper.getInstance().putIntPref(getResources().getString(R.string.image_position_pref), clickListener.adapter.validatePosition(clickListener.position), act);
                    StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.from_status_pref), true, act);
                    StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.from_saved_files_pref), false, act);
                    Intent intent = new Intent(getContext(), Image_Viewer_Act.class);
                    intent.putExtra("pos", "" + clickListener.adapter.validatePosition(clickListener.position));
                    intent.putExtra("delete_btn", false);
                    intent.putExtra("is_video", false);
                    intent.putExtra("path", clickListener.adapter.statusList.get(clickListener.adapter.validatePosition(clickListener.position)).getText());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    act.startActivity(intent);
                }
            }
        }
    }

    /**
     * Static accessor for a given fragment's grid, which is null until that fragment's views are
     * set up.
     */
    public static RecyclerView getRecyclerView(StatusImagesFragment statusImagesFragment) {
        return statusImagesFragment.recyclerView;
    }

    /**
     * Runs the scan synchronously on the calling thread and does not build a new adapter. statuses
     * is replaced, but the adapter on screen keeps its old list.
     */
    public static void loadStatusesInBackground(StatusImagesFragment statusImagesFragment) {
        statusImagesFragment.loadStatuses();
    }
}
