/*
 * Encodes text as a PDF417 code with ZXing's PDF417 encoder and returns it as a BitMatrix. encode
 * checks the format and reads the optional hints into the encoder and into a local margin and
 * level. bitMatrixFromEncoder then builds the code, turns it to match the requested box and scales
 * it by a whole factor. bitMatrixFromBitArray finally copies the rows into a matrix with a quiet
 * margin on every side.
 */
package i4;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import com.google.zxing.pdf417.encoder.Compaction;
import com.google.zxing.pdf417.encoder.Dimensions;
import com.google.zxing.pdf417.encoder.PDF417;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * This object renders a PDF417 code as a {@link BitMatrix}.
 */
public final class PDF417Writer implements Writer {

  /**
   * Copies the code rows (1 means dark) into a matrix with the given margin on every side,
   * filling it from the bottom row upwards.
   */
  private static BitMatrix bitMatrixFromBitArray(byte[][] input, int margin) {
    // The margin is added on both sides, so a 100x20 code with margin 30 becomes a 160x80 matrix.
    int marginWidth = margin * 2;
    // Width comes from the first row, so all rows are taken to have its length.
    BitMatrix matrix = new BitMatrix(input[0].length + marginWidth, input.length + marginWidth);
    matrix.clear();
    // Input row 0 lands on the lowest row above the bottom margin, so the code is flipped
    // vertically: with 20 rows and margin 30 the matrix is 80 high and row 0 goes to y 49.
    for (int y = matrix.getHeight() - margin - 1, inY = 0; inY < input.length; y--, inY++) {
      byte[] inputY = input[inY];
      for (int x = 0; x < input[0].length; x++) {
        // Only the value 1 sets a module; any other byte stays light.
        if (inputY[x] == 1) {
          matrix.set(x + margin, y);
        }
      }
    }
    return matrix;
  }

  @Override
  public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType,?> hints) throws WriterException {
    // Any other format is refused with an unchecked exception, not a WriterException.
    if (format != BarcodeFormat.PDF_417) {
      throw new IllegalArgumentException("Can only encode PDF_417, but got " + format);
    }

    PDF417 encoder = new PDF417();
    // These defaults of level 2 and margin 30 hold unless the hints below replace them.
    int errorCorrectionLevel = 2;
    int margin = 30;

    // With null hints, every setting keeps its default and the encoder keeps its own settings.
    if (hints != null ) {
      if (hints.containsKey(EncodeHintType.PDF417_COMPACT)) {
        // Hint values go through toString, so a Boolean and its text both work. Any text other
        // than "true", in any case, gives false.
        encoder.setCompact(Boolean.valueOf(hints.get(EncodeHintType.PDF417_COMPACT).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_COMPACTION)) {
        // The text must match a Compaction constant name exactly, or valueOf throws
        // IllegalArgumentException.
        encoder.setCompaction(Compaction.valueOf(hints.get(EncodeHintType.PDF417_COMPACTION).toString()));
      }
      if (hints.containsKey(EncodeHintType.PDF417_DIMENSIONS)) {
        // This hint must hold a Dimensions object; anything else throws ClassCastException.
        Dimensions dimensions = (Dimensions) hints.get(EncodeHintType.PDF417_DIMENSIONS);
        encoder.setDimensions(dimensions.getMaxCols(), dimensions.getMinCols(), dimensions.getMaxRows(),  dimensions.getMinRows());
      }

      if (hints.containsKey(EncodeHintType.MARGIN)) {
        // Margin and level hints must parse as integers, or a NumberFormatException reaches the
        // caller.
        margin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
      }
      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
        errorCorrectionLevel = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
      }
      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
        // An unknown or illegal charset name makes Charset.forName throw.
        encoder.setEncoding(Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString()));
      }
    }

    return bitMatrixFromEncoder(encoder, contents, errorCorrectionLevel, width, height, margin);
  }

  private static BitMatrix bitMatrixFromEncoder(PDF417 encoder, String contents, int errorCorrectionLevel, int width, int height, int margin) throws WriterException {
    encoder.generateBarcodeLogic(contents, errorCorrectionLevel);
    // Each module comes back one unit wide and four tall, and the orientation test and scale
    // factors below measure that.
    byte[][] originalScale = encoder.getBarcodeMatrix().getScaledMatrix(1, 4);

    boolean rotated = false;
    // Rotate when the requested box and the code disagree on orientation, that is, when only one
    // of them is taller than wide.
    if((height > width) != (originalScale[0].length < originalScale.length)) {
      originalScale = rotateArray(originalScale);
      rotated = true;
    }
    // Integer division picks the largest whole factor that fits both axes: a 300x200 box around a
    // 100x40 code gives min(3, 5) = 3. A box smaller than the code gives 0, and the unscaled code
    // is returned, larger than asked.
    int scaleX = width / originalScale[0].length;
    int scaleY = height / originalScale.length;

    // The smaller factor is used for both axes, so the code keeps its proportions.
    int scale = scaleX < scaleY ? scaleX : scaleY;

    if (scale > 1) {
      // The rows are fetched again with the scale and come back in the original orientation, so
      // the earlier rotation has to be repeated.
      byte[][] scaledMatrix = encoder.getBarcodeMatrix().getScaledMatrix(scale, scale * 4);
      if (rotated) {
        scaledMatrix = rotateArray(scaledMatrix);
      }
      return bitMatrixFromBitArray(scaledMatrix, margin);
    } else {
      // A factor of 0 or 1 falls back to the unscaled, possibly rotated rows.
      return bitMatrixFromBitArray(originalScale, margin);
    }
  }

  /**
   * Quarter turn clockwise: input row y becomes output column h-1-y, so a 2x3 input gives a 3x2
   * output. The input needs at least one row.
   */
  private static byte[][] rotateArray(byte[][] input) {
    byte[][] output = new byte[input[0].length][input.length];
    for (int y = 0; y < input.length; ++y) {
      for (int x = 0; x < input[0].length; ++x) {
        output[x][input.length - y - 1] = input[y][x];
      }
    }
    return output;
  }

}
