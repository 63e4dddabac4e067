package io.tm.kids.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import io.tm.kids.stream.data.ChannelItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Shared steps of the tests: the local site, waiting as the app runs, following started screens.
 * Frames are drawn only as the clock moves on, so looping animations don't hold the looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        // No site unless a test starts one: nothing reaches out of this machine.
        System.setProperty("site.url", "http://127.0.0.1:1");
    }

    /**
     * Two channels of the stand-in site; Alpha Songs has two videos.
     */
    public static final String CATALOGUE = "{'channels':[{'id':'UCa','title':'Alpha Songs','description':'Songs to sing',"
            + "'subscribers':'1K subscribers','avatar':'https://img.test/a.png','banner':'https://img.test/a-banner.png','videos':["
            + "{'id':'va1','title':'A one','length':'1:00','thumbnail':''},{'id':'va2','title':'A two','length':'2:00','thumbnail':''}]},"
            + "{'id':'UCb','title':'Beta Stories','description':'Stories','subscribers':'2K subscribers','avatar':'','banner':'','videos':[]}]}";

    public static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * The screen the launcher intent of the manifest opens, created and resumed.
     */
    public static Activity launch() throws Exception {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * A list row, scrolled to and laid out.
     */
    public static View row(RecyclerView lv, int position) throws Exception {
        lv.scrollToPosition(position);
        waitFor(() -> lv.findViewHolderForAdapterPosition(position) != null);
        return lv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Starts the stand-in site on a catalogue and points the app at it.
     */
    public static HttpServer site(String catalogue) throws Exception {
        HttpServer server = site.VideoSiteServer.start(0, write("site.json", catalogue.replace('\'', '"')));
        System.setProperty("site.url", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    public static File write(String name, String text) throws Exception {
        File dir = Files.createTempDirectory("kids").toFile();
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.writeString(f.toPath(), text);
        return f;
    }

    /**
     * Runs the main looper, with the clock and real time moving on, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(5);
        }
        fail("timed out");
    }

    /**
     * The screen that the activity started, created and resumed.
     */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static ChannelItem channel(String id, int category, String country) {
        return new ChannelItem().setChannelId(id).setChannelTitle("Title " + id).setChannelCategory(category).setChannelCountry(country);
    }

    /**
     * The texts of the shown TextViews under a view, in layout order.
     */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
