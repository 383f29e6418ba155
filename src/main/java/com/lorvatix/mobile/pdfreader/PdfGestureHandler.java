/*
 * Turns touch input on the PDF view into scrolling, pinch zoom, page snapping, flings and widget
 * taps. The constructor installs the handler as the view's touch listener. onTouch then feeds each
 * event to the scale detector, when zooming is enabled, and to the gesture detector, which call
 * back into the listener methods here. The scaling, scrolling and flinging flags are set by those
 * callbacks and then read and cleared when the finger lifts. In vertical continuous mode a fling
 * runs a scroller-driven animation. Otherwise the view pages horizontally, and a gesture can end
 * with a jump to a whole page, using downPage from touch-down as the fallback target.
 */
package com.lorvatix.mobile.pdfreader;

import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFSignatureWidget;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFSignedSignatureWidget;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFUnsignedSignatureWidget;
import com.lorvatix.mobile.pdfreader.scroll.ScrollHandle;
import com.lorvatix.mobile.pdfreader.util.logging.LogFacade;

import java.util.ArrayList;
import java.util.List;

final class PdfGestureHandler implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {

    GestureDetector gestureDetector;
    boolean swipeEnabled;
    private CFCAPDFView view;
    /**
     * Page shown when the current gesture began; onFling and the release handling in onTouch
     * compare against it.
     */
    private int downPage;
    private AnimationController animationController;
    private ScaleGestureDetector scaleGestureDetector;
    private boolean scaling = false;
    private boolean scrolling = false;
    private boolean flinging = false;

    public PdfGestureHandler(CFCAPDFView pdfView, AnimationController animationController) {
        this.view = pdfView;
        this.animationController = animationController;
        this.swipeEnabled = false;
        this.gestureDetector = new GestureDetector(pdfView.getContext(), this);
        this.scaleGestureDetector = new ScaleGestureDetector(pdfView.getContext(), this);
        pdfView.setOnTouchListener(this);
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        // At or above the maximum zoom nothing happens, yet true is still returned so the double
        // tap counts as consumed.
        if (this.view.getZoomAmount() < this.view.getMaxZoom()) {
            this.view.zoomWithAnimation(motionEvent.getX(), motionEvent.getY(), this.view.getZoomAmount());
            return true;
        }
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        // The page is recorded and any running fling is stopped; returning true lets onTouch
        // report the down event as handled, so the view keeps receiving the rest of the gesture.
        this.downPage = this.view.getCurrentPage();
        this.animationController.stopFling();
        return true;
    }

    @Override
    public final boolean onFling(MotionEvent downEvent, MotionEvent upEvent, float velocityX, float velocityY) {
        boolean verticalContinuous = this.view.isVerticalContinuous();
        int currentXOffset = (int) this.view.getCurrentXOffset();
        int currentYOffset = (int) this.view.getCurrentYOffset();
        if (verticalContinuous) {
            AnimationController controller = this.animationController;
            // The offset at which the end of the document meets the bottom of the view.
            int minY = (int) (this.view.getHeight() - this.view.pdfDocument.getDocumentSize(true) * this.view.getZoom());
            // Any running animation is stopped before a new fling animator replaces the old one;
            // the animator runs from 0 to 1 over the scroller's computed duration and
            // FlingListener applies each step.
            controller.stopAll();
            controller.flingAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            AnimationController.FlingListener flingListener = controller.new FlingListener();
            controller.flingAnimator.addUpdateListener(flingListener);
            controller.flingAnimator.addListener(flingListener);
            controller.scroller.fling(currentXOffset, currentYOffset, (int) velocityX, (int) velocityY, currentXOffset * 2, 0, minY, 0);
            controller.flingAnimator.setDuration(controller.scroller.getDuration());
            controller.flingAnimator.start();
        } else {
            // The flag is set before the early return below, so the release in onTouch does not
            // snap back after any horizontal fling.
            this.flinging = true;
            int leftPage = this.view.pageAtOffset(currentXOffset, false);
            // Offset minus width plus 1 gives the page at the right edge, and a leftward fling
            // (negative velocityX) goes to that page.
            int rightPage = this.view.pageAtOffset(currentXOffset - this.view.getWidth() + 1, false);
            // For example, a fling with velocityX of -800 targets rightPage and one with +800
            // targets leftPage.
            int targetPage = velocityX < 0.0f ? rightPage : leftPage;
            // A single visible page that is still the page touched at the start needs no jump.
            if (leftPage == rightPage && leftPage == this.downPage) {
                return true;
            }
            this.view.jumpTo(targetPage, true);
        }
        return true;
    }

    @Override
    public final void onLongPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        float scaleFactor = scaleGestureDetector.getScaleFactor();
        float zoom = scaleFactor * this.view.getZoom();
        // Keep the resulting zoom between 1 and 5
        if (zoom < 1.0f) {
            scaleFactor = 1.0f / this.view.getZoom();
        } else if (zoom > 5.0f) {
            scaleFactor = 5.0f / this.view.getZoom();
        }
        CFCAPDFView pdfView = this.view;
        PointF focus = new PointF(scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
        pdfView.zoomAround(pdfView.zoom * scaleFactor, focus);
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        this.scaling = true;
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        this.scaling = false;
        // The render window is refreshed once the pinch ends rather than on every scale step.
        this.view.refreshRenderWindow();
    }

    @Override
    public final boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
        // During a pinch in paged mode, scroll events are consumed without moving the view.
        if (this.scaling && !this.view.isVerticalContinuous()) {
            return true;
        }
        // The flag is set even when the offset is not changed below, so the release in onTouch
        // still runs its scroll handling.
        this.scrolling = true;
        if (this.view.isZooming() || this.swipeEnabled) {
            CFCAPDFView pdfView = this.view;
            // distanceX and distanceY are the previous position minus the current one, so they are
            // negated: dragging right by 10 gives distanceX -10 and raises the x offset by 10.
            pdfView.scrollTo(pdfView.currentXOffset + (-distanceX), pdfView.currentYOffset + (-distanceY), true);
        }
        this.view.updateCurrentPage();
        return true;
    }

    @Override
    public final void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        ScrollHandle scrollHandle = this.view.getScrollHandle();
        // The scroll handle is toggled only when the document is larger than the view.
        if (scrollHandle != null && !this.view.documentFitsView()) {
            if (!scrollHandle.shown()) {
                scrollHandle.show();
            } else {
                scrollHandle.hide();
            }
        }
        CFCAPDFView pdfView = this.view;
        if (!pdfView.isPdfLoaded()) {
            LogFacade.warn("CFCA-PDF", "pdf document is null");
        } else {
            CFCAPDFView.DocumentPoint point = pdfView.toDocumentPoint(motionEvent.getX(), motionEvent.getY());
            // The click reaches the document even when no widget listener is set.
            pdfView.pdfDocument.passClickEvent(point.page, point.x, point.y);
            List<CFCAPDFSignatureWidget> signatureWidgets = pdfView.pdfDocument.getSignatureWidgets(point.page, point.x, point.y);
            if (pdfView.onWidgetClickedListener != null) {
                if (!signatureWidgets.isEmpty()) {
                    List<CFCAPDFSignedSignatureWidget> signedWidgets = new ArrayList<>();
                    List<CFCAPDFUnsignedSignatureWidget> unsignedWidgets = new ArrayList<>();
                    for (CFCAPDFSignatureWidget widget : signatureWidgets) {
                        // Widget bounds are in document space and are converted back to view
                        // coordinates before they are handed to the listener.
                        PointF topLeft = pdfView.toViewPoint(point.page, widget.getLeft(), widget.getTop(), false);
                        PointF bottomRight = pdfView.toViewPoint(point.page, widget.getRight(), widget.getBottom(), false);
                        if (widget.isSignedWidget()) {
                            signedWidgets.add(new CFCAPDFSignedSignatureWidget(widget.getPageNo(), topLeft.x, topLeft.y, bottomRight.x, bottomRight.y));
                        } else {
                            unsignedWidgets.add(new CFCAPDFUnsignedSignatureWidget(widget.getPageNo(), topLeft.x, topLeft.y, bottomRight.x, bottomRight.y));
                        }
                    }
                    // Any signature widget at the tap point routes the tap here; only a tap with
                    // no signature widget reports a normal widget click.
                    pdfView.onWidgetClickedListener.onSignatureWidgetsClicked(motionEvent, point.page, signedWidgets, unsignedWidgets);
                } else {
                    pdfView.onWidgetClickedListener.onNormalWidgetsClicked(motionEvent, point.page);
                }
            }
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean result = false;
        if (this.view.isPdfLoaded() && this.view.pagePreloader != null) {
            // The gesture detector sits on the left of || on the next line, so it sees every event
            // no matter what the scale detector returned.
            boolean scaleHandled = this.view.isZoomEnable() ? this.scaleGestureDetector.onTouchEvent(motionEvent) : false;
            boolean handled = this.gestureDetector.onTouchEvent(motionEvent) || scaleHandled;
            // The gesture detector has already run above, so a fling on this release has set
            // flinging before this check.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (this.view.isVerticalContinuous()) {
                    if (this.scrolling) {
                        this.scrolling = false;
                        this.view.refreshRenderWindow();
                        // After a vertical scroll the render window is refreshed and a visible
                        // scroll handle is hidden after a delay.
                        if (this.view.getScrollHandle() != null && this.view.getScrollHandle().shown()) {
                            this.view.getScrollHandle().hideDelayed();
                        }
                    }
                } else {
                    this.scrolling = false;
                    if (this.flinging) {
                        this.flinging = false;
                    } else {
                        // Snap back to the page touched first unless a single page fills the view
                        int pageAtOffset = this.view.pageAtOffset(this.view.getCurrentXOffset(), false);
                        // Example: a gesture that began on page 3 and left parts of pages 3 and 4
                        // visible jumps back to 3; a jump also happens when a single page fills
                        // the view but it is not page 3.
                        if (pageAtOffset != this.view.pageAtOffset(this.view.getCurrentXOffset() - this.view.getWidth() + 1.0f, false) || pageAtOffset != this.downPage) {
                            this.view.jumpTo(this.downPage, true);
                        }
                    }
                }
            }
            if (handled) {
                result = true;
            }
            return result;
        }
        LogFacade.debug("CFCA-PDF", "The PDF document is not loaded");
        return false;
    }
}
