/*
 * Draws one marker as a RelativeLayout that inflates poi_view into itself and keeps the title,
 * distance and icon views for the setters. Passing null text to setTitle or setDistance leaves the
 * previous text in place.
 */
package ru.norvolin.gov.visitpeterburg.activities.ar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.norvolin.gov.visitpeterburg.R;

public class PoiView extends RelativeLayout {

    private TextView titleView;
    private TextView distanceView;
    private ImageView iconView;

    public PoiView(Context context) {
        super(context);
        // Passes null attributes, so the styled-attribute block in init is skipped for views built
        // in code.
        init(context, null /*attrs*/);
    }

    private void init(Context context, AttributeSet attrs) {
        // attachToRoot true makes this view the parent of the inflated layout, so findViewById
        // below searches its children.
        LayoutInflater.from(context).inflate(R.layout.poi_view, this, true);
        titleView = (TextView) findViewById(R.id.title);
        distanceView = (TextView) findViewById(R.id.distance);
        iconView = (ImageView) findViewById(R.id.poi_icon);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.POIView);
            // Styleable indices here are title 2, distance 0, icon 1, and must match the order in
            // R.styleable.POIView.
            String title = a.getString(2);
            String distance = a.getString(0);
            Drawable icon = a.getDrawable(1);
            setTitle(title);
            setDistance(distance);
            setIcon(icon);
            // recycle returns the TypedArray for reuse once all three values have been read.
            a.recycle();
        }
    }

    public void setDistance(CharSequence distanceText) {
        if (distanceText != null)
            distanceView.setText(distanceText);
    }

    /**
     * The three icon setters take a resource id, a Bitmap as passed from PoiMarker, or a Drawable
     * as read from XML attributes.
     */
    public void setIcon(int drawabelId) {
        iconView.setImageResource(drawabelId);
    }

    public void setIcon(Bitmap icon) {
        iconView.setImageBitmap(icon);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    public void setTitle(CharSequence title) {
        if (title != null)
            titleView.setText(title);
    }
}
