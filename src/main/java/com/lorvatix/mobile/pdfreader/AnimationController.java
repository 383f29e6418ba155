/*
 * Runs the PDF view's zoom and scroll animations and forwards each animated value to the view. A
 * zoom uses the single animator field and is replaced by each new request. A fling runs on its own
 * animator and only serves as a frame clock while a Scroller computes the positions. The zoom,
 * x-offset and fling listeners refresh the view's render window when they end and hide the scroll
 * handle after a delay. stopAll cancels both kinds, so a new animation never competes with an old
 * one.
 */
package com.lorvatix.mobile.pdfreader;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

final class AnimationController {
    CFCAPDFView view;

    Scroller scroller;
    ValueAnimator animator;
    ValueAnimator flingAnimator;

    public AnimationController(CFCAPDFView pdfView) {
        view = pdfView;
        // The third argument turns on flywheel mode, which lets repeated flings add to the speed
        // already in progress.
        scroller = new Scroller(pdfView.getContext(), null, true);
    }

    /**
     * Stops the zoom or scroll animation and any fling.
     */
    public final void stopAll() {
        // Android's cancel also fires onAnimationEnd, so a stopped zoom still refreshes the render
        // window.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        stopFling();
    }

    /**
     * focusX and focusY are the focus point handed to zoomAround. fromZoom and toZoom are the
     * start and end zoom, animated over 400 ms with deceleration.
     */
    public final void animateZoom(float focusX, float focusY, float fromZoom, float toZoom) {
        // Stopping first prevents an earlier zoom or fling from writing to the view at the same
        // time as the new zoom.
        stopAll();
        animator = ValueAnimator.ofFloat(fromZoom, toZoom);
        animator.setInterpolator(new DecelerateInterpolator());
        // One object is registered as both update and lifecycle listener, so per-frame zooming and
        // the end-of-animation refresh share one focus point.
        ZoomListener zoomListener = new ZoomListener(focusX, focusY);
        animator.addUpdateListener(zoomListener);
        animator.addListener(zoomListener);
        animator.setDuration(400L);
        animator.start();
    }

    public final void stopFling() {
        if (flingAnimator != null) {
            // Finishing the scroller first makes any update frame still pending see isFinished and
            // leave the view where it is.
            scroller.forceFinished(true);
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Ignores the animator's own values; each frame asks the Scroller for the current position,
     * moves the view there and updates the current page.
     */
    final class FlingListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        public final void onAnimationCancel(Animator animation) {
        }

        public final void onAnimationEnd(Animator animation) {
            view.refreshRenderWindow();
            if (view.getScrollHandle() != null) {
                view.getScrollHandle().hideDelayed();
            }
        }

        public final void onAnimationRepeat(Animator animation) {
        }

        public final void onAnimationStart(Animator animation) {
        }

        public final void onAnimationUpdate(ValueAnimator animation) {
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

        public ZoomListener(float focusX, float focusY) {
            this.focusX = focusX;
            this.focusY = focusY;
        }

        public final void onAnimationCancel(Animator animation) {
        }

        public final void onAnimationEnd(Animator animation) {
            view.refreshRenderWindow();
            if (view.getScrollHandle() != null) {
                view.getScrollHandle().hideDelayed();
            }
        }

        public final void onAnimationRepeat(Animator animation) {
        }

        public final void onAnimationStart(Animator animation) {
        }

        public final void onAnimationUpdate(ValueAnimator animation) {
            // The animated value is an absolute zoom level, so zoomAround sets it around the fixed
            // focus point rather than adding a step.
            view.zoomAround((float) animation.getAnimatedValue(), new PointF(focusX, focusY));
        }
    }

    /**
     * The animated value is used as the y offset and x stays where it is.
     */
    final class YOffsetListener implements ValueAnimator.AnimatorUpdateListener {

        /**
         * Handles only updates, so when this animation ends nothing here refreshes the render
         * window or hides the scroll handle.
         */
        public final void onAnimationUpdate(ValueAnimator animation) {
            view.scrollTo(view.getCurrentXOffset(), (float) animation.getAnimatedValue(), true);
        }
    }

    /**
     * The animated value is used as the x offset and y stays where it is.
     */
    final class XOffsetListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
        public final void onAnimationCancel(Animator animation) {
        }

        /**
         * Same end handling as a zoom: rendering is refreshed at the final x position and the
         * scroll handle is hidden after a delay.
         */
        public final void onAnimationEnd(Animator animation) {
            view.refreshRenderWindow();
            if (view.getScrollHandle() != null) {
                view.getScrollHandle().hideDelayed();
            }
        }

        public final void onAnimationRepeat(Animator animation) {
        }

        public final void onAnimationStart(Animator animation) {
        }

        public final void onAnimationUpdate(ValueAnimator animation) {
            view.scrollTo((float) animation.getAnimatedValue(), view.getCurrentYOffset(), true);
        }
    }
}
