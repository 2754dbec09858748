package com.EvneNor.Far_Cry6_wallpaper;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * No test (the test run leaves it out): what stubs/start runs to start the app under Robolectric, its
 * host here. It starts the server stand-in on the folder given as -Dwallpapers, launches the app as
 * Android does and prints the rows that the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // startServer returns at once while a server is alive, so -Dwallpapers only takes effect
        // when none is running yet.
        TestSupport.startServer(System.getProperty("wallpapers", "stubs/server/sample"));
        ListView list = HomeTest.rows(HomeTest.launch());
        System.out.println("The home screen lists " + list.getAdapter().getCount() + " wallpapers:");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + String.valueOf(list.getAdapter().getItem(i)).replace("\n", " | "));
        }
        TestSupport.stopServer();
    }
}
