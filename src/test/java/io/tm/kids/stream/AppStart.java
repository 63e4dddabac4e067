/*
 * Starts a local video site on a free port from the sample catalogue, points the app's site,
 * database and storage system properties at the sample files, and launches the launcher screen. It
 * waits until that screen starts another activity and builds the started one from the captured
 * intent. It lets the looper and real time run, then prints the visible texts of the screen and of
 * each laid-out row of its list. Finally it draws the decor view into a bitmap written as a PNG.
 * The properties are set before the launch, so anything read at startup already sees them.
 */
package io.tm.kids.stream;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app as the launcher does, with the sample data of stubs/, prints the
 * screen the user lands on and saves it as target/start.png. Run: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class AppStart extends TestSupport {

    @Test
    public void start() throws Exception {
        HttpServer server = site.VideoSiteServer.start(0, new File("stubs/data/site.json"));
        System.setProperty("site.url", "http://127.0.0.1:" + server.getAddress().getPort());
        System.setProperty("firebase.database.file", "stubs/data/database.json");
        System.setProperty("firebase.storage.dir", "stubs/data/storage");

        Activity splash = launch();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it polls, because a lambda can
        // capture only effectively final locals; waitFor fails after 15 seconds if nothing is ever
        // started.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        // Robolectric records started activities without running them, so the class named in the
        // intent is loaded and then created and resumed with that same intent, keeping its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        // One looper pass, a second of real time for background work, then another pass, so
        // results posted back to the main thread are handled before the screen is read.
        waitFor(() -> true);
        Thread.sleep(1000);
        waitFor(() -> true);

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + texts(root));
        RecyclerView lv = screen.findViewById(R.id.lv);
        // lv is null when the landed screen has no view with this id; only rows laid out as
        // children are printed, not every adapter item.
        for (int i = 0; lv != null && i < lv.getChildCount(); i++) {
            System.out.println("Row " + i + ": " + texts(lv.getChildAt(i)));
        }
        // The bitmap takes the decor view's laid-out size, which the Config qualifiers fix at an
        // 800 by 480 dp landscape screen.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
        server.stop(0);
    }
}
