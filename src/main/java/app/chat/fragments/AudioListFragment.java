/*
 * Lists audio files from a storage folder as rows in a RecyclerView, mixes native ad rows in among
 * them, and lets the user play, share, select or delete each file. A LoadAudioTask runs
 * loadAudioFiles on a worker thread to build a new static audioFiles list. It then builds a fresh
 * AudioAdapter over that list on the main thread and switches between the list and the empty
 * layout. A load starts on the first view creation, from the refresh button, from onResume when a
 * deleted-file pref is set, and from either of two local broadcasts once an earlier load has
 * finished. AudioAdapter shares one NativeAd and the adFailed flag with the fragment, while
 * selection state lives in a pref, MainActivity.selectedCount and the static selectedFiles list.
 * Deletion is handed to DeleteClickListener and ConfirmDeleteListener, which reach back into the
 * adapter and the fragment.
 */
package app.chat.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.PrefsHelper;
import app.ads.StorageHelper;
import app.model.NoteDraft;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;


public class AudioListFragment extends Fragment {
    /**
     * Static, so it outlives any one fragment instance. loadAudioFiles assigns a new list on each
     * load, and the adapter built afterwards holds that same list object as its items, so a row
     * removed through the adapter is removed from the list that was current then.
     */
    public static List<NoteDraft> audioFiles = new ArrayList<>();
    /**
     * Replaced by each finished load; the previous adapter is dropped together with the list it
     * held.
     */
    public static AudioAdapter adapter;
    public Context appContext;
    public GridLayoutManager layoutManager;
    public ShimmerFrameLayout shimmerLayout;
    public LinearLayout shimmerContainer;
    /**
     * Rows picked in selection mode, shared across instances because it is static; the tap and
     * long-press handlers add and remove entries in step with MainActivity.selectedCount.
     */
    public static List<NoteDraft> selectedFiles = new ArrayList<>();
    public RecyclerView recyclerView;
    public LinearLayout emptyLayout;
    public TextView noFileText;

    public ProgressDialog progressDialog;
    /**
     * False until the first load finishes; onPostExecute sets it true and a receiver clears it
     * before starting its reload. So a broadcast that arrives before the first load ends, or while
     * a broadcast-started load is still running, is ignored. Loads from refresh and onResume don't
     * touch it until they finish.
     */
    public Boolean reloadPending = false;
    /**
     * Set true by a failed ad load; from then on every ad row binds hidden and no new ad request
     * is made.
     */
    public boolean adFailed = false;

    /**
     * The single loaded ad, shared by every ad row and by adapters built by later loads; once it
     * is set, binds reuse it instead of requesting another.
     */
    public NativeAd nativeAd = null;

    public Button refreshButton;
    /**
     * Kept across onCreateView calls, so views, the dialog and the receivers are set up only once
     * per fragment instance.
     */
    public View rootView;

    public AudioListFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This needs an attached activity, because getActivity() supplies the application context used for
        // inflation, receivers and prefs.
        appContext = getActivity().getApplicationContext();

        // Only the first call inflates; later calls return the same tree, which also keeps the
        // receivers from being registered twice.
        if (rootView == null) {
            rootView = LayoutInflater.from(appContext).inflate(R.layout.fragment_status_images, container, false);
            // The dialog is built on the activity, since a dialog needs an activity window. The
            // refresh button shows it and each finished load dismisses it after its delay.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getResources().getString(R.string.loading_audio_files));
            progressDialog.setCancelable(false);///make it false
            initViews();
            // The list is cleared before the load starts so a shared static list never shows rows
            // from an earlier pass. loadAudioFiles fills a fresh list on the worker thread.
            audioFiles.clear();
            new LoadAudioTask().execute();
            // Both receivers are registered with the app context's LocalBroadcastManager, so only
            // in-process broadcasts with the actions refresh or delete_audio reach them. Each
            // reacts with the same guarded reload.
            LocalBroadcastManager.getInstance(appContext).registerReceiver(refreshReceiver, new IntentFilter("refresh"));
            LocalBroadcastManager.getInstance(appContext).registerReceiver(deleteReceiver, new IntentFilter("delete_audio"));

        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The deleted-file flag is read and then always cleared, so one set flag triggers exactly
        // one reload even if onResume runs again.
        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.file_deleted_pref), false, getActivity())) {
            // A fresh list is assigned here, and loadAudioFiles assigns another one on the worker
            // thread before filling it.
            audioFiles = new ArrayList<>();
            new LoadAudioTask().execute();
        }
        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.file_deleted_pref), false, getActivity());
    }

    /**
     * Fills a fresh audioFiles off the main thread, then rebuilds the adapter and the visibility
     * state on the main thread. The adapter on screen keeps its own list until then.
     */
    public class LoadAudioTask extends AsyncTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... voids) {
            loadAudioFiles();
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The cast holds because every assignment to audioFiles in this class creates an
            // ArrayList. getContext() is the host activity while the fragment is attached.
            adapter = new AudioAdapter((ArrayList<NoteDraft>) audioFiles, getContext());
            // Cached holders from the previous adapter are discarded before the new adapter takes
            // over.
            getRecyclerView().getRecycledViewPool().clear();
            getRecyclerView().setAdapter(adapter);
            // The visibility switch and the dismissal run 300 ms later on the main looper. The
            // catch absorbs failures such as getResources() throwing once the fragment is
            // detached.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    try {
                        if (audioFiles.size() > 0) {
                            getRecyclerView().setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                            noFileText.setText(getResources().getString(R.string.no_audio_file_found));
                        }
                        progressDialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }, 300);
            // Armed only after the adapter is in place, so a receiver can now start the next load.
            reloadPending = true;
        }
    }


    /**
     * Reloads only when reloadPending is true. The flag is cleared before execute, so a second
     * broadcast that arrives before this load finishes is dropped.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (reloadPending) {
                reloadPending = false;
                LoadAudioTask loadAudioTask = new LoadAudioTask();
                loadAudioTask.execute();
            }
        }
    };
    /**
     * Runs the same guarded reload as refreshReceiver; it removes no row itself, and the rescan of
     * storage determines what is listed.
     */
    public final BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (reloadPending) {
                reloadPending = false;
                LoadAudioTask loadAudioTask = new LoadAudioTask();
                loadAudioTask.execute();
            }
        }
    };

    /**
     * Runs on the worker thread and rebuilds audioFiles from scratch. On API 30+ it walks the
     * document tree saved in prefs; before that it lists a fixed folder under external storage.
     * Any exception ends the scan silently, keeping the rows added before it.
     */
    public final void loadAudioFiles() {

        File path;
        File[] filesList = new File[0];
        try {
            // A new list is assigned rather than clearing the old one, so the adapter still on
            // screen keeps its own items while the scan runs.
            audioFiles = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The tree URI is parsed from the route saved in prefs. Every direct child whose
                // URI text ends in Audio is scanned, one level deep only.
                DocumentFile documentsTree = DocumentFile.fromTreeUri(appContext, Uri.parse(PrefsHelper.getInstance(appContext).getSavedRoute()));
                for (DocumentFile folder : documentsTree.listFiles()) {
                    if (folder.getUri().toString().endsWith("Audio")) {
                        for (DocumentFile audioFile : folder.listFiles()) {
                            // Matching is by case-sensitive extension only, so ".MP3" is skipped.
                            // The URI text is stored with the name and size, as on the path below.
                            if (audioFile.getName().endsWith(".mp3") || audioFile.getName().endsWith(".m4a") || audioFile.getName().endsWith(".wav") || audioFile.getName().endsWith(".aac") || audioFile.getName().endsWith(".ogg") || audioFile.getName().endsWith(".wma") || audioFile.getName().endsWith(".amr")) {
                                // Each NoteDraft holds the display name in number, the file's
                                // location in text, the byte size in noteId, and the selection
                                // mark in starred.
                                NoteDraft item = new NoteDraft();
                                Log.d("TAG", "fetchImages: "+audioFile.getUri().toString());
                                item.setNumber(audioFile.getName());
                                item.setText(audioFile.getUri().toString());
                                item.setNoteId(audioFile.length());
                                item.setStarred(false);
                                // Zero-length files are left out of the list.
                                if (audioFile.length() != 0) {
                                    audioFiles.add(item);
                                }
                            }
                        }
                    }
                }
            } else {
                // The older location is tried first. listFiles returns null when the path is not a
                // listable directory, and only then is the path under Android/media tried.
                path = new File(Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/WhatsApp Audio");

                filesList = path.listFiles();
                if (filesList == null) {
                    path = new File(Environment.getExternalStorageDirectory().toString() + "/Android/media/com.whatsapp/WhatsApp/Media/WhatsApp Audio");
                    filesList = path.listFiles();
                }


                // Reverse natural order of File compares pathnames, so rows come out in descending
                // name order. If neither folder could be listed, filesList is null, the sort
                // throws, and the catch leaves the list empty.
                Arrays.sort(filesList, Collections.reverseOrder());
                for (int i = 0;
                     i < filesList.length;
                     i++) {

                    if ((filesList[i].getName().endsWith(".mp3")) || (filesList[i].getName().endsWith(".m4a")) || (filesList[i].getName().endsWith(".wav")) || (filesList[i].getName().endsWith(".aac")) || (filesList[i].getName().endsWith(".ogg")) || (filesList[i].getName().endsWith(".wma")) || (filesList[i].getName().endsWith(".amr"))) {
                        NoteDraft item = new NoteDraft();
                        item.setNumber(filesList[i].getName());
                        item.setText(filesList[i].getAbsolutePath());
                        item.setNoteId(filesList[i].length());
                        item.setStarred(false);
                        if (filesList[i].length() != 0) {
                            audioFiles.add(item);
                        }
                    }
                }
                // insert a native ad slot every 9 rows, starting at row 5
                if (isNetworkConnected()) {
                    // With 20 files, an ad goes in at index 5 (size 21), then at 14 (size 22), and
                    // a = 23 ends the loop. That leaves ads at 5 and 14 with eight file rows
                    // between them. Ad slots are added only on this pre-API-30 path, and only when
                    // a network is connected at load time.
                    for (int a = 5; a < audioFiles.size(); a = a + 9) {
                        NoteDraft item = new NoteDraft();
                        // The text ad is the marker getItemViewType matches; no other field is set
                        // on this row.
                        item.setText("ad");
                        audioFiles.add(a, item);
                    }
                }
            }


        } catch (
                Exception e) {
        }
    }

    RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * Uses binary units. 500 gives "500 Bytes". 1536 gives "1 KB", because the KB branch divides
     * longs and drops the fraction. 3000000 gives "2.86 MB": 3000000 / 1048576 ≈ 2.861, which #.##
     * cuts to two places, dropping trailing zeros.
     */
    public final String formatFileSize(long sizeInBytes) {
        // Formatea el tamaño del archivo a una cadena legible
        if (sizeInBytes < 1024) {
            return sizeInBytes + " Bytes";
        } else if (sizeInBytes < Math.pow(1024, 2)) {
            return sizeInBytes / 1024 + " KB";
        } else if (sizeInBytes < Math.pow(1024, 3)) {
            return new DecimalFormat("#.##").format(sizeInBytes / Math.pow(1024, 2)) + " MB";
        } else {
            return new DecimalFormat("#.##").format(sizeInBytes / Math.pow(1024, 3)) + " GB";
        }
    }


    /**
     * Must run after rootView is inflated and before any load finishes, because onPostExecute
     * hands its adapter to recyclerView. A one-column GridLayoutManager lays the rows out as a
     * plain vertical list.
     */
    public final void initViews() {
        refreshButton = rootView.findViewById(R.id.refresh);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        noFileText = rootView.findViewById(R.id.no_file_found);
        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        emptyLayout = rootView.findViewById(R.id.noChat);
        // Refresh shows the dialog and hides the empty view before loading; the finished load
        // dismisses the dialog after its 300 ms delay.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                emptyLayout.setVisibility(View.GONE);
                audioFiles = new ArrayList<>();
                new LoadAudioTask().execute();
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports connected, and false when there
     * is none. It is checked at load time for ad slots and again each time an ad row is created or
     * bound.
     */
    public Boolean isNetworkConnected() {
        Boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnected();
        }
        return isConnected;
    }

    /**
     * Binds two row kinds over items: file rows with name, size, selection mark and play, share,
     * delete and select handlers, and ad rows that show the fragment's shared native ad. items is
     * the list passed in, not a copy, so removals through it also change the list it was built
     * from.
     */
    public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {

        public Context context;
        public List<NoteDraft> items;
        /**
         * Set once this adapter has requested an ad and never set back, so each adapter starts at
         * most one ad load while nativeAd is null.
         */
        public Boolean isAdPending = false;

        /**
         * One holder class serves both row kinds; the ad branches touch only adPlaceholder and
         * look up their shimmer views from itemView.
         */
        public class AudioViewHolder extends RecyclerView.ViewHolder {
            public ImageView shareButton, deleteButton, selectedImage;
            public TextView nameText, sizeText;
            public LinearLayout mainLayout;
            public FrameLayout adPlaceholder;

            public AudioViewHolder(View view) {
                super(view);
                deleteButton = view.findViewById(R.id.delete_music);
                shareButton = view.findViewById(R.id.share_music);
                selectedImage = view.findViewById(R.id.selectedImage);
                nameText = view.findViewById(R.id.music_name);
                sizeText = view.findViewById(R.id.music_file_size);
                mainLayout = view.findViewById(R.id.main_layout);
                adPlaceholder = view.findViewById(R.id.fl_adplaceholder);
            }
        }

        public AudioAdapter(ArrayList<NoteDraft> fileItems, Context context) {
            this.items = fileItems;
            this.context = context;
        }


        @Override
        public AudioAdapter.AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The file-row layout is chosen by the dark-mode pref; an ad row returns a different
            // view built from the native-ad layout instead.
            View view = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.dark_mode_pref), false, appContext) ? LayoutInflater.from(parent.getContext()).inflate(R.layout.music_row_layot_dark, parent, false) : LayoutInflater.from(parent.getContext()).inflate(R.layout.music_row_layot, parent, false);
            switch (viewType) {
                case 1:
                    View ad_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_for_native_ad, parent, false);
                    // Offline at creation hides the whole ad row.
                    if (!isNetworkConnected()) {
                        ad_view.setVisibility(View.GONE);
                    }
                    // The fragment keeps only the newest ad holder's shimmer views. Bind and the
                    // ad callbacks read the bound row's own.
                    shimmerLayout = ad_view.findViewById(R.id.ad_loader);
                    shimmerContainer = ad_view.findViewById(R.id.shimmerContainer);
                    // The shimmer animates as a placeholder until a bind hides it, on success,
                    // failure or offline.
                    shimmerLayout.startShimmer();
                    return new AudioViewHolder(ad_view);
                default:
                    return new AudioViewHolder(view);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A row is an ad only when its text is exactly ad. File rows carry an absolute path
            // starting with a slash or a document URI string, neither of which can equal it.
            if (items.get(position).getText().equals("ad")) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(AudioAdapter.AudioViewHolder holder, int position) {
            try {
                if (getItemViewType(position) == 1) {
                    // Shimmer views are read from this row's own view, not from the fragment
                    // fields set at create time.
                    ShimmerFrameLayout shimmerLayout = holder.itemView.findViewById(R.id.ad_loader);
                    LinearLayout shimmerContainer = holder.itemView.findViewById(R.id.shimmerContainer);
                    // Offline at bind time: the shimmer and placeholder are hidden, and no ad is
                    // requested.
                    if (!isNetworkConnected()) {
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerContainer.setVisibility(View.GONE);
                        try {
                            holder.adPlaceholder.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                        return;
                    } else {
                        // A previous failure hides this slot without retrying the load.
                        if (adFailed) {
                            shimmerLayout.stopShimmer();
                            shimmerLayout.setVisibility(View.GONE);
                            shimmerContainer.setVisibility(View.GONE);
                            try {
                                holder.adPlaceholder.setVisibility(View.GONE);
                            } catch (Exception ignored) {
                            }
                        } else {
                            if (nativeAd == null) {
                                // A load from this adapter is already under way, so the shimmer
                                // keeps running. When that load ends, its callbacks update only
                                // the holder that started it, and later binds pick up nativeAd.
                                if (isAdPending) {
                                    return;
                                }
                                // The ad unit id comes from a string resource; the builder uses
                                // the app context, so the loader doesn't hold the activity.
                                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(appContext, appContext.getResources().getString(R.string.nativeID_receyler_view));
                                adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                                    @Override
                                    public void onNativeAdLoaded(NativeAd loadedAd) {
                                        // On success the ad is stored in nativeAd for every later
                                        // bind. A freshly inflated ad view is then placed into the
                                        // holder captured when this load began.
                                        shimmerLayout.setVisibility(View.GONE);
                                        shimmerContainer.setVisibility(View.GONE);
                                        nativeAd = loadedAd;
                                        NativeAdView adView = (NativeAdView) LayoutInflater.from(appContext).inflate(R.layout.ad_unified_row_item_audio, null);
                                        populateNativeAdView(loadedAd, adView);
                                        try {
                                            holder.adPlaceholder.removeAllViews();
                                            holder.adPlaceholder.addView(adView);
                                            holder.adPlaceholder.setVisibility(View.VISIBLE);
                                        } catch (NullPointerException ignored) {
                                        }
                                    }
                                });
                                // Video assets start muted.
                                VideoOptions.Builder videoOptionsBuilder = new VideoOptions.Builder();
                                videoOptionsBuilder.setStartMuted(true);
                                VideoOptions videoOptions = videoOptionsBuilder.build();
                                NativeAdOptions.Builder adOptionsBuilder = new NativeAdOptions.Builder();
                                adOptionsBuilder.setVideoOptions(videoOptions);
                                adLoaderBuilder.withNativeAdOptions(adOptionsBuilder.build());
                                adLoaderBuilder.withAdListener(new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError adError) {
                                        super.onAdFailedToLoad(adError);
                                        adFailed = true;
                                        shimmerLayout.stopShimmer();
                                        shimmerLayout.setVisibility(View.GONE);
                                        shimmerContainer.setVisibility(View.GONE);
                                        try {
                                            holder.adPlaceholder.setVisibility(View.GONE);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                });
                                adLoaderBuilder.build().loadAd(new AdRequest.Builder().build());
                                // loadAd returns before the ad arrives, and this flag is set in
                                // the same main-thread bind, so no other bind can start a second
                                // load in between.
                                isAdPending = true;
                            } else {
                                // A new NativeAdView is inflated for each bind and filled from the
                                // shared ad, replacing whatever the placeholder held before.
                                NativeAdView adView = (NativeAdView) LayoutInflater.from(appContext).inflate(R.layout.ad_unified_row_item_audio, null);
                                populateNativeAdView(nativeAd, adView);
                                try {
                                    shimmerLayout.setVisibility(View.GONE);
                                    shimmerContainer.setVisibility(View.GONE);
                                    holder.adPlaceholder.removeAllViews();
                                    holder.adPlaceholder.addView(adView);
                                    holder.adPlaceholder.setVisibility(View.VISIBLE);
                                } catch (NullPointerException ignored) {
                                }

                            }
                        }
                    }
                } else {
                    // Size and name come from noteId and number, as loadAudioFiles set them.
                    holder.sizeText.setText(formatFileSize(items.get(position).getNoteId()));
                    holder.nameText.setText(items.get(position).getNumber());
                    // Outside selection mode the star is cleared during bind, so marks left from a
                    // finished selection vanish as rows redraw.
                    if (!StorageHelper.getInstance().getBooleanPref(appContext.getResources().getString(R.string.long_pressd_audio_pref), false, appContext)) {
                        items.get(position).setStarred(false);
                    }
                    if (items.get(position).getStarred()) {
                        holder.selectedImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectedImage.setVisibility(View.GONE);
                    }

                    // Listeners are reassigned on every bind because holders are recycled between
                    // positions.
                    holder.deleteButton.setOnClickListener(new DeleteClickListener(AudioAdapter.this, holder));

                    holder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A holder that is being removed or not yet laid out reports
                                // NO_POSITION, and the tap is ignored.
                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                Uri uri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    // On API 30+ this uses the position captured at bind time, not
                                    // holder.getAdapterPosition(). After items shift, it can share a different row
                                    // than the one tapped.
                                    uri = Uri.parse(items.get(checkPosition(position)).getText());
                                } else {
                                    // Before API 30 the stored path is wrapped by FileProvider;
                                    // the authority packageName.provider must match the
                                    // FileProvider the app declares, or getUriForFile throws.
                                    uri = FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".provider", new File(items.get(checkPosition(holder.getAdapterPosition())).getText()));
                                }
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                // Installs a VM policy built with no checks enabled, replacing the
                                // process-wide policy from here on.
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                                shareIntent.setType("audio/*");
                                // The grant flags let the app chosen from the chooser open the
                                // content URI.
                                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                // This uses the fragment's startActivity, which needs the fragment
                                // attached; any failure is swallowed and nothing is shared.
                                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_audio_via)));
                            } catch (Exception ignored) {
                            }
                        }
                    });

                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            try {
                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                                // In selection mode a tap toggles the star and keeps selectedCount
                                // and selectedFiles in step. Otherwise it offers a player for the
                                // file: a document URI on API 30+, a FileProvider URI before.
                                if (StorageHelper.getInstance().getBooleanPref(appContext.getResources().getString(R.string.long_pressd_audio_pref), false, appContext)) {
                                    // selectedFiles.remove drops the first element equal to this
                                    // item, and add appends it, so the list follows the order in
                                    // which rows were picked.
                                    if (items.get(checkPosition(holder.getAdapterPosition())).getStarred()) {
                                        items.get(checkPosition(holder.getAdapterPosition())).setStarred(false);
                                        MainActivity.selectedCount--;
                                        selectedFiles.remove(items.get(checkPosition(holder.getAdapterPosition())));
                                    } else {
                                        items.get(checkPosition(holder.getAdapterPosition())).setStarred(true);
                                        MainActivity.selectedCount++;
                                        selectedFiles.add(items.get(checkPosition(holder.getAdapterPosition())));
                                    }
                                    // notifyDataSetChanged redraws every row, since the star image
                                    // is set only during bind.
                                    MainActivity.updateTitleAndActions();
                                    notifyDataSetChanged();
                                } else {
                                    // The stored text is a filesystem path before API 30 and a
                                    // document URI string from API 30 on; the File built here is
                                    // used only on the older path.
                                    String path = items.get(checkPosition(holder.getAdapterPosition())).getText();
                                    File file = new File(path);
                                    Intent intent = new Intent();
                                    Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? Uri.parse(path) : FileProvider.getUriForFile(
                                            appContext, appContext.getApplicationContext().getPackageName() + ".provider",
                                            file);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    intent.setDataAndType(uri, "audio/*");
                                    // Started through the adapter's context, with the chooser
                                    // title taken from the fragment's resources.
                                    context.startActivity(Intent.createChooser(intent, getFragment().getResources().getString(R.string.play_sound_via)));
                                }
                            } catch (Exception ignored) {

                            }

                        }
                    });

                    holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                                    return false;
                                // Only the first long press enters selection mode. While the pref
                                // is already set, a long press changes nothing but is still
                                // consumed.
                                if (!StorageHelper.getInstance().getBooleanPref(appContext.getResources().getString(R.string.long_pressd_audio_pref), false, appContext)) {
                                    // Selection mode lives in a shared pref, which
                                    // onBindViewHolder and the tap handler both read.
                                    StorageHelper.getInstance().putBooleanPref(appContext.getResources().getString(R.string.long_pressd_audio_pref), true, appContext);
                                    MainActivity.selectedCount++;
                                    // clickedPosition is taken before notifyDataSetChanged, and
                                    // the same index is used afterwards to add the starred item to
                                    // selectedFiles.
                                    int clickedPosition = checkPosition(holder.getAdapterPosition());
                                    items.get(checkPosition(holder.getAdapterPosition())).setStarred(true);
                                    MainActivity.updateTitleAndActions();
                                    notifyDataSetChanged();
                                    selectedFiles.add(items.get(clickedPosition));
                                    // Tab index 5 and the audio delete title and message are
                                    // written under their pref keys at the moment selection
                                    // starts.
                                    StorageHelper.getInstance().putIntPref(getResources().getString(R.string.delete_tabs_position_pref), 5, appContext);
                                    StorageHelper.getInstance().putStringPref(getResources().getString(R.string.delete_diloug_title_pref), getResources().getString(R.string.delete_audio_title), appContext);
                                    StorageHelper.getInstance().putStringPref(getResources().getString(R.string.delete_dialoug_msg_pref), getResources().getString(R.string.delete_audio_msg), appContext);
                                    Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);

                                    // Vibrate for 500 milliseconds
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        // API 26+ uses a one-shot VibrationEffect at default
                                        // amplitude; older versions use the millisecond overload.
                                        vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        vibrator.vibrate(500);
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                            // The long press is consumed, so no click follows on release to
                            // toggle the row straight back off.
                            return true;
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }

        /**
         * Returns the index unchanged. The click handlers and ConfirmDeleteListener pass every
         * position through it before touching items.
         */
        public final int checkPosition(int position) {
            return position;
        }

        /**
         * Registers each asset view with the NativeAdView, then fills each optional asset and
         * hides its view when the ad lacks that asset.
         */
        public final void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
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
            if (nativeAd.getBody() == null) {
                adView.getBodyView().setVisibility(View.GONE);
            } else {
                adView.getBodyView().setVisibility(View.VISIBLE);
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
            }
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
                // A missing price goes INVISIBLE, keeping its space in the layout, whereas other
                // missing assets go GONE.
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.GONE);
            }
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.GONE);
            }
            // Called last, after every asset view is registered, so the ad view attaches the ad to
            // the filled views for click and impression tracking.
            adView.setNativeAd(nativeAd);
        }

        /**
         * Lets the delete listeners reach the fragment's context, resources and empty-state views.
         */
        final AudioListFragment getFragment() {
            return AudioListFragment.this;
        }
    }
}
