/*
 * Tokenizes a character stream made of braces, backslash sequences, line breaks and runs of text,
 * using three lexical states whose numbers index lexStateNames. getNextToken picks the matcher for
 * the current lexState and lets it record the longest match in matchedKind and matchedPos. It then
 * backs the stream up to that match and uses tokenMask, specialTokenMask and newLexState to return
 * a token, chain a special token, or keep accumulating characters. All matchers share curChar,
 * stateSet, stateRounds and round, so they run one at a time on the stream held in input.
 */
package net.rim.ippp.groupwise.model.parser;

import net.rim.utility.parser.TokenMgrError;

public class RtfTokenManager implements ParserConstants
{
public  java.io.PrintStream out;
public void setOut(java.io.PrintStream out)
{
        this.out = out;
}
/**
 * Returns the NFA state to resume from after a literal prefix fails, or -1 for none. Only position
 * 0 with bit 3 of active gives state 2; the calls in this class pass active = 16, where bit 3 is
 * clear, so they get -1.
 */
private final int initialState(int state, long active)
{
   switch (state)
   {
      case 0:
         if ((active & 8L) != 0L)
            return 2;
         return -1;
      default :
         return -1;
   }
}
/**
 * Resumes the DEFAULT NFA at position state + 1. With start state -1 the NFA's switch only reaches
 * default cases, so it just advances one position and keeps the match already recorded.
 */
private final int startNfaAt(int state, long active)
{
   return nfaDefault(initialState(state, active), state + 1);
}
/**
 * Records a match of kind ending at pos and returns the number of characters consumed, which
 * getNextToken compares with matchedPos + 1 to decide how far to back up.
 */
private final int stopAt(int pos, int kind)
{
   matchedKind = kind;
   matchedPos = pos;
   return pos + 1;
}
/**
 * Records kind at matchPos as a fallback, then reads one more character and runs the DEFAULT NFA
 * from state, so a longer match found there replaces it. At end of input the fallback stands: a
 * backslash alone returns 1 with kind 3.
 */
private final int stopAndMove(int matchPos, int kind, int state)
{
   matchedKind = kind;
   matchedPos = matchPos;
   try { curChar = input.readChar(); }
   catch(java.io.IOException e) { 
   		 return matchPos + 1;
   }
   return nfaDefault(state, matchPos + 1);
}
/**
 * Matches the DEFAULT literals on the first character and hands any other character to the NFA
 * from state 0. Codes 10, 123 and 125 end one-character matches of kinds 5, 1 and 2; 13 may still
 * pair with a following 10; 92 stays kind 3 unless the NFA finds a longer backslash sequence.
 */
private final int startLexing()
{
   switch(curChar)
   {
      case 10:
         return stopAt(0, 5);
      case 13:
         // Kind 6 is recorded first so a lone 13 still matches at position 0 when the next
         // character is not 10 or input ends.
         matchedKind = 6;
         // Bit 4 of the mask keeps kind 4, the 13 then 10 pair, possible for the second character.
         return scanFromStart(16L);

      case 92:
         // State 2 of nfaDefault holds the transitions that may follow a backslash.
         return stopAndMove(0, 3, 2);
      case 123:
         return stopAt(0, 1);
      case 125:
         return stopAt(0, 2);
      default :
         
         return nfaDefault(0, 0);
   }
}
// Reads one more character to match the two-character literal
private final int scanFromStart(long active) 
{
   try { curChar = this.input.readChar(); }
   catch(java.io.IOException e) {
         initialState(0, active);
         // One character, the 13, was consumed; getNextToken then uses the kind 6 match recorded
         // by startLexing.
         return 1;
   }
   switch(curChar)
   {
      case 10:
      // A 10 right after 13 gives kind 4 ending at position 1, so the pair becomes one
      // two-character match.
      if ((active & 16L) != 0L) return stopAt(1, 4);
      }
   // For any other character the NFA starts at -1 and only advances to position 2, so getNextToken
   // backs up one character and returns the lone 13 as kind 6.
   return startNfaAt(0, active);
}

/**
 * Adds a state to the next set at most once per round; stateRounds remembers the round in which
 * each state was last added.
 */
private final void addState(int index)
{
   if (stateRounds[index] != round)
   { stateSet[newStateCount++] = index;
     stateRounds[index] = round; }
}
/**
 * Copies nextStates[startIndex..endIndex] inclusive into the next set without the per-round check.
 * Example: (0, 6) adds states 2, 3, 6, 8, 9, 10 and 11.
 */
private final void addStateRange(int startIndex, int endIndex)
{
   do {
     stateSet[newStateCount++] = nextStates[startIndex];
   } while (startIndex++ != endIndex);
}
/**
 * Adds two state numbers directly, not through nextStates, each with the duplicate check.
 */
private final void addStatePair(int startIndex, int endIndex)
{
   addState(startIndex);
   addState(endIndex);
}
/**
 * Like addStateRange but through addState, so states already added this round are skipped; (7, 10)
 * adds 4, 0, 7 and 8.
 */
private final void addStateSeq(int startIndex, int endIndex)
{
   do {
      addState(nextStates[startIndex]);
   } while (startIndex++ != endIndex);
}
private final void addStatePairAt(int index)
{
   addState(nextStates[index]);
   addState(nextStates[index + 1]);
}
/**
 * Indexed by hiByte >> 6 with bit hiByte & 63 tested, for characters whose high byte is nonzero.
 * Every bit is set except bit 0 of the first word, which matchesNonAscii never reaches because
 * hiByte 0 goes to lowByteMasks.
 */
public static final long[] highByteMasks = {
   0xfffffffffffffffeL, 0xffffffffffffffffL, 0xffffffffffffffffL, 0xffffffffffffffffL,
};
/**
 * Indexed by the low byte >> 6 for characters 0x80 to 0xFF; those give index 2 or 3, both all
 * ones, so each such character passes.
 */
public static final long[] lowByteMasks = {
   0x0L, 0x0L, 0xffffffffffffffffL, 0xffffffffffffffffL,
};

// Runs the state machine of the DEFAULT lexical state
private final int nfaDefault(int startState, int pos)
{
   // stateSet is a double buffer: the current set is stateSet[startsAt..i) and new states are
   // written from newStateCount, which starts in the other half at 12. Each round swaps the
   // halves.
   int startsAt = 0;
   newStateCount = 12;
   int i = 1;
   stateSet[0] = startState;
   // 0x7fffffff means no match yet in this round; a lower kind replaces a higher one, so the
   // lowest kind matching at a position wins.
   int kind = 0x7fffffff;
   for (;;)
   {
      // round tags entries in stateRounds; before it would overflow, resetRounds restarts it and
      // clears the tags, so old tags cannot block addState.
      if (++round == 0x7fffffff) {
         resetRounds();
      }
      // Characters below 64 test bit curChar of a 64-bit mask directly.
      if (curChar < 64)
      {
         long l = 1L << curChar;
         do
         {
            // States are taken from the top of the current set down to startsAt.
            switch(stateSet[--i])
            {
               case 0:
                  if ((0xffffffffffffdbffL & l) != 0L) {
                     if (kind > 15) {
                        kind = 15;
                     }
                  }
                  break;
               case 2:
                  // After a backslash, a character in this mask gives kind 7 ending here, and an
                  // apostrophe (39) starts the two-character sequence checked by states 4 and 5.
                  if ((0x400240000000000L & l) != 0L) {
                     if (kind > 7) {
                           kind = 7;
                     }
                  } else if (curChar == 39) {
                     stateSet[newStateCount++] = 4;
                  }
                  break;
               case 3:
                  if (curChar == 39) {
                     stateSet[newStateCount++] = 4;
                  }
                  break;
               // States 4 and 5 each take one character of the same class, so a backslash, an
               // apostrophe and two such characters give kind 8 spanning four characters.
               case 4:
                  if ((0x3ff000000000000L & l) != 0L) {
                     stateSet[newStateCount++] = 5;
                  }
                  break;
               case 5:
                  if ((0x3ff000000000000L & l) != 0L) {
                     if (kind > 8) {
                           kind = 8;
                     }
                  }
                  break;
               case 7:
                  // State 7 re-adds itself for each character of its class, so each further one
                  // extends the kind 9 match begun by a backslash and 117.
                  if ((0x3ff000000000000L & l) == 0L) {
                     break;
                  }
                  if (kind > 9) {
                     kind = 9;
                  }
                  stateSet[newStateCount++] = 7;
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         // For 64 to 127 the bit index is curChar & 63 in a mask covering that range.
         long l = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
               case 0:
                  if ((0xd7ffffffefffffffL & l) != 0L)
                  {
                     if (kind > 15) {
                        kind = 15;
                     }
                  }
                  else if (curChar == 92) {
                     addStateRange(0, 6);
                  }
                  break;
               case 1:
                  if (curChar == 92) {
                     addStateRange(0, 6);
                  }
                  break;
               case 2:
                  // In state 2 the first mask gives kind 17, which newLexState sends to
                  // IN_CTRL_WORD; 125, 123 and 92 after a backslash give kinds 14, 13 and 12,
                  // which stay in DEFAULT.
                  if ((0x7fffffe00000000L & l) != 0L) {
                     if (kind > 17) {
                        kind = 17;
                     }
                  }
                  else if ((0x5000000080000000L & l) != 0L)
                  {
                     if (kind > 7) {
                           kind = 7;
                     }
                  }
                  else if (curChar == 125)
                  {
                     if (kind > 14) {
                           kind = 14;
                     }
                  }
                  else if (curChar == 123)
                  {
                     if (kind > 13) {
                           kind = 13;
                     }
                  }
                  else if (curChar == 92) {
                     if (kind > 12) {
                           kind = 12;
                     }
                  }
                  // This test is separate from the chain above, so 117 can match there and still
                  // start the loop of state 7.
                  if (curChar == 117) {
                     stateSet[newStateCount++] = 7;
                  }
                  break;
               case 4:
                  if ((0x7e00000000L & l) != 0L) {
                     stateSet[newStateCount++] = 5;
                  }
                  break;
               case 5:
                  if ((0x7e00000000L & l) != 0L) {
                     if (kind > 8) {
                           kind = 8;
                     }
                  }
                  break;
               case 6:
                  if (curChar == 117) {
                     stateSet[newStateCount++] = 7;
                  }
                  break;
               case 8:
                  if (curChar == 92) {
                     if (kind > 12) {
                           kind = 12;
                     }
                  }
                  break;
               case 9:
                  if (curChar == 123) {
                     kind = 13;
                  }
                  break;
               case 10:
                  if (curChar == 125) {
                     kind = 14;
                  }
                  break;
               case 11:
                  if ((0x7fffffe00000000L & l) != 0L) {
                     if (kind > 17) {
                           kind = 17;
                     }
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         // Characters above 127 are split into high and low bytes, each giving a word index (>> 6)
         // and a bit (& 63) for matchesNonAscii. Example: 0x00E9 gives hiByte 0, i2 = 3 and bit
         // 41.
         int hiByte = curChar >> 8;
         int i1 = hiByte >> 6;
         long l1 = 1L << (hiByte & 077);
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
               case 0:
                  if (!matchesNonAscii(hiByte, i1, i2, l1, l2)) {
                     break;
                  }
                  if (kind > 15) {
                     kind = 15;
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      // The lowest kind found in this round becomes the longest match so far, since each later
      // round sits at a larger pos.
      if (kind != 0x7fffffff)
      {
         matchedKind = kind;
         matchedPos = pos;
         kind = 0x7fffffff;
      }
      ++pos;
      // Swaps halves: i becomes the end of the states just written, newStateCount takes the old
      // startsAt and startsAt becomes 12 minus that. If no state was written, i equals the new
      // startsAt and the scan ends. Example: startsAt 0 with nothing written past 12 gives i = 12
      // and startsAt = 12, so it returns pos.
      if ((i = newStateCount) == (startsAt = 12 - (newStateCount = startsAt))) {
         return pos;
      }
      // End of input stops the scan and keeps the match recorded so far.
      try { curChar = input.readChar(); }
      catch(java.io.IOException e) { return pos; }
   }
}

/**
 * IN_CTRL_WORD always starts from state 1 at position 0, with curChar already read by
 * getNextToken.
 */
private final int nextTokenInCtrlWord() {
	return nfaCtrlWord(1,0);
}
// Runs the state machine of the IN_CTRL_WORD lexical state
private final int nfaCtrlWord(int startState, int pos)
{
   int startsAt = 0;
   // Same double buffer as nfaDefault, with halves of 11, so writing starts at index 11.
   newStateCount = 11;
   int i = 1;
   stateSet[0] = startState;
   int kind = 0x7fffffff;
   for (;;)
   {
      if (++round == 0x7fffffff) {
         resetRounds();
      }
      if (curChar < 64)
      {
         long l = 1L << curChar;
         do
         {
            switch(stateSet[--i])
            {
               case 0:
                  // A space (32) reached through state 0 gives kind 22, which newLexState sends
                  // back to DEFAULT.
                  if (curChar == 32) {
                     kind = 22;
                  }
                  break;
               case 1:
                  // State 1 sees the first character after the backslash sequence taken in
                  // DEFAULT: a character in the first mask ends the word as kind 23, one in the
                  // second mask continues through states 4, 0, 7 and 8, and a space gives kind 22.
                  if ((0xfc00fffeffffffffL & l) != 0L)
                  {
                     if (kind > 23) {
                        kind = 23;
                     }
                  }
                  else if ((0x3ff000000000000L & l) != 0L) {
                     addStateSeq(7, 10);
                  }
                  else if (curChar == 32)
                  {
                     if (kind > 22) {
                           kind = 22;
                     }
                  }
                  // 45 is tested on its own and adds states 4 and 7 directly.
                  if (curChar == 45) {
                     addStatePair(4, 7);
                  }
                  break;
               case 3:
                  if (curChar == 45) {
                     addState(4);
                  }
                  break;
               case 4:
                  if ((0x3ff000000000000L & l) != 0L) {
                     // State 4 loops on its class and keeps state 0 live, so a space may end the
                     // word after any of those characters.
                     addStatePair(4, 0);
                  }
                  break;
               case 6:
                  if (curChar == 45) {
                     addState(7);
                  }
                  break;
               case 7:
                  if ((0x3ff000000000000L & l) != 0L) {
                     // State 7 loops and keeps state 8 live, which ends the word as kind 23 on a
                     // character of the first mask.
                     addStatePair(7, 8);
                  }
                  break;
               case 8:
                  if ((0xfc00fffeffffffffL & l) != 0L) {
                     if (kind > 23) {
                        kind = 23;
                     }
                  }
                  break;
               case 9:
                  if (curChar == 45) {
                     addStatePair(4, 7);
                  }
                  break;
               case 10:
                  if ((0x3ff000000000000L & l) != 0L) {
                     addStateSeq(7, 10);
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         long l = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
               case 1:
                  if ((0xf8000001ffffffffL & l) != 0L) {
                     if (kind > 23) {
                        kind = 23;
                     }
                  }
                  else if ((0x7fffffe00000000L & l) != 0L) {
                     // A character in the second mask adds nextStates[11..18], states 2, 3, 4, 0,
                     // 5, 6, 7 and 8, so the word can keep growing while a delimiter or space can
                     // still end it.
                     addStateSeq(11, 18);
                  }
                  break;
               case 2:
                  if ((0x7fffffe00000000L & l) != 0L) {
                     // States 2 and 5 loop on the same class, re-adding nextStates[19..22] and
                     // nextStates[23..26].
                     addStateSeq(19, 22);
                  }
                  break;
               case 5:
                  if ((0x7fffffe00000000L & l) != 0L) {
                     addStateSeq(23, 26);
                  }
                  break;
               case 8:
                  if ((0xf8000001ffffffffL & l) != 0L) {
                     kind = 23;
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         int hiByte = curChar >> 8;
         int i1 = hiByte >> 6;
         long l1 = 1L << (hiByte & 077);
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
               // Every character above 127 passes matchesNonAscii, so from state 1 or 8 it ends
               // the word as kind 23.
               case 1:
               case 8:
                  if (!matchesNonAscii(hiByte, i1, i2, l1, l2)) {
                     break;
                  }
                  if (kind > 23) {
                     kind = 23;
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      if (kind != 0x7fffffff)
      {
         matchedKind = kind;
         matchedPos = pos;
         kind = 0x7fffffff;
      }
      ++pos;
      // Halves of 11; returns when this round added no state.
      if ((i = newStateCount) == (startsAt = 11 - (newStateCount = startsAt))) {
         return pos;
      }
      try { curChar = input.readChar(); }
      catch(java.io.IOException e) { return pos; }
   }
}
/**
 * IN_TEXT matches one character per call from state 0: nfaInText never adds a state, so its loop
 * ends after one round.
 */
private final int nextTokenInText() {
	return nfaInText(0,0);
}
// Runs the state machine of the IN_TEXT lexical state
private final int nfaInText(int startState, int pos)
{
   int startsAt = 0;
   // Halves of 2, since this state machine writes no new states.
   newStateCount = 2;
   int i = 1;
   stateSet[0] = startState;
   int kind = 0x7fffffff;
   for (;;)
   {
      if (++round == 0x7fffffff) {
         resetRounds();
      }
      if (curChar < 64)
      {
         long l = 1L << curChar;
         do
         {
            switch(stateSet[--i])
            {
               // A character in the first mask is kind 15, which keeps the run going in IN_TEXT;
               // one in the second mask is kind 16, which ends the run and returns to DEFAULT.
               case 0:
                  if ((0xffffffffffffdbffL & l) != 0L)
                  {
                     if (kind > 15) {
                        kind = 15;
                     }
                  }
                  else if ((0x2400L & l) != 0L)
                  {
                     if (kind > 16) {
                        kind = 16;
                     }
                  }
                  break;
               case 1:
                  if ((0x2400L & l) != 0L) {
                     kind = 16;
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         long l = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
               case 0:
                  if ((0xd7ffffffefffffffL & l) != 0L)
                  {
                     if (kind > 15) {
                        kind = 15;
                     }
                  }
                  else if ((0x2800000010000000L & l) != 0L)
                  {
                     if (kind > 16) {
                        kind = 16;
                     }
                  }
                  break;
               case 1:
                  if ((0x2800000010000000L & l) != 0L) {
                     kind = 16;
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         int hiByte = curChar >> 8;
         int i1 = hiByte >> 6;
         long l1 = 1L << (hiByte & 077);
         int i2 = (curChar & 0xff) >> 6;
         long l2 = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
               case 0:
                  if (!matchesNonAscii(hiByte, i1, i2, l1, l2)) {
                     break;
                  }
                  if (kind > 15) {
                     kind = 15;
                  }
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      if (kind != 0x7fffffff)
      {
         matchedKind = kind;
         matchedPos = pos;
         kind = 0x7fffffff;
      }
      ++pos;
      if ((i = newStateCount) == (startsAt = 2 - (newStateCount = startsAt))) {
         return pos;
      }
      try { curChar = input.readChar(); }
      catch(java.io.IOException e) { return pos; }
   }
}
/**
 * Successor lists read by index ranges: [0..6] for a backslash in DEFAULT state 0, and [7..10],
 * [11..18], [19..22] and [23..26] in IN_CTRL_WORD.
 */
public static final int[] nextStates = {
   2, 3, 6, 8, 9, 10, 11, 4, 0, 7, 8, 2, 3, 4, 0, 5, 6, 7, 8, 2, 3, 4, 0, 5, 
   6, 7, 8, 
};
// Tests a character above 0x7f against the character class masks
private static final boolean matchesNonAscii(int hiByte, int i1, int i2, 
                                             long l1, long l2)
{
   // hiByte 0 means 0x80 to 0xFF, which is tested by the low byte alone.
   switch (hiByte)
   {
      
      case 0:
         return ((lowByteMasks[i2] & l2) != 0L);
      default : 
         if ((highByteMasks[i1] & l1) != 0L)
            return true;
         return false;
   }
}
/**
 * Fixed images per kind; for kinds whose entry is null, createToken takes the matched text from
 * input.getImage().
 */
public static final String[] tokenImage = {
   "",
   "{",
   "}",
   "\\",
   null, null, null, null, null, null, null, null, null, null,
   null, null, null, null, null, null, null, null, null, null, null,
};
/**
 * Indexes match the lexState values 0, 1 and 2 and the bound checked in setLexState.
 */
public static final String[] lexStateNames = {
   "DEFAULT",
   "IN_TEXT",
   "IN_CTRL_WORD",
};
/**
 * Per kind, the lexical state entered after a match, or -1 to stay: kind 15 enters IN_TEXT, 17
 * enters IN_CTRL_WORD, and 16, 22 and 23 return to DEFAULT.
 */
public static final int[] newLexState = {
   -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 1, 0, 2, -1, 
   -1, -1, -1, 0, 0, -1, 
};
/**
 * Bit k set means kind k is returned as a token; 0x1c1738f sets kinds 0, 1, 2, 3, 7, 8, 9, 12, 13,
 * 14, 16, 22, 23 and 24. Kinds 15 and 17 are in neither this mask nor specialTokenMask, so
 * getNextToken accumulates them into the next token.
 */
public static final long[] tokenMask = {
   0x1c1738fL, 
};
/**
 * Bits 4, 5 and 6: the line-break kinds from startLexing become special tokens.
 */
public static final long[] specialTokenMask = {
   0x70L, 
};
/**
 * Same bits, so each special token is also chained onto the next token returned.
 */
public static final long[] specialChainMask = {
   0x70L, 
};
public static final long[] charClassMask = {
   0x28000L, 
};
public CharStream input;
/**
 * One round tag per NFA state number; 12 entries cover states 0 to 11.
 */
private final int[] stateRounds = new int[12];
/**
 * Two halves of 12 for the current and next state sets.
 */
private final int[] stateSet = new int[2 * 12];
/**
 * Filled only in trimToken; getNextToken clears it at the start of each token.
 */
public StringBuffer image;
/**
 * Characters consumed by kinds 15 and 17 before the current match, added in getNextToken so
 * trimToken can fetch the whole text.
 */
public int length;
public int tokenLength;
      public char curChar;
public RtfTokenManager(CharStream stream){
   this.out = System.out;
   input = stream;
}
/**
 * Throws TokenMgrError when lexState is outside 0 to 2.
 */
public RtfTokenManager(CharStream stream, int lexState)
{
   this(stream);
   this.setLexState(lexState);
}
/**
 * Switches to a new stream in defaultLexState; resetRounds clears the round tags so no state
 * counts as already added.
 */
public void reset(CharStream stream)
{
   newStateCount = 0;
   matchedPos = 0;
   lexState = defaultLexState;
   input = stream;
   resetRounds();
}
/**
 * round starts at 0x80000001 and every tag at 0x80000000, so no tag equals the current round;
 * round then counts up toward 0x7fffffff.
 */
private final void resetRounds()
{
   round = 0x80000001;
   int i = 12;
   while (i-- > 0) {
      stateRounds[i] = 0x80000000;
   }
}
public void resetWithState(CharStream stream, int lexState)
{
   reset(stream);
   this.setLexState(lexState);
}
/**
 * Only 0, 1 and 2 are valid, matching lexStateNames; any other value throws and leaves lexState as
 * it was.
 */
public void setLexState(int lexState)
{
   if (lexState >= 3 || lexState < 0)
      throw new TokenMgrError("Error: Ignoring invalid lexical state : " + lexState + ". State unchanged.", 
                              2);
   else
      this.lexState = lexState;
}
/**
 * Builds a token for matchedKind with begin and end positions from the stream; trimToken may
 * replace its image afterwards.
 */
public Token createToken()
{
   Token t;
   t = Token.newToken(matchedKind);
   t.kind = matchedKind;
	String im = tokenImage[matchedKind];
   t.image = (im == null) ? input.getImage() : im;
   t.beginLine = input.getBeginLine();
   t.beginColumn = input.getBeginColumn();
   t.endLine = input.getEndLine();
   t.endColumn = input.getEndColumn();
   return t;
}
public int lexState = 0;
public int defaultLexState = 0;
public int newStateCount;
public int round;
public int matchedPos;
public int matchedKind;
// Returns the next token, chaining any special tokens read before it
public Token getNextToken() 
{
  Token specialToken = null;
  Token matchedToken;
  int curPos = 0;

  for (;;)
  {   
   try   
   { 
      // End of input here returns kind 0, carrying any special tokens collected before it.
      curChar = input.beginToken();
   }
   catch(java.io.IOException e)
   {    
        matchedKind = 0;
        matchedToken = createToken();
        matchedToken.specialToken = specialToken;
        return matchedToken;
   }
   // image and length track text accumulated across kinds 15 and 17 for this token.
   image = null;
   length = 0;

   for (;;)
   {
     switch(lexState)
     {
       case 0:
            // Each matcher starts with no match and returns in curPos how many characters it
            // consumed.
            matchedKind = 0x7fffffff;
            matchedPos = 0;
            curPos = startLexing();
          break;
       case 1:
            matchedKind = 0x7fffffff;
            matchedPos = 0;
            curPos = nextTokenInText();
          break;
       case 2:
            matchedKind = 0x7fffffff;
            matchedPos = 0;
            curPos = nextTokenInCtrlWord();
          break;
     }
     if (matchedKind != 0x7fffffff)
     {
        // Characters read past the match are pushed back. Example: a 13 followed by another
        // character gives matchedPos 0 and curPos 2, so one character is backed up.
        if (matchedPos + 1 < curPos)
            input.backup(curPos - matchedPos - 1);
        // matchedKind >> 6 picks the mask word and matchedKind & 63 the bit; with one word per
        // mask, kinds must stay below 64.
        if ((tokenMask[matchedKind >> 6] & (1L << (matchedKind & 077))) != 0L)
        {
           matchedToken = createToken();
           matchedToken.specialToken = specialToken;
           // trimToken runs before the state switch and only changes kinds 16 and 23.
           trimToken(matchedToken);
           if (newLexState[matchedKind] != -1)
              lexState = newLexState[matchedKind];  
           return matchedToken;
        }
        else if ((specialTokenMask[matchedKind >> 6] & (1L << (matchedKind & 077))) != 0L)
        {
           if ((specialChainMask[matchedKind >> 6] & (1L << (matchedKind & 077))) != 0L)
           {
              // Each new special token points back to the previous one through specialToken, the
              // previous one points forward through next, and the returned token's specialToken
              // holds the last one.
              matchedToken = createToken();
              if (specialToken == null)
                 specialToken = matchedToken;
              else
              {
                 matchedToken.specialToken = specialToken;
                 specialToken = (specialToken.next = matchedToken);
              }
           }
           if (newLexState[matchedKind] != -1)
              lexState = newLexState[matchedKind];  
           // Leaves the inner loop so the outer loop begins a new token after the special one.
           break;
        }
        else
        {
           // Kinds 15 and 17 neither return nor chain: their characters add to length, the lexical
           // state switches and scanning goes on with the next character within the same token.
           length += matchedPos + 1;
           if (newLexState[matchedKind] != -1)
              lexState = newLexState[matchedKind];  
           curPos = 0;
           matchedKind = 0x7fffffff;
           try {
              curChar = input.readChar();
              continue;
           }
           catch (java.io.IOException e1) { }
        }
     }
     // Reached when nothing matched or input ended while accumulating; at end of input the column
     // moves one past the last character, or to column 0 of the next line after 10 or 13.
     int error_line = input.getEndLine();
     int error_column = input.getEndColumn();
     // Holds the text read so far, or an empty string when at most one character was consumed.
     String error_after = null;
     boolean EOFSeen = false;
     // Reading one character tells whether input has ended; it is pushed back at once.
     try {
         input.readChar();
         input.backup(1);
     }
     catch (java.io.IOException e1) {
        EOFSeen = true;
        error_after = curPos <= 1 ? "" : input.getImage();
        if (curChar == '\n' || curChar == '\r') {
           error_line++;
           error_column = 0;
        }
        else
           error_column++;
     }
     if (!EOFSeen) {
        input.backup(1);
        error_after = curPos <= 1 ? "" : input.getImage();
     }
     throw new TokenMgrError(EOFSeen, lexState, error_line, error_column, error_after, curChar, 0);
   }
  }
}

/**
 * For kinds 16 and 23 the text is the accumulated prefix plus the match; the last character, the
 * delimiter, is dropped from the image and pushed back so the next token starts with it. Example:
 * two kind 15 characters and then a kind 16 character give length 2, getSuffix(3), and an image of
 * the first two.
 */
public void trimToken(final Token token)
{
  switch(matchedKind)
  {
     case 16:
                if (image == null)
                    image = new StringBuffer();
                image.append(input.getSuffix(length + (tokenLength = matchedPos + 1)));
                // Drop the trailing delimiter and push it back to the stream
                token.image = image.substring(0, image.length()-1);
                input.backup(1);
        break;
     // Kind 23 ends a control word on its delimiter and is trimmed the same way as kind 16.
     case 23:
                if (image == null)
                    image = new StringBuffer();
                image.append(input.getSuffix(length + (tokenLength = matchedPos + 1)));
                token.image =  image.substring(0, image.length()-1);
                input.backup(1);
        break;
     default :
        break;
  }
}
}
