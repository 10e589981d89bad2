/*
 * Draws a filled oval in a fixed color, with a white, bold text string centered over it, at an
 * intrinsic size of 100 by 100 pixels.
 */
package ru.norvolin.gov.visitpeterburg.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

import ru.norvolin.gov.visitpeterburg.activities.MainActivity;

/**
 * Draws text in circle of color {@code <color name="orange">#FFB611</color>}
 * Adds letter to colored drawable
 */
public class LetterCircleDrawable extends ShapeDrawable {

    private Integer textSize = null;
    private String letter;
    private final int color;
    private final Paint paint;

    public LetterCircleDrawable(String letter){
        super(new OvalShape());

        this.letter = letter;
        this.color = Color.rgb(255, 182, 17);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(MainActivity.boldTypeface);
        paint.setTextAlign(Paint.Align.CENTER);

        // textSize is still null at this point, so the text size is always 50.
        paint.setTextSize(textSize == null ? 50 : textSize);

        // The oval is filled through ShapeDrawable's own paint; the letter uses the separate paint
        // field.
        getPaint().setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        Rect r = getBounds();
        int count = canvas.save();
        canvas.translate(r.left, r.top);
        // The text is anchored at 50,50, the centre of the 100x100 intrinsic size, offset by the
        // bounds' top-left corner, so larger bounds do not move it. Subtracting half of descent
        // plus ascent centers the glyphs vertically: with ascent -46 and descent 12, y = 50 + 17 =
        // 67.
        int width = 50;
        int height = 50;

        canvas.drawText(letter, width, height - ((paint.descent() + paint
                    .ascent()) / 2), paint);

        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        return 100;
    }

    @Override
    public int getIntrinsicHeight() {
        return 100;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter apply only to the letter's paint, not to the oval.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
