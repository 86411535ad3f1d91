/*
 * Turns a text into the bar and space modules of a Code 93 barcode and hands them to the shared
 * one-dimensional renderer. encode only checks the format and then defers to
 * OneDimensionalWriter.encode, which calls encodeContents. encodeContents writes the start guard,
 * a nine-module pattern for each character, two check characters and the stop guard. Each
 * character's position in the 48-character alphabet string indexes
 * Code93Reader.CHARACTER_ENCODINGS, and entry 47 serves as both start and stop guard.
 */
package barcode2;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code93Reader;

public class Code93Writer extends OneDimensionalWriter {

    /**
     * Copies the nine module flags into result from pos on, where a nonzero width means a bar. It
     * returns the fixed count 9 so callers can advance pos, so result needs room for pos + 9.
     */
    private static int writeBars(boolean[] result, int pos, int[] widths) {
        for (int i = 0; i < 9; i++) result[pos++] = widths[i] != 0;
        return 9;
    }

    /**
     * Sums alphabet positions times weights, read from the rightmost character. Weights run 1, 2,
     * ... up to modulo and then restart at 1, and the sum is reduced mod 47. For "AB" with modulo
     * 20: B (11) × 1 + A (10) × 2 = 31.
     */
    private static int computeChecksum(String contents, int modulo) {
        int counter = 1, partial = 0;
        for (int i = contents.length() - 1; i >= 0; i--) {
            partial += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(contents.charAt(i)) * counter++;
            if (counter > modulo) counter = 1;
        }
        return partial % 47;
    }

    /**
     * Unpacks the low nine bits of pattern, most significant first: bit 8 goes to resultWidths[0]
     * and bit 0 to resultWidths[8], each as 0 or 1.
     */
    private static void expandPattern(int pattern, int[] resultWidths) {
        for (int i = 0; i < 9; i++) resultWidths[i] = ((1 << (8 - i) & pattern) == 0) ? 0 : 1;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) {
        if (format != BarcodeFormat.CODE_93) {
            throw new IllegalArgumentException("Can only encode CODE_93, but got " + format);
        }
        return super.encode(contents, format, width, height, hints);
    }

    @Override
    public boolean[] encodeContents(String contents) {
        int length = contents.length();
        // Up to 80 characters are accepted; longer input throws before anything is allocated.
        if (length > 80) {
            throw new IllegalArgumentException("Requested contents should be less than 80 digits long, but got " + length);
        }

        int[] widths = new int[9];
        // Start guard, data, two check characters and stop guard take nine modules each, plus one
        // closing bar module: three characters give (3 + 4) × 9 + 1 = 64.
        int codeWidth = (length + 2 + 2) * 9 + 1;

        boolean[] result = new boolean[codeWidth];
        expandPattern(Code93Reader.CHARACTER_ENCODINGS[47], widths);
        int pos = writeBars(result, 0, widths);
        for (int i = 0; i < length; i++) {
            // A character outside the alphabet gives -1 here, and the array lookup below then
            // throws.
            int indexInString = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(contents.charAt(i));
            expandPattern(Code93Reader.CHARACTER_ENCODINGS[indexInString], widths);
            pos += writeBars(result, pos, widths);
        }

        // First check character, with weights cycling up to 20.
        int check1 = computeChecksum(contents, 20);
        expandPattern(Code93Reader.CHARACTER_ENCODINGS[check1], widths);
        pos += writeBars(result, pos, widths);

        // The second check covers the data plus the first check character, with weights cycling up
        // to 15, so it can only be computed after check1 is appended.
        contents += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".charAt(check1);
        int check2 = computeChecksum(contents, 15);
        expandPattern(Code93Reader.CHARACTER_ENCODINGS[check2], widths);
        pos += writeBars(result, pos, widths);

        expandPattern(Code93Reader.CHARACTER_ENCODINGS[47], widths);
        pos += writeBars(result, pos, widths);

        // pos is now codeWidth - 1; this last module is the terminating bar after the stop guard.
        result[pos] = true;
        return result;
    }
}
