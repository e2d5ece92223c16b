/*
 * A FrameLayout holding exactly two children that it swaps between, either instantly with
 * setShowing or animated with flip. onFinishInflate captures the children, so both methods rely on
 * inflation having finished. The flipped flag records which child is meant to be in front and
 * decides which child each animator targets.
 */
package com.gmail.royvandervegt.view;

import android.animation.AnimatorInflater;
import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gmail.royvandervegt.R;

public class FlippableView extends FrameLayout {

    public static final int VIEW_FIRST = 0;
    public static final int VIEW_SECOND = 1;

    /**
     * False while the first child faces front, true while the second does.
     */
    public boolean flipped;
    public View firstView;
    public View secondView;
    public final Context context;

    public FlippableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * While the first child is in front, the card_flip_left_in animator runs on the second child
     * and card_flip_left_out on the first; otherwise the roles swap. The flag toggles at once, not
     * when the animations end.
     */
    public void flip() {
        Animator frontAnimator = AnimatorInflater.loadAnimator(context,
                R.animator.card_flip_left_in);
        Animator backAnimator = AnimatorInflater.loadAnimator(context,
                R.animator.card_flip_left_out);

        frontAnimator.setTarget(flipped ? firstView : secondView);
        backAnimator.setTarget(flipped ? secondView : firstView);

        frontAnimator.start();
        backAnimator.start();

        flipped = !flipped;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Any other child count makes inflation fail immediately.
        if (getChildCount() != 2) {
            throw new IllegalStateException("A flippable view should have exactly 2 child views.");
        }

        firstView = getChildAt(0);
        secondView = getChildAt(1);
    }

    /**
     * Sets rotation and alpha directly with no animation: the chosen child at 0 degrees and fully
     * opaque, the other turned 180 degrees and transparent. Values other than VIEW_FIRST and
     * VIEW_SECOND change nothing.
     */
    public void setShowing(int which) {
        if (which == FlippableView.VIEW_FIRST) {
            firstView.setRotationY(0);
            firstView.setAlpha(1.0f);
            secondView.setRotationY(180);
            secondView.setAlpha(0.0f);
            flipped = false;
        } else if (which == FlippableView.VIEW_SECOND) {
            secondView.setRotationY(0);
            secondView.setAlpha(1.0f);
            firstView.setRotationY(180);
            firstView.setAlpha(0.0f);
            flipped = true;
        }
    }
}
