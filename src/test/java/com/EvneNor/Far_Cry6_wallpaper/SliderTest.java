/*
 * Checks the slider screen on wallpapers from the test server. It covers paging that skips entries
 * without an id, view and download counts kept on the server, the info dialog with tag chips,
 * favourites in the database, sharing, saving into Pictures, every set-wallpaper option, shake
 * paging and closing. The helpers read counts back from the server, build "upload" wallpapers, tap
 * an option in the set dialog and read the bitmaps the WallpaperManager shadow received. Many
 * actions finish asynchronously, so the checks wait on a visible result such as a file length, a
 * toast, a started intent or a server count, rather than on the click.
 */
package com.EvneNor.Far_Cry6_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.EvneNor.Far_Cry6_wallpaper.activities.ActivityImageSlider;
import com.EvneNor.Far_Cry6_wallpaper.activities.ActivitySetAsWallpaper;
import com.EvneNor.Far_Cry6_wallpaper.models.Wallpaper;
import com.EvneNor.Far_Cry6_wallpaper.utilities.DBHelper;
import com.EvneNor.Far_Cry6_wallpaper.utilities.Tools;
import com.bumptech.glide.Glide;
import com.like.LikeButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

import java.io.File;

/** Jobs 2 to 10: the slider on url wallpapers of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SliderTest extends TestSupport {

    /**
     * A DBHelper opened on this context reads the same favorites.db the slider writes; preferences
     * and connectivity are changed through it too.
     */
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Looks at every page the pager currently has as a child, not only the current one, and is
     * true once any of them holds a decoded bitmap in the view with that id.
     */
    static boolean anyPageShows(ViewPager pager, int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ImageView) pager.getChildAt(i).findViewById(id)).getDrawable() instanceof BitmapDrawable) {
                return true;
            }
        }
        return false;
    }

    /** What the server stand-in has counted for a wallpaper: "views" or "downloads". */
    static int counted(String id, String count) {
        try {
            // Uses the same blocking request as the app, so this reads the live count on the test
            // thread.
            JSONArray list = new JSONObject(Tools.getJSONString(SERVER + "api/api.php?action=get_wallpapers")).getJSONArray("result");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("image_id").equals(id)) {
                    return list.getJSONObject(i).getInt(count);
                }
            }
        } catch (JSONException e) {
            // A malformed answer fails the test instead of yielding a default count.
            throw new AssertionError(e);
        }
        // An id missing from the list fails too, rather than reading as zero.
        throw new AssertionError("no wallpaper " + id);
    }

    /** A wallpaper of type "upload", as the server lists it. */
    static Wallpaper upload(String id, String file) {
        // Keeps the url helper's other fields and rewrites only those that choose the image
        // source, so "green_island.jpg" is read from SERVER + "upload/green_island.jpg".
        Wallpaper upload = wallpaper(id, file, "");
        upload.type = "upload";
        upload.image_upload = "upload/" + file;
        upload.image_url = "";
        return upload;
    }

    @Test
    public void browseShowsEachWallpaperAndSkipsItemsWithoutAnIdInTheSwipesDirection() throws Exception {
        // Three items, the middle one with a null id, opened at position 2, which is the upload.
        ActivityImageSlider slider = openSlider(2, wallpaper("1", "blue_dawn.png", "blue"), wallpaper(null, "red_jungle.png", ""),
                upload("3", "green_island.jpg")).get();
        ViewPager pager = slider.findViewById(R.id.image_slider);
        assertEquals(2, pager.getCurrentItem());
        // The upload page must show both its thumbnail and its full image, in either order.
        waitFor("the upload's thumbnail and image", () -> anyPageShows(pager, R.id.image_thumb) && anyPageShows(pager, R.id.image));

        pager.setCurrentItem(1);
        // Asking for page 1 from page 2 lands on 0, because the id-less item is skipped in the
        // direction of the move, which here is backwards.
        assertEquals(0, pager.getCurrentItem());
        waitFor("the url image", () -> ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        pager.setCurrentItem(1);
        // From page 0 the same request moves forwards past it, to 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void viewsAreCountedOnOpeningAndOnEachPageChange() throws Exception {
        // The counts before opening serve as baselines, so each check is a +1 rather than a fixed
        // number.
        int first = counted("1", "views");
        int second = counted("2", "views");
        ActivityImageSlider slider = openSlider(0, wallpaper("1", "blue_dawn.png", ""), wallpaper("2", "red_jungle.png", "")).get();
        // Opening at position 0 alone must add one view to item 1.
        waitFor("the opening view", () -> first + 1 == counted("1", "views"));
        ((ViewPager) slider.findViewById(R.id.image_slider)).setCurrentItem(1);
        waitFor("the swiped-to view", () -> second + 1 == counted("2", "views"));
        // Item 1 is still counted once; the page change adds a view only to the page reached.
        assertEquals(first + 1, counted("1", "views"));
    }

    @Test
    public void infoShowsTheDetailsAndTheTagsAsChips() throws Exception {
        Wallpaper untagged = wallpaper("2", "red_jungle.png", "");
        // "blue,dawn,sky" is split at the commas into three chips.
        ActivityImageSlider slider = openSlider(0, wallpaper("1", "blue_dawn.png", "blue,dawn,sky"), untagged).get();
        slider.findViewById(R.id.btn_info).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("1", ((TextView) dialog.findViewById(R.id.itemid)).getText().toString());
        // The other details come from the wallpaper helper's fields; counts such as 7 views and 3
        // downloads appear as decimal text.
        assertEquals("Jungle", ((TextView) dialog.findViewById(R.id.txt_category_name)).getText().toString());
        assertEquals("240 x 400", ((TextView) dialog.findViewById(R.id.txt_resolution)).getText().toString());
        assertEquals("1 KB", ((TextView) dialog.findViewById(R.id.txt_size)).getText().toString());
        assertEquals("image/png", ((TextView) dialog.findViewById(R.id.txt_mime_type)).getText().toString());
        assertEquals("7", ((TextView) dialog.findViewById(R.id.txt_view_count)).getText().toString());
        assertEquals("3", ((TextView) dialog.findViewById(R.id.txt_download_count)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lyt_tags).getVisibility());
        RecyclerView tags = dialog.findViewById(R.id.recycler_view_tags);
        assertEquals(3, tags.getAdapter().getItemCount());
        // A RecyclerView builds its item views only during layout, so it is measured at 600 wide
        // and laid out before its children are read.
        tags.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        tags.layout(0, 0, 600, 600);
        // Child 1 is the second tag, "dawn".
        assertEquals("dawn", ((TextView) tags.getChildAt(1).findViewById(R.id.txt_tag)).getText().toString());
        dialog.dismiss();

        ((ViewPager) slider.findViewById(R.id.image_slider)).setCurrentItem(1);
        slider.findViewById(R.id.btn_info).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("2", ((TextView) dialog.findViewById(R.id.itemid)).getText().toString());
        // Empty tags hide the whole tag section instead of showing it empty.
        assertEquals(View.GONE, dialog.findViewById(R.id.lyt_tags).getVisibility());
    }

    @Test
    public void favouriteIsKeptInTheDatabaseAndTheHeartFollowsIt() throws Exception {
        Wallpaper first = wallpaper("1", "blue_dawn.png", "");
        ActivityController<ActivityImageSlider> controller = openSlider(0, first, wallpaper("2", "red_jungle.png", ""));
        ActivityImageSlider slider = controller.get();
        LikeButton heart = slider.findViewById(R.id.btn_favorite);
        ViewPager pager = slider.findViewById(R.id.image_slider);
        // The first tap, on page 0, favourites item 1.
        heart.performClick();
        assertEquals(app.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());
        pager.setCurrentItem(1);
        // The heart follows the shown page, and item 2 is not a favourite yet.
        assertFalse(heart.isLiked());
        // back from another screen, the heart still acts on the page shown
        controller.pause().resume();
        heart.performClick();
        // The tap after resuming favourites item 2, the page that is now shown.
        assertTrue(new DBHelper(app).isFavoritesExist("2"));
        pager.setCurrentItem(0);
        // Back on page 0 the heart reflects item 1's saved state.
        assertTrue(heart.isLiked());
        controller.pause().stop().destroy();
        // The row outlives the destroyed slider.
        assertTrue(new DBHelper(app).isFavoritesExist("1"));

        // A new slider reads the heart state from the database, so item 1 opens already liked.
        slider = openSlider(0, first).get();
        heart = slider.findViewById(R.id.btn_favorite);
        assertTrue(heart.isLiked());
        heart.performClick();
        assertEquals(app.getString(R.string.favorite_removed), ShadowToast.getTextOfLatestToast());
        // Tapping a liked heart deletes its row.
        assertFalse(new DBHelper(app).isFavoritesExist("1"));
    }

    @Test
    public void shareSendsTheImageWithItsTypeOrSaysThereIsNoNetwork() throws Exception {
        ActivityImageSlider slider = openSlider(0, wallpaper("1", "blue_dawn.png", ""), upload("3", "green_island.jpg")).get();
        slider.findViewById(R.id.btn_share).performClick();
        // The image is fetched before the chooser starts, so the test waits for a started
        // activity.
        waitFor("the share sheet", () -> shadowOf(slider).peekNextStartedActivity() != null);
        // The started activity is the chooser; the ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(slider).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".fileprovider", and the path is images/ followed
        // by the name taken from the URL.
        assertEquals("content://com.EvneNor.Far_Cry6_wallpaper.fileprovider/images/blue_dawn.png", image.toString());
        // The cached copy has the sample's exact length, so the whole image was written.
        assertEquals(sample("blue_dawn.png").length(), new File(app.getCacheDir(), "images/blue_dawn.png").length());

        ((ViewPager) slider.findViewById(R.id.image_slider)).setCurrentItem(1);
        slider.findViewById(R.id.btn_share).performClick();
        waitFor("the second share sheet", () -> shadowOf(slider).peekNextStartedActivity() != null);
        send = shadowOf(slider).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The upload item's .jpg file is shared as image/jpeg.
        assertEquals("image/jpeg", send.getType());

        // With no active network the share is refused at once; the toast is checked right after
        // the click, with no wait.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        slider.findViewById(R.id.btn_share).performClick();
        assertEquals(app.getString(R.string.alert_share), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadSavesTheImageIntoPicturesThenCountsIt() throws Exception {
        // Baseline for the download count of item 2.
        int downloads = counted("2", "downloads");
        ActivityImageSlider slider = openSlider(0, wallpaper("2", "red_jungle.png", "")).get();
        slider.findViewById(R.id.btn_download).performClick();
        // The file lands in Pictures/<app name>/ under the name taken from the URL.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name) + "/red_jungle.png");
        // Matching the sample's length, not just the file's existence, shows the write is
        // complete.
        waitFor("the saved file", () -> saved.length() == sample("red_jungle.png").length());
        // The saved message appears only after main-looper time has passed.
        idleFor(5000);
        assertEquals(app.getString(R.string.snack_bar_saved), ShadowToast.getTextOfLatestToast());
        // The server's count goes up after the save.
        waitFor("the download count", () -> downloads + 1 == counted("2", "downloads"));

        // a wallpaper set after it gets its own message
        chooseInSetDialog(slider, R.id.Home);
        waitFor("the home wallpaper", () -> wallpaperOf(WallpaperManager.FLAG_SYSTEM) != null);
        idleFor(2500);
        assertEquals(app.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens the current page's set dialog and taps one option by view id: Home, Lock, Both,
     * Otherapp or crop.
     */
    static void chooseInSetDialog(ActivityImageSlider slider, int option) {
        slider.findViewById(R.id.btn_set).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(option).performClick();
    }

    static Bitmap wallpaperOf(int which) {
        // Returns null for a target that was never set.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(which);
    }

    @Test
    public void setOnHomeCropsTheImageToTheScreen() throws Exception {
        // full_screen is not stored, so SharedPref's default of true applies and the image is
        // cropped to the screen.
        ActivityImageSlider slider = openSlider(0, wallpaper("1", "blue_dawn.png", "")).get();
        chooseInSetDialog(slider, R.id.Home);
        waitFor("the home wallpaper", () -> wallpaperOf(WallpaperManager.FLAG_SYSTEM) != null);
        Point screen = new Point();
        slider.getWindowManager().getDefaultDisplay().getRealSize(screen);
        // The home bitmap must match the display's real size exactly in both dimensions.
        assertEquals(screen.x, wallpaperOf(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertEquals(screen.y, wallpaperOf(WallpaperManager.FLAG_SYSTEM).getHeight());
        // Choosing Home leaves the lock wallpaper unset.
        assertEquals(null, wallpaperOf(WallpaperManager.FLAG_LOCK));
        idleFor(2500);
        assertEquals(app.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setOptionsLockBothOtherAppAndCrop() throws Exception {
        // With full_screen false the image is set uncropped; commit writes at once, before the
        // slider reads it.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("full_screen", false).commit();
        ActivityImageSlider slider = openSlider(0, wallpaper("1", "blue_dawn.png", ""), upload("3", "green_island.jpg")).get();
        chooseInSetDialog(slider, R.id.Lock);
        waitFor("the lock wallpaper", () -> wallpaperOf(WallpaperManager.FLAG_LOCK) != null);
        // Uncropped, the lock wallpaper keeps the sample's own width of 240.
        assertEquals(240, wallpaperOf(WallpaperManager.FLAG_LOCK).getWidth());
        assertEquals(null, wallpaperOf(WallpaperManager.FLAG_SYSTEM));

        chooseInSetDialog(slider, R.id.Both);
        // The lock target is already set from the step before, so only the home bitmap shows that
        // Both ran.
        waitFor("the home wallpaper", () -> wallpaperOf(WallpaperManager.FLAG_SYSTEM) != null);

        chooseInSetDialog(slider, R.id.Otherapp);
        waitFor("the attach-data chooser", () -> shadowOf(slider).peekNextStartedActivity() != null);
        Intent attach = shadowOf(slider).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The type given to the other app is the wallpaper's mime.
        assertEquals("image/png", attach.getType());

        ((ViewPager) slider.findViewById(R.id.image_slider)).setCurrentItem(1);
        chooseInSetDialog(slider, R.id.crop);
        waitFor("the crop screen", () -> shadowOf(slider).peekNextStartedActivity() != null);
        Intent crop = shadowOf(slider).getNextStartedActivity();
        assertEquals(ActivitySetAsWallpaper.class.getName(), crop.getComponent().getClassName());
        // The crop screen gets the full URL, which is the server base plus the upload's
        // image_upload path.
        assertEquals(SERVER + "upload/green_island.jpg", crop.getStringExtra("WALLPAPER_IMAGE_URL"));
    }

    @Test
    public void shakeMovesToTheNextWallpaper() throws Exception {
        ActivityController<ActivityImageSlider> controller = openSlider(0, wallpaper("1", "blue_dawn.png", ""),
                wallpaper("2", "red_jungle.png", ""), wallpaper("3", "green_island.jpg", ""));
        ActivityImageSlider slider = controller.get();
        // the device's accelerometer, which the slider takes on resuming
        SensorManager sensors = (SensorManager) slider.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The pause lets resume run again now that the sensor exists.
        controller.pause().resume();
        ViewPager pager = slider.findViewById(R.id.image_slider);
        // a shake counts 200 ms or more after the last one, on the wall clock
        Thread.sleep(250);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{3, 9.8f, 1}).build());
        // A reading of (3, 9.8, 1), about gravity alone, is no shake, and the page stays at 0.
        assertEquals(0, pager.getCurrentItem());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{25, 9.8f, 1}).build());
        // An x reading of 25 counts as a shake and moves one page forward.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void closeGoesBackWithTheFade() {
        ActivityImageSlider slider = openSlider(0, wallpaper("1", "blue_dawn.png", "")).get();
        slider.findViewById(R.id.close_button).performClick();
        // Close finishes the slider instead of starting another screen.
        assertTrue(slider.isFinishing());
        assertEquals(R.anim.fade_in, shadowOf(slider).getPendingTransitionEnterAnimationResourceId());
        // The pending transition uses the fade_in and fade_out animations.
        assertEquals(R.anim.fade_out, shadowOf(slider).getPendingTransitionExitAnimationResourceId());
    }
}
