package com.syvidor.app.mn_product_page;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The large image of the image viewer: it takes the width it is given and sets its height from the
 * loaded image's proportions, so the whole image shows without bars.
 */
public class Ced_ScaleImageView extends AppCompatImageView {

    public Ced_ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > MeasureSpec.getSize(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        setMeasuredDimension(width, height);
    }
}
