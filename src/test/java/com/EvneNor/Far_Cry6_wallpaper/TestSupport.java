/*
 * Test classes that extend this get the sample server before each test and a fresh Glide and
 * FileProvider after it. One server process is kept in a static field and outlives single tests.
 * It is restarted only once it has died, so the first folder started stays in use until
 * stopServer. waitFor and idleFor drive the main looper by hand, while wallpaper and openSlider
 * build what the app passes to the slider.
 */
package com.EvneNor.Far_Cry6_wallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.EvneNor.Far_Cry6_wallpaper.activities.ActivityImageSlider;
import com.EvneNor.Far_Cry6_wallpaper.models.Wallpaper;
import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the tests share: the server stand-in, waiting on the main looper, and the slider's launch. */
public class TestSupport {

    @Before
    public void startSampleServer() throws Exception {
        startServer("stubs/server/sample");
    }

    public static final String SERVER = "https://server.example/App7/Wall//";
    private static Process server;

    /** Starts stubs/server/WallpaperServer.java on the folder, unless it runs already. */
    public static synchronized void startServer(String folder) throws Exception {
        if (server != null && server.isAlive()) {
            return;
        }
        // Runs the server's source file with this JVM's own java launcher and passes
        // target/server.p12 as the keystore; output and errors go to target/server.log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/WallpaperServer.java",
                folder, "target/server.p12").redirectErrorStream(true).redirectOutput(new File("target/server.log")).start();
        final Process started = server;
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        long end = System.nanoTime() + Duration.ofSeconds(60).toNanos();
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 443), 500);
                return;
            } catch (Exception notYet) {
                if (!started.isAlive() || System.nanoTime() > end) {
                    throw new IllegalStateException("the server stand-in did not start");
                }
                Thread.sleep(100);
            }
        }
    }

    public static synchronized void stopServer() throws Exception {
        if (server != null) {
            server.destroy();
            // Waits for the process to end, so the next startServer does not meet it still
            // listening; that call then sees the process dead and starts a new one.
            server.waitFor();
        }
    }

    /**
     * Glide and FileProvider keep static state that a device keeps for the app's life, but each test
     * has an app of its own (with its own cache folder): both start afresh.
     */
    @After
    public void tearDown() throws Exception {
        Glide.tearDown();
        // Reflection on FileProvider's private static sCache map; clearing it drops the entries
        // cached for the previous test's app.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (System.nanoTime() < end) {
            // idle runs every main-looper task already due, and then the condition is checked; the
            // 20 ms sleep gives background threads time to post their work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on, for the app's delayed steps. */
    public static void idleFor(long millis) {
        // Moves the looper's clock on by millis and runs the tasks that fall due, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A wallpaper of type "url" as the server lists it, on one of the sample's images. */
    public static Wallpaper wallpaper(String id, String file, String tags) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.image_id = id;
        wallpaper.image_name = file;
        wallpaper.type = "url";
        wallpaper.image_upload = "";
        wallpaper.image_url = SERVER + "upload/" + file;
        wallpaper.resolution = "240 x 400";
        wallpaper.size = "1 KB";
        wallpaper.mime = "image/png";
        wallpaper.category_name = "Jungle";
        wallpaper.tags = tags;
        wallpaper.views = 7;
        wallpaper.downloads = 3;
        return wallpaper;
    }

    /** The slider, started with the extras that MainActivity puts. */
    public static ActivityController<ActivityImageSlider> openSlider(int position, Wallpaper... wallpapers) {
        ArrayList<Wallpaper> items = new ArrayList<>(java.util.Arrays.asList(wallpapers));
        Bundle bundle = new Bundle();
        bundle.putSerializable("key.ARRAY_LIST", items);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityImageSlider.class);
        intent.putExtra("key.BUNDLE", bundle);
        intent.putExtra("POSITION_ID", position);
        // position must index wallpapers, or get throws IndexOutOfBoundsException; that wallpaper
        // also goes in on its own under key.EXTRA_OBJC.
        intent.putExtra("key.EXTRA_OBJC", items.get(position));
        // setup runs create, start, postCreate, resume and visible, so the slider comes back
        // already on screen.
        return Robolectric.buildActivity(ActivityImageSlider.class, intent).setup();
    }

    public static File sample(String name) {
        return new File("stubs/server/sample", name);
    }
}
