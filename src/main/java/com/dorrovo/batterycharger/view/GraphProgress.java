/*
 * Shows a progress bar made of two image views: a track image and a progress image whose
 * background must be a ClipDrawable. The constructor inflates the layout into this view, then
 * reads the drawables, max and starting progress from the XML attributes. Progress is shown by
 * setting the clip level: the fraction of max, scaled to the range 0 to 10000.
 */
package com.dorrovo.batterycharger.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvaro.smartcharger.R;

public class GraphProgress extends RelativeLayout {

    /**
     * Kept as a double so setProgress divides without integer truncation; getMax truncates it
     * toward zero.
     */
    private double max = 100;
    private ImageView progressDrawableImageView;
    private ImageView trackDrawableImageView;

    public GraphProgress(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before setup, because setup finds both image views by id inside the
        // inflated layout.
        inflater.inflate(R.layout.graph_progress, this);
        setup(context, attributeSet);
    }

    public int getMax() {
        return (int) max;
    }

    public double getMaxDouble() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    protected void setup(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.GraphProgress);
        // Attributes are read straight from the set by name, and a missing one gives resource id
        // 0.
        int progressDrawableResourceId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "progressDrawable", 0);

        progressDrawableImageView = (ImageView) findViewById(R.id.progress_drawable_image_view);
        progressDrawableImageView.setBackgroundResource(progressDrawableResourceId);

        int trackDrawableResourceId = attributeSet.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "track", 0);
        trackDrawableImageView = (ImageView) findViewById(R.id.track_image_view);
        trackDrawableImageView.setBackgroundResource(trackDrawableResourceId);

        // max is set first, so the initial progress is scaled against it.
        int max = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "max", 100);
        setMax(max);

        int progress = attributeSet.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "progress", 0);
        setProgress(progress);

        typedArray.recycle();
    }

    public void setProgress(Integer progress) {
        setProgress(progress.intValue());
    }

    public void setProgress(double progress) {
        ClipDrawable progressImageDrawable = (ClipDrawable) progressDrawableImageView.getBackground();
        // Level 10000 shows the whole image. For example, progress 25 with max 100 gives
        // floor(0.25 * 10000) = 2500, a quarter.
        int level = (int) Math.floor((progress / max) * 10000);
        progressImageDrawable.setLevel(level);
    }
}
