/*
 * Hosts a YouTube player in a child fragment and passes its playback events to a
 * PlayerFragmentListener. initView adds the player fragment and starts asynchronous
 * initialization. On success the player is stored, set to chromeless style and wired to the three
 * listener fields, and the host is notified. The public play, pause, seek and fullscreen methods
 * do nothing until the player exists. While video plays, runnable reposts itself on playerHandler
 * every 100 ms to report the position; pause, stop and onDestroy cancel it.
 */
package io.tm.kids.stream.ui.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import io.tm.kids.stream.R;
import io.tm.kids.stream.base.BaseFragment;
import io.tm.kids.stream.common.LogUtil;
import io.tm.kids.stream.common.Util;

public class PlayerFragment extends BaseFragment {

    YouTubePlayerSupportFragment youtubeFragment;

    /**
     * Stays null until onInitializationSuccess runs, so every public method checks it before use.
     */
    YouTubePlayer player;

    /**
     * Created in initView with the no-argument constructor, so it runs the poll on the looper of
     * the thread that called initView.
     */
    Handler playerHandler = null;

    /**
     * Written only by onFullscreenListener; isBackPressed reads it to decide whether back should
     * first leave fullscreen.
     */
    boolean isFullScreen = false;

    String videoId = "";

    @Override
    public int getLayoutId() {

        return R.layout.fragment_player;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {

        initView();
    }

    private void initView() {

        youtubeFragment = YouTubePlayerSupportFragment.newInstance();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_player, youtubeFragment);
        transaction.commit();

        // Initialization completes later through these callbacks, so calls such as startPlay made
        // before success find player null and load nothing.
        youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", new YouTubePlayer.OnInitializedListener() {

            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {

                player = youTubePlayer;

                // Chromeless hides the player's own controls; onFullscreen switches to DEFAULT in
                // fullscreen and back to CHROMELESS on exit.
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);

                player.setPlayerStateChangeListener(playerStateChangeListener);

                player.setPlaybackEventListener(playbackEventListener);

                player.setOnFullscreenListener(onFullscreenListener);

                player.addFullscreenControlFlag(8);

                // Tells the host that player calls now take effect.
                if (listener != null) listener.onInitializationSuccess();
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                LogUtil.log("onInitializationFailure");
            }
        });

        playerHandler = new Handler();
    }

    /**
     * Stops the position poll with the fragment, so it never outlives the player.
     */
    @Override
    public void onDestroy() {

        if (playerHandler != null) playerHandler.removeCallbacks(runnable);

        super.onDestroy();
    }

    /**
     * Returns false when it handled back by leaving fullscreen, and true when the caller should
     * handle back itself.
     */
    public boolean isBackPressed() {

        if (player != null && isFullScreen) {

            player.setFullscreen(false);

            return false;
        }

        return true;
    }

    YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String videoId) {

            if (listener != null) {

                listener.onVideoLoaded(videoId);

                // Reports position and duration once on load, before playback starts, with
                // isSeekPlay false.
                listener.setVideoTime(player.getCurrentTimeMillis(), player.getDurationMillis(), false);
            }
        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {

            if (listener != null) listener.onVideoEnded();
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

            LogUtil.log("Browser YOUTUBE ERROR " + errorReason.name());
        }
    };

    YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {

            if (listener != null) listener.setVideoControl(true);

            // Starts the poll 100 ms after playback begins.
            playerHandler.postDelayed(runnable, 100);
        }

        @Override
        public void onPaused() {

            if (listener != null) listener.setVideoControl(false);

            // Cancels the pending poll so no position report arrives while paused.
            playerHandler.removeCallbacks(runnable);
        }

        @Override
        public void onStopped() {

            playerHandler.removeCallbacks(runnable);
        }

        @Override
        public void onBuffering(boolean b) {

        }

        @Override
        public void onSeekTo(int i) {

            // After a seek the poll is posted again so the new position is reported.
            playerHandler.postDelayed(runnable, 100);
        }
    };

    YouTubePlayer.OnFullscreenListener onFullscreenListener = new YouTubePlayer.OnFullscreenListener() {
        @Override
        public void onFullscreen(boolean fullscreen) {

            isFullScreen = fullscreen;

            if (isFullScreen)
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            else
                player.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        }
    };

    /**
     * Reposts itself only while the player is playing and a listener is set. When either check
     * fails the poll ends, and only onPlaying or onSeekTo restarts it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {

            if (player != null) {

                if (player.isPlaying()) {

                    if (listener != null) {

                        listener.setVideoTime(player.getCurrentTimeMillis(), player.getDurationMillis(), false);

                        LogUtil.log("CURRENT : " + Util.convertToStringTime(player.getCurrentTimeMillis()));

                        playerHandler.postDelayed(this, 100);
                    }
                }
            }
        }
    };

    /**
     * Pauses current playback before loading the new id. If the player is not ready yet, the id is
     * stored and nothing is loaded.
     */
    public void startPlay(String videoId) {

        this.videoId = videoId;

        if (player != null) {

            if (player.isPlaying()) player.pause();

            player.loadVideo(videoId);
        }
    }

    public void playVideo() {

        // The isPlaying check means repeated calls while already playing are ignored.
        if (player != null && !player.isPlaying()) player.play();
    }

    public void pauseVideo() {

        if (player != null && player.isPlaying()) player.pause();
    }

    public void onSeekMoved(int moveTime) {

        if (player != null) {

            player.seekToMillis(moveTime);

            // While paused no poll is running, so the new position is reported once here with
            // isSeekPlay true. The seek is asynchronous, so moveTime is reported, not the player's
            // position. While playing, onSeekTo restarts the poll.
            if (!player.isPlaying()) {

                if (listener != null)
                    listener.setVideoTime(moveTime, player.getDurationMillis(), true);
            }
        }
    }

    public void setOnFullscreenButtonClicked() {

        if (player != null) player.setFullscreen(true);
    }

    /**
     * Toggles playback: a stopped or paused player is started, a playing one is paused.
     */
    public void onPlayButtonClicked() {

        if (player == null) return;

        if (!player.isPlaying())
            player.play();
        else
            player.pause();
    }

    /**
     * May be null; each callback checks it before use, so events are dropped until setListener is
     * called.
     */
    PlayerFragmentListener listener;
    public void setListener(PlayerFragmentListener listener) {

        this.listener = listener;
    }

    public interface PlayerFragmentListener {
    
        /**
         * isSeekPlay is true only when onSeekMoved reports a seek made while paused. The
         * loaded-video report and the poll reports pass false.
         */
        void setVideoTime(long currentTime, long duration, boolean isSeekPlay);

        void setVideoControl(boolean isPlaying);

        void onVideoLoaded(String videoId);

        void onVideoEnded();

        void onInitializationSuccess();
    }
}
