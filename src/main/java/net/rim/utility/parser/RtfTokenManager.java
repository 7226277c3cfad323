/*
 * Turns a character stream into RTF tokens by running one of three small NFAs, chosen by lexState:
 * DEFAULT, IN_TEXT or IN_CTRL_WORD. getNextToken starts each token, calls the lexer for the
 * current state, and reads back matchedKind and matchedLength, which every NFA routine sets to the
 * longest match found so far. Characters read past that match are backed up. The kind masks then
 * decide whether the kind is returned, skipped into the specialToken chain, or kept as a partial
 * match that goes on consuming into the same token. jjnewLexState switches state afterwards, and
 * appendImageSuffix rebuilds the images of kinds 16 and 23.
 */
package net.rim.utility.parser;

import java.io.PrintStream;

/** Token Manager. */
public class RtfTokenManager 
  implements RtfConstants
{
  /**
   * Stream kept for debug output; starts as System.out.
   */
  public PrintStream debugStream = System.out;
  public void setDebugStream(PrintStream ds) { debugStream = ds; }
// Bit masks for characters above the Latin-1 range, indexed by high byte
static final long[] highByteMask = {
   0xfffffffffffffffeL, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL, };
// Bit masks for characters 0x80-0xff
static final long[] latin1Mask = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL, };
// Follow-up NFA states, addressed by index ranges
static final int[] nextStates = {
   2, 3, 6, 8, 9, 10, 11, 4, 0, 7, 8, 2, 3, 4, 0, 5, 6, 7, 8, 2, 3, 4, 0, 5, 6, 7, 8, 
};
/**
 * Per-state stamp of the generation in which addState last queued it, so a state is queued at most
 * once per character step; sized for the 12 states of the largest NFA.
 */
private final int stateVisited[] = new int[12];
/**
 * Two halves of 12 slots: states being tested for the current character sit in one half while
 * successors are pushed into the other, and the halves swap after each character.
 */
private final int stateStack[] = new int[24];
/**
 * Collects the full image of a kind 16 or 23 token; set to null at the start of every token.
 */
StringBuilder textBuffer;
/**
 * Characters consumed by earlier partial matches of the current token, so appendImageSuffix can
 * fetch text that spans them.
 */
int imageOffset;
/**
 * Length of this match as last passed into the GetSuffix count in appendImageSuffix.
 */
int suffixStart;
/**
 * Picks the NFA start state after a literal match: 2 when kind is 0 and active has bit 0x8 set,
 * otherwise -1. A start state of -1 falls to the default branch of every switch in moveDefaultNfa,
 * so nothing is pushed and the scan ends after one character.
 */
private final int defaultStateMove(int kind, long active) {
   switch (kind) {
      case 0:
         if ((active & 0x8L) != 0L)
            return 2;
         return -1;
      default :
         return -1;
   }
}
/**
 * Continues the default NFA after a literal match; kind + 1 becomes curPos, the count of
 * characters already consumed.
 */
private final int advanceState(int kind, long active) {
   return moveDefaultNfa(defaultStateMove(kind, active), kind + 1);
}
/**
 * Records a match ending at index curPos and returns curPos + 1 as the number of characters read,
 * without reading further.
 */
private final int markMatch(int curPos, int kind) {
   matchedKind = kind;
   matchedLength = curPos;
   return curPos + 1;
}
/**
 * Records kind as a fallback match ending at curPos, then reads one more character and lets the
 * default NFA from state col try to extend it. If the read fails, the fallback stands and curPos +
 * 1 is returned.
 */
private final int readAndMove(int curPos, int kind, int col) {
   matchedKind = kind;
   matchedLength = curPos;
   try { curChar = input.readChar(); }
   catch(java.io.IOException e) { return curPos + 1; }
   return moveDefaultNfa(col, curPos + 1);
}
/**
 * Newline and braces match at once as one-character kinds. A carriage return may grow into kind 4.
 * A backslash is a kind 3 fallback that the NFA from state 2 tries to extend. Any other character
 * starts the NFA at state 0.
 */
private final int lexDefaultState() {
   switch(curChar) {
      case '\n' :
         return markMatch(0, 5);
   case '\r' :
        // Kind 6 is recorded first so a lone carriage return still matches when the next character
        // is not a newline or cannot be read.
        matchedKind = 6;
        return matchNewline(0x10L);
      case '\\' :
         return readAndMove(0, 3, 2);
   case '{' :
        return markMatch(0, 1);
   case '}' :
        return markMatch(0, 2);
      default :
         return moveDefaultNfa(0, 0);
   }
}
/**
 * A newline with bit 0x10 in active upgrades the match to kind 4, two characters long. Otherwise,
 * for '\r' then 'x', advanceState yields start state -1 and the NFA returns 2 with matchedLength
 * 0, so getNextToken backs up one character and 'x' is lexed again.
 */
private final int matchNewline(long active) {
   try { curChar = input.readChar(); }
   catch(java.io.IOException e) { defaultStateMove(0, active); return 1; }
   switch(curChar) {
      case '\n' :
        if ((active & 0x10L) != 0L)
          return markMatch(1, 4);
        break;
      default : break;
   }
  return advanceState(0, active);
}
/**
 * Queues state unless it already carries the current generation stamp, which removes duplicates
 * within one character step.
 */
private final void addState(int state) {
   if (stateVisited[state] != generation) {
      stateStack[stateCount++] = state;
      stateVisited[state] = generation;
   }
}
/**
 * Pushes nextStates[start] through nextStates[end], both ends inclusive, with no duplicate check.
 */
private final void pushStateRange(int start, int end) {
   do {
      stateStack[stateCount++] = nextStates[start];
   } while (start++ != end);
}
private final void addStatePair(int state1, int state2) {
   addState(state1);
   addState(state2);
}
/**
 * Same inclusive range as pushStateRange, but each entry goes through addState and is skipped if
 * already queued.
 */
private final void addTableStateRange(int start, int end) {
   do {
      addState(nextStates[start]);
   } while (start++ != end);
}
/**
 * Queues the two consecutive nextStates entries at start and start + 1.
 */
private final void addTableStatePair(int start) {
   addState(nextStates[start]);
   addState(nextStates[start + 1]);
}
/**
 * Reads one character per loop turn and returns how many were consumed, counting on from curPos.
 * Each turn tests every queued state against curChar. An accepting state lowers kind, and most
 * branches keep the smallest kind seen, so lower kinds win ties at equal length. A state that can
 * go on pushes its successors. Any kind found overwrites matchedKind and matchedLength, so the
 * longest match wins. The loop ends when a turn pushes no successor or a read fails.
 */
private final int moveDefaultNfa(int startNfaNo, int curPos) {
   int startsAt = 0;
   // Successors are pushed from slot 12, the second half, while the start state sits alone in slot
   // 0.
   stateCount = 12;
   int i = 1;
   stateStack[0] = startNfaNo;
   // 0x7fffffff means no kind has matched yet in this character step.
   int kind = 0x7fffffff;
   for (;;) {
      // A fresh generation invalidates every stamp in stateVisited; when the count reaches its
      // maximum, resetStateMarks restarts it.
      if (++generation == 0x7fffffff) resetStateMarks();
      // Characters below 64 map to one bit of a long, so a mask test checks set membership: ' '
      // (32) gives charBit 1L << 32.
      if (curChar < 64) {
         long charBit = 1L << curChar;
         do {
            switch(stateStack[--i]) {
               case 0 :
                  if ((~0x2400L & charBit) != 0L && kind > 15)
                     kind = 15;
                  break;
               case 2 :
                  if ((0x400240000000000L & charBit) != 0L) {
                     if (kind > 7)
                        kind = 7;
                     break;
                  }
                  else if (curChar == '\'')
                     stateStack[stateCount++] = 4;
                  break;
               case 3 :
                  if (curChar == '\'')
                     stateStack[stateCount++] = 4;
                  break;
               case 4 :
                  if ((0x3ff000000000000L & charBit) != 0L)
                     stateStack[stateCount++] = 5;
                  break;
               case 5 :
                  if ((0x3ff000000000000L & charBit) != 0L && kind > 8)
                     kind = 8;
                  break;
               case 7 :
                  if ((0x3ff000000000000L & charBit) == 0L)
                     break;
                  if (kind > 9)
                     kind = 9;
                  // State 7 queues itself again, so each further character from its mask extends
                  // the kind 9 match by one.
                  stateStack[stateCount++] = 7;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128) {
         // From 64 to 127 only the low six bits count: 'A' (65) gives 1L << 1.
         long charBit = 1L << (curChar & 63);
         do {
            switch(stateStack[--i]) {
               case 0 :
                  if ((0xd7ffffffefffffffL & charBit) != 0L) {
                     if (kind > 15)
                        kind = 15;
                     break;
                  }
                  else if (curChar == '\\')
                    { pushStateRange(0, 6); }
                  break;
                case 1 :
                  if (curChar == '\\')
                    { pushStateRange(0, 6); }
                  break;
                case 2 :
                  // Kind 17 is a partial match that switches to IN_CTRL_WORD, where the rest of
                  // the control word is lexed.
                  if ((0x7fffffe00000000L & charBit) != 0L) {
                     if (kind > 17)
                        kind = 17;
                  }
                  else if ((0x5000000080000000L & charBit) != 0L) {
                     if (kind > 7)
                        kind = 7;
                  }
                  else if (curChar == '}') {
                     if (kind > 14)
                        kind = 14;
                  }
                  else if (curChar == '{') {
                     if (kind > 13)
                        kind = 13;
                  }
                  else if (curChar == '\\' && kind > 12)
                        kind = 12;
                  // This test is outside the else-if chain, so 'u' queues state 7 even when a
                  // branch above has already set a kind.
                  if (curChar == 'u')
                     stateStack[stateCount++] = 7;
                  break;
               case 4 :
                  if ((0x7e00000000L & charBit) != 0L)
                     stateStack[stateCount++] = 5;
                  break;
               case 5 :
                  if ((0x7e00000000L & charBit) != 0L && kind > 8)
                     kind = 8;
                  break;
               case 6 :
                  if (curChar == 'u')
                     stateStack[stateCount++] = 7;
                  break;
               case 8 :
                  if (curChar == '\\' && kind > 12)
                    kind = 12;
                  break;
               case 9 :
                  if (curChar == '{')
                    kind = 13;
                  break;
               case 10 :
                  if (curChar == '}')
                     kind = 14;     
                  break;
               case 11 :
                  if ((0x7fffffe00000000L & charBit) != 0L && kind > 17)
                      kind = 17;
                break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Above 127 the character is split for canMoveNonAscii: for 0x4E2D, hiByte is 78, hiWord
         // 1, hiBit 1L << 14, loWord 0 and loBit 1L << 45.
         int hiByte = (curChar >> 8);
         int hiWord = hiByte >> 6;
         long hiBit = 1L << (hiByte & 63);
         int loWord = (curChar & 0xff) >> 6;
         long loBit = 1L << (curChar & 63);
         do {
            switch(stateStack[--i]) {
               case 0 :
                  if (!canMoveNonAscii(hiByte, hiWord, loWord, hiBit, loBit))
                     break;
                  if (kind > 15)
                     kind = 15;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // Saves this step's best kind as the latest match, ending at curPos, then clears kind for
      // the next character.
      if (kind != 0x7fffffff) {
         matchedKind = kind;
         matchedLength = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      // Swaps halves. After the first character, with startsAt 0 and two states pushed at slots 12
      // and 13, i becomes 14, stateCount 0 and startsAt 12. If i equals the new startsAt, nothing
      // was pushed and the scan stops.
      if ((i = stateCount) == (startsAt = 12 - (stateCount = startsAt)))
         return curPos;
      // A read failure ends the scan, and the match recorded so far stands.
      try { curChar = input.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * IN_CTRL_WORD always starts from NFA state 1 with no characters consumed.
 */
private final int lexCtrlWordState() {
  return moveCtrlWordNfa(1, 0);
}
/**
 * Follows the moveDefaultNfa scheme with halves of 11 slots, but successors go through addState,
 * so a state reached from several others is queued once. Digits and '-' lead through states that
 * queue themselves again. A character in the mask of state 1 or 8 ends the word as kind 23, and a
 * space met in state 0 or 1 ends it as kind 22.
 */
private final int moveCtrlWordNfa(int startNfaNo, int curPos) {
   int startsAt = 0;
   stateCount = 11;
   int i = 1;
   stateStack[0] = startNfaNo;
   int kind = 0x7fffffff;
   for (;;) {
      if (++generation == 0x7fffffff) resetStateMarks();
      if (curChar < 64) {
         long charBit = 1L << curChar;
         do {
            switch(stateStack[--i]) {
               case 0 :
                  if (curChar == ' ')
                      kind = 22;
                  break;
               case 1 :
                  if ((0xfc00fffeffffffffL & charBit) != 0L)
                  {
                     if (kind > 23)
                        kind = 23;
                  }
                  else if ((0x3ff000000000000L & charBit) != 0L)
                     { addTableStateRange(7, 10); }
                  else if (curChar == ' ')
                  {
               if (kind > 22)
                        kind = 22;
                  }
                  // '-' is tested outside the chain above, so it may queue states 4 and 7 besides
                  // any kind set there.
                  if (curChar == '-')
                    { addStatePair(4, 7); }
                  break;
               case 3 :
                  if (curChar == '-')
                     addState(4);
                  break;
               case 4 :
                  if ((0x3ff000000000000L & charBit) != 0L)
                    { addStatePair(4, 0); }
                  break;
               case 6 :
                  if (curChar == '-')
                     addState(7);
                  break;
               case 7 :
                  if ((0x3ff000000000000L & charBit) != 0L)
                    { addStatePair(7, 8); }
                  break;
               case 8 :
                  if ((0xfc00fffeffffffffL & charBit) != 0L && kind > 23)
                     kind = 23;
                  break;
               case 9 :
                  if (curChar == '-')
                    { addStatePair(4, 7); }
                  break;
               case 10 :
                  if ((0x3ff000000000000L & charBit) != 0L)
                     { addTableStateRange(7, 10); }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128) {
         long charBit = 1L << (curChar & 63);
         do {
            switch(stateStack[--i]) {
               case 1 :
                  if ((0xf8000001ffffffffL & charBit) != 0L)
                  {
                     if (kind > 23)
                        kind = 23;
                  }
                  else if ((0x7fffffe00000000L & charBit) != 0L)
                    { addTableStateRange(11, 18); }
                  break;
               case 2 :
                  if ((0x7fffffe00000000L & charBit) != 0L)
                    { addTableStateRange(19, 22); }
                  break;
               case 5 :
                  if ((0x7fffffe00000000L & charBit) != 0L)
                    { addTableStateRange(23, 26); }
                  break;
               case 8 :
                  if ((0xf8000001ffffffffL & charBit) != 0L)
                     kind = 23;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         int hiByte = (curChar >> 8);
         int hiWord = hiByte >> 6;
         long hiBit = 1L << (hiByte & 63);
         int loWord = (curChar & 0xff) >> 6;
         long loBit = 1L << (curChar & 63);
         do {
            switch(stateStack[--i]) {
               case 1 :
               case 8 :
                  if (!canMoveNonAscii(hiByte, hiWord, loWord, hiBit, loBit))
                     break;
                  if (kind > 23)
                     kind = 23;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      if (kind != 0x7fffffff) {
         matchedKind = kind;
         matchedLength = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      // Halves here start at slots 0 and 11.
      if ((i = stateCount) == (startsAt = 11 - (stateCount = startsAt)))
         return curPos;
      try { curChar = input.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * IN_TEXT always starts from NFA state 0.
 */
private final int lexTextState() {
  return moveTextNfa(0, 0);
}
/**
 * State 0 accepts without queuing anything, so two-slot halves suffice and each call consumes
 * exactly one character. An ordinary character is kind 15, a partial match that stays in IN_TEXT.
 * A character in the 0x2400 or 0x2800000010000000 mask is kind 16, which ends the token.
 */
private final int moveTextNfa(int startNfaNo, int curPos) {
   int startsAt = 0;
   stateCount = 2;
   int i = 1;
   stateStack[0] = startNfaNo;
   int kind = 0x7fffffff;
   for (;;) {
      if (++generation == 0x7fffffff) resetStateMarks();
      if (curChar < 64) {
         long charBit = 1L << curChar;
         do {
            switch(stateStack[--i]) {
               case 0 :
                  if ((~0x2400L & charBit) != 0L)
                  {
                     if (kind > 15)
                        kind = 15;
                     break;
                  }
                  else if ((0x2400L & charBit) != 0L && kind > 16)
                     { kind = 16; }
                  break;
               case 1 :
                  if ((0x2400L & charBit) != 0L)
                     kind = 16;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128) {
         long charBit = 1L << (curChar & 63);
         do {
            switch(stateStack[--i]) {
               case 0 :
                  if ((0xd7ffffffefffffffL & charBit) != 0L)
                  {
                     if (kind > 15)
                        kind = 15;
                     break;
                  }
                  else if ((0x2800000010000000L & charBit) != 0L && kind > 16)
                     { kind = 16; }
                  break;
               case 1 :
                  if ((0x2800000010000000L & charBit) != 0L)
                     kind = 16;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         int hiByte = (curChar >> 8);
         int hiWord = hiByte >> 6;
         long hiBit = 1L << (hiByte & 63);
         int loWord = (curChar & 0xff) >> 6;
         long loBit = 1L << (curChar & 63);
         do {
            switch(stateStack[--i]) {
               case 0 :
                  if (!canMoveNonAscii(hiByte, hiWord, loWord, hiBit, loBit))
                     break;
                  if (kind > 15)
                     kind = 15;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      if (kind != 0x7fffffff) {
         matchedKind = kind;
         matchedLength = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      if ((i = stateCount) == (startsAt = 2 - (stateCount = startsAt)))
         return curPos;
      try { curChar = input.readChar(); }
      catch(java.io.IOException e) { return curPos; }
   }
}
/**
 * Tests a character above 127 against latin1Mask for high byte 0 and highByteMask otherwise. With
 * the values given, every such character passes. High byte 0 reaches only words 2 and 3 of
 * latin1Mask, and the one clear bit of highByteMask[0] belongs to high byte 0, which never takes
 * that branch.
 */
private static final boolean canMoveNonAscii(int hiByte, int hiWord, int loWord, long hiBit, long loBit)
{
   switch(hiByte)
   {
      case 0 :
         return ((latin1Mask[loWord] & loBit) != 0L);
      default :
         if ((highByteMask[hiWord] & hiBit) != 0L)
            return true;
         return false;
   }
}
/**
 * Fixed images for kinds 1 to 3; null entries make buildToken take the image from the stream.
 */
public static final String[] jjstrLiteralImages = {
"", "\173", "\175", "\134", null, null, null, null, null, null, null, 
null, null, null, null, null, null, null, null, null, null, null, null, null, 
null, };
public static final String[] lexStateNames = {
   "DEFAULT", 
   "IN_TEXT", 
   "IN_CTRL_WORD", 
};
/**
 * Lexical state to enter after each kind, or -1 to stay: kind 15 enters IN_TEXT, 17 enters
 * IN_CTRL_WORD, and 16, 22 and 23 return to DEFAULT.
 */
public static final int[] jjnewLexState = {
   -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 0, 2,
   -1, -1, -1, -1, 0, 0, -1, 
};
/**
 * Kinds returned as tokens. Kind k is tested as bit k & 63 of word k >> 6, so kinds up to 63 fit
 * in this single word.
 */
static final long[] tokenKindMask = {
   0x1c1738fL, 
};
/**
 * Kinds 4, 5 and 6 (bits 0x70) are skipped, and specialKindMask keeps the same kinds as special
 * tokens.
 */
static final long[] skipKindMask = {
   0x70L, 
};
static final long[] specialKindMask = {
   0x70L, 
};
/**
 * Kinds 15 and 17 are partial matches: their characters join the token being built instead of
 * ending it.
 */
static final long[] moreKindMask = {
   0x28000L, 
};
protected CharStream input;
/**
 * Character under examination, shared by all lexing routines; each one reads the next character
 * into it.
 */
protected char curChar;
int lexState = 0;
int defaultLexState = 0;
/**
 * One past the last pushed slot in stateStack.
 */
int stateCount;
/**
 * Current stamp for stateVisited. Fresh arrays hold 0, and the stamp is incremented before first
 * use, so no state starts out marked.
 */
int generation;
/**
 * Index of the last character of the best match, so its length is matchedLength + 1.
 */
int matchedLength;
/**
 * Kind of the best match, or 0x7fffffff when none.
 */
int matchedKind;
public RtfTokenManager(CharStream stream){
   input = stream;
}
/**
 * An invalid lexical state makes SwitchTo throw here.
 */
public RtfTokenManager(CharStream stream, int lexState){
   this(stream);
   SwitchTo(lexState);
}
/**
 * Restarts on a new stream in defaultLexState and clears every stateVisited mark.
 */
public void reset(CharStream stream) {
   stateCount = 0;
   matchedLength = 0;
   lexState = defaultLexState;
   input = stream;

   resetStateMarks();
}
private final void resetStateMarks() {
   // Marks drop to MIN_VALUE while stamps restart one above it and only climb, so no old mark
   // equals a later generation.
   generation = Integer.MIN_VALUE | 1;
   int i = 12; while (i-- > 0)
      stateVisited[i] = Integer.MIN_VALUE;
}

/** Points this token manager at a new stream, as reset(CharStream) does. */
public void setTokenManager(CharStream stream) {
   reset(stream);
}

public void reset(CharStream stream, int lexState)
{
  reset(stream);
  SwitchTo(lexState);
}
/**
 * Only states 0 to 2 are accepted; anything else throws TokenMgrError with code 2 and leaves
 * lexState unchanged.
 */
public void SwitchTo(int lexState)
{
   if (lexState >= 3 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 2);
   else
      this.lexState = lexState;
}
/**
 * Uses the fixed literal image when one exists, otherwise the stream's text for the current token,
 * plus the stream's begin and end positions.
 */
protected Token buildToken(){
   Token t = Token.newToken(matchedKind);
   t.kind = matchedKind;
   String im = jjstrLiteralImages[matchedKind];
   t.image = (im == null) ? input.GetImage() : im;
   t.beginLine = input.getBeginLine();
   t.beginColumn = input.getBeginColumn();
   t.endLine = input.getEndLine();
   t.endColumn = input.getEndColumn();
   return t;
}
/**
 * Each outer turn starts a token at the stream's current position. Each inner turn runs the lexer
 * for lexState and handles its match. Skipped kinds loop back to a new token, partial kinds loop
 * within the same token, and token kinds return. Special tokens met before a returned token become
 * its specialToken chain.
 */
public Token getNextToken() 
{
  Token specialToken = null;
  Token matchedToken;
  int curPos = 0;

  for (;;)
  {   
     try   
     { 
        // A failure to begin a token is treated as end of input: a kind 0 token is returned,
        // carrying any pending special tokens.
        curChar = input.BeginToken();
     }     
     catch(java.io.IOException e)
     {        
        matchedKind = 0;
        matchedToken = buildToken();
        matchedToken.specialToken = specialToken;
        return matchedToken;
     }

textBuffer = null;
imageOffset = 0;

     for (;;)
     {
      switch(lexState)
      {
         case 0:
            matchedKind = 0x7fffffff;
            matchedLength = 0;
            curPos = lexDefaultState();
            break;
         case 1:
            matchedKind = 0x7fffffff;
            matchedLength = 0;
            curPos = lexTextState();
            break;
         case 2:
            matchedKind = 0x7fffffff;
            matchedLength = 0;
            curPos = lexCtrlWordState();
            break;
      }
           // Any match is handled here, including one recorded before a read failed.
           if (matchedKind != 0x7fffffff)
        {
           // The NFA may read past its best match: with curPos 5 and matchedLength 2, the last 2
           // characters are backed up.
           if (matchedLength + 1 < curPos)
              input.backup(curPos - matchedLength - 1);
           if ((tokenKindMask[matchedKind >> 6] & (1L << (matchedKind & 63))) != 0L)
           {
              matchedToken = buildToken();
              matchedToken.specialToken = specialToken;
            appendImageSuffix(matchedToken);
              if (jjnewLexState[matchedKind] != -1)
                 lexState = jjnewLexState[matchedKind];
              return matchedToken;
           }
           else if ((skipKindMask[matchedKind >> 6] & (1L << (matchedKind & 63))) != 0L)
        {
         if ((specialKindMask[matchedKind >> 6] & (1L << (matchedKind & 63))) != 0L)
                {
              matchedToken = buildToken();
           // specialToken holds the newest special token. Each new one points back to it through
           // specialToken, and the older one points forward through next.
           if (specialToken == null)
              specialToken = matchedToken;
           else
           {
              matchedToken.specialToken = specialToken;
              specialToken = (specialToken.next = matchedToken);
           }
         }
              if (jjnewLexState[matchedKind] != -1)
                 lexState = jjnewLexState[matchedKind];
              // Leaves the inner loop, so the outer loop begins a fresh token after the skipped
              // text.
              break;
           }

           // Partial match: its length is added to imageOffset, and lexing of the same token goes
           // on from the next character, possibly in a new lexical state.
           imageOffset += (matchedLength + 1);

           if (jjnewLexState[matchedKind] != -1)
              lexState = jjnewLexState[matchedKind];
           curPos = 0;
           matchedKind = 0x7fffffff;
           try {
              curChar = input.readChar();
              continue;
           }
           catch (java.io.IOException e1) { }
        }
        // Reached when no kind matched, or when a read failed after a partial match.
        int error_line = input.getEndLine();
        int error_column = input.getEndColumn();
        String error_after = null;
        boolean EOFSeen = false;
        // Checks for end of input by reading one character and backing up.
        try { input.readChar(); input.backup(1); }
        catch (java.io.IOException e1) {
           EOFSeen = true;
           error_after = curPos <= 1 ? "" : input.GetImage();
           // At end of input, a final newline moves the reported position to the start of the next
           // line; otherwise it sits one column further on.
           if (curChar == '\n' || curChar == '\r') {
              error_line++;
              error_column = 0;
           }
           else
              error_column++;
        }
        if (!EOFSeen) {
           input.backup(1);
           error_after = curPos <= 1 ? "" : input.GetImage();
        }
        throw new TokenMgrError(EOFSeen, lexState, error_line, error_column, error_after, curChar, 0);
     }
  }
}

/**
 * Kinds 23 and 16 end with one character that belongs to the next token. GetSuffix is asked for
 * imageOffset plus matchedLength + 1 characters, the whole token text. The last character is
 * dropped from the image and backed up. Example: for "ab}", 'a' matches kind 15 in DEFAULT
 * (imageOffset 1) and 'b' kind 15 in IN_TEXT (imageOffset 2). '}' then matches kind 16 with
 * matchedLength 0, so GetSuffix(3) gives "ab}", the image becomes "ab", and '}' is lexed again in
 * DEFAULT.
 */
void appendImageSuffix(Token matchedToken)
{
    switch (matchedKind) {

       case 23:
       if (textBuffer==null)
          textBuffer = new StringBuilder();
       textBuffer.append(input.GetSuffix( imageOffset + (suffixStart = matchedLength+1) ));
       matchedToken.image = textBuffer.substring(0, textBuffer.length()-1);
       input.backup(1);
       break;

       case 16:
       if (textBuffer==null)
           textBuffer = new StringBuilder();
       textBuffer.append(input.GetSuffix( imageOffset + (suffixStart = matchedLength+1) ));
       matchedToken.image = textBuffer.substring(0, textBuffer.length()-1);
       input.backup(1);
     break;

        default:
    }
}

}
