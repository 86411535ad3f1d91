/*
 * Shared rendering path for linear barcode writers. encode validates its inputs and resolves the
 * quiet-zone margin. It then asks the subclass for a row of modules through encodeContents and
 * scales that row into a BitMatrix. Subclasses supply encodeContents and may override
 * getDefaultMargin.
 */
package barcode2;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

public abstract class OneDimensionalWriter implements Writer {
    /**
     * Writes alternating stretches of equal flags, starting with on: runs {2, 1} with on = true
     * writes true, true, false. Returns the total number of modules written, which the caller adds
     * to pos.
     */
    protected static int fillRuns(boolean[] output, int pos, int[] runs, boolean on) {
        int length = 0;
        for (int len : runs) {
            for (int ii = 0; ii < len; ii++) {
                output[pos++] = on;
            }
            length += len;
            on = !on;
        }
        return length;
    }

    private static BitMatrix renderMatrix(boolean[] code, int width, int height, int sidesMargin) {
        int inputWidth = code.length;
        // The output is never narrower than the code plus margin, and is at least one row tall.
        int outputWidth = Math.max(width, inputWidth + sidesMargin);
        int outputHeight = Math.max(1, height);

        // Each module becomes a whole number of pixels, and the leftover width is split to centre
        // the code. Example: 64 modules, margin 10 and width 200 give multiple 200 / 74 = 2 and
        // leftPadding (200 - 128) / 2 = 36.
        int multiple = outputWidth / (inputWidth + sidesMargin);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
            if (code[inputX]) {
                // Bars fill the full height; spaces stay unset.
                output.setRegion(outputX, 0, multiple, outputHeight);
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "Negative size is not allowed. Input: " + width + 'x' + height);
        }

        int sidesMargin = getDefaultMargin();
        // The MARGIN hint can be any object whose toString parses as an int; anything else makes
        // parseInt throw NumberFormatException.
        if (hints != null && hints.containsKey(EncodeHintType.MARGIN)) {
            sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
        }

        boolean[] code = encodeContents(contents);
        return renderMatrix(code, width, height, sidesMargin);
    }

    public abstract boolean[] encodeContents(String contents);

    /**
     * Quiet zone in modules, shared between both sides; 10 unless a subclass overrides it.
     */
    public int getDefaultMargin() {
        return 10;
    }
}
