/*
 * Records finger strokes on an off-screen surface and paints the view from it. Touch events draw
 * into the surface and invalidate, onDraw copies the surface to the canvas, and clear and toBitmap
 * act on the surface directly. The surface exists only after the first onSizeChanged. Each size
 * change recycles the old surface and makes a new one of the new size, so strokes drawn before the
 * change are not carried over.
 */
package com.lorvatix.mobile.library.epaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sheet that a finger writes on: a move draws a line from the last point, a tap a dot. Strokes
 * go to a TiledPaperSurface the size of the view.
 */
public class EPaperView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PaperSurface surface;
    private float lastX, lastY;
    private boolean moved;

    public EPaperView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        paint.setColor(Color.BLACK);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 3 dp in pixels; at a density of 2 that is 6 px, and a tap's dot then has a
        // radius of 3 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (surface != null) {
            surface.recycle();
        }
        surface = new TiledPaperSurface(w, h, Bitmap.Config.ARGB_8888, Color.TRANSPARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing the flag lets an UP with no MOVE in between draw a dot instead of a
                // line.
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The line starts at the point saved after the previous DOWN or MOVE, so
                // successive moves join into one stroke.
                surface.drawLine(lastX, lastY, x, y, paint);
                moved = true;
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    surface.drawLine(lastX, lastY, x, y, paint);
                } else {
                    surface.drawCircle(x, y, paint.getStrokeWidth() / 2, paint);
                }
                break;
            default:
                // Other actions are consumed but leave the last point and the display as they
                // were.
                return true;
        }
        lastX = x;
        lastY = y;
        invalidate();
        // Returning true for ACTION_DOWN is what makes the view receive the MOVE and UP events of
        // the same gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (surface != null) {
            surface.drawTo(canvas);
        }
    }

    public void clear() {
        surface.clear();
        invalidate();
    }

    /**
     * What has been written, on a transparent ground.
     */
    public Bitmap toBitmap() {
        return surface.toBitmap();
    }
}
