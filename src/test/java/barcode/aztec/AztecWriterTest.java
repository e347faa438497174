/*
 * Checks AztecWriter against ZXing's Aztec Encoder. The symbol is scaled by a whole factor and
 * centred in the requested size with a blank margin. A requested size smaller than the symbol
 * gives the plain symbol. The CHARACTER_SET and AZTEC_LAYERS hints are applied, and any format
 * other than AZTEC is refused.
 */
package barcode.aztec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;

public class AztecWriterTest {

    private static BitMatrix symbol(byte[] bytes, int layers) {
        // Layers 0 lets the encoder pick the layer count itself.
        return Encoder.encode(bytes, Encoder.DEFAULT_EC_PERCENT, layers).getMatrix();
    }

    @Test
    public void scalesModulesAndCentersSymbol() {
        BitMatrix expected = symbol("hello".getBytes(StandardCharsets.ISO_8859_1), 0);
        assertEquals(15, expected.getWidth());
        // 100x80 for a 15x15 symbol: scale min(6, 5) = 5, padding (100 - 75) / 2 = 12 and (80 - 75) / 2 = 2.
        BitMatrix out = new AztecWriter().encode("hello", BarcodeFormat.AZTEC, 100, 80);
        assertEquals(100, out.getWidth());
        assertEquals(80, out.getHeight());
        for (int r = 0; r < 15; r++) {
            for (int c = 0; c < 15; c++) {
                // Each module fills a 5x5 block, so both its top-left pixel and the pixel 4
                // further in each direction must match the module.
                assertEquals(expected.get(c, r), out.get(12 + 5 * c, 2 + 5 * r));
                assertEquals(expected.get(c, r), out.get(16 + 5 * c, 6 + 5 * r));
            }
        }
        for (int y = 0; y < 80; y++) {
            // Column 11 lies just left of the symbol and column 87 (12 + 75) just right of it;
            // rows 1 and 77 bound it above and below in the same way.
            assertFalse(out.get(11, y));
            assertFalse(out.get(87, y));
        }
        for (int x = 0; x < 100; x++) {
            assertFalse(out.get(x, 1));
            assertFalse(out.get(x, 77));
        }
    }

    @Test
    public void smallSizeGivesSymbolAndHintsApply() {
        Map<EncodeHintType, Object> hints = Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.AZTEC_LAYERS, "3");
        BitMatrix out = new AztecWriter().encode("\u00e9t\u00e9", BarcodeFormat.AZTEC, 1, 1, hints);
        assertEquals(symbol("\u00e9t\u00e9".getBytes(StandardCharsets.UTF_8), 3), out);
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherFormatIsRefused() {
        new AztecWriter().encode("hello", BarcodeFormat.QR_CODE, 100, 100);
    }
}
