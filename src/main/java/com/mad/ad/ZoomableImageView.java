/*
 * Draws one bitmap through an image matrix. fit() resets the matrix to a centred best fit whenever
 * the bitmap or the view size changes. Pinch gestures then post-scale that matrix around the
 * fingers' focus point. The running scale is relative to the fitted size and stays between 1 and
 * 5, so a pinch never shrinks the image below the fit.
 */
package com.mad.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that shows one bitmap fitted and centred, and zooms it with a pinch.
 */
public class ZoomableImageView extends ImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 5f;

    private Bitmap bitmap;
    private float scale = 1f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the requested scale. For example, at scale 4 a factor of 1.5 asks for 6,
                // which is clamped to 5, so the matrix is scaled by 5/4 = 1.25 and scale becomes
                // 5.
                float newScale = Math.max(MIN_SCALE, Math.min(scale * detector.getScaleFactor(), MAX_SCALE));
                matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                scale = newScale;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        setImageBitmap(bitmap);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refits once the view has a size, because a fit made before layout maps the bitmap into a
        // 0 x 0 rectangle.
        fit();
    }

    /** Shows the whole bitmap fitted and centred in the view, at scale 1. */
    private void fit() {
        scale = 1f;
        matrix.reset();
        if (bitmap != null) {
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Consumes every touch so the whole gesture stream reaches the scale detector.
        return true;
    }
}
