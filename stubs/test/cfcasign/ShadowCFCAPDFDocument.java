// Stand-in for the native library cfcaSign as CFCAPDFDocument uses it: a Robolectric shadow of
// com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument whose natives hand on to Apache PDFBox. Each
// document keeps its own state here in place of the native globals handle. Sizes and points are
// in PDF points as the page shows (crop box turned by the page's rotation, origin top left).
package cfcasign;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFSignatureWidget;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFSignedSignatureWidget;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFUnsignedSignatureWidget;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = CFCAPDFDocument.class, isInAndroidSdk = false)
public class ShadowCFCAPDFDocument {

    private static final AtomicLong HANDLES = new AtomicLong();

    File file;
    /** The open document; null while it waits for its password. */
    PDDocument document;
    private PDFRenderer renderer;
    private int currentPage;

    /**
     * A handle for the file, or 0 when it is no PDF. A file that needs a password opens without
     * a document until verifyPasswordInternal gets the right one.
     */
    @Implementation
    protected long openDocumentInternal(String filePath) {
        closeDocumentInternal(0);
        File source = new File(filePath);
        try {
            setDocument(Loader.loadPDF(source));
        } catch (InvalidPasswordException e) {
            document = null;
        } catch (IOException e) {
            return 0;
        }
        file = source;
        return HANDLES.incrementAndGet();
    }

    @Implementation
    protected void closeDocumentInternal(long globals) {
        if (document != null) {
            try {
                document.close();
            } catch (IOException ignored) {
                // already unusable
            }
        }
        document = null;
        renderer = null;
        file = null;
    }

    @Implementation
    protected boolean needsPasswordInternal() {
        return file != null && document == null;
    }

    @Implementation
    protected boolean verifyPasswordInternal(String password) {
        try {
            setDocument(Loader.loadPDF(file, password));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void setDocument(PDDocument opened) {
        document = opened;
        renderer = new PDFRenderer(opened);
    }

    @Implementation
    protected int getPageCountsInternal() {
        return document == null ? 0 : document.getNumberOfPages();
    }

    @Implementation
    protected void gotoPageInternal(int page) {
        currentPage = page;
    }

    @Implementation
    protected float getPageWidthInternal() {
        return shownSize(document.getPage(currentPage))[0];
    }

    @Implementation
    protected float getPageHeightInternal() {
        return shownSize(document.getPage(currentPage))[1];
    }

    /** The page has no other size than the one it shows. */
    @Implementation
    protected float getOriginalPageWidthInternal() {
        return getPageWidthInternal();
    }

    @Implementation
    protected float getOriginalPageHeightInternal() {
        return getPageHeightInternal();
    }

    /**
     * Draws the patch (left, top, width, height) of the current page, scaled to pageWidth x
     * pageHeight pixels, into the ARGB bitmap, which is the patch's size.
     */
    @Implementation
    protected boolean renderPageInternal(Bitmap bitmap, int pageWidth, int pageHeight, int left, int top,
                                         int width, int height) {
        float[] size = shownSize(document.getPage(currentPage));
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, image.getWidth(), image.getHeight());
        graphics.translate(-left, -top);
        try {
            renderer.renderPageToGraphics(currentPage, graphics, pageWidth / size[0], pageHeight / size[1]);
        } catch (IOException e) {
            return false;
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        bitmap.setPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return true;
    }

    /**
     * The rectangles of the page's unsigned signature fields, multiplied by zoom.
     */
    @Implementation
    protected RectF[] getFixedWidgetAreaInternal(int page, float zoom) {
        List<RectF> areas = new ArrayList<>();
        PDPage pdPage = document.getPage(page);
        for (PDAnnotationWidget widget : signatureWidgets(pdPage)) {
            if (!isSigned(widget)) {
                RectF area = shownRect(pdPage, widget.getRectangle());
                areas.add(new RectF(area.left * zoom, area.top * zoom, area.right * zoom, area.bottom * zoom));
            }
        }
        return areas.toArray(new RectF[0]);
    }

    /**
     * The signature widgets of the page that hold the point, signed or not.
     */
    @Implementation
    protected CFCAPDFSignatureWidget[] getSignatureWidgetsInternal(int page, float pageX, float pageY) {
        List<CFCAPDFSignatureWidget> hits = new ArrayList<>();
        PDPage pdPage = document.getPage(page);
        for (PDAnnotationWidget widget : signatureWidgets(pdPage)) {
            RectF r = shownRect(pdPage, widget.getRectangle());
            if (r.contains(pageX, pageY)) {
                hits.add(isSigned(widget)
                        ? new CFCAPDFSignedSignatureWidget(page, r.left, r.top, r.right, r.bottom)
                        : new CFCAPDFUnsignedSignatureWidget(page, r.left, r.top, r.right, r.bottom));
            }
        }
        return hits.toArray(new CFCAPDFSignatureWidget[0]);
    }

    /**
     * A tap on the page: answers how many annotations lie under it.
     */
    @Implementation
    protected int passClickEventInternal(int page, float pageX, float pageY) {
        PDPage pdPage = document.getPage(page);
        int hits = 0;
        for (PDAnnotation annotation : annotations(pdPage)) {
            if (annotation.getRectangle() != null && shownRect(pdPage, annotation.getRectangle()).contains(pageX, pageY)) {
                hits++;
            }
        }
        return hits;
    }

    private static List<PDAnnotation> annotations(PDPage page) {
        try {
            return page.getAnnotations();
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    static List<PDAnnotationWidget> signatureWidgets(PDPage page) {
        List<PDAnnotationWidget> widgets = new ArrayList<>();
        for (PDAnnotation annotation : annotations(page)) {
            if (annotation instanceof PDAnnotationWidget && annotation.getRectangle() != null
                    && COSName.SIG.equals(inherited(annotation.getCOSObject(), COSName.FT))) {
                widgets.add((PDAnnotationWidget) annotation);
            }
        }
        return widgets;
    }

    /** A signature field holds its signature dictionary as its value. */
    static boolean isSigned(PDAnnotationWidget widget) {
        return inherited(widget.getCOSObject(), COSName.V) instanceof COSDictionary;
    }

    /** A field entry looked up from the widget through its parent fields. */
    private static Object inherited(COSDictionary dictionary, COSName key) {
        for (COSDictionary d = dictionary; d != null; d = d.getCOSDictionary(COSName.PARENT)) {
            if (d.containsKey(key)) {
                return d.getDictionaryObject(key);
            }
        }
        return null;
    }

    /** Width and height of the page as it shows. */
    static float[] shownSize(PDPage page) {
        PDRectangle box = page.getCropBox();
        return page.getRotation() % 180 == 0
                ? new float[]{box.getWidth(), box.getHeight()}
                : new float[]{box.getHeight(), box.getWidth()};
    }

    /** A rectangle of the page's user space as the page shows it. */
    static RectF shownRect(PDPage page, PDRectangle rect) {
        float[] a = shownPoint(page, rect.getLowerLeftX(), rect.getLowerLeftY());
        float[] b = shownPoint(page, rect.getUpperRightX(), rect.getUpperRightY());
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    private static float[] shownPoint(PDPage page, float userX, float userY) {
        PDRectangle box = page.getCropBox();
        float x = userX - box.getLowerLeftX();
        float y = userY - box.getLowerLeftY();
        switch (page.getRotation()) {
            case 90:
                return new float[]{y, x};
            case 180:
                return new float[]{box.getWidth() - x, y};
            case 270:
                return new float[]{box.getHeight() - y, box.getWidth() - x};
            default:
                return new float[]{x, box.getHeight() - y};
        }
    }
}
