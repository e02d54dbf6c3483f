/*
 * Shows a swipeable pager of media paths taken from one of three static lists held by fragments,
 * and lets the user save, delete or share the page on screen. Boolean preferences choose which
 * list is used. onCreate reads the starting path from the intent, builds the path list, finds that
 * path's index and hands the list to MediaSlidePagerAdapter. A page-change listener then keeps
 * currentPath and currentPosition in step with the pager. All button clicks go through onClick,
 * and deletion also writes preferences that tell the calling screen which list changed.
 */
package com.jalverix.unseen.nolastseen.hiddenchat.Activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.chat.ads.MediaSlidePagerAdapter;
import app.chat.fragments.SavedFilesFragment;
import app.chat.fragments.StatusImagesFragment;
import app.chat.fragments.StatusImagesFragment2;
import app.ads.StorageHelper;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Image_Viewer_Act extends AppCompatActivity implements View.OnClickListener {
    /**
     * Path or URI string of the visible page; save and share act on this value, while delete reads
     * the pager's current item instead.
     */
    private String currentPath;
    private ImageView backArrowView, saveView, deleteView, shareView;
    private ViewPager pager;
    private MediaSlidePagerAdapter adapter;
    /**
     * Starts from a stored preference and is replaced in onCreate when currentPath is found in
     * paths; after that, onPageSelected updates it.
     */
    private int currentPosition = 0;
    /**
     * Filled once in onCreate, so its indices match the pager's page numbers.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image__viewer_);
        this.currentPath = getIntent().getStringExtra("path");
        // If no entry in paths equals the intent's path, this stored value (default 0) stays as
        // the start page.
        currentPosition = StorageHelper.getInstance().getIntPref(getResources().getString(R.string.image_position_pref), 0, Image_Viewer_Act.this);
        // initViews must run before the source branch below, because the saved-files case hides
        // saveView.
        initViews();

        // The preferences are checked in order (saved files, then statuses, then the image list),
        // and the first true one wins; the same order picks the delete flag later.
        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.from_saved_files_pref), false, Image_Viewer_Act.this)) {
            for (int i = 0; i < SavedFilesFragment.files.size(); i++) {
                String path = SavedFilesFragment.files.get(i).getPath();
                // Entries whose path is exactly "ad" are left out, so page numbers count only the
                // other entries; for example, [a, ad, b] becomes [a, b], with b on page 1.
                if (!SavedFilesFragment.files.get(i).getPath().equals("ad"))
                    paths.add(path);
            }
            saveView.setVisibility(View.GONE);
        } else if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.from_status_pref), false, Image_Viewer_Act.this)) {
            for (int i = 0; i < StatusImagesFragment.statuses.size(); i++) {
                String path = StatusImagesFragment.statuses.get(i).getPath();
                if (!StatusImagesFragment.statuses.get(i).getPath().equals("ad"))
                    paths.add(path);
                Log.e("path", " " + path);


            }
        } else {
            for (int i = 0; i < StatusImagesFragment2.images.size(); i++) {
                String path = StatusImagesFragment2.images.get(i).getPath();
                if (!StatusImagesFragment2.images.get(i).getPath().equals("ad"))
                    paths.add(path);
                Log.e("path", " " + path);
            }
        }


        // Every path is compared, so if the same path appears twice the last match wins; the
        // intent must carry a non-null "path" extra or equals throws here.
        for (int i = 0; i < paths.size(); i++) {
            if (currentPath.equals(paths.get(i)))
                currentPosition = i;
        }

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new MediaSlidePagerAdapter(Image_Viewer_Act.this, paths);
        pager.setAdapter(adapter);
        // The second argument makes the pager scroll smoothly to the start page rather than jump.
        pager.setCurrentItem(currentPosition, true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPath tied to the visible page so that save and share act on what
                // the user sees.
                currentPath = paths.get(position);
                currentPosition = position;
                // The list itself is unchanged here; this only makes the adapter re-evaluate its
                // pages after each selection.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }


    private void initViews() {
        this.backArrowView = (ImageView) findViewById(R.id.backArrow);
        this.saveView = (ImageView) findViewById(R.id.saveLayout);
        this.deleteView = (ImageView) findViewById(R.id.deletelayout);
        this.shareView = (ImageView) findViewById(R.id.shareLayout);
        this.backArrowView.setOnClickListener(this);
        this.saveView.setOnClickListener(this);
        this.deleteView.setOnClickListener(this);
        this.shareView.setOnClickListener(this);

    }

    /**
     * Inserts a MediaStore image row with the given display name, a JPEG MIME type and the DCIM/TZ
     * Unseen relative path, then writes the bitmap into the returned URI at quality 100; onClick
     * calls it only on R and above.
     */
    private void saveBitmap(Bitmap bitmap, String fileName) throws IOException {
        OutputStream imageOutStream = null;




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/TZ Unseen");

            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            if (imageUri != null) {
                imageOutStream = resolver.openOutputStream(imageUri);
            }
        }
        // The boolean returned by compress is only logged, so a failed compression does not throw.
        Log.d("TAG", "saveImage: " + bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream));
        imageOutStream.flush();
        imageOutStream.close();


    }

    // Copies the content at the given URI into DCIM/TZ Unseen through MediaStore
    private void saveVideo(String path, String fileName) throws IOException {
        InputStream inStream;
        OutputStream op = null;

        inStream = getContentResolver().openInputStream(Uri.parse(path));

        Log.d("TAG", "saveImage: saveImage");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ContentResolver resolver = getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/TZ Unseen");

            // The row goes into the Video table with MIME type video/mp4 whatever the source
            // file's extension is.
            Uri imageUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);

            op = resolver.openOutputStream(imageUri);
        }

        try {
            // Copies in 1024-byte chunks; the loop ends when read returns 0 or -1.
            byte[] buffer = new byte[1024];
            int length = 0;

            while ((length = inStream.read(buffer)) > 0) {
                op.write(buffer, 0, length);
            }
            op.close();
            inStream.close();


            Log.d("TAG", "saveImage: saved");
        } catch (Exception ex) {
            Log.d("TAG", "saveImage: Exception" + ex.getMessage());
            ex.printStackTrace();
            // The streams are closed and the error goes on to the caller, which reports it.
            inStream.close();
            op.close();
            throw ex;
        }


        op.flush();
        op.close();


    }

    @Override
    public void onBackPressed() {
        finish();

    }

    @Override
    public void onClick(View v) {
        // Each of the four views registered in initViews ends up here; any other id falls through
        // the switch and does nothing.
        switch (v.getId()) {
            case R.id.backArrow:
                finish();
                break;
            case R.id.saveLayout:
                try {
                    // On R and above the choice of save method depends on the suffix: ".jpg" or
                    // ".png" goes to saveBitmap, and everything else goes to saveVideo, so
                    // "x.jpeg" is copied byte for byte as a video row.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        if (currentPath.endsWith(".jpg") || currentPath.endsWith(".png")) {

                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(currentPath));
                            // The last path segment of the URI becomes the display name, so the
                            // saved entry keeps the source's name.
                            saveBitmap(bitmap, Uri.parse(currentPath).getLastPathSegment());
                        } else {
                            saveVideo(currentPath, Uri.parse(currentPath).getLastPathSegment());

                        }
                    } else {
                        // Below R, currentPath is treated as a file path; the copy is then
                        // announced with a media-scan broadcast so the gallery lists the new file.
                        String newPath = StorageHelper.copyToExternal(new File(currentPath));
                        File f = new File(newPath);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        this.sendBroadcast(mediaScanIntent);
                    }

                    // Reached only when no IOException was thrown; other exception types are not
                    // caught in this branch.
                    Toast.makeText(this, "File Saved in Gallery", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Opps Something went wrong please try again", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.deletelayout:
                // Nothing is deleted until the user confirms; "No" only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getResources().getString(R.string.delete));
                builder.setMessage(getResources().getString(R.string.dialoug_message));

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // The path is read from pager.getCurrentItem() when Yes is tapped, not
                            // from currentPath.
                            if (paths.get(pager.getCurrentItem()).startsWith("content://")) {
                                // On R and above the status and image paths are document URIs, so
                                // deletion goes through DocumentsContract. Saved files, and every
                                // path below R, are plain file paths.
                                DocumentsContract.deleteDocument(getContentResolver(), Uri.parse(paths.get(pager.getCurrentItem())));
                            } else {
                                File file = new File(paths.get(pager.getCurrentItem()));
                                // The result of delete is ignored, and the scan broadcast is sent
                                // either way so the media store can update its entry for that
                                // path.
                                if (file.exists())
                                    file.delete();
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));


                            }

                        } catch (Exception exception) {
                            // A failed deletion keeps the page and sets no flag.
                            Toast.makeText(Image_Viewer_Act.this, "Opps Something went wrong please try again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // This flag is set only once the deletion above went through, so the
                        // calling screen refreshes.
                        StorageHelper.getInstance().putBooleanPref(Image_Viewer_Act.this.getResources().getString(R.string.file_deleted_pref), true, getApplicationContext());
                        try {
                            // The empty catch covers the last page: with one page left, removal
                            // gives size 0, Math.min(0, -1) is -1, get throws, and currentPath
                            // keeps the deleted path.
                            adapter.paths.remove(pager.getCurrentItem());
                            // setAdapter below goes back to page 0, so deleting page 0 fires no
                            // onPageSelected; currentPath follows the page shown next here.
                            currentPath = paths.get(Math.min(pager.getCurrentItem(), paths.size() - 1));

                        } catch (Exception exception) {
                        }
                        adapter.notifyDataSetChanged();
                        // Setting the adapter again rebuilds the pages from the shortened list;
                        // the pager then moves to currentPosition as last set by onCreate or
                        // onPageSelected.
                        pager.setAdapter(adapter);
                        pager.setCurrentItem(currentPosition, true);
                        // A second flag names the source list that lost an item, so the caller
                        // knows which list to reload.
                        if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.from_saved_files_pref), false, Image_Viewer_Act.this)) {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.delete_file_saved_files_pref), true, getApplicationContext());
                        } else if (StorageHelper.getInstance().getBooleanPref(getResources().getString(R.string.from_status_pref), false, Image_Viewer_Act.this)) {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.delete_file_status_pref), true, getApplicationContext());

                        } else {
                            StorageHelper.getInstance().putBooleanPref(getResources().getString(R.string.delete_file_images_pref), true, getApplicationContext());
                        }

                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

                builder.show();


                break;

            case R.id.shareLayout:
                if ((currentPath.endsWith(".mp4") || currentPath.endsWith(".3gp") || currentPath.endsWith(".avi")) || currentPath.endsWith(".flv") || currentPath.endsWith(".wmv")) {
                    Uri photoURI = null;
                    if (currentPath.startsWith("content://")) {
                        // A document URI (statuses and images on R and above) is shared as is.
                        // For a plain path, a FileProvider URI is built, and the authority
                        // packageName + ".provider" must match the provider declared in the manifest.
                        photoURI = Uri.parse(currentPath);
                    } else {
                        // FileProvider throws IllegalArgumentException if the file is outside the
                        // provider's configured paths, and nothing here catches it.
                        photoURI = FileProvider.getUriForFile(this,
                                getApplicationContext().getPackageName() + ".provider",
                                new File(currentPath));
                    }
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("video/*");
                    // Building a VmPolicy with an empty builder installs a policy with no
                    // detections, which replaces any VM policy already active in the process.
                    StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(vmPolicyBuilder.build());
                    // The grant flags let the receiving app open the content URI placed in
                    // EXTRA_STREAM.
                    sendIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                    try {
                        // If the chooser cannot be started, the exception is swallowed and the
                        // user sees nothing.
                        startActivity(Intent.createChooser(sendIntent, "Share Video via"));
                    } catch (Exception e) {

                    }


                } else {
                    Uri photoURI = null;
                    if (currentPath.startsWith("content://")) {
                        photoURI = Uri.parse(currentPath);
                    } else {
                        // Same URI choice as the video branch: content URIs are passed on as they
                        // are, and file paths are wrapped by the package's ".provider"
                        // FileProvider.
                        photoURI = FileProvider.getUriForFile(this,
                                getApplicationContext().getPackageName() + ".provider",
                                new File(currentPath));
                    }
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
                    StrictMode.setVmPolicy(vmPolicyBuilder.build());
                    shareIntent.setType("image/*");
                    shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
                    try {
                        // As in the video branch, a failure to start the chooser is ignored
                        // without any message.
                        startActivity(Intent.createChooser(shareIntent, "Share image via"));
                    } catch (Exception e) {

                    }


                }
        }

    }


}
