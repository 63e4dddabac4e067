// Stand-in for the YouTube Android Player API, used because its player service is not served here.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Plays nothing: the position follows SystemClock.uptimeMillis while playing, and the end of the
 * video is a main-thread callback. The length is the system property youtube.player.video.millis.
 */
final class ClockPlayer implements YouTubePlayer {

    static final String LENGTH_PROPERTY = "youtube.player.video.millis";

    private final YouTubePlayerSupportFragment fragment;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endOfVideo = this::end;

    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private OnFullscreenListener fullscreenListener;

    String videoId;
    private int duration;
    /** Position when playback last started, or the frozen position when not playing. */
    private int base;
    private long startedAt;
    private boolean playing;

    ClockPlayer(YouTubePlayerSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        // Nothing is drawn, so every style looks the same.
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void addFullscreenControlFlag(int flag) {
        // No system UI is controlled here.
    }

    @Override
    public void loadVideo(String id) {
        handler.removeCallbacks(endOfVideo);
        playing = false;
        videoId = id;
        base = 0;
        duration = Math.max(0, Integer.getInteger(LENGTH_PROPERTY, 60000));
        fragment.showVideo();
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(id);
        }
        start();
        if (stateListener != null) stateListener.onVideoStarted();
        if (playbackListener != null) playbackListener.onPlaying();
    }

    @Override
    public void play() {
        if (videoId == null || playing || base >= duration) return;
        start();
        if (playbackListener != null) playbackListener.onPlaying();
    }

    @Override
    public void pause() {
        if (!playing) return;
        base = getCurrentTimeMillis();
        playing = false;
        handler.removeCallbacks(endOfVideo);
        if (playbackListener != null) playbackListener.onPaused();
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void seekToMillis(int millis) {
        if (videoId == null) return;
        base = Math.max(0, Math.min(millis, duration));
        if (playing) {
            handler.removeCallbacks(endOfVideo);
            start();
        }
        if (playbackListener != null) playbackListener.onSeekTo(base);
    }

    @Override
    public int getCurrentTimeMillis() {
        if (!playing) return base;
        return (int) Math.min(duration, base + (SystemClock.uptimeMillis() - startedAt));
    }

    @Override
    public int getDurationMillis() {
        return duration;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
    }

    /** Stops the end-of-video callback when the fragment goes away. */
    void release() {
        handler.removeCallbacks(endOfVideo);
        playing = false;
    }

    private void start() {
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(endOfVideo, duration - base);
    }

    private void end() {
        playing = false;
        base = duration;
        if (stateListener != null) stateListener.onVideoEnded();
    }
}
