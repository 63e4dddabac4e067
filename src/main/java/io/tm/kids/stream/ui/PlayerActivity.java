/*
 * Plays a channel's videos in list order and keeps the day's and each video's watched time in the
 * database. onCreate builds the controls and starts a background read of the channel page, while
 * the player reports back through playerFragmentListener. Playback begins with the first row only
 * once the player has initialized and the page's videos are in the list, whichever comes last.
 * Watched time is the sum of the gaps between successive position reports, seeks excluded, and
 * after every addition the daily limit is checked, which may close the screen.
 */
package io.tm.kids.stream.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.tm.kids.stream.R;
import io.tm.kids.stream.adapter.VideoAdapter;
import io.tm.kids.stream.base.BaseActivity;
import io.tm.kids.stream.common.Util;
import io.tm.kids.stream.data.ChannelItem;
import io.tm.kids.stream.data.HistoryItem;
import io.tm.kids.stream.data.VideoItem;
import io.tm.kids.stream.ui.fragment.PlayerFragment;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Plays the videos of the channel passed as "data_channel_item" one after another, with its own
 * controls around PlayerFragment, and records the time watched per day and per video.
 */
public class PlayerActivity extends BaseActivity {

    /**
     * Read from the intent and used in initView without a null check, so the caller has to pass
     * it.
     */
    ChannelItem channelItem;
    PlayerFragment playerFragment;

    RecyclerView lv;
    LinearLayoutManager manager;
    VideoAdapter adapter;
    /**
     * The same list instance the adapter shows, so filling it and notifying updates the rows.
     */
    ArrayList<VideoItem> list;

    ImageButton playButton;
    SeekBar seekBar;
    TextView timeText;

    /**
     * Index of the playing video, -1 before the first starts.
     */
    int current = -1;
    /**
     * Set once the player reports success; one of the two conditions startIfReady waits for.
     */
    boolean initialized = false;
    /**
     * Position at the last time report; -1 after a load or a seek, so a jump is never counted as
     * watched time.
     */
    long lastTime = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        channelItem = getIntent().getParcelableExtra("data_channel_item");
        initView();
        // Runs off the main thread; its result reaches the list in onPostExecute.
        new getVideoList().execute(channelItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback resumes only when the limit isn't reached; otherwise timeOver has already left
        // for the time-over screen.
        if (!timeOver()) playerFragment.playVideo();
    }

    /**
     * Hands over to the time-over screen, as every screen does, once today's limit is reached.
     */
    private boolean timeOver() {
        if (!sp.isTimeOver()) return false;
        Intent i = new Intent(this, TimeOverActivity.class);
        // CLEAR_TOP closes screens above an existing time-over screen instead of stacking another,
        // and finish removes this one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerFragment.pauseVideo();
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the back press first; the screen closes only when it returns true.
        if (playerFragment.isBackPressed()) super.onBackPressed();
    }

    private void initView() {
        fv(R.id.button_back).setOnClickListener(v -> onBackPressed());
        ((TextView) fv(R.id.text_title)).setText(channelItem.getChannelTitle());

        playButton = fv(R.id.button_play);
        playButton.setOnClickListener(v -> playerFragment.onPlayButtonClicked());
        fv(R.id.button_fullscreen).setOnClickListener(v -> playerFragment.setOnFullscreenButtonClicked());
        timeText = fv(R.id.text_time);
        seekBar = fv(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek is a jump, not watching, so the next report only records the new
                // position.
                lastTime = -1;
                playerFragment.onSeekMoved(seekBar.getProgress());
            }
        });

        lv = fv(R.id.lv);
        manager = new LinearLayoutManager(this);
        lv.setLayoutManager(manager);
        list = new ArrayList<>();
        adapter = new VideoAdapter(this, R.layout.item_video, list, new VideoAdapter.VideoAdapterListener() {
            @Override
            public void OnItemClick(int position, VideoItem item) {
                // Locked rows keep the video that plays.
                if (!adapter.isLockMode()) play(position);
            }

            @Override
            public void OnItemLongClick(int position, VideoItem item) { }
        });
        // With the parent's control limit on, the list is locked and tapping a row changes
        // nothing.
        adapter.setLockMode(sp.isSettingsControlLimit());
        lv.setAdapter(adapter);

        playerFragment = new PlayerFragment();
        playerFragment.setListener(playerFragmentListener);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_player_fragment, playerFragment).commit();
    }

    private void play(int index) {
        // Out-of-range indexes are ignored, which is how playback stops after the last video ends.
        if (index < 0 || index >= list.size()) return;
        current = index;
        // Reset so the gap to the previous video's last position is not counted.
        lastTime = -1;
        adapter.setCurrentIndex(index);
        lv.scrollToPosition(index);
        playerFragment.startPlay(list.get(index).getVideoId());
    }

    /**
     * The first video starts once both the player and the list are there, whichever comes last.
     */
    private void startIfReady() {
        // The current < 0 check makes this start only once, although both the player callback and
        // the list load call it.
        if (initialized && current < 0 && list.size() > 0) play(0);
    }

    private void addViewTime(long time) {
        // Today's key, so time watched past midnight goes to the new day's row.
        String today = Util.getDateDefaultString(System.currentTimeMillis());
        HistoryItem history = db.getHistoryItem(today);
        // The first viewing of the day starts from zero.
        if (history == null) history = new HistoryItem(today);
        db.insertOrUpdateHistoryItem(history.setViewTime(history.getViewTime() + time));

        // The item in the list itself is changed and saved, so its running total stays current for
        // the next report.
        VideoItem video = list.get(current);
        db.insertOrUpdateVideoItem(video.setViewTime(video.getViewTime() + time).setVideoAt(System.currentTimeMillis()));
        // Once the added time reaches the limit, timeOver opens the time-over screen and playback
        // is paused.
        if (timeOver()) playerFragment.pauseVideo();
    }

    PlayerFragment.PlayerFragmentListener playerFragmentListener = new PlayerFragment.PlayerFragmentListener() {
        @Override
        public void setVideoTime(long currentTime, long duration, boolean isSeekPlay) {
            // Counts only forward progress from a known position outside a seek: reports at 10000
            // and then 11000 ms add 1000 ms; after a seek, or if the position went back, nothing
            // is added.
            if (!isSeekPlay && lastTime >= 0 && currentTime > lastTime && current >= 0) {
                addViewTime(currentTime - lastTime);
            }
            lastTime = currentTime;
            // Positions are milliseconds cast to int, which holds durations of up to about 24
            // days.
            seekBar.setMax((int) duration);
            seekBar.setProgress((int) currentTime);
            timeText.setText(Util.convertToStringTime(currentTime) + " / " + Util.convertToStringTime(duration));
        }

        @Override
        public void setVideoControl(boolean isPlaying) {
            playButton.setImageResource(isPlaying ? R.drawable.ic_pause_48 : R.drawable.ic_play_48);
        }

        @Override
        public void onVideoLoaded(String videoId) {
            if (current < 0) return;
            VideoItem video = list.get(current);
            // Each load counts as one view and stamps the time, which puts the video first in the
            // history order.
            db.insertOrUpdateVideoItem(video.setViewCount(video.getViewCount() + 1).setVideoAt(System.currentTimeMillis()));
            adapter.notifyItemChanged(current);
        }

        @Override
        public void onVideoEnded() {
            if (current < 0) return;
            VideoItem video = list.get(current);
            db.insertOrUpdateVideoItem(video.setViewComplete(true));
            adapter.notifyItemChanged(current);
            // Moves on to the next row; past the last one, play ignores the index.
            play(current + 1);
        }

        @Override
        public void onInitializationSuccess() {
            initialized = true;
            startIfReady();
        }
    };

    /**
     * Reads the channel's videos page (a user page for type 2) and lists its videos, with what was
     * already watched of them.
     */
    class getVideoList extends AsyncTask<ChannelItem, Void, ArrayList<VideoItem>> {
        @Override
        protected ArrayList<VideoItem> doInBackground(ChannelItem... values) {
            ChannelItem item = values[0];
            ArrayList<VideoItem> videos = new ArrayList<>();
            // A channel with id abc, not of user type, gives the site address followed by
            // /channel/abc/videos?view=0&flow=list.
            String findURL = Util.getSiteURL() + (item.getChannelType() == ChannelItem.TYPE_USER_ID ? "/user/" : "/channel/")
                    + item.getChannelId() + "/videos?view=0&flow=list";
            try {
                Document htmlString = Jsoup.connect(findURL).get();
                for (Element script : htmlString.select("script")) {
                    String scriptText = script.toString();
                    // Only a script that assigns the page's initial data is parsed; every other
                    // script is skipped.
                    if (scriptText.indexOf("var ytInitialData") < 0 && scriptText.indexOf("window[\"ytInitialData\"]") < 0) continue;
                    int end = scriptText.indexOf("window[\"ytInitialPlayerResponse\"]");
                    // The JSON starts at the script's first brace and runs up to the
                    // player-response assignment when the script also holds one, otherwise to the
                    // script's end.
                    String listText = scriptText.substring(scriptText.indexOf("{"), end > 0 ? end : scriptText.length()).trim();
                    // Cutting at the last semicolon drops the statement's terminator so only the
                    // object literal is parsed.
                    findVideos(new JSONObject(listText.substring(0, listText.lastIndexOf(";"))), item, videos);
                    // The first script that yields any video ends the search.
                    if (videos.size() > 0) break;
                }
            } catch (Exception e) {
                // A failed fetch or parse returns whatever videos were collected so far, possibly
                // none.
                e.printStackTrace();
            }
            return videos;
        }

        /**
         * Collects every videoRenderer in the page data, in page order.
         */
        private void findVideos(Object o, ChannelItem channel, ArrayList<VideoItem> videos) throws Exception {
            // Walks arrays and objects depth first, so videos come out in the page's order.
            if (o instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) o).length(); i++) findVideos(((JSONArray) o).get(i), channel, videos);
            } else if (o instanceof JSONObject) {
                JSONObject object = (JSONObject) o;
                JSONObject renderer = object.optJSONObject("videoRenderer");
                if (renderer != null) {
                    String videoId = renderer.getString("videoId");
                    // Reusing the stored row keeps its watched time, count and completion.
                    VideoItem video = db.getVideoItem(videoId);
                    if (video == null) video = new VideoItem().setVideoId(videoId);
                    JSONArray thumbnails = renderer.getJSONObject("thumbnail").getJSONArray("thumbnails");
                    // The last thumbnail entry is taken; an empty array gives no thumbnail.
                    String thumbnail = thumbnails.length() > 0 ? thumbnails.getJSONObject(thumbnails.length() - 1).optString("url") : "";
                    if (!TextUtils.isEmpty(thumbnail) && thumbnail.indexOf("https:") < 0) thumbnail = "https:" + thumbnail;
                    videos.add(video.setChannelId(channel.getChannelId())
                            .setTitle(renderer.getJSONObject("title").getJSONArray("runs").getJSONObject(0).getString("text"))
                            .setThumbnail(thumbnail)
                            .setDate(renderer.has("lengthText") ? renderer.getJSONObject("lengthText").optString("simpleText") : ""));
                    // The rest of this object is not searched once its renderer is read.
                    return;
                }
                // Otherwise every value of the object is searched, whatever its key.
                for (Iterator<String> keys = object.keys(); keys.hasNext(); ) findVideos(object.get(keys.next()), channel, videos);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> videos) {
            super.onPostExecute(videos);
            // Back on the main thread, where the adapter's list may be changed.
            list.addAll(videos);
            adapter.notifyDataSetChanged();
            // Starts playback when the player initialized before the list arrived.
            startIfReady();
        }
    }
}
