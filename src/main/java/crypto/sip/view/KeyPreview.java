/*
 * KeyPreview draws the preview bubble for the key and text given by bind, with sizes taken from
 * the bound key. The bubble is a rounded rectangle in the theme's colours, with the character
 * centred in the part above the key.
 */
package crypto.sip.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import app.text.TextMetrics;
import crypto.sip.ThemeColor;
import crypto.sip.key.CharKey;

/** The bubble above a pressed character key, showing its character larger. */
public final class KeyPreview extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private CharKey key;
    private String text;
    /**
     * Light until the first bind.
     */
    private ThemeColor theme = ThemeColor.LIGHT;

    public KeyPreview(Context context) {
        super(context);
    }

    public void bind(CharKey key, String text, ThemeColor theme) {
        this.key = key;
        this.text = text;
        this.theme = theme;
        invalidate();
    }

    public int getPreviewWidth() {
        return key != null ? key.getPreviewWidth() : 0;
    }

    public int getPreviewHeight() {
        return key != null ? key.getPreviewHeight() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until bind has supplied both a key and a text.
        if (key == null || text == null) {
            return;
        }
        boolean dark = theme == ThemeColor.DARK;
        rect.set(0, 0, getWidth(), getHeight());
        // The corner radius is an eighth of the width, so a 120 px bubble gets 15 px corners.
        float radius = getWidth() / 8f;
        paint.setColor(dark ? 0xFF5A5A5A : Color.WHITE);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(dark ? Color.WHITE : Color.BLACK);
        paint.setTextSize(key.getPreviewTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        // The character sits in the part of the bubble above the key.
        float top = getHeight() - key.getKeyHeight();
        // The baseline is half the space above the key plus half the measured text height; a 200
        // px bubble over an 80 px key gives top 120, and text 40 high sits on a baseline at 80.
        canvas.drawText(text, getWidth() / 2f, top / 2f + TextMetrics.measureHeight(paint, text) / 2,
                paint);
    }
}
