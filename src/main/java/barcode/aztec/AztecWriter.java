/*
 * Encodes a string as an Aztec code with ZXing's Encoder and scales it into a BitMatrix at least
 * as large as requested. encode reads optional hints for the charset (default ISO-8859-1), the
 * error-correction percent and the layer count. encodeContents then rejects formats other than
 * AZTEC and encodes the string's bytes. scaleMatrix enlarges each module by one whole-number
 * factor and centres the result.
 */
package barcode.aztec;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

public final class AztecWriter implements Writer {

    private static BitMatrix encodeContents(String contents, BarcodeFormat format,
                                              int width, int height, Charset charset, int eccPercent, int layers) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }

        AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
        return scaleMatrix(aztec, width, height);
    }


    private static BitMatrix scaleMatrix(AztecCode aztec, int width, int height) {
        BitMatrix matrix = aztec.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }

        int originalWidth = matrix.getWidth();
        int originalHeight = matrix.getHeight();

        // The output is never smaller than the code itself; a requested size of 0 gives the code's
        // own size.
        int outputWidth = Math.max(width, originalWidth);
        int outputHeight = Math.max(height, originalHeight);

        // One integer factor for both axes keeps modules square. Example: a 23x23 code into 100x80
        // gives min(4, 3) = 3, a 69x69 image, and padding of 15 on the sides and 5 on top and
        // bottom.
        int scale = Math.min(outputWidth / originalWidth, outputHeight / originalHeight);

        int paddingX = (outputWidth - originalWidth * scale) / 2;
        int paddingY = (outputHeight - originalHeight * scale) / 2;

        BitMatrix scaledMatrix = new BitMatrix(outputWidth, outputHeight);
        for (int row = 0, scaledRow = paddingY; row < originalHeight; row++, scaledRow += scale) {
            for (int col = 0, scaledCol = paddingX; col < originalWidth; col++, scaledCol += scale) {
                // Each dark module fills a scale-by-scale block at its padded offset; light
                // modules stay unset.
                if (matrix.get(col, row)) {
                    scaledMatrix.setRegion(scaledCol, scaledRow, scale, scale);
                }
            }
        }
        return scaledMatrix;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) {
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents,
                                  BarcodeFormat format,
                                  int width,
                                  int height,
                                  Map<EncodeHintType, ?> hints) {
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = Encoder.DEFAULT_EC_PERCENT;
        int layers = Encoder.DEFAULT_AZTEC_LAYERS;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Charset.forName throws for an unknown name, and parseInt below throws
                // NumberFormatException for a non-numeric hint value.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeContents(contents, format, width, height, charset, eccPercent, layers);
    }

}
