/*
 * Drives SearchActivity under Robolectric by typing a keyword into edit_search and tapping
 * button_search. One test finds a channel on the CATALOGUE site and adds it, one shows that an
 * empty keyword only gives a guide toast, and one uses its own counting server with empty pages to
 * see how often a search is repeated.
 */
package io.tm.kids.stream.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import io.tm.kids.stream.R;
import io.tm.kids.stream.TestSupport;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchActivityTest extends TestSupport {

    /**
     * Returns right after the tap, before any results arrive, so callers wait on the list size or
     * on the loading layout.
     */
    private SearchActivity search(String keyword) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edit_search)).setText(keyword);
        search.findViewById(R.id.button_search).performClick();
        return search;
    }

    @Test
    public void foundChannelIsListedAndAddedToMyChannel() throws Exception {
        HttpServer server = site(CATALOGUE);
        try {
            SearchActivity search = search("alpha");
            waitFor(() -> search.list.size() == 1);

            View row = row(search.lv, 0);
            // The row texts in view order are the title, the subscriber and video counts, the
            // description and the Add button label.
            assertEquals(List.of("Alpha Songs", "1K subscribers · 2 videos", "Songs to sing", "Add"), texts(row));
            // A tap while the list is redrawn has no row to add.
            search.adapter.notifyDataSetChanged();
            row.findViewById(R.id.button_add).performClick();
            assertNull(app().getDBController().getChannelItem("UCa"));

            // The row is looked up again after the redraw so that the tap reaches a bound row.
            row = row(search.lv, 0);
            row.findViewById(R.id.button_add).performClick();

            assertEquals(7, app().getDBController().getChannelItem("UCa").getChannelCategory());
            assertEquals(search.getString(R.string.message_channel_add_complete), ShadowToast.getTextOfLatestToast());
            // The disabled button is read from whatever view is now bound at position 0, and the
            // test waits for it.
            waitFor(() -> !search.lv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.button_add).isEnabled());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void emptyKeywordOnlyAsksForOne() {
        SearchActivity search = search("");

        assertEquals(search.getString(R.string.guide_search), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.layout_loading).getVisibility());
    }

    @Test
    public void emptyResultsAreTriedFiveTimes() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Port 0 picks a free port. The handler answers every path with an empty page and counts
        // the requests.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // A length of 0 tells HttpServer that the body length is unknown, so the body is sent
            // chunked.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html><body></body></html>".getBytes());
            exchange.close();
        });
        server.start();
        System.setProperty("site.url", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            SearchActivity search = search("nothing");
            waitFor(() -> search.findViewById(R.id.layout_loading).getVisibility() == View.GONE);

            // One search made five requests, so the empty answer was fetched four more times
            // before loading was hidden.
            assertEquals(5, hits.get());
            assertFalse(search.loadingLottie.isAnimating());
        } finally {
            server.stop(0);
        }
    }
}
