/*
 * Renders one rectangular patch of a PDF page into a bitmap the size of the patch. It shades any
 * reserved widget areas that overlap the patch, optionally converts the bitmap to RGB_565, and
 * wraps it with the page info and widget bounds in a page object.
 */
package com.lorvatix.mobile.pdfreader.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.CFCAPDFView;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPage;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFPageInfo;

/**
 * Renders the patch described by a task's page info to a new instance of [Bitmap].
 */
public final class PagePatchRenderer implements PageRenderer {

    /** hightlight seal area */
    private final Paint paint;

    /**
     * One paint is shared by every render and fills reserved areas with the view's fixed widget
     * color.
     */
    public PagePatchRenderer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(CFCAPDFView.FIXED_WIDGET_COLOR);
    }

    @Override
    public CFCAPDFPage render(RenderTask task) {
        final CFCAPDFDocument document = task.document;
        final CFCAPDFPageInfo pageInfo = task.pageInfo;

        Rect patch = pageInfo.getPatch();
        // 1. 渲染。
        Bitmap bitmap = Bitmap.createBitmap(patch.width(), patch.height(), Bitmap.Config.ARGB_8888);
        // The patch offset and size select which part of the page, laid out at the page info's
        // width and height, is drawn into the bitmap.
        document.renderPage(bitmap,
                pageInfo.getPage(),
                pageInfo.getPageWidth(),
                pageInfo.getPageHeight(),
                patch.left,
                patch.top,
                patch.width(),
                patch.height()
        );
        // 2. 标记预留区域。
        RectF[] widgetBounds = document.getFixedWidgetArea(pageInfo.getPage(),
                document.getOptimalZoom(pageInfo.getPage()) * pageInfo.getZoom());
        // Each widget area is clipped to the patch and moved into bitmap coordinates. For example,
        // with patch (100,200,400,500) and widget (150,250,300,400), the intersection is
        // (150,250,300,400), and the offset by (-100,-200) draws it at (50,50,200,200).
        if (!CFCAPDFView.HIDE_RESERVED_SEAL_AREA && widgetBounds != null && widgetBounds.length > 0) {
            Canvas canvas = new Canvas(bitmap);
            for (RectF widgetBound : widgetBounds) {
                RectF intersectRect = new RectF(patch);
                RectF resultRect = new RectF();
                if (resultRect.setIntersect(intersectRect, widgetBound)) {
                    resultRect.offset(-patch.left, -patch.top);
                    canvas.drawRect(resultRect, paint);
                }
            }
        }
        // 3. 格式转换。
        final boolean keepArgb8888 = (task.flags & RenderTask.FLAG_KEEP_ARGB_8888) != 0;
        // The default flags include it, so by default the bitmap stays ARGB_8888.
        if (!keepArgb8888) {
            // copy creates a new RGB_565 bitmap with half the bytes per pixel; the ARGB_8888
            // original is recycled at once because only the copy is returned.
            final Bitmap bmp = bitmap.copy(Bitmap.Config.RGB_565, false);
            bitmap.recycle();
            bitmap = bmp;
        }
        // 4. 返回渲染结果。
        return CFCAPDFPage.newInstance(pageInfo, widgetBounds, bitmap);
    }
}
