package com.syvidor.app.mainHelper;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens or closes a section by animating its height. Type 0 opens: the section is made visible at
 * height 0 at once and grows to its target height (the height it had when the animation was made,
 * unless set otherwise). Type 1 closes: the section shrinks from its initial height to 0 and is
 * then hidden (GONE).
 */
public class ExpandAnimation extends Animation {
    private final View view;
    private final int type;
    private int initialHeight;
    private int targetHeight = -1;

    public ExpandAnimation(View view, int duration, int type) {
        this.view = view;
        this.type = type;
        setDuration(duration);
        int height = view.getLayoutParams().height;
        initialHeight = height > 0 ? height : view.getMeasuredHeight();
        if (type == 0) {
            prepare();
        }
    }

    public int getInitialHeight() {
        return initialHeight;
    }

    public void setInitialHeight(int initialHeight) {
        this.initialHeight = initialHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    /**
     * Puts the section in the state the animation starts from: visible, at height 0 to open or at
     * its initial height to close.
     */
    public void prepare() {
        view.getLayoutParams().height = type == 0 ? 0 : initialHeight;
        view.setVisibility(View.VISIBLE);
        view.requestLayout();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (type == 0) {
            int openHeight = targetHeight >= 0 ? targetHeight : initialHeight;
            view.getLayoutParams().height = (int) (openHeight * interpolatedTime);
        } else {
            view.getLayoutParams().height = (int) (initialHeight * (1 - interpolatedTime));
            if (interpolatedTime >= 1f) {
                view.setVisibility(View.GONE);
            }
        }
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
