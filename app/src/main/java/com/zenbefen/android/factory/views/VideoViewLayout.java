/*
 * Wraps a MyVideoView with a cover image, a title and a full-screen button, and keeps the playback
 * position across pauses and orientation changes. The host sizes and fills it through the
 * chainable setters, then calls setVideoUrl to start playback; the cover hides once the player is
 * prepared. The host also relays lifecycle and orientation events: onStop saves the position, and
 * onResume, onOrientationPortrait and the prepared callback seek back to it.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.ui.views.MyVideoView;

import java.util.Map;

/** A video player laid over the page: the video, its cover picture, its name and a full-screen button. */
public class VideoViewLayout extends FrameLayout {

    public interface VideoLayoutListener {
        void loadVideoUrl(String url);

        void fullScreen();

        void back();
    }

    private final MyVideoView videoView;
    private final ImageView imageOnVideo;
    private final TextView programName;
    private VideoLayoutListener listener;
    private boolean isFull;
    private boolean isLive;
    private int play_position;

    public VideoViewLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_view_layout, this, true);
        videoView = (MyVideoView) findViewById(R.id.video_view);
        imageOnVideo = (ImageView) findViewById(R.id.video_cover);
        programName = (TextView) findViewById(R.id.video_name);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                imageOnVideo.setVisibility(View.GONE);
                // A position of 0 means nothing was saved, so a first start plays from the
                // beginning.
                if (play_position > 0) {
                    videoView.seekTo(play_position);
                }
            }
        });
        findViewById(R.id.video_fullscreen).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // isFull changes only through the orientation callbacks, so the button picks back
                // or fullScreen from the last orientation the host reported.
                if (isFull) {
                    listener.back();
                } else {
                    listener.fullScreen();
                }
            }
        });
    }

    public VideoViewLayout setOnVideoLayoutListener(VideoLayoutListener listener) {
        this.listener = listener;
        return this;
    }

    public MyVideoView getVideoView() {
        return videoView;
    }

    public ImageView getImageOnVideoView() {
        return imageOnVideo;
    }

    /** The module's data and the player's size in portrait (width, height, and the width of the page). */
    public VideoViewLayout setVideoLayoutBaseData(Map<String, String> moduleData, int width, int height, int pageWidth) {
        // New layout params replace any earlier ones, so the player takes exactly width by height
        // pixels in its parent.
        setLayoutParams(new LayoutParams(width, height));
        return this;
    }

    public VideoViewLayout setProgramName(String name) {
        programName.setText(name);
        return this;
    }

    public VideoViewLayout setLiveVideoData(boolean isLive, String videoId) {
        // A live video is never sought to its saved position in onResume or onOrientationPortrait.
        this.isLive = isLive;
        return this;
    }

    public void setVideoUrl(String url) {
        videoView.setVideoPath(url);
        videoView.start();
    }

    public boolean isFull() {
        return isFull;
    }

    public void onOrientationLandscape() {
        isFull = true;
    }

    public void onOrientationPortrait() {
        isFull = false;
        // Example: onStop saved 42000 ms, so on returning to portrait a non-live video seeks to
        // 42000.
        if (play_position > 0 && !isLive) {
            videoView.seekTo(play_position);
        }
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public void setPlay_position(int position) {
        play_position = position;
    }

    public void onResume() {
        if (play_position > 0 && !isLive) {
            videoView.seekTo(play_position);
        }
    }

    public void onStop() {
        if (videoView.isPlaying()) {
            // The position is saved only while the video plays, so a stop while it is already
            // paused keeps the earlier saved value.
            play_position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void onDestroy() {
        videoView.stopPlayback();
    }
}
