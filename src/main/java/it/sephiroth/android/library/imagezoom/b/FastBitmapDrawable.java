/*
 * Draws one bitmap through a single reusable Paint. The constructor records the bitmap's size as
 * both the intrinsic and the minimum size. draw either paints the bitmap unscaled at the origin or
 * stretches it to the bounds. Alpha and color filter changes go into that same Paint.
 */
package it.sephiroth.android.library.imagezoom.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable;

/**
 * Drawable that draws a bitmap, stretched to its bounds when they are set.
 */
public class FastBitmapDrawable extends Drawable implements IBitmapDrawable {
    protected Bitmap mBitmap;
    /** Intrinsic width of the bitmap. */
    protected int mIntrinsicWidth;
    /** Intrinsic height of the bitmap. */
    protected int mIntrinsicHeight;
    protected Paint mPaint;

    /** Constructor */
    public FastBitmapDrawable(Bitmap bitmap) {
        super();
        this.mBitmap = bitmap;
        // A null bitmap leaves both sizes at 0, and draw then paints nothing.
        if (this.mBitmap != null) {
            this.mIntrinsicWidth = this.mBitmap.getWidth();
            this.mIntrinsicHeight = this.mBitmap.getHeight();
        }

        this.mPaint = new Paint();
        // Dithering and bitmap filtering smooth the image when draw scales it to bounds of another
        // size.
        this.mPaint.setDither(true);
        this.mPaint.setFilterBitmap(true);
    }

    @Override
    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // A bitmap recycled after construction is skipped too, since drawing a recycled bitmap
        // throws.
        if (null == mBitmap || mBitmap.isRecycled()) {
            return;
        }
        Rect rect = getBounds();

        // With empty bounds the bitmap is drawn unscaled at 0,0. Otherwise the null source
        // rectangle takes the whole bitmap, so a 100x50 bitmap in 200x200 bounds is stretched to
        // 200x200 and its aspect ratio is not kept.
        if (rect.isEmpty()) {
            canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        } else {
            canvas.drawBitmap(mBitmap, null, rect, mPaint);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.mIntrinsicHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.mIntrinsicWidth;
    }

    @Override
    public int getMinimumHeight() {
        return this.mIntrinsicHeight;
    }

    @Override
    public int getMinimumWidth() {
        return this.mIntrinsicWidth;
    }

    /**
     * Always reported as translucent, whatever the bitmap holds.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.mPaint.setColorFilter(cf);
    }
}
