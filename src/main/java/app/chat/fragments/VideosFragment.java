/*
 * Lists the video files found in a WhatsApp media folder as a two-column grid with native ad rows
 * mixed in, and lets the user open, share, select or delete each one. Loading runs in
 * LoadVideosTask: doInBackground calls loadVideos, which builds a fresh static videoList of
 * NoteDraft records (file name in number, path or content URI in text, byte size in noteId,
 * selection flag in starred), and onPostExecute wraps that list in a new VideoAdapter and switches
 * the empty view. A reload can come from the refresh button, from onStart when a deletion flag is
 * stored, from local broadcasts, or from a confirmed delete. Selection mode lives in a stored
 * boolean preference and is kept in step with MainActivity's static count and title update, while
 * selectedVideos holds the chosen items. Ad rows are marked by the text "ad" and all of them show
 * the one NativeAd held by the fragment.
 */
package app.chat.fragments;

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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Video_View_Act;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import app.ads.PrefsHelper;
import app.ads.StorageHelper;
import app.model.NoteDraft;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class VideosFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so the list outlives the fragment and is shared by every instance. Each load fills a
     * new list here, and the adapter built on it in onPostExecute shows it; until then the adapter
     * on screen keeps its own list.
     */
    public static List<NoteDraft> videoList = new ArrayList<>();
    /**
     * Replaced by a new adapter at the end of every load. The span size lookup reads this field,
     * so it always sees the list that is on screen.
     */
    public static VideoAdapter adapter;
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public TextView emptyText;
    /**
     * Inflated once and then kept, so a later onCreateView returns the same view tree instead of
     * building a new one.
     */
    public View rootView;
    public Context context;
    /**
     * Holds the very NoteDraft objects that sit in the adapter's list. Items are added on
     * selection and long press and removed when deselected, in step with
     * MainActivity.selectedCount.
     */
    public static List<NoteDraft> selectedVideos = new ArrayList<>();
    /**
     * Set by the first ad that loads. Once it is non-null every ad row, in this adapter or a later
     * one, binds this ad instead of making a new request.
     */
    public NativeAd nativeAd;
    /**
     * Overwritten each time an ad row holder is created, so it points only at the shimmer of the
     * newest ad row.
     */
    public ShimmerFrameLayout adLoader;
    /**
     * Boxed flags shared by the task, adapter and receiver. networkAvailable is written only by
     * isNetworkAvailable. refreshRequested is set by the button and cleared after the next load.
     * reloadNeeded stays false until the first load finishes and gates the receiver. adFailed is
     * only ever set to true, after which every ad row stays hidden.
     */
    public Boolean networkAvailable = false, hasVideos = false, refreshRequested = false, reloadNeeded = false, adFailed = false;
    public Button refreshButton;
    public GridLayoutManager layoutManager;
    /**
     * Shown by the refresh button and by a confirmed delete, and dismissed 300 ms after a load
     * finishes.
     */
    public ProgressDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application context is kept for later inflation, system services and preference
        // calls, since it does not depend on the activity staying alive.
        context = getActivity().getApplicationContext();
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_status_images, container, false);
            setupViews();
            new LoadVideosTask().execute();
            // Both actions go to the same receiver. Either one starts a reload once the previous
            // load has finished. onDestroy unregisters it.
            LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
            LocalBroadcastManager.getInstance(context).registerReceiver(refreshReceiver, new IntentFilter("refreshVideos"));
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The one receiver object was registered under two filters; unregistering it removes both
        // registrations at once.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A stored flag says a file was deleted, which forces a full reload when the fragment
        // becomes visible.
        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.file_deleted_pref), false, getActivity())) {
            videoList = new ArrayList<>();
            new LoadVideosTask().execute();
        }
        // The flag is cleared on every start, so each deletion triggers at most one reload here.
        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.file_deleted_pref), false, getActivity());
    }

    /**
     * Runs on the AsyncTask worker thread. It fills a new videoList and hasVideos, which
     * onPostExecute then reads on the main thread.
     */
    public final void loadVideos() {
        // A new list is built rather than clearing the old one, so the adapter on screen keeps an
        // intact list while the worker fills this one.
        videoList = new ArrayList<>();
        hasVideos = false;
        String path;
        try {
            // Android 11 and up: read the videos through the granted document tree
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The saved route is a tree URI string that was stored earlier. If it is missing
                // or cannot be read, the exception lands in the catch and the list stays empty.
                String strExternalStorageRoot = PrefsHelper.getInstance(context).getSavedRoute();

                DocumentFile mainFolder = DocumentFile.fromTreeUri(context, Uri.parse(strExternalStorageRoot));
                for (DocumentFile docImagesFolder : mainFolder.listFiles()) {
                    // Only direct children whose URI ends in "Video" are scanned, one level deep.
                    // For example an encoded URI ending in "WhatsApp%20Video" matches.
                    if (docImagesFolder.getUri().toString().endsWith("Video")) {
                        for (DocumentFile docImage : docImagesFolder.listFiles()) {
                            // The extension is matched in any case.
                            String name = docImage.getName().toLowerCase();
                            if (!(name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi") || name.endsWith(".wmv") || name.endsWith(".flv") || name.endsWith(".m4v") || name.endsWith(".webm")))
                                continue;

                            NoteDraft draft = new NoteDraft();
                            Log.d("TAG", "fetchImages: " + docImage.getUri().toString());
                            draft.setNumber(docImage.getName());
                            // On this branch text holds a content URI string, which Glide, the
                            // player, sharing and deletion all use as is.
                            draft.setText(docImage.getUri().toString());
                            // The byte size is stored in noteId and later turned into text by
                            // formatFileSize.
                            draft.setNoteId(docImage.length());
                            // starred is the per-item selection mark, and every load starts with
                            // nothing selected.
                            draft.setStarred(false);
                            videoList.add(draft);
                        }
                    }
                }

            } else {
                // Older versions: read the WhatsApp video folder directly
                path = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Video";
                Log.d("test", "onStart: " + path);
                File directory = new File(path);
                File[] files = directory.listFiles();
                // listFiles returns null when the folder is missing or unreadable, so the second
                // known location is tried. If that is also null, the sort throws, the catch below
                // swallows it, and videoList stays empty.
                if (files == null) {
                    path = Environment.getExternalStorageDirectory() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Video";
                    files = new File(path).listFiles();
                }
                // File compares by its path string, so reversing sorts names from high to low, for
                // example "b.mp4" before "a.mp4".
                Arrays.sort(files, Collections.reverseOrder());
                for (int i = 0; i < files.length; i++) {
                    // The extension test is the same as on the document branch, so only the seven
                    // listed video types are kept.
                    String name = files[i].getName().toLowerCase();
                    if (name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".avi") || name.endsWith(".wmv") || name.endsWith(".flv") || name.endsWith(".m4v") || name.endsWith(".webm")) {
                        NoteDraft draft = new NoteDraft();
                        draft.setNumber(files[i].getName());
                        // On this branch text holds an absolute file path, which sharing wraps
                        // with FileProvider and deletion opens as a File.
                        draft.setText(files[i].getAbsolutePath());
                        draft.setNoteId(files[i].length());
                        draft.setStarred(false);
                        videoList.add(draft);
                    }
                }
                // Every seventh slot becomes a native ad placeholder
                if (isNetworkAvailable()) {
                    // Ad placeholders are added only on this pre-Android 11 branch. The size is
                    // read again after each insert, so placeholders count as slots. With 15 videos
                    // an ad goes in at 6 (size 16), then at 13 (size 17), and the loop stops at
                    // 20. With 6 or fewer videos no ad is added.
                    for (int i = 6; i < videoList.size(); i += 7) {
                        NoteDraft draft = new NoteDraft();
                        // Only text is set on a placeholder; "ad" is the marker that
                        // getItemViewType and the span lookup test.
                        draft.setText("ad");
                        videoList.add(i, draft);
                    }
                }
            }
            // This is not reached if an exception is thrown above. In that case hasVideos stays
            // false, as set at the start of the load.
            hasVideos = videoList.size() > 0;
        } catch (Exception ignored) {

        }
    }

    /**
     * Picks the unit from fixed 1024 thresholds. The KB case uses integer division, so 1536 gives
     * "1 KB". The MB and GB cases use "#.##", which keeps at most two decimals and drops trailing
     * zeros: 5,000,000 bytes is 4.768… MB, shown as "4.77 MB", and 2^31 bytes is "2 GB". The
     * decimal separator follows the default locale.
     */
    public final String formatFileSize(long size) {
        String hrSize;
        DecimalFormat dec = new DecimalFormat("#.##");
        if (size < 1024) {
            hrSize = size + " Bytes";
        } else if (size < Math.pow(1024, 2)) {
            hrSize = size / 1024 + " KB";
        } else if (size < Math.pow(1024, 3)) {
            hrSize = dec.format(size / Math.pow(1024, 2)) + " MB";
        } else {
            hrSize = dec.format(size / Math.pow(1024, 3)) + " GB";
        }
        return hrSize;
    }

    /**
     * Needs rootView to be inflated first and is called once from onCreateView. The dialog uses
     * the activity, because a dialog needs a window to attach to, and it cannot be cancelled, so
     * only the delayed dismiss after a load closes it.
     */
    public final void setupViews() {
        progressDialog = new ProgressDialog(getActivity(), R.style.CustomProgress);
        progressDialog.setTitle(getResources().getString(R.string.loading_video_files));
        progressDialog.setCancelable(false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        refreshButton = rootView.findViewById(R.id.refresh);
        emptyText = rootView.findViewById(R.id.no_file_found);
        // Two cells per row. Video rows take one cell each and ad rows span the whole row.
        layoutManager = new GridLayoutManager(getContext(), 2);
        // The lookup is installed only if the device is online when the views are set up.
        // Otherwise every row, ad placeholders included, takes a single cell.
        if (isNetworkAvailable()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        // "ad" in the text field marks an ad placeholder, and it takes both
                        // columns. A bad position falls back to one column through the catch.
                        // The shown adapter's list is read, as a load may be filling a new one.
                        if (!adapter.videoItems.get(position).getText().equals("ad"))
                            return 1;
                        else
                            return 2;
                    } catch (Exception ignored) {
                    }
                    return 1;
                }
            });
        }
        recyclerView.setLayoutManager(layoutManager);
        emptyLayout = rootView.findViewById(R.id.noChat);
        // The fragment itself handles the refresh button through onClick.
        refreshButton.setOnClickListener(this);
    }

    /**
     * Returns true only when an active network reports itself connected. When there is no active
     * network info it returns false but leaves networkAvailable as it was, so the field can still
     * be true from an earlier call.
     */
    public Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            if (activeNetworkInfo.isConnected()) {
                networkAvailable = true;
                return true;
            } else {
                networkAvailable = false;
                return false;
            }
        }
        return false;
    }


    @Override
    public void onClick(View view) {
        // The dialog covers the grid during the reload, and refreshRequested makes onPostExecute
        // show the "list updated" toast.
        progressDialog.show();
        refreshRequested = true;
        new LoadVideosTask().execute();
    }

    /**
     * One holder class serves both row layouts. findViewById returns null for an id that a layout
     * lacks, so which fields are set depends on the view type.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView nameText, sizeText, deleteButton, shareButton;
        public LinearLayout mainLayout;
        public ImageView selectedIcon;
        public LinearLayout selectedLayout;
        public RelativeLayout shareDeleteLayout;

        public FrameLayout adContainer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.imageView);
            selectedIcon = itemView.findViewById(R.id.selectedImage);
            nameText = itemView.findViewById(R.id.music_name);
            sizeText = itemView.findViewById(R.id.music_file_size);
            mainLayout = itemView.findViewById(R.id.main_layout);
            selectedLayout = itemView.findViewById(R.id.selectedlayout);
            shareButton = itemView.findViewById(R.id.share_image);
            deleteButton = itemView.findViewById(R.id.delete_image);
            shareDeleteLayout = itemView.findViewById(R.id.share_n_delete_layout);
            adContainer = itemView.findViewById(R.id.frame_layout_adapter);
        }
    }

    /**
     * reloadNeeded is cleared before each reload starts and set again only when a load finishes. A
     * broadcast that arrives while a load is running is therefore dropped, not queued.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (reloadNeeded) {
                reloadNeeded = false;
                new LoadVideosTask().execute();
            }
        }
    };

    /**
     * Tasks started with execute() run one at a time on AsyncTask's serial executor, so loads
     * started close together run in order.
     */
    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            loadVideos();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // The cast holds because videoList is always an ArrayList. A new adapter is built
                // on every load, which also resets its adRequested flag.
                adapter = new VideoAdapter((ArrayList<NoteDraft>) videoList, context, networkAvailable);
                // Drops holders recycled under the previous adapter, so the new adapter inflates
                // its own rows, including fresh ad rows.
                recyclerView.getRecycledViewPool().clear();
                recyclerView.setAdapter(adapter);
                // When there are no videos the recycler's visibility is left as it is, and the
                // empty layout is shown over it.
                if (hasVideos) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyText.setText(context.getResources().getString(R.string.no_video_found));
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                if (refreshRequested)
                    Toast.makeText(context, getResources().getString(R.string.list_updated), Toast.LENGTH_LONG).show();

                // onPostExecute runs on the main thread, so this Handler posts to the main looper.
                // Any error from dismissing the dialog is ignored.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                }, 300);
                refreshRequested = false;
                // From now on a "refresh" or "refreshVideos" broadcast may start a new load.
                reloadNeeded = true;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Binds the list it was built with, the fragment's videoList at that moment, so deleting from
     * videoItems also changes that list. Video rows and ad rows are told apart by the "ad" marker.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoViewHolder> {
        public List<NoteDraft> videoItems;
        /**
         * Limits this adapter to one ad request. Ad rows bound while that request is pending keep
         * their shimmer until they are bound again.
         */
        public Boolean adRequested = false;
        public Context context;

        public VideoAdapter(ArrayList<NoteDraft> videoList, Context context, Boolean networkAvailable) {
            videoItems = videoList;
            this.context = context;

        }

        @Override
        public int getItemViewType(int position) {
            if (videoItems.get(position).getText().equals("ad"))
                return 1;
            else return 0;
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, int pos) {
            try {
                if (getItemViewType(pos) == 1) {

                    // This row's own shimmer, in place of the fragment field, which points at the
                    // shimmer of the most recently created ad row.
                    ShimmerFrameLayout adLoader = holder.itemView.findViewById(R.id.ad_loader);
                    if (nativeAd != null)
                        adLoader.setVisibility(View.GONE);

                    if (!isNetworkAvailable()) {
                        adLoader.setVisibility(View.GONE);
                        holder.adContainer.setVisibility(View.GONE);
                    } else {
                        // Once one request has failed, all ad rows collapse for the rest of the
                        // fragment's life.
                        if (adFailed) {
                            adLoader.setVisibility(View.GONE);
                            holder.adContainer.setVisibility(View.GONE);
                        } else if (nativeAd != null) {
                            // A new NativeAdView is built on each bind, so the one held ad can
                            // appear in several rows at once.
                            NativeAdView adView = (NativeAdView) LayoutInflater.from(VideosFragment.this.context)
                                    .inflate(R.layout.ad_unified_row_item_whatsapp_images_new, null);
                            populateNativeAd(nativeAd, adView);
                            try {
                                // Clearing the container first stops repeated binds from stacking
                                // ad views on top of each other.
                                holder.adContainer.removeAllViews();
                                holder.adContainer.addView(adView);

                            } catch (NullPointerException ignored) {
                            }
                            holder.adContainer.setVisibility(View.VISIBLE);
                        } else {
                            if (!adRequested) {
                                AdLoader.Builder builder = new AdLoader.Builder(VideosFragment.this.context, VideosFragment.this.context.getResources().getString(R.string.nativeID_receyler_view));
                                builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                    @Override
                                    public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                                        // Storing the ad on the fragment lets every later bind, in
                                        // this or any new adapter, reuse it without a request.
                                        nativeAd = unifiedNativeAd;
                                        NativeAdView adView = (NativeAdView) LayoutInflater.from(VideosFragment.this.context)
                                                .inflate(R.layout.ad_unified_row_item_whatsapp_images_new, null);
                                        populateNativeAd(unifiedNativeAd, adView);
                                        try {
                                            // The view goes into the holder captured when the
                                            // request was made. The shimmer hidden below is that
                                            // row's local reference.
                                            holder.adContainer.removeAllViews();
                                            holder.adContainer.addView(adView);
                                            holder.adContainer.setVisibility(View.VISIBLE);
                                            adLoader.setVisibility(View.GONE);
                                        } catch (NullPointerException ignored) {
                                        }
                                    }
                                });
                                // Video ads start muted.
                                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                                NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(3).build();
                                builder.withNativeAdOptions(adOptions);
                                builder.withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        super.onAdFailedToLoad(loadAdError);
                                        // Recording the failure makes every later bind hide its ad
                                        // row instead of waiting for an ad.
                                        adFailed = true;
                                        holder.adContainer.setVisibility(View.GONE);
                                    }
                                });
                                AdLoader nativeAdLoader = builder.build();
                                nativeAdLoader.loadAd(new AdRequest.Builder().build());
                                // Set right after loadAd so that other ad rows bound before the
                                // response do not start a second request.
                                adRequested = true;
                            }
                        }
                    }

                } else {
                    // Glide takes the stored text, either a file path or a content URI string, and
                    // loads a thumbnail from it.
                    Glide.with(context).load(videoItems.get(validatePosition(pos)).getText()).into(holder.thumbnail);
                    holder.sizeText.setText(formatFileSize(videoItems.get(validatePosition(pos)).getNoteId()));
                    holder.nameText.setText(videoItems.get(validatePosition(pos)).getNumber());

                    // Outside selection mode the item's mark is cleared as it binds, so leaving
                    // selection mode unmarks rows as they are redrawn. The stored preference
                    // decides whether the share/delete bar or the selection overlay is shown.
                    if (!StorageHelper.getInstance().getBooleanPref(VideosFragment.this.context.getResources().getString(R.string.long_pressd_video_pref), false, VideosFragment.this.context)) {
                        videoItems.get(validatePosition(pos)).setStarred(false);
                        holder.selectedLayout.setVisibility(View.GONE);
                        holder.shareDeleteLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.shareDeleteLayout.setVisibility(View.GONE);
                        holder.selectedLayout.setVisibility(View.VISIBLE);
                    }
                    if (videoItems.get(validatePosition(pos)).getStarred())
                        holder.selectedIcon.setVisibility(View.VISIBLE);
                    else holder.selectedIcon.setVisibility(View.GONE);
                    // The handler reads the holder's adapter position at click time, not the bind
                    // position, because rows can move after binding.
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {

                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                                    return;

                                if (StorageHelper.getInstance().getBooleanPref(VideosFragment.this.context.getResources().getString(R.string.long_pressd_video_pref), false, VideosFragment.this.context)) {

                                    if (videoItems.get(validatePosition(holder.getAdapterPosition())).getStarred()) {
                                        videoItems.get(validatePosition(holder.getAdapterPosition())).setStarred(false);
                                        // The static count in MainActivity and selectedVideos are
                                        // changed together so the title shows the right number.
                                        --MainActivity.selectedCount;
                                        selectedVideos.remove(videoItems.get(validatePosition(holder.getAdapterPosition())));
                                    } else {
                                        videoItems.get(validatePosition(holder.getAdapterPosition())).setStarred(true);
                                        ++MainActivity.selectedCount;
                                        selectedVideos.add(videoItems.get(validatePosition(holder.getAdapterPosition())));
                                    }
                                    MainActivity.updateTitleAndActions();
                                    // Rebinds every row so the selection icons match the marks.
                                    notifyDataSetChanged();
                                } else {
                                    // Starting an activity from the application context requires
                                    // FLAG_ACTIVITY_NEW_TASK. The player receives the stored path
                                    // or URI under a key taken from resources.
                                    VideosFragment.this.context.startActivity(new Intent(VideosFragment.this.context, Video_View_Act.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(VideosFragment.this.context.getResources().getString(R.string.video_path), videoItems.get(validatePosition(holder.getAdapterPosition())).getText()));
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    holder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {


                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                                    return;

                                Uri photoURI;
                                // On Android 11 and up the stored text is already a content URI.
                                // On older versions the file path is turned into a content URI
                                // through FileProvider, using the authority package name +
                                // ".provider".
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                                    photoURI = Uri.parse(videoItems.get(validatePosition(pos)).getText());
                                else {
                                    photoURI = FileProvider.getUriForFile(VideosFragment.this.context, VideosFragment.this.context.getPackageName() + ".provider", new File(videoItems.get(validatePosition(holder.getAdapterPosition())).getText()));
                                }
                                // Replaces the process-wide VM policy with an empty one that
                                // detects nothing.
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                // The grant flags let the receiving app open the shared URI.
                                share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                share.putExtra(Intent.EXTRA_STREAM, photoURI);
                                // The fragment's startActivity launches from the hosting activity,
                                // so no new-task flag is needed here.
                                startActivity(Intent.createChooser(share, getResources().getString(R.string.share_video_via)));
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    holder.deleteButton.setOnClickListener(new DeleteButtonListener(holder));
                    // A long press enters selection mode and marks the pressed row. If selection
                    // mode is already on, it does nothing except consume the press.
                    holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            try {
                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                                    return false;
                                if (!StorageHelper.getInstance().getBooleanPref(VideosFragment.this.context.getResources().getString(R.string.long_pressd_video_pref), false, VideosFragment.this.context)) {
                                    StorageHelper.getInstance().putBooleanPref(VideosFragment.this.context.getResources().getString(R.string.long_pressd_video_pref), true, VideosFragment.this.context);
                                    ++MainActivity.selectedCount;
                                    // taken before the refresh, which invalidates adapter positions
                                    int position = validatePosition(holder.getAdapterPosition());
                                    videoItems.get(validatePosition(holder.getAdapterPosition())).setStarred(true);
                                    MainActivity.updateTitleAndActions();
                                    notifyDataSetChanged();
                                    selectedVideos.add(videoItems.get(position));
                                    // Stores the tab index and the video delete title and message
                                    // that go with this selection.
                                    StorageHelper.getInstance().putIntPref(getResources().getString(R.string.delete_tabs_position_pref), 4, VideosFragment.this.context);
                                    StorageHelper.getInstance().putStringPref(getResources().getString(R.string.delete_diloug_title_pref), getResources().getString(R.string.delete_video_title), VideosFragment.this.context);
                                    StorageHelper.getInstance().putStringPref(getResources().getString(R.string.delete_dialoug_msg_pref), getResources().getString(R.string.delete_video_msg), VideosFragment.this.context);
                                    // Vibrates for 500 ms to show that selection mode has started.
                                    Vibrator v = (Vibrator) VideosFragment.this.context.getSystemService(Context.VIBRATOR_SERVICE);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                        // vibrate(long) is deprecated from API 26
                                        v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                    else
                                        v.vibrate(500);

                                }
                            } catch (Exception ignored) {
                            }
                            // The long press is consumed, so no click follows it on release.
                            return true;
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }


        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_row_layot, parent, false);

            // The video layout is inflated first and, for an ad row, thrown away and replaced by
            // the ad row layout.
            if (viewType != 1) return new VideoViewHolder(view);
            else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_for_native_ad_whats_app_images, parent, false);
                adLoader = view.findViewById(R.id.ad_loader);
                // The shimmer keeps animating until a bind or the ad callback hides it.
                adLoader.startShimmer();
                return new VideoViewHolder(view);
            }
        }

        @Override
        public int getItemCount() {
            return videoItems.size();
        }

        /**
         * Registers each asset view with the NativeAdView, fills it from the ad, and hides any
         * asset the ad lacks. The price view becomes INVISIBLE and keeps its space, while the
         * other missing assets become GONE. When the dark mode preference is on, text is drawn
         * white. setNativeAd is called last, after every asset view is registered.
         */
        public final void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
            MediaView mediaView = adView.findViewById(R.id.ad_media);
            adView.setMediaView(mediaView);
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

            // If reading the preference fails, the light colours are kept.
            Boolean darkMode = false;
            try {
                if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref), false, VideosFragment.this.context)) {
                    darkMode = true;
                }
            } catch (Exception ignored) {
            }

            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            if (darkMode)
                ((TextView) adView.getHeadlineView()).setTextColor(Color.WHITE);

            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                if (darkMode)
                    ((TextView) adView.getBodyView()).setTextColor(Color.WHITE);
            }

            // The media view was registered through setMediaView above, and only its visibility is
            // set here.
            if (nativeAd.getMediaContent() != null) {
                mediaView.setVisibility(View.VISIBLE);
            }

            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                if (darkMode)
                    ((TextView) adView.getCallToActionView()).setTextColor(Color.WHITE);
            }

            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
                if (darkMode)
                    ((TextView) adView.getPriceView()).setTextColor(Color.WHITE);
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
                if (darkMode)
                    ((TextView) adView.getStoreView()).setTextColor(Color.WHITE);
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }

            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                if (darkMode)
                    ((TextView) adView.getAdvertiserView()).setTextColor(Color.WHITE);
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }

            // Hands the ad to the view last, so the SDK sees every asset view registered above.
            adView.setNativeAd(nativeAd);
        }

        // Positions are used as they are
        public final int validatePosition(int pos) {
            return pos;
        }

        /**
         * Keeps the holder so that the dialog's confirm handler can read the row's adapter
         * position when the user answers.
         */
        public class DeleteButtonListener implements View.OnClickListener {
            public final VideoViewHolder holder;

            public DeleteButtonListener(VideoViewHolder holder) {
                this.holder = holder;
            }

            @Override
            public void onClick(View view) {
                try {
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // Built on the activity, because an AlertDialog needs an activity window.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(getResources().getString(R.string.delete));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.dialoug_message));
                    alertDialogBuilder.setPositiveButton("Yes", new DeleteConfirmListener(this));
                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.show();
                } catch (Exception ignored) {
                }
            }

            public class DeleteConfirmListener implements DialogInterface.OnClickListener {
                public final DeleteButtonListener buttonListener;

                public DeleteConfirmListener(DeleteButtonListener buttonListener) {
                    this.buttonListener = buttonListener;
                }

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {


                        try {
                            Uri documentUri = Uri.parse(videoItems.get(validatePosition(buttonListener.holder.getAdapterPosition())).getText());
                            ContentResolver contentResolver = VideosFragment.this.context.getContentResolver();
                            try {
                                // Deletes through the document provider using the tree access
                                // granted earlier. A FileNotFoundException is printed and a
                                // SecurityException is ignored, and in both cases the item is
                                // still removed below.
                                DocumentsContract.deleteDocument(contentResolver, documentUri);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }

                        } catch (SecurityException e) {

                        }
                    } else {

                        File file = new File(videoItems.get(validatePosition(buttonListener.holder.getAdapterPosition())).getText());
                        if (file.exists()) {
                            file.delete();
                        }
                        // Asks the media scanner to rescan the path, whether or not the file
                        // existed.
                        VideosFragment.this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    }

                    // validatePosition returns an int, so this calls List.remove(int) and removes
                    // by index, not by object.
                    videoItems.remove(validatePosition(buttonListener.holder.getAdapterPosition()));

                    progressDialog.show();
                    emptyLayout.setVisibility(View.GONE);
                    // videoItems is the same object as videoList, so this also empties the
                    // fragment list until the task fills a new one.
                    videoItems.clear();
                    new LoadVideosTask().execute();
                    // Called after the clear, so the grid shows no rows until the task sets a new
                    // adapter.
                    notifyDataSetChanged();
                }
            }
        }
    }

}
