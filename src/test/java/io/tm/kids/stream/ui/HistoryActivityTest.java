/*
 * Checks the history screen built from stored videos. Watched videos are listed by their videoAt
 * time, latest first. A video with no view count or time is left out, and an empty history shows
 * the empty layout in place of the list.
 */
package io.tm.kids.stream.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import io.tm.kids.stream.R;
import io.tm.kids.stream.TestSupport;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.data.VideoItem;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HistoryActivityTest extends TestSupport {

    @Test
    public void watchedVideosAreListedLatestFirst() throws Exception {
        DBController db = app().getDBController();
        db.insertOrUpdateVideoItem(new VideoItem().setVideoId("v1").setTitle("Older").setViewCount(1).setViewTime(90000).setVideoAt(1000));
        db.insertOrUpdateVideoItem(new VideoItem().setVideoId("v2").setTitle("Newer").setViewCount(2).setVideoAt(2000));
        // v3 sets neither a view count nor a time, and the count of 2 below shows it is not
        // listed.
        db.insertOrUpdateVideoItem(new VideoItem().setVideoId("v3").setTitle("Never"));
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();

        assertEquals(2, history.lv.getAdapter().getItemCount());
        // v2 has the larger videoAt, so it comes first, and its title is the row's first text.
        assertEquals("Newer", texts(row(history.lv, 0)).get(0));
        // The older row's second text is its view time, 90000 ms shown as 1:30.
        assertEquals("1:30", texts(row(history.lv, 1)).get(1));
        assertEquals(View.GONE, history.findViewById(R.id.layout_empty).getVisibility());
    }

    @Test
    public void noHistoryShowsTheEmptyLayout() {
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();

        assertEquals(View.VISIBLE, history.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, history.lv.getVisibility());
    }
}
