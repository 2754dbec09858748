/*
 * Checks the launcher screen against the test server: the rows it lists, the intent a tap sends,
 * and the failure path once the server is stopped. launch finds the home activity through the
 * manifest's MAIN/LAUNCHER entry rather than by class, so it also checks that exactly one launcher
 * activity is declared.
 */
package com.EvneNor.Far_Cry6_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ListView;

import com.EvneNor.Far_Cry6_wallpaper.activities.ActivityImageSlider;
import com.EvneNor.Far_Cry6_wallpaper.models.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 1, the start, on the server stand-in with the sample wallpapers. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    /** The app as Android starts it: the manifest's MAIN/LAUNCHER activity. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Restricting the query to this package keeps other launcher activities out of the count.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        Class<? extends Activity> home = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // The activity is started with the same MAIN intent that Android would use.
        return Robolectric.buildActivity(home, main).setup().get();
    }

    public static ListView rows(Activity home) throws InterruptedException {
        ListView list = home.findViewById(R.id.list_wallpaper);
        // The adapter is set only after the JSON has been parsed, so a non-null adapter means the
        // rows are in place.
        waitFor("the home screen's list", () -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsTheServersWallpapersAndOpensTheTappedOne() throws Exception {
        Activity home = launch();
        ListView list = rows(home);
        assertEquals(4, list.getAdapter().getCount());
        // Row text is image_name, a newline, then category_name.
        assertEquals("Red Jungle\nJungle", list.getAdapter().getItem(1));

        // Fires the activity's item-click listener for position 1 without a real touch.
        list.performItemClick(null, 1, 1);
        Intent slider = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityImageSlider.class.getName(), slider.getComponent().getClassName());
        assertEquals(1, slider.getIntExtra("POSITION_ID", -1));
        assertEquals("Red Jungle", ((Wallpaper) slider.getSerializableExtra("key.EXTRA_OBJC")).image_name);
        Bundle bundle = slider.getBundleExtra("key.BUNDLE");
        // The whole list comes back from the Bundle, still in server order.
        List<Wallpaper> items = (List<Wallpaper>) bundle.getSerializable("key.ARRAY_LIST");
        assertEquals(4, items.size());
        assertEquals("upload/red_jungle.png", items.get(1).image_upload);
        assertEquals("240 x 400", items.get(1).resolution);
    }

    @Test
    public void withoutAnAnswerShowsTheFailureMessage() throws Exception {
        // With no server, getJSONString returns null and MainActivity takes its failure path.
        stopServer();
        Activity home = launch();
        ListView list = home.findViewById(R.id.list_wallpaper);
        waitFor("the failure message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.msg_failed), ShadowToast.getTextOfLatestToast());
        // That path returns before setAdapter, so the list has no adapter at all.
        assertEquals(null, list.getAdapter());
    }
}
