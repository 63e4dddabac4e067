// Stand-in for the YouTube Android Player API, used because its player service is not served here.
package com.google.android.youtube.player;

/** The player calls and callbacks the app uses. */
public interface YouTubePlayer {

    void setPlayerStyle(PlayerStyle style);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void addFullscreenControlFlag(int flag);

    void loadVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    int getDurationMillis();

    void setFullscreen(boolean fullscreen);

    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    /**
     * This stub has four reasons, while the real YouTube Android Player API enum has more, such as
     * EMBEDDING_DISABLED.
     */
    enum ErrorReason { NOT_PLAYABLE, NETWORK_ERROR, INTERNAL_ERROR, UNKNOWN }

    /** Marks what hands out players. */
    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {

        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {

        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean buffering);

        void onSeekTo(int newPositionMillis);
    }

    interface OnFullscreenListener {

        void onFullscreen(boolean fullscreen);
    }
}
