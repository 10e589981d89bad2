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
public class a_2 extends Drawable implements IBitmapDrawable {
    /**
     * Null when the drawable was built without a bitmap; then both intrinsic sizes stay 0 and draw
     * does nothing.
     */
    protected Bitmap c;
    /** Intrinsic width of the bitmap. */
    protected int e;
    /** Intrinsic height of the bitmap. */
    protected int f;
    protected Paint d;

    /** Constructor */
    public a_2(Bitmap bitmap) {
        super();
        this.c = bitmap;
        if (this.c != null) {
            this.e = this.c.getWidth();
            this.f = this.c.getHeight();
        }

        this.d = new Paint();
        // Dither and bitmap filtering soften banding and aliasing when the bitmap is scaled to
        // bounds.
        this.d.setDither(true);
        this.d.setFilterBitmap(true);
    }

    @Override
    public Bitmap getBitmap() {
        return c;
    }

    @Override
    public void draw(Canvas canvas) {
        // A recycled bitmap cannot be drawn, so drawing is skipped rather than letting the canvas
        // fail.
        if (null == c || c.isRecycled()) {
            return;
        }
        Rect rect = getBounds();

        // With empty bounds the bitmap is drawn unscaled at the origin; otherwise the whole source
        // is stretched into the bounds rectangle.
        if (rect.isEmpty()) {
            canvas.drawBitmap(c, 0, 0, d);
        } else {
            canvas.drawBitmap(c, null, rect, d);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return this.f;
    }

    @Override
    public int getIntrinsicWidth() {
        return this.e;
    }

    @Override
    public int getMinimumHeight() {
        return this.f;
    }

    @Override
    public int getMinimumWidth() {
        return this.e;
    }

    @Override
    public int getOpacity() {
        // Always translucent, because the bitmap and paint alpha may leave pixels partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        this.d.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.d.setColorFilter(cf);
    }
}
