// Stand-in for the Android Image Cropper library (not served here): an image view with a crop window,
// the whole image at first; a drag across the view frames a new window.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private final Rect cropWindow = new Rect();
    private float startX, startY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the image fills the view, so view and image coordinates scale linearly
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        cropWindow.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
        } else {
            // Any event after a press sets the window to the box dragged so far, in image pixels;
            // the library's view instead moves the window or drags its edges and corners.
            Rect window = new Rect(toImageX(Math.min(startX, event.getX())), toImageY(Math.min(startY, event.getY())),
                    toImageX(Math.max(startX, event.getX())), toImageY(Math.max(startY, event.getY())));
            if (!window.isEmpty()) {
                cropWindow.set(window);
            }
        }
        return true;
    }

    private int toImageX(float x) {
        return Math.max(0, Math.min(bitmap.getWidth(), Math.round(x * bitmap.getWidth() / getWidth())));
    }

    private int toImageY(float y) {
        return Math.max(0, Math.min(bitmap.getHeight(), Math.round(y * bitmap.getHeight() / getHeight())));
    }

    // the part of the image inside the crop window
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, cropWindow.left, cropWindow.top, cropWindow.width(), cropWindow.height());
    }
}
