// Stand-in for the native library cfcaSign as CFCAPDFDocument uses it: a Robolectric shadow of
// com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument whose natives hand on to Apache PDFBox (view,
// seal) and BouncyCastle (signatures, see Pki). Each document keeps its own state here in place of
// the native globals handle. Sizes and points are in PDF points as the page shows (crop box turned
// by the page's rotation, origin top left).
package cfcasign;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lorvatix.mobile.pdfreader.core.CFCAPDFDocument;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFSignatureWidget;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFSignedSignatureWidget;
import com.lorvatix.mobile.pdfreader.core.CFCAPDFUnsignedSignatureWidget;
import com.lorvatix.mobile.pdfreader.signature.Position;
import com.lorvatix.mobile.pdfreader.signature.SealParameter;
import com.lorvatix.mobile.pdfreader.signature.SignatureHandle;
import com.lorvatix.mobile.pdfreader.signature.VerifySignatureResult;
import com.lorvatix.mobile.pdfreader.timestamp.CFCATimestampInfo;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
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
    static Object inherited(COSDictionary dictionary, COSName key) {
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
    /** The inverse of shownPoint: a shown point in the page's user space. */
    private static float[] userPoint(PDPage page, float shownX, float shownY) {
        PDRectangle box = page.getCropBox();
        float x0 = box.getLowerLeftX();
        float y0 = box.getLowerLeftY();
        switch (page.getRotation()) {
            case 90:
                return new float[]{x0 + shownY, y0 + shownX};
            case 180:
                return new float[]{x0 + box.getWidth() - shownX, y0 + shownY};
            case 270:
                return new float[]{x0 + box.getWidth() - shownY, y0 + box.getHeight() - shownX};
            default:
                return new float[]{x0 + shownX, y0 + box.getHeight() - shownY};
        }
    }

    private static PDRectangle userRect(PDPage page, Rect shown) {
        float[] a = userPoint(page, shown.left, shown.top);
        float[] b = userPoint(page, shown.right, shown.bottom);
        return new PDRectangle(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.abs(a[0] - b[0]), Math.abs(a[1] - b[1]));
    }

    // ---- seal ----

    private static final long SIGN_NO_FREE_FIELD = -3;
    private static final long SIGN_NO_SIGNATURE = -4;
    private static final long SIGN_FAILED = -5;

    /**
     * Signs dest in place with an incremental update. In the free zone a new signature field gets
     * one widget per position, showing sealImage (raw RGBA of the first position's size); in the
     * fixed zone the first unsigned signature field takes the signature and shows sealImage
     * (encoded, as the caller gave it). The PKCS#7 comes from signHandle over the digest of the
     * signed byte range (hash type = signType). 0 on success. sm2ZValue goes unused: the digest
     * is of the content, and the SM2 signature inside the PKCS#7 is made over its own Z.
     */
    @Implementation
    protected long signInternal(String dest, String reason, String location, String contact, int freeZone,
                                int signType, Position[] positions, byte[] sealImage, byte[] sm2ZValue,
                                SignatureHandle signHandle) {
        try (PDDocument doc = Loader.loadPDF(Files.readAllBytes(Paths.get(dest)))) {
            PDAcroForm form = doc.getDocumentCatalog().getAcroForm(null);
            if (form == null) {
                form = new PDAcroForm(doc);
                doc.getDocumentCatalog().setAcroForm(form);
            }
            PDSignatureField field;
            PDImageXObject image;
            if (freeZone == SealParameter.IN_FREE_ZONE) {
                Rect size = positions[0].rect;
                image = LosslessFactory.createFromImage(doc, rgbaImage(sealImage, size.width(), size.height()));
                field = new PDSignatureField(form);
                List<PDAnnotationWidget> widgets = new ArrayList<>();
                for (Position position : positions) {
                    PDPage page = doc.getPage(position.page);
                    PDAnnotationWidget widget = new PDAnnotationWidget();
                    widget.setRectangle(userRect(page, position.rect));
                    widget.setPage(page);
                    page.getAnnotations().add(widget);
                    page.getCOSObject().setNeedToBeUpdated(true);
                    widgets.add(widget);
                }
                field.setWidgets(widgets);
                form.getFields().add(field);
            } else {
                field = firstUnsignedField(form);
                if (field == null) {
                    return SIGN_NO_FREE_FIELD;
                }
                image = PDImageXObject.createFromByteArray(doc, sealImage, "seal");
            }
            PDSignature signature = new PDSignature();
            signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            signature.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            signature.setReason(reason);
            signature.setLocation(location);
            signature.setContactInfo(contact);
            signature.setSignDate(Calendar.getInstance());
            field.getCOSObject().setItem(COSName.V, signature);
            // addSignature takes the field that holds the signature, and blanks its first widget.
            List<PDRectangle> rects = new ArrayList<>();
            for (PDAnnotationWidget widget : field.getWidgets()) {
                rects.add(widget.getRectangle());
            }
            doc.addSignature(signature);
            for (int i = 0; i < rects.size(); i++) {
                PDAnnotationWidget widget = field.getWidgets().get(i);
                widget.setRectangle(rects.get(i));
                widget.setPrinted(true);
                widget.setAppearance(sealAppearance(doc, image, rects.get(i), widget.getPage()));
                widget.getCOSObject().setNeedToBeUpdated(true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ExternalSigningSupport external = doc.saveIncrementalForExternalSigning(out);
            byte[] pkcs7 = signHandle.startSign(Pki.digest(signType, external.getContent()), signType);
            if (pkcs7 == null) {
                return SIGN_NO_SIGNATURE;
            }
            external.setSignature(pkcs7);
            Files.write(Paths.get(dest), out.toByteArray());
            return 0;
        } catch (IOException | RuntimeException e) {
            return SIGN_FAILED;
        }
    }

    private static PDSignatureField firstUnsignedField(PDAcroForm form) {
        for (PDField field : form.getFieldTree()) {
            if (field instanceof PDSignatureField && ((PDSignatureField) field).getSignature() == null) {
                return (PDSignatureField) field;
            }
        }
        return null;
    }

    /** R, G, B, A bytes per pixel, row by row, as an image. */
    private static BufferedImage rgbaImage(byte[] rgba, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < width * height; i++) {
            int r = rgba[i * 4] & 0xFF;
            int g = rgba[i * 4 + 1] & 0xFF;
            int b = rgba[i * 4 + 2] & 0xFF;
            int a = rgba[i * 4 + 3] & 0xFF;
            image.setRGB(i % width, i / width, a << 24 | r << 16 | g << 8 | b);
        }
        return image;
    }

    /** The image filling the widget, upright on the page as it shows. */
    private static PDAppearanceDictionary sealAppearance(PDDocument doc, PDImageXObject image, PDRectangle rect,
                                                         PDPage page) throws IOException {
        int rotation = page == null ? 0 : page.getRotation();
        float width = rotation % 180 == 0 ? rect.getWidth() : rect.getHeight();
        float height = rotation % 180 == 0 ? rect.getHeight() : rect.getWidth();
        PDAppearanceStream stream = new PDAppearanceStream(doc);
        stream.setBBox(new PDRectangle(width, height));
        stream.setResources(new PDResources());
        stream.setMatrix(AffineTransform.getRotateInstance(Math.toRadians(rotation)));
        try (PDPageContentStream content = new PDPageContentStream(doc, stream)) {
            content.drawImage(image, 0, 0, width, height);
        }
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        return appearance;
    }

    // ---- verification ----

    @Implementation
    protected ArrayList<VerifySignatureResult> verifyAllSealInternal(List<String> serverRootCerts,
                                                                   List<String> errorRootCerts) {
        ArrayList<VerifySignatureResult> results = new ArrayList<>();
        byte[] pdf = fileBytes();
        for (PDSignature signature : document.getSignatureDictionaries()) {
            results.add(verify(signature, pdf, serverRootCerts, errorRootCerts));
        }
        return results;
    }

    /** The signature whose widget holds the point, alone; none when there is no such widget. */
    @Implementation
    protected ArrayList<VerifySignatureResult> verifySealInternal(int page, float pageX, float pageY,
                                                                List<String> serverRootCerts, List<String> errorRootCerts) {
        ArrayList<VerifySignatureResult> results = new ArrayList<>();
        PDPage pdPage = document.getPage(page);
        for (PDAnnotationWidget widget : signatureWidgets(pdPage)) {
            Object value = inherited(widget.getCOSObject(), COSName.V);
            if (value instanceof COSDictionary && shownRect(pdPage, widget.getRectangle()).contains(pageX, pageY)) {
                results.add(verify(new PDSignature((COSDictionary) value), fileBytes(), serverRootCerts, errorRootCerts));
                break;
            }
        }
        return results;
    }

    private byte[] fileBytes() {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks one signature: the PKCS#7 over its byte range, the signer's chain against the roots,
     * and the time stamp token among the signer's unsigned attributes, if any.
     */
    private static VerifySignatureResult verify(PDSignature signature, byte[] pdf, List<String> trusted,
                                                List<String> distrusted) {
        VerifySignatureResult result = new VerifySignatureResult();
        call(result, "setReason", utf8(signature.getReason()));
        call(result, "setLocation", utf8(signature.getLocation()));
        call(result, "setAutherContact", utf8(signature.getContactInfo()));
        Calendar signDate = signature.getSignDate();
        call(result, "setSignTime", utf8(signDate == null ? "" : pdfDate(signDate)));
        int certError = VerifySignatureResult.ERROR_ASN1_DECODE_FAILED;
        try {
            // The PKCS#7 is followed by the zeros that pad /Contents.
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(pdf)),
                    ContentInfo.getInstance(new ASN1InputStream(signature.getContents()).readObject()));
            SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
            X509CertificateHolder certificate = Pki.certificateOf(cms, signer);
            call(result, "setSignatureContent", cms.getEncoded("DER"));
            if (certificate != null) {
                call(result, "setCertificate", certificate.getEncoded());
                setInt(result, "setSignValidate", Pki.verifies(signer, certificate) ? 1 : 0);
                certError = Pki.chainError(certificate, cms.getCertificates(), trusted, distrusted);
                AttributeTable unsigned = signer.getUnsignedAttributes();
                Attribute stamp = unsigned == null ? null : unsigned.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
                if (stamp != null) {
                    setTimestamp(result, signer, new TimeStampToken(new CMSSignedData(
                            stamp.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded())), trusted, distrusted);
                }
            }
        } catch (Exception e) {
            // not a PKCS#7 this stand-in can read: signature invalid, certificate undecodable
        }
        setInt(result, "setCertValidate", certError);
        return result;
    }

    /** Status bits: the token's signature, the TSA's chain, the imprint of the signature value. */
    private static void setTimestamp(VerifySignatureResult result, SignerInformation signer, TimeStampToken token,
                                     List<String> trusted, List<String> distrusted) throws Exception {
        Collection<X509CertificateHolder> matches = token.getCertificates().getMatches(token.getSID());
        X509CertificateHolder tsa = matches.isEmpty() ? null : matches.iterator().next();
        int status = 0;
        try {
            token.validate(new JcaSimpleSignerInfoVerifierBuilder().setProvider(Pki.BC).build(tsa));
        } catch (Exception e) {
            status |= CFCATimestampInfo.TS_STATUS_SIG_INVALID;
        }
        if (tsa == null || Pki.chainError(tsa, token.getCertificates(), trusted, distrusted) != 0) {
            status |= CFCATimestampInfo.TS_STATUS_CERT_INVALID;
        }
        DigestCalculator imprint = new JcaDigestCalculatorProviderBuilder().setProvider(Pki.BC).build()
                .get(token.getTimeStampInfo().getHashAlgorithm());
        imprint.getOutputStream().write(signer.getSignature());
        if (!Arrays.equals(imprint.getDigest(), token.getTimeStampInfo().getMessageImprintDigest())) {
            status |= CFCATimestampInfo.TS_STATUS_HASH_INVALID;
        }
        String cn = "";
        if (tsa != null && tsa.getSubject().getRDNs(BCStyle.CN).length > 0) {
            cn = IETFUtils.valueToString(tsa.getSubject().getRDNs(BCStyle.CN)[0].getFirst().getValue());
        }
        result.setTsInfo(status, tsa == null ? null : tsa.getEncoded(), cn, token.getTimeStampInfo().getGenTime().getTime());
    }

    /** The sign time as a PDF date in UTC, D:yyyyMMddHHmmss+00'00'. */
    private static String pdfDate(Calendar time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return "D:" + format.format(time.getTime()) + "+00'00'";
    }

    private static byte[] utf8(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }

    private static void call(VerifySignatureResult result, String setter, byte[] value) {
        ReflectionHelpers.callInstanceMethod(result, setter, ClassParameter.from(byte[].class, value));
    }

    private static void setInt(VerifySignatureResult result, String setter, int value) {
        ReflectionHelpers.callInstanceMethod(result, setter, ClassParameter.from(int.class, value));
    }
}
