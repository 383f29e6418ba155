package com.lorvatix.mobile.pdfreader;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

/**
 * Runs zoom and fling animations for the view. It holds at most one zoom animator and one fling
 * animator.
 */
final class AnimationController {
    CFCAPDFView view;

    Scroller scroller;
    ValueAnimator animator;
    ValueAnimator flingAnimator;

    public AnimationController(CFCAPDFView pdfView) {
        view = pdfView;
        scroller = new Scroller(pdfView.getContext(), null, true);
    }

    /**
     * Also stops any fling, so starting a zoom always ends a running fling.
     */
    public final void cancelZoom() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        stopFling();
    }

    /**
     * f and f1 are the focus point handed to zoomAround. f2 and f3 are the start and end zoom,
     * animated over 400 ms with deceleration.
     */
    public final void animateZoom(float f, float f1, float f2, float f3) {
        // Cancelled first so that two animators never call zoomAround at the same time.
        cancelZoom();
        animator = ValueAnimator.ofFloat(f2, f3);
        animator.setInterpolator(new DecelerateInterpolator());
        ZoomListener zoomlistener = new ZoomListener(f, f1);
        animator.addUpdateListener(zoomlistener);
        animator.addListener(zoomlistener);
        animator.setDuration(400L);
        animator.start();
    }

    public final void stopFling() {
        if (flingAnimator != null) {
            // With the scroller finished, FlingListener stops moving the view even if one more
            // update arrives.
            scroller.forceFinished(true);
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * The animator only provides update ticks. Positions come from the scroller.
     */
    final class FlingListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        public final void onAnimationCancel(Animator animator1) {
        }

        /**
         * When motion ends, the render window is refreshed and the scroll handle is hidden after a
         * delay.
         */
        public final void onAnimationEnd(Animator animator1) {
            view.refreshRenderWindow();
            if (view.getScrollHandle() != null) {
                view.getScrollHandle().hideDelayed();
            }
        }

        public final void onAnimationRepeat(Animator animator1) {
        }

        public final void onAnimationStart(Animator animator1) {
        }

        public final void onAnimationUpdate(ValueAnimator valueanimator) {
            if (!scroller.isFinished()) {
                scroller.computeScrollOffset();
                view.scrollTo(scroller.getCurrX(), scroller.getCurrY(), true);
                view.updateCurrentPage();
            }
        }
    }

    final class ZoomListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        private final float focusX;
        private final float focusY;

        public ZoomListener(float f, float f1) {
            focusX = f;
            focusY = f1;
        }

        public final void onAnimationCancel(Animator animator1) {
        }

        public final void onAnimationEnd(Animator animator1) {
            view.refreshRenderWindow();
            if (view.getScrollHandle() != null) {
                view.getScrollHandle().hideDelayed();
            }
        }

        public final void onAnimationRepeat(Animator animator1) {
        }

        public final void onAnimationStart(Animator animator1) {
        }

        public final void onAnimationUpdate(ValueAnimator valueanimator) {
            float f = ((Float) valueanimator.getAnimatedValue()).floatValue();
            view.zoomAround(f, new PointF(focusX, focusY));
        }
    }

    /**
     * Despite its name, the animated value is used as the y offset and x stays where it is.
     */
    final class XOffsetListener implements ValueAnimator.AnimatorUpdateListener {

        public final void onAnimationUpdate(ValueAnimator valueanimator) {
            float f = ((Float) valueanimator.getAnimatedValue()).floatValue();
            view.scrollTo(view.getCurrentXOffset(), f, true);
        }
    }

    /**
     * Despite its name, the animated value is used as the x offset and y stays where it is.
     */
    final class YOffsetListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        public final void onAnimationCancel(Animator animator1) {
        }

        public final void onAnimationEnd(Animator animator1) {
            view.refreshRenderWindow();
            if (view.getScrollHandle() != null) {
                view.getScrollHandle().hideDelayed();
            }
        }

        public final void onAnimationRepeat(Animator animator1) {
        }

        public final void onAnimationStart(Animator animator1) {
        }

        public final void onAnimationUpdate(ValueAnimator valueanimator) {
            float f = ((Float) valueanimator.getAnimatedValue()).floatValue();
            view.scrollTo(f, view.getCurrentYOffset(), true);
        }
    }
}
