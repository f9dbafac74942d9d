/*
 * Draws a filled circle as an image and supplies animators for it: a circular reveal that makes it
 * appear from its centre, and a move between translation offsets. The radius sets both the oval
 * drawable's size and the reveal's end radius. The fill colour and radius come from theme
 * attributes read once on construction.
 */
package com.syvidor.app.mn_homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import app.resources2.AttributeIds;

class CircleRevealImageView extends AppCompatImageView {

    private int radius;
    private final ShapeDrawable shape;

    CircleRevealImageView(Context context) {
        super(context);
        // The shape must exist before init runs, because init sets its colour and size and
        // installs it as the image.
        shape = new ShapeDrawable(new OvalShape());
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init(Context context) {
        TypedArray ta = context.obtainStyledAttributes(null, AttributeIds.circleAttrs, 0, 0);
        // Index 1 gives the radius in pixels. The fallback is 3dp rounded to the nearest pixel, so
        // density 2.0 gives 0.5 + 6.0 = 6.5, cast to 6.
        setRadius(radius = ta.getDimensionPixelSize(1,
                (int) (0.5 + (3f * getResources().getDisplayMetrics().density))));
        // Attribute index 0 is the fill colour, defaulting to opaque white.
        setFillColor(ta.getColor(0, Color.WHITE));
        ta.recycle();
        setImageDrawable(shape);
    }

    private Animator createRevealAnimator(int x, int y) {
        // Grows a circular clip around (x, y) from radius 0 to the current radius, both in pixels.
        return ViewAnimationUtils.createCircularReveal(this, x, y, 0.0f, this.radius);
    }

    Animator createShowAnimator() {
        // The reveal is centred on the view and lasts 100 ms. The view is made visible only when
        // the animation starts, so it may stay hidden until then.
        Animator animator = createRevealAnimator(getWidth() / 2, getHeight() / 2);
        animator.setDuration(100);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                CircleRevealImageView.this.setVisibility(View.VISIBLE);
            }
        });
        return animator;
    }

    void setFillColor(int fillColor) {
        this.shape.getPaint().setColor(fillColor);
    }

    void setRadius(int radius) {
        this.radius = radius;
        // The intrinsic size is the diameter, so radius 6 gives a 12 by 12 drawable.
        this.shape.setIntrinsicWidth(radius * 2);
        this.shape.setIntrinsicHeight(radius * 2);
        invalidate();
    }

    Animator createTranslateAnimator(float targetTranslationX, float targetTranslationY, long duration) {
        // Reading the current offsets makes the move start where the view is now rather than
        // jumping.
        float sourceTranslationX = getTranslationX();
        float sourceTranslationY = getTranslationY();
        Animator animator = ObjectAnimator.ofPropertyValuesHolder(this, new PropertyValuesHolder[]{PropertyValuesHolder.ofFloat(View.TRANSLATION_X, new float[]{sourceTranslationX, targetTranslationX}), PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, new float[]{sourceTranslationY, targetTranslationY})});
        animator.setDuration(duration);
        return animator;
    }
}
