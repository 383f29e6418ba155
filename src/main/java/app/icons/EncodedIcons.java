package app.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import crypto.sip.ThemeColor;

/**
 * The keyboard's icons, by name. The bundled ones are plain placeholders (one solid shape each, in
 * app/icons/NAME.png beside this class, drawn at the size of the 750-wide phone layout): blue for
 * normal, orange for pressed, green for the one-shot capital; the logo is a blue bar.
 */
public final class EncodedIcons {

    private static final Map<String, Bitmap> bundled = new HashMap<>();
    private static final Map<ThemeColor, Bitmap> logos = new EnumMap<>(ThemeColor.class);

    private EncodedIcons() {
    }

    /**
     * The icon scaled by scaleX and scaleY, with its bounds set to that size; "logo_image" is the
     * logo set for the theme, if any. An unknown name gives an empty 1-pixel icon.
     */
    public static BitmapDrawable getDrawable(Context context, String name, double scaleX,
            double scaleY, ThemeColor theme) {
        Bitmap source = "logo_image".equals(name) ? logos.get(theme) : null;
        if (source == null) {
            source = load(name);
        }
        int width = Math.max(1, (int) Math.round(source.getWidth() * scaleX));
        int height = Math.max(1, (int) Math.round(source.getHeight() * scaleY));
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                Bitmap.createScaledBitmap(source, width, height, true));
        drawable.setBounds(0, 0, width, height);
        return drawable;
    }

    /**
     * Sets the logo of a theme (the space key's icon) from a Base64-encoded PNG or JPEG; data that
     * is no image leaves the logo as it was.
     */
    public static void setLogoImage(String image, ThemeColor theme) {
        try {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                logos.put(theme, bitmap);
            }
        } catch (IllegalArgumentException e) {
            // not Base64
        }
    }

    private static synchronized Bitmap load(String name) {
        Bitmap bitmap = bundled.get(name);
        if (bitmap == null) {
            try (InputStream in = EncodedIcons.class.getResourceAsStream(name + ".png")) {
                bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
            } catch (IOException e) {
                bitmap = null;
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            bundled.put(name, bitmap);
        }
        return bitmap;
    }
}
