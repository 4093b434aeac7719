// Stand-in for ViewAnimator (com.github.florent37.viewanimator): the rotation chain the app builds, run with an ObjectAnimator.
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

public final class ViewAnimator {

    private final View view;
    private float[] rotation;
    private long duration = 3000;
    private Interpolator interpolator;
    private int repeatCount;
    private ObjectAnimator animator;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    /** One value animates from the current rotation to it. */
    public ViewAnimator rotation(float... rotation) {
        this.rotation = rotation;
        return this;
    }

    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator interpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public ViewAnimator repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public ViewAnimator start() {
        animator = ObjectAnimator.ofFloat(view, View.ROTATION, rotation != null ? rotation : new float[]{0f});
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.setRepeatCount(repeatCount);
        animator.start();
        return this;
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
    }
}
