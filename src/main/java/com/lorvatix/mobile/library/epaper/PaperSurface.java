/*
 * Abstract drawing surface: a fixed-size pixel area that accepts circles and lines, draws itself
 * onto a canvas or into a new bitmap, can be cleared, and releases its memory on recycle.
 */
package com.lorvatix.mobile.library.epaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

interface PaperSurface {
    Bitmap toBitmap();
    
    void drawLine(float x0, float y0, float x1, float y1, Paint paint);
    
    void drawCircle(float cx, float cy, float radius, Paint paint);
    
    void drawTo(Canvas canvas);
    
    void clear();
    
    void recycle();
    
    int getWidth();
    
    int getHeight();
    
}
