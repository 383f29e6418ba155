/*
 * Backs a drawing surface with a grid of 256-pixel square tile bitmaps, so it is never stored as
 * one large bitmap. Each circle is drawn only into the tiles its bounding box overlaps, and a line
 * is drawn as a row of such circles. Each tile carries two flags. The dirty flag marks content
 * that drawTo must paint. The stale flag marks a tile that clear has erased but that must still be
 * painted once as background. The order clear then drawTo is what removes the old strokes from the
 * target. recycle releases every tile and must be the last call.
 */
package com.lorvatix.mobile.library.epaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class TiledPaperSurface implements PaperSurface {
    
    private static final int TILE_SIZE = 256;
    private static final int[] TILE_PALETTE = new int[]{
            1090453504, 1090518784, 1073807104, 1073742079, 1090453759,
            1084882944, 1084926464, 1073785344, 1073741994, 1084883114,
            1081540608, 1081571072, 1073772288, 1073741943, 1081540727
    };
    
    private final int width, height;
    private final Bitmap.Config config;
    private final int bgColor;
    
    private final int rows, columns;
    private final Tile[] tiles;
    
    private final RectF hitRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    
    TiledPaperSurface(int width, int height, Bitmap.Config config, int bgColor) {
        this.width = width;
        this.height = height;
        this.config = config;
        this.bgColor = bgColor;
        
        // Ceiling division: a width of 600 gives 2 full columns plus 1 partial column, 3 in all;
        // tiles on the right and bottom edges extend past the surface size.
        this.columns = width / TILE_SIZE + ((width % TILE_SIZE == 0) ? 0 : 1);
        this.rows = height / TILE_SIZE + ((height % TILE_SIZE == 0) ? 0 : 1);
        
        // Tiles are stored row by row, so index = row * columns + column; tileRow and tileColumn
        // undo this.
        tiles = new Tile[columns * rows];
        for(int i = 0; i < columns * rows; i++) {
            tiles[i] = createTile(i);
        }
    }
    
    private Tile createTile(int index) {
        Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, config);
        bitmap.eraseColor(bgColor);
        
        Canvas canvas = new Canvas(bitmap);
        int row = tileRow(index);
        int col = tileColumn(index);
        float left = col * TILE_SIZE;
        float top = row * TILE_SIZE;
        RectF bounds = new RectF(left, top, left + TILE_SIZE, top + TILE_SIZE);
        
        // Shifting the tile canvas lets callers draw in surface coordinates; for the tile at
        // column 1 (left 256), a circle at x=300 lands at local x=44.
        canvas.translate(-left, -top);
        return new Tile(bitmap, canvas, bounds);
    }
    
    private int tileRow(int tileIndex) {
        return tileIndex / columns;
    }
    
    private int tileColumn(int tileIndex) {
        return tileIndex % columns;
    }
    
    /**
     * Only dirty tiles are painted, so areas never drawn keep the new bitmap's initial pixels
     * rather than bgColor.
     */
    @Override
    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        drawTo(new Canvas(bitmap));
        return bitmap;
    }
    
    @Override
    public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
        // Stamps circles along the segment; a zero-length line still draws one circle, since
        // current 0 <= length 0 and the fraction guard avoids 0/0.
        float length = GeometryUtil.distance(x0, y0, x1, y1);
        float strokeRadius = paint.getStrokeWidth() / 2;
        float current = 0;
        while(current <= length) {
            float fraction = (current == 0) ? 0 : (current / length);
            drawCircle(GeometryUtil.lerp(x0, x1, fraction), GeometryUtil.lerp(y0, y1, fraction), strokeRadius, paint);
            
            // Step is 1 pixel up to radius 16; above that it is sqrt(0.1*(r-16)^2+1), so radius 26
            // steps sqrt(11) ≈ 3.3 pixels.
            if(strokeRadius <= 16) {
                current += 1;
            } else {
                // 笔迹较粗时随半径加大步长
                current = (float) (current + Math.sqrt(Math.pow(strokeRadius - 16, 2) * 0.1f + 1));
            }
        }
    }
    
    @Override
    public void drawCircle(float cx, float cy, float radius, Paint paint) {
        // Shared scratch rectangle, reused on every call instead of allocating one per circle.
        hitRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        for(Tile tile : tiles) {
            if(GeometryUtil.intersects(tile.bounds, hitRect)) {
                tile.canvas.drawCircle(cx, cy, radius, paint);
                tile.dirty = true;
                // Drawing after a clear cancels the pending stale repaint, so the tile stays dirty
                // and keeps being painted.
                tile.stale = false;
            }
        }
    }
    
    @Override
    public void drawTo(Canvas canvas) {
        for(Tile tile : tiles) {
            if(tile.dirty) {
                canvas.drawBitmap(tile.bitmap, tile.bounds.left, tile.bounds.top, null);
                
                // A stale tile is painted once with its erased background, covering old strokes on
                // the target, and is then dropped from later drawTo passes.
                if(tile.stale) {
                    tile.stale = false;
                    tile.dirty = false;
                }
            }
        }
    }
    
    @Override
    public void clear() {
        for(Tile tile : tiles) {
            // Tiles that are not dirty already hold only bgColor, so only dirty tiles need
            // erasing.
            if(tile.dirty) {
                tile.bitmap.eraseColor(bgColor);
                tile.stale = true;
            }
        }
    }
    
    @Override
    public void recycle() {
        for(Tile tile : tiles) {
            tile.release();
        }
    }
    
    @Override
    public int getWidth() {
        return width;
    }
    
    @Override
    public int getHeight() {
        return height;
    }
    
    private static class Tile {
        Bitmap bitmap;
        Canvas canvas;
        final RectF bounds;
        boolean dirty, stale;
        
        Tile(Bitmap bitmap, Canvas canvas, RectF bounds) {
            this.bitmap = bitmap;
            this.canvas = canvas;
            this.bounds = bounds;
        }
        
        /**
         * Bitmap and canvas are nulled here, so any draw, clear or drawTo after recycle fails with
         * a NullPointerException.
         */
        void release() {
            bitmap.recycle();
            bitmap = null;
            canvas.setBitmap(null);
            canvas = null;
            dirty = false;
            stale = false;
        }
    }
}
