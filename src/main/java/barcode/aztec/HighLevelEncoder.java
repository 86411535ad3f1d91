package barcode.aztec;

import com.google.zxing.common.BitArray;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Finds the fewest-bit encoding of text by carrying, for each input position, every
 * state not dominated by another, then taking the one with the lowest bit count. Modes are
 * numbered 0 to 4 in MODE_NAMES order, and every mode used below must be in that range because
 * CHAR_MODE_INDEX has five rows.
 */
public final class HighLevelEncoder {

  // The Latch Table shows, for each pair of Modes, how to get from one mode
  // to another.  This can be up to 14 bits.
  // The high half-word of each entry gives the number of bits.
  // The low half-word of each entry gives the actual latch bits that change
  // the mode.

  static final String[] MODE_NAMES = {"UPPER", "LOWER", "DIGIT", "MIXED", "PUNCT"};

  static final int[][] LATCH_CODES = {
      {0, 327708, 327710, 327709, 656318},             // UPPER -> ...
      {590318, 0, 327710, 327709, 656318},             // LOWER -> ...
      {262158, 590300, 0, 590301, 932798},             // DIGIT -> ...
      {327709, 327708, 656318, 0, 327710},             // MIXED -> ...
      {327711, 656380, 656382, 656381, 0},             // PUNCT -> ...
  };

  // CHAR_MODE_INDEX[mode][c] is the code of byte c in that mode, 0 if it has none there.
  private static final int[][] CHAR_MODE_INDEX = new int[5][256];

  static final int[][] LATCH_LENGTHS = new int[6][6];

  static {

    // LATCH_LENGTHS[i][j] >= 0 where a shift from mode i to mode j is allowed.
    for (int mode = 0; mode < LATCH_LENGTHS.length; mode++) {
      Arrays.fill(LATCH_LENGTHS[mode], -1);
    }

    // Codes in a mode start at 2 because 1 is the space in the first three rows; byte 65 gets 2
    // and byte 90 gets 27.
    for (int i = 65; i <= 90; i++) {
      CHAR_MODE_INDEX[0][i] = i - 65 + 2;
    }
    CHAR_MODE_INDEX[0][32] = 1;
  
    for (int i = 97; i <= 122; i++) {
      CHAR_MODE_INDEX[1][i] = i - 97 + 2;
    }
    CHAR_MODE_INDEX[1][32] = 1;
  
    for (int i = 48; i <= 57; i++) {
      CHAR_MODE_INDEX[2][i] = i - 48 + 2;
    }
    CHAR_MODE_INDEX[2][32] = 1;
    CHAR_MODE_INDEX[2][44] = 12;
    CHAR_MODE_INDEX[2][46] = 13;
  
    // A byte's position in this list is its code in mode 3; position 0 holds byte 0, whose code
    // stays 0.
    int[] mixedTable = {
        0,
        32,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
        9,
        10,
        11,
        12,
        13,
        27,
        28,
        29,
        30,
        31,
        64,
        92,
        94,
        95,
        96,
        124,
        126,
        127
    };
    for (int i = 0; i < mixedTable.length; i++) {
      CHAR_MODE_INDEX[3][mixedTable[i]] = i;
    }
  
    int[] punctTable = {
        0,
        13,
        0,
        0,
        0,
        0,
        33,
        39,
        35,
        36,
        37,
        38,
        39,
        40,
        41,
        42,
        43,
        44,
        45,
        46,
        47,
        58,
        59,
        60,
        61,
        62,
        63,
        91,
        93,
        123,
        125
    };
    // Zero entries are placeholders and are skipped, so those positions never become a code; where
    // a byte appears twice, the later position wins.
    for (int i = 0; i < punctTable.length; i++) {
      if (punctTable[i] > 0) {
        CHAR_MODE_INDEX[4][punctTable[i]] = i;
      }
    }

    LATCH_LENGTHS[0][4] = 0;
    LATCH_LENGTHS[1][4] = 0;
    LATCH_LENGTHS[1][0] = 28;
    LATCH_LENGTHS[3][4] = 0;
    LATCH_LENGTHS[2][4] = 0;
    LATCH_LENGTHS[2][0] = 15;
  }

  private final byte[] text;

 
  public HighLevelEncoder(byte[] text) {
    this.text = text;
  }

  // Drops every state that another state is better than or equal to.
  private static Collection<State> simplify(Iterable<State> states) {
    List<State> result = new LinkedList<State>();
    for (State state : states) {
      boolean add = true;
      for (Iterator<State> iterator = result.iterator(); iterator.hasNext(); ) {
        State oldState = iterator.next();
        // Of two equal states the one already kept stays, so which survives depends on input
        // order.
        if (!oldState.isBetterThanOrEqualTo(state)) {
          if (state.isBetterThanOrEqualTo(oldState)) {
            iterator.remove();
          }
        } else {
          add = false;
          break;
        }
      }
      if (add) {
        result.add(state);
      }
    }
    return result;
  }

  
  /**
   * Adds every successor of words that emits the byte at index: a latch or shift into each mode
   * that has it, or a raw byte in binary shift. The byte is masked to 0 to 255 before it indexes
   * the tables.
   */
  private void addCharState(State words, int index, Collection<State> result) {
    char ch = (char) (text[index] & 0xff);

    int charMode = CHAR_MODE_INDEX[words.getMode()][ch];
    
    boolean modeChange = charMode > 0;

    State start = null;
    for (int modeCur = 0; modeCur <= 4; modeCur++) {
      int cur = CHAR_MODE_INDEX[modeCur][ch];
      if (cur > 0) {
        // The binary shift is closed once, and that result is the base for every mode candidate.
        if (start == null) {
          start = words.endBinaryShift(index);
        }

        // Latch into this mode, unless the character is already in the
        // current mode; the current mode and digit mode are always tried.
        if (!modeChange || modeCur == words.getMode() || modeCur == 2) {
          result.add(start.latchAndAppend(modeCur, cur));
        }

        // Shift into this mode for one character, when the current
        // mode does not have the character and allows that shift.
        if (!modeChange && LATCH_LENGTHS[words.getMode()][modeCur] >= 0) {
          result.add(start.shiftAndAppend(modeCur, cur));
        }
      }
    }

    // Keep the character as a raw byte in binary shift
    if (words.getBinaryShiftByteCount() > 0 || CHAR_MODE_INDEX[words.getMode()][ch] == 0) {
      // A running binary shift is always offered as an option, even when the current mode could
      // code the byte.
      result.add(words.addBinaryShiftChar(index));
    }
  }

  /**
   * Handles the two bytes at index and index+1 as one pair code (2 to 5): as a latch or shift into
   * mode 4, and for codes 3 and 4 also as two characters in mode 2.
   */
  private static void addShiftState(State words, int index, int pairCode, Collection<State> result) {
    State nword = words.endBinaryShift(index);
    result.add(nword.latchAndAppend(4, pairCode));  // Latch

    if (words.getMode() != 4) {
      result.add(nword.shiftAndAppend(4, pairCode));  // Shift
    }

    if (pairCode == 3 || pairCode == 4) {
      // '.' or ',' followed by a space, written in digit mode
      int digitCode = 16 - pairCode;
      // For 3 this writes 13, the mode 2 code of byte 46, and for 4 it writes 12, the code of byte
      // 44; then 1, the space.
      result.add(nword.latchAndAppend(2, digitCode).latchAndAppend(2, 1));
    }

    if (words.getBinaryShiftByteCount() > 0) {
      // Inside a binary shift both bytes may instead be added raw.
      result.add(words.addBinaryShiftChar(index).addBinaryShiftChar(index+1));
    }
  }

  private Collection<State> advanceByChar(Iterable<State> states, int index) {
    Collection<State> result = new LinkedList<State>();
    for (State state : states) {
      addCharState(state, index, result);
    }
    // Pruning after each step stops the state set from growing with every alternative.
    return simplify(result);
  }

  private static Collection<State> advanceByShift(Iterable<State> states, int index, int pairCode) {
    Collection<State> result = new LinkedList<State>();
    for (State state : states) {
      addShiftState(state, index, pairCode, result);
    }
    return simplify(result);
  }

  public BitArray encode() {
    Collection<State> states = Collections.singletonList(State.INITIAL_STATE);

    for (int index = 0; index < text.length; index++) 
    {
      int pairCode;
      int nextChar = index + 1 < text.length ? text[index + 1] : 0;
      // text[index] is a signed byte, so bytes above 127 are negative and never match a pair case;
      // they and the last byte take the default.
      switch (text[index]) {
        case '\r':
          pairCode = nextChar == '\n' ? 2 : 0;
          break;
        case '.':
          pairCode = nextChar == ' ' ? 3 : 0;
          break;
        case ',':
          pairCode = nextChar == ' ' ? 4 : 0;
          break;
        case ':':
          pairCode = nextChar == ' ' ? 5 : 0;
          break;
        default:
          pairCode = 0;
      }
      if (pairCode > 0) {
        states = advanceByShift(states, index, pairCode);
        // The loop's own increment then moves past the pair.
        index++;  // Eat the next character, which is included in the pair-code
      } else {
        states = advanceByChar(states, index);
      }
    }

    // For empty text the only state is INITIAL_STATE, and that is what gets converted.
    return Collections.min(states, new Comparator<State>() {
      @Override
      public int compare(State a, State b) {
        return a.getBitCount() - b.getBitCount();
      }
    }).toBitArray(text);
  }
}
