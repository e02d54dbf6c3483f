/*
 * Plays one video, given as a path string in the launching intent, full screen with a
 * MediaController. Pressing back stops playback and shows an interstitial ad before the activity
 * finishes.
 */
package com.jalverix.unseen.nolastseen.hiddenchat.Activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.AdCallback;
import app.ads.InterstitialAdManager;

import com.jalverix.unseen.nolastseen.hiddenchat.R;

public class Video_View_Act extends AppCompatActivity {

    public String videoPath;
    public VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //you can set your activity layout here
        setContentView(R.layout.activity_video__view_);

        // The same string is used below both as a file path and, after parsing, as a URI.
        videoPath = getIntent().getStringExtra(getResources().getString(R.string.video_path));

        setupVideo();
    }

    public final void setupVideo () {
        videoView = (VideoView) findViewById(R.id.video_view);
        // setVideoURI below replaces the source set here with Uri.parse of the same string.
        videoView.setVideoPath(videoPath);

        videoView.setVideoURI(Uri.parse(videoPath));
        videoView.requestFocus();
        videoView.start();

        MediaController mediaController = new MediaController(this);
        // The 90 pixel bottom padding raises the controls above the bottom edge.
        mediaController.setPadding(0,0,0,90);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
    }

    @Override
    public void onBackPressed() {
        if (videoView.isPlaying()){
            videoView.stopPlayback();
        }
        // Back does not finish the activity here; it closes only when the ad callback reports
        // onFinished, and super.onBackPressed is never called.
        InterstitialAdManager.getInstance().showAd(this, new AdCallback() {
            @Override
            public void onFinished() {
                Video_View_Act.this.finish();
            }
        });
    }

    @Override
    public void onPause() {
        // Open ad dialogs are dismissed before the activity pauses.
        InterstitialAdManager.getInstance().dismissDialogs();
        super.onPause();
    }
}
