/*
 * Stand-in for the native decoder library libjniload, which these machines cannot load: a
 * Robolectric shadow of the native methods of com.honeywell.barcode.DecodeManager (named in
 * robolectric.properties). It decodes for real by handing on to ZXing, keeps the decoder
 * properties, and, as no licence server is here, refuses every activation and deactivation.
 */
package stubs.jniload;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import com.honeywell.barcode.DCLProperties;
import com.honeywell.barcode.DecodeManager;
import com.honeywell.barcode.Symbology;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps integer and byte-string decoder properties in maps, and DecodeImage reads them back
 * through GetProperty: each symbology whose id property is nonzero is handed to ZXing, and the
 * window properties are taken as percentages of the image's width and height. DecodeImage returns
 * 0 until CreateDecoder has run, and again after DestroyDecoder or ReleaseDecoder. Each decode
 * replaces the result list that the Get... methods index into, so an index is valid only below the
 * count that the last DecodeImage returned. The activation and deactivation calls return 0 and
 * leave the message that GetLastLMErrorString returns.
 */
@Implements(value = DecodeManager.class, isInAndroidSdk = false)
public class ShadowDecodeManager {

    /** The symbologies that ZXing reads; a symbology's id is the property that enables it. */
    private enum Sym {
        UPCA(Symbology.UPCA, BarcodeFormat.UPC_A),
        UPCE0(Symbology.UPCE0, BarcodeFormat.UPC_E),
        EAN8(Symbology.EAN8, BarcodeFormat.EAN_8),
        EAN13(Symbology.EAN13, BarcodeFormat.EAN_13),
        CODE128(Symbology.CODE128, BarcodeFormat.CODE_128),
        CODE39(Symbology.CODE39, BarcodeFormat.CODE_39),
        CODE93(Symbology.CODE93, BarcodeFormat.CODE_93),
        I25(Symbology.I25, BarcodeFormat.ITF),
        CODABAR(Symbology.CODABAR, BarcodeFormat.CODABAR),
        RSS_14(Symbology.RSS_14, BarcodeFormat.RSS_14),
        RSS_EXPANDED(Symbology.RSS_EXPANDED, BarcodeFormat.RSS_EXPANDED),
        PDF417(Symbology.PDF417, BarcodeFormat.PDF_417),
        AZTEC(Symbology.AZTEC, BarcodeFormat.AZTEC),
        MAXICODE(Symbology.MAXICODE, BarcodeFormat.MAXICODE),
        DATAMATRIX(Symbology.DATAMATRIX, BarcodeFormat.DATA_MATRIX),
        QR(Symbology.QR, BarcodeFormat.QR_CODE);

        final int id;
        final BarcodeFormat format;

        Sym(int id, BarcodeFormat format) {
            this.id = id;
            this.format = format;
        }
    }

    private static final String REFUSED = "Activation refused: no licence server can be reached";
    private static final String[] VERSIONS = { "JNI: stand-in 1.0 ", "Decoder: ZXing 3.5.4 ", "Full: stand-in 1.0 " };

    private final Map<Integer, Integer> properties = new HashMap<>();
    private final Map<Integer, byte[]> stringProperties = new HashMap<>();
    private final List<Decoded> results = new ArrayList<>();
    private boolean created;
    private int maxResults = 1;
    private String lastLicenceError = "";

    /** One barcode of the last decode. */
    private static class Decoded {
        String text;
        byte[] data;
        Sym sym;
        int[] bounds;
        long[] symIds;
        double time;
    }

    @Implementation
    protected int LoadBaseDecoder(Context ctx) {
        return 1;
    }

    @Implementation
    protected int CreateDecoder(int xDim, int yDim) {
        created = true;
        return 1;
    }

    @Implementation
    protected void DestroyDecoder() {
        created = false;
        results.clear();
    }

    @Implementation
    protected int ReleaseDecoder() {
        DestroyDecoder();
        return 1;
    }

    @Implementation
    protected int LoadDecoderRemote(Context ctx, byte[] rightsId, byte[] deviceInfo) {
        return refuse();
    }

    @Implementation
    protected int LoadDecoderOnPremise(Context ctx, byte[] rightsId, byte[] activationFile) {
        return refuse();
    }

    @Implementation
    protected int LoadDecoderLocalServer(Context ctx, byte[] rightsId, byte[] serverUrl, byte[] clientData, byte[] deviceInfo) {
        return refuse();
    }

    @Implementation
    protected int Deactivate(Context ctx, byte[] rightsId) {
        return refuse();
    }

    @Implementation
    protected int DeactivateLocal(Context ctx, byte[] rightsId, byte[] serverUrl, byte[] clientData) {
        return refuse();
    }

    private int refuse() {
        lastLicenceError = REFUSED;
        return 0;
    }

    @Implementation
    protected String GetLastLMErrorString() {
        return lastLicenceError;
    }

    @Implementation
    protected String GetLMRevision() {
        return "stand-in 1.0";
    }

    @Implementation
    protected String ReportDecoderVersion(int type) {
        return VERSIONS[type];
    }

    @Implementation
    protected int SetProperty(int type, int value) {
        properties.put(type, value);
        return 1;
    }

    @Implementation
    protected int GetProperty(int type) {
        return properties.getOrDefault(type, 0);
    }

    @Implementation
    protected int SetStringProperty(int type, byte[] value) {
        stringProperties.put(type, value);
        return 1;
    }

    @Implementation
    protected String GetStringProperty(int type) {
        byte[] value = stringProperties.get(type);
        if (value == null) {
            return null;
        }
        int length = 0;
        while (length < value.length && value[length] != 0) {
            length++;
        }
        return new String(value, 0, length, StandardCharsets.ISO_8859_1);
    }

    @Implementation
    protected void SetMaxResults(int num) {
        maxResults = num;
    }

    /**
     * Decodes the luminance plane: every barcode of an enabled symbology, up to the maximum number
     * of results. With DEC_WINDOW_MODE 2 (centering) only barcodes that overlap the window are
     * kept; with 3 (windowing) only the window is decoded, and bounds are relative to it.
     */
    @Implementation
    protected int DecodeImage(byte[] image, int width, int height) {
        long start = System.nanoTime();
        results.clear();
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Sym sym : Sym.values()) {
            if (GetProperty(sym.id) != 0) {
                formats.add(sym.format);
            }
        }
        if (!created || formats.isEmpty()) {
            return 0;
        }

        int mode = GetProperty(DCLProperties.DEC_WINDOW_MODE);
        int[] window = { width * GetProperty(DCLProperties.DEC_WINDOW_LEFT) / 100,
                height * GetProperty(DCLProperties.DEC_WINDOW_TOP) / 100,
                width * GetProperty(DCLProperties.DEC_WINDOW_RIGHT) / 100,
                height * GetProperty(DCLProperties.DEC_WINDOW_BOTTOM) / 100 };
        int[] region = mode == DCLProperties.WINDOWING_ON_INSIDE_ONLY ? window : new int[] { 0, 0, width, height };
        if (region[2] <= region[0] || region[3] <= region[1]) {
            return 0;
        }

        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(image, width, height,
                region[0], region[1], region[2] - region[0], region[3] - region[1], false)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints);
            BitMatrix black = bitmap.getBlackMatrix();
            for (Result result : found) {
                int[] bounds = bounds(result, black);
                if (results.size() < maxResults
                        && (mode != DCLProperties.WINDOWING_ON || overlaps(bounds, window))) {
                    results.add(decoded(result, bounds));
                }
            }
        } catch (NotFoundException e) {
            // no barcode in the image
        }
        double time = (System.nanoTime() - start) / 1e6;
        for (Decoded d : results) {
            d.time = time;
        }
        return results.size();
    }

    private static Decoded decoded(Result result, int[] bounds) {
        Decoded d = new Decoded();
        d.text = result.getText();
        Charset charset = StandardCharsets.ISO_8859_1.newEncoder().canEncode(d.text)
                ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8;
        d.data = d.text.getBytes(charset);
        for (Sym sym : Sym.values()) {
            if (sym.format == result.getBarcodeFormat()) {
                d.sym = sym;
                break;
            }
        }
        d.bounds = bounds;
        // symbology id, extended id, modifier, extended modifier, code id, AIM letter, AIM modifier
        d.symIds = new long[] { d.sym.id, 0, 0, 0, 0, 0, 0 };
        Object aim = result.getResultMetadata() == null ? null
                : result.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER);
        if (aim instanceof String && ((String) aim).length() == 3) {
            d.symIds[5] = ((String) aim).charAt(1);
            d.symIds[6] = ((String) aim).charAt(2);
        }
        return d;
    }

    /**
     * The box around the result points, as top-left, top-right, bottom-right, bottom-left. A
     * linear barcode's points lie on the row it was read on: its box grows over the rows above and
     * below that repeat that row.
     */
    private static int[] bounds(Result result, BitMatrix black) {
        float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = 0, y1 = 0;
        for (ResultPoint p : result.getResultPoints()) {
            if (p != null) {
                x0 = Math.min(x0, p.getX());
                y0 = Math.min(y0, p.getY());
                x1 = Math.max(x1, p.getX());
                y1 = Math.max(y1, p.getY());
            }
        }
        int left = Math.max(0, (int) x0), top = Math.max(0, (int) y0);
        int right = Math.min(black.getWidth() - 1, (int) x1), bottom = Math.min(black.getHeight() - 1, (int) y1);
        if (bottom - top < 2) {
            int row = (top + bottom) / 2;
            while (top > 0 && sameRow(black, row, top - 1, left, right)) {
                top--;
            }
            while (bottom < black.getHeight() - 1 && sameRow(black, row, bottom + 1, left, right)) {
                bottom++;
            }
        }
        return new int[] { left, top, right, top, right, bottom, left, bottom };
    }

    private static boolean sameRow(BitMatrix black, int row, int other, int left, int right) {
        int differ = 0;
        for (int x = left; x <= right; x++) {
            if (black.get(x, row) != black.get(x, other)) {
                differ++;
            }
        }
        return differ * 8 <= right - left + 1;
    }

    private static boolean overlaps(int[] bounds, int[] window) {
        return bounds[0] < window[2] && bounds[2] > window[0] && bounds[1] < window[3] && bounds[5] > window[1];
    }

    @Implementation
    protected String GetResultString(int index) {
        return results.get(index).text;
    }

    @Implementation
    protected byte[] GetResultByteData(int index) {
        return results.get(index).data;
    }

    @Implementation
    protected int GetLength(int index) {
        return results.get(index).data.length;
    }

    @Implementation
    protected int[] GetBounds(int index) {
        return results.get(index).bounds;
    }

    @Implementation
    protected long[] GetSymIds(int index) {
        return results.get(index).symIds;
    }

    @Implementation
    protected double GetDecodeTime(int index) {
        return results.get(index).time;
    }

    @Implementation
    protected String GetSymbologyString(int index) {
        return results.get(index).sym.name();
    }
}
