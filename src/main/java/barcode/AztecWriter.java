/*
 * Encodes text into an Aztec barcode with ZXing and scales it into a bit matrix of at least the
 * requested size. The public encode reads optional hints for charset, error-correction percent and
 * layer count, then hands off to a private encode that checks the format and runs the ZXing
 * encoder. renderResult then upscales the symbol by a whole-number factor and centres it in the
 * output.
 */
package barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * This object renders an Aztec 2D code as a {@link BitMatrix}.
 */
public final class AztecWriter implements Writer {

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType,?> hints) {
        // Defaults apply when hints is null or a key is absent: ISO-8859-1 bytes, 33 percent error
        // correction, and 0 layers, which are passed straight to Encoder.encode.
        Charset charset = StandardCharsets.ISO_8859_1;
        int eccPercent = 33;
        int layers = 0;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Hint values are read through toString, so either a Charset object or a charset
                // name works; an unknown name makes Charset.forName throw.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // A non-numeric value makes parseInt throw NumberFormatException, which reaches
                // the caller unchanged.
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encode(contents, format, width, height, charset, eccPercent, layers);
    }

    private static BitMatrix encode(String contents,
                               BarcodeFormat format,
                               int width,
                               int height,
                               Charset charset,
                               int eccPercent,
                               int layers) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        // The text is turned into bytes with the chosen charset before encoding, so the same
        // string can give different symbols under different CHARACTER_SET hints.
        AztecCode aztec = Encoder.encode(contents.getBytes(charset), eccPercent, layers);
        return renderResult(aztec, width, height);
    }

    private static BitMatrix renderResult(AztecCode aztec, int width, int height) {
        BitMatrix matrix = aztec.getMatrix();
        if (matrix == null) {
            throw new IllegalStateException();
        }

        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // The output is never smaller than the symbol itself, so a requested width or height of 0
        // yields the symbol at scale 1.
        int outputWidth = Math.max(width, matrixWidth);
        int outputHeight = Math.max(height, matrixHeight);

        // The scale is the largest whole factor that fits in both directions. Example: a 23x23
        // symbol in a 100x80 request gives min(100/23, 80/23) = min(4, 3) = 3.
        int scale = Math.min(outputWidth / matrixWidth, outputHeight / matrixHeight);
      
        // Leftover pixels are split evenly to centre the symbol; continuing the example, left =
        // (100 - 69) / 2 = 15 and top = (80 - 69) / 2 = 5.
        int leftPadding = (outputWidth - (matrixWidth * scale)) / 2;
        int topPadding = (outputHeight - (matrixHeight * scale)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += scale) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += scale) {
                // Each dark module becomes a scale-by-scale block of set bits; light modules are
                // left unset.
                if (matrix.get(inputX, inputY)) {
                    output.setRegion(outputX, outputY, scale, scale);
                }
            }
        }

        return output;
    }
}
