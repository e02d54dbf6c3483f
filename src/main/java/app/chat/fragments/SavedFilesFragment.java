/*
 * Lists picture and video files from the UnSeen folder on external storage in a two-column grid,
 * and lets the user open one in a viewer or pick several for deletion. LoadFilesTask runs
 * reloadFiles off the main thread to rebuild the static files list. Its onPostExecute then builds
 * a new SavedFilesAdapter over that list and shows either the grid or the empty layout. Loads
 * start when the view is created, when the refresh button is tapped, when a "refresh" local
 * broadcast arrives after a finished load, and on resume when a delete pref is set. Selection
 * state is kept in step across a boolean pref, the static selectedFiles list and
 * MainActivity.selectedCount by the adapter's click handlers.
 */
package app.chat.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.StorageHelper;
import app.model.NoteDraft;

import com.bumptech.glide.Glide;

import com.jalverix.unseen.nolastseen.hiddenchat.Activities.Image_Viewer_Act;
import com.jalverix.unseen.nolastseen.hiddenchat.Activities.MainActivity;
import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own click listener, so the refresh button wired in initViews reloads through
 * onClick.
 */
public class SavedFilesFragment extends Fragment implements   View.OnClickListener{
    /**
     * Holds the application context, not the activity, taken in onCreateView; the adapter uses it
     * for prefs and for starting the viewer.
     */
    public Context context;

    public View rootView;
    public GridLayoutManager layoutManager;
    public LinearLayout noChatLayout;
    public Button refreshButton;
    /**
     * This list is static, so it outlives the fragment instance. Each load fills a fresh list, so
     * the adapter on screen keeps its own until onPostExecute hands it the new one.
     */
    public static List<NoteDraft> files = new ArrayList<>();
    /**
     * Static, so it is shared by every instance; each finished load replaces it with a new
     * adapter.
     */
    public static SavedFilesAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * Written by reloadFiles on the background thread and read in onPostExecute to choose between
     * the grid and the empty layout.
     */
    public Boolean hasFiles = false;
    /**
     * Set only by the refresh button, so that onPostExecute shows the "List updated" toast; it is
     * cleared after each load.
     */
    public Boolean refreshRequested = false;
    // Set after the first load finishes; the "refresh" broadcast only reloads once this is true
    public Boolean reloadOnResume = false;
    public TextView noFileText;

    public ProgressDialog progressDialog ;

    /**
     * Static, so entries toggled in selection mode stay after the fragment's view is gone.
     */
    public static List<NoteDraft> selectedFiles = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity().getApplicationContext();



        // The inflated view is kept on the instance, so a later onCreateView returns the same view
        // instead of inflating again.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.fragment_status_images, container, false);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A true delete pref rebuilds the list; the default is false, so a missing pref causes no
        // reload.
        Boolean delete = StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.delete_file_saved_files_pref), false, getActivity());

        if (delete) {
            files = new ArrayList<>();
            new LoadFilesTask().execute();

        }

        // Cleared on every resume whether or not it was set, so one request gives one reload.
        StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.delete_file_saved_files_pref), false, getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        initViews();

        files = new ArrayList<>();
        new LoadFilesTask().execute();

        // The receiver ignores "refresh" broadcasts until this first load has finished and set
        // reloadOnResume. It is unregistered when the view is destroyed.
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("refresh"));

        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so the receiver does not outlive the
        // view.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared before the load starts. Further broadcasts are then dropped
            // until this load finishes and sets it again, so broadcasts don't start a second load
            // while one of theirs is running.
            if (reloadOnResume) {
                reloadOnResume = false;
                new LoadFilesTask().execute();
            }
        }
    };

    /**
     * Scans on a background thread and applies the result on the main thread. The views from
     * initViews must already exist when onPostExecute runs.
     */
    public class LoadFilesTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            reloadFiles();

            return null;

        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // A new adapter is created on every load, over the fresh list that reloadFiles has
            // just filled.
            adapter = new SavedFilesAdapter((ArrayList<NoteDraft>) files, getContext());
            // Drops cached view holders before the new adapter is attached.
            recyclerView.getRecycledViewPool().clear();
            recyclerView.setAdapter(adapter);

            // hasFiles comes from the last scan, also when the scan throws.
            if (hasFiles) {
                recyclerView.setVisibility(View.VISIBLE);
                noChatLayout.setVisibility(View.GONE);
            } else {
                noFileText.setText("No file(s) found !");
                noChatLayout.setVisibility(View.VISIBLE);

            }


            if (refreshRequested)
                Toast.makeText(context, "List updated", Toast.LENGTH_LONG).show();

            // The dialog is dismissed 300 ms after the list is set. This also runs for loads not
            // started by the refresh button, and any exception from the dismiss is swallowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try
                    {

                        progressDialog.dismiss();
                    }
                    catch (Exception e){}
                }
            } ,300);

            refreshRequested = false;
            // Re-arms the refresh receiver now that a load has completed.
            reloadOnResume = true;
        }
    }

    /**
     * Runs on the background thread. If anything throws during the scan, files keeps whatever was
     * added before the failure and hasFiles follows it.
     */
    public final void reloadFiles() {
        files = new ArrayList<>();

        try {
            // Only entries directly in this folder are read, with no recursion. A subfolder passes
            // the suffix check only if its own name ends in a listed suffix.
            String targetPath = Environment.getExternalStorageDirectory().toString() + "/UnSeen";


            Log.d("test", "onStart: "+targetPath);
            File targetDirector = new File(targetPath);
            // If the folder is missing or unreadable, listFiles returns null and the sort throws.
            // The catch then leaves files empty and hasFiles false.
            File[] moreFiles = targetDirector.listFiles();

            // Newest names first
            Arrays.sort(moreFiles,Collections.<File>reverseOrder());
            for (int i = 0; i < moreFiles.length; i++) {
                // Only names ending in these suffixes are listed. The match ignores case, so
                // "a.JPG" is listed too.
                if (moreFiles[i].getName().toLowerCase().endsWith(".jpg")|| moreFiles[i].getName().toLowerCase().endsWith(".png")
                        ||moreFiles[i].getName().toLowerCase().endsWith(".jpg") || moreFiles[i].getName().toLowerCase().endsWith(".jpeg")
                        || moreFiles[i].getName().toLowerCase().endsWith(".mp4") || moreFiles[i].getName().toLowerCase().endsWith(".3gp")
                        || moreFiles[i].getName().toLowerCase().endsWith(".avi")|| moreFiles[i].getName().toLowerCase().endsWith(".wmv")
                        || moreFiles[i].getName().toLowerCase().endsWith(".flv")|| moreFiles[i].getName().toLowerCase().endsWith(".m4v")
                        || moreFiles[i].getName().toLowerCase().endsWith(".webm")) {


                    // Each model starts unselected; its size is the byte length that the grid
                    // later shows through formatSize.
                    NoteDraft fileModel = new NoteDraft();
                    fileModel.setName(moreFiles[i].getName());
                    fileModel.setPath(moreFiles[i].getAbsolutePath());
                    fileModel.setSize(moreFiles[i].length());
                    fileModel.setSelected(false);

                    files.add(fileModel);


                }
            }
            hasFiles = files.size() > 0;
        } catch (Exception e) {
            hasFiles = files.size() > 0;
        }

    }



    /**
     * Turns a byte count into text with binary units. Below 1024 it is plain bytes, below 1024² it
     * is whole KB by integer division, and above that it is MB or GB with at most two decimals.
     * For example, 1000 gives "1000 Bytes", 1536 gives "1 KB" and 1572864 gives "1.5 MB".
     */
    public final String formatSize(long size) {
        String hrSize = null;

        double k = size;

        DecimalFormat dec = new DecimalFormat("#.##");

        if(size < 1024)
        {
            hrSize = size + " Bytes";
        }
        else
        {
            if(k < Math.pow(1024,2))
            {
                // Integer division truncates, so 2047 bytes show as "1 KB".
                hrSize = size/1024 + " KB";
            }
            else if(k < Math.pow(1024,3))
            {
                hrSize = dec.format(k / Math.pow(1024,2)) + " MB";
            }
            else
            {   hrSize = dec.format(k / Math.pow(1024,3)) + " GB";  }
        }

        return hrSize;
    }


    /**
     * Must run after onCreateView has set rootView. It is called from onViewCreated before the
     * first load, so onPostExecute finds the views and the dialog.
     */
    public final void initViews() {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle("Loading Saved file(s)...");
        // Not cancelable, so only the delayed dismiss in onPostExecute closes it.
        progressDialog.setCancelable(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshButton = (Button) rootView.findViewById(R.id.refresh);
        noFileText = (TextView) rootView.findViewById(R.id.no_file_found);

        // Two columns per row.
        layoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        noChatLayout = (LinearLayout) rootView.findViewById(R.id.noChat);

        refreshButton.setOnClickListener(this);


    }




    @Override
    public void onClick(View v) {
        // The dialog is shown only on this path, and refreshRequested makes the finished load show
        // a toast.
        progressDialog.show();
        refreshRequested = true;
        new LoadFilesTask().execute();


    }


    /**
     * As an inner class it reaches the fragment's context, formatSize and selectedFiles. It holds
     * the list it was built with, so a later load changes nothing on screen until a new adapter is
     * set.
     */
    public class SavedFilesAdapter extends RecyclerView.Adapter<SavedFilesAdapter.FileViewHolder> {

        public Context context;
        public List<NoteDraft> items;

        public SavedFilesAdapter(ArrayList<NoteDraft> items, Context context) {
            this.items = items;
            // This is the fragment's getContext(), used only for Glide; prefs and the viewer go
            // through the fragment's application context.
            this.context = context;


        }

        @Override
        public SavedFilesAdapter.FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_row_layot, parent, false);

            return new SavedFilesAdapter.FileViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        /**
         * Every bind reads the selection-mode pref, so notifyDataSetChanged after a toggle redraws
         * all rows in the current mode. Any exception while binding is swallowed, which leaves the
         * row partly filled.
         */
        @Override
        public void onBindViewHolder(SavedFilesAdapter.FileViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            try {


                Glide.with(context)
                        .load(items.get(position).getPath())

                        .into(holder.thumbnail);

                holder.fileSizeText.setText(formatSize(items.get(position).getSize()));

                holder.nameText.setText(items.get(position).getName());

                Boolean selectionMode = StorageHelper.getInstance().getBooleanPref(SavedFilesFragment.this.context.getResources().getString(R.string.long_pressd_status_pref), false, SavedFilesFragment.this.context);

                // Outside selection mode, each bound item is marked unselected, so old selections
                // are cleared from the models as rows are rebound. selectedFiles and
                // MainActivity.selectedCount are not changed here.
                if (!selectionMode) {
                    items.get(position).setSelected(false);
                    holder.selectedLayout.setVisibility(View.GONE);

                } else {
                    holder.selectedLayout.setVisibility(View.VISIBLE);

                }

                if (items.get(position).isSelected()) {
                    holder.selectedOverlay.setVisibility(View.VISIBLE);
                } else {
                    holder.selectedOverlay.setVisibility(View.GONE);

                }

                // The video icon is chosen by path suffix. This check ignores case and is
                // separate from the list used when scanning.
                if (items.get(position).getPath().toLowerCase().endsWith(".mp4") || items.get(position).getPath().toLowerCase().endsWith(".3gp") || items.get(position).getPath().toLowerCase().endsWith(".avi") || items.get(position).getPath().toLowerCase().endsWith(".flv") || items.get(position).getPath().toLowerCase().endsWith(".wmv") || items.get(position).getPath().toLowerCase().endsWith(".m4v") || items.get(position).getPath().toLowerCase().endsWith(".webm"))
                {
                    holder.videoIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.videoIcon.setVisibility(View.GONE);
                }

                // The listeners capture the position from this bind. Because notifyDataSetChanged
                // rebinds every row, the captured value is refreshed after each toggle.
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            if (position == RecyclerView.NO_POSITION)
                                return;

                            Boolean selectedPerformed = StorageHelper.getInstance().getBooleanPref(SavedFilesFragment.this.context.getResources().getString(R.string.long_pressd_status_pref), false, SavedFilesFragment.this.context);


                            if (!selectedPerformed) {

                                // Uses the same suffix test as the video icon above.
                                Boolean isVideo = items.get(position).getPath().toLowerCase().endsWith(".mp4") || items.get(position).getPath().toLowerCase().endsWith(".3gp") || items.get(position).getPath().toLowerCase().endsWith(".avi") || items.get(position).getPath().toLowerCase().endsWith(".flv") || items.get(position).getPath().toLowerCase().endsWith(".wmv") || items.get(position).getPath().toLowerCase().endsWith(".m4v") || items.get(position).getPath().toLowerCase().endsWith(".webm");


                                // The position and a from-saved-files flag are written to prefs
                                // alongside the intent extras.
                                StorageHelper.getInstance().putIntPref(getResources().getString(R.string.image_position_pref), position, SavedFilesFragment.this.context);

                                StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.from_saved_files_pref), true, SavedFilesFragment.this.context);


                                Intent intent = new Intent(getContext(), Image_Viewer_Act.class);
                                intent.putExtra("pos", position + "");
                                intent.putExtra("delete_btn", false);
                                intent.putExtra("is_video",isVideo);

                                intent.putExtra( "path", items.get(position).getPath());

                                // Needed because the start goes through the application context,
                                // which is not an activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                SavedFilesFragment.this.context.startActivity(intent);

                            } else {

                                // Toggles the item and keeps the shared count and selectedFiles in
                                // step with it: selecting adds one to each, and deselecting takes
                                // one away from each.
                                if (items.get(position).isSelected()) {
                                    items.get(position).setSelected(false);
                                    MainActivity.selectedCount--;

                                    selectedFiles.remove(items.get(position));

                                } else {
                                    items.get(position).setSelected(true);
                                    MainActivity.selectedCount++;

                                    selectedFiles.add(items.get(position));

                                }

                                MainActivity.updateSelectionCount();

                                // Rebinds every row so that the overlays match the new selection
                                // state.
                                notifyDataSetChanged();
                            }

                        } catch (Exception e) {
                        }
                    }
                });

                holder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {

                        try {
                            if (position == RecyclerView.NO_POSITION)
                                return false;

                            Boolean selectedPerformed = StorageHelper.getInstance().getBooleanPref(SavedFilesFragment.this.context.getResources().getString(R.string.long_pressd_status_pref), false, SavedFilesFragment.this.context);

                            // A long press starts selection mode with this item selected
                            if (!selectedPerformed) {

                                // Turning this pref on switches every row into selection mode on
                                // the notifyDataSetChanged below.
                                StorageHelper.getInstance().putBooleanPref(SavedFilesFragment.this.context.getResources().getString(R.string.long_pressd_status_pref), true, SavedFilesFragment.this.context);

                                MainActivity.selectedCount++;

                                items.get(position).setSelected(true);

                                MainActivity.updateSelectionCount();

                                notifyDataSetChanged();

                                selectedFiles.add(items.get(position));

                                // Stores the tab index, plus the delete dialog title and message
                                // taken from the saved-files strings, under their pref keys.
                                StorageHelper.getInstance().putIntPref(getResources().getString(R.string.delete_tabs_position_pref), 6, SavedFilesFragment.this.context);
                                StorageHelper.getInstance().putStringPref(getResources().getString(R.string.delete_diloug_title_pref), getResources().getString(R.string.delete_saved_title), SavedFilesFragment.this.context);
                                StorageHelper.getInstance().putStringPref(getResources().getString(R.string.delete_dialoug_msg_pref), getResources().getString(R.string.delete_saved_msg), SavedFilesFragment.this.context);


                                Vibrator v = (Vibrator) SavedFilesFragment.this.context.getSystemService(Context.VIBRATOR_SERVICE);

                                // VibrationEffect needs API 26; older versions use the plain 500
                                // ms vibrate.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                                } else {
                                    v.vibrate(500);
                                }
                                // Consumed, so the click on release does not deselect the item.
                                return true;
                            }

                        } catch (Exception e) {
                        }
                        // Any other long press is left unconsumed.
                        return false;
                    }
                });

            } catch (Exception e) {
            }

        }

        /**
         * Looks up each child view once per holder, so each bind only sets values.
         */
        public class FileViewHolder extends RecyclerView.ViewHolder {

            public ImageView thumbnail,selectedOverlay;
            public LinearLayout videoIcon;

            public TextView nameText;
            public TextView fileSizeText;
            public LinearLayout mainLayout;
            public LinearLayout selectedLayout;

            public FileViewHolder(View itemView) {
                super(itemView);

                thumbnail = (ImageView) itemView.findViewById(R.id.imageView);
                videoIcon = (LinearLayout) itemView.findViewById(R.id.video_imageview);
                selectedOverlay = (ImageView) itemView.findViewById(R.id.selectedImage);

                nameText = (TextView) itemView.findViewById(R.id.music_name);
                fileSizeText = (TextView) itemView.findViewById(R.id.music_file_size);

                mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
                selectedLayout = (LinearLayout) itemView.findViewById(R.id.selectedlayout);
            }
        }
    }

}
