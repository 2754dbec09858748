/*
 * Checks the crop screen as opened with just an image URL. It crops the left half, sets it as the
 * lock wallpaper and then returns home, and it also shows that a failed load leaves nothing to
 * set. open builds the activity through its whole start-up with the URL extra, and drag sends a
 * touch down followed by a touch up at another point.
 */
package com.EvneNor.Far_Cry6_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.EvneNor.Far_Cry6_wallpaper.activities.ActivitySetAsWallpaper;
import com.EvneNor.Far_Cry6_wallpaper.activities.MainActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the crop screen, as the slider's Crop option opens it. */
@RunWith(RobolectricTestRunner.class)
public class CropScreenTest extends TestSupport {

    static ActivitySetAsWallpaper open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySetAsWallpaper.class);
        intent.putExtra("WALLPAPER_IMAGE_URL", url);
        // setup() runs create, start and resume, so the screen is live and has begun loading.
        return Robolectric.buildActivity(ActivitySetAsWallpaper.class, intent).setup().get();
    }

    static void drag(CropImageView view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        // Only down and up are sent, with no move events, and both carry the same timestamp.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void setsTheCroppedImageThenGoesHome() throws Exception {
        ActivitySetAsWallpaper screen = open(SERVER + "upload/blue_dawn.png");
        CropImageView cropper = screen.findViewById(R.id.CropImageView);
        // The image arrives asynchronously, so nothing is cropped until the cropper holds a
        // bitmap.
        waitFor("the image in the cropper", () -> cropper.getDrawable() instanceof BitmapDrawable);
        // the crop window: the left half of the view, so of the image
        cropper.layout(0, 0, 480, 800);
        drag(cropper, 0, 0, 240, 800);

        screen.findViewById(R.id.btn_set_wallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.Lock).performClick();
        Bitmap lock = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_LOCK);
        // The left half of the 240-pixel-wide sample (the width the uncropped lock wallpaper gets
        // in SliderTest) is 120 wide; the full height of 400 is kept.
        assertEquals(120, lock.getWidth());
        assertEquals(400, lock.getHeight());

        // The return home happens only after a delay, so main-looper time is advanced first.
        idleFor(2000);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, so the existing home screen is reused and nothing
        // else is set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertEquals(screen.getString(R.string.msg_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadFailureShowsErrorAndLeavesNothingToSet() throws Exception {
        ActivitySetAsWallpaper screen = open(SERVER + "upload/missing.png");
        // A missing file ends in a toast with the literal text "error".
        waitFor("the error message", () -> "error".equals(ShadowToast.getTextOfLatestToast()));
        screen.findViewById(R.id.btn_set_wallpaper).performClick();
        // With no image loaded, the set button opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
