/*
 * Decodes HTML character references in a char range and copies all other text through to output.
 * decode runs a six-state machine and hands each char to the handler for the current state. Plain
 * text and the literal '&', '#' and 'x' of a reference go straight into output, while a name or
 * its digits collect in entity. A reference ends on ';', on another '&', on any other char, or at
 * the end of input. At that point decodeNamed or decodeNumeric cuts output back to entityStart and
 * writes the decoded char, or appends the collected text so the reference stays as written.
 * Results are read through getOutput, getText and hasWideChars once decode returns.
 */
package net.rim.ippp.html.parser;

import java.io.IOException;

public final class EntityDecoder
{
  private final TextBuffer               output;
  private final TextBuffer               entity;
  /**
   * Index in output of the '&' that opened the current reference, or -1 when no reference is open.
   * decodeNamed and decodeNumeric truncate output to this index, which also removes any '#' and
   * 'x' written after it.
   */
  private int                            entityStart;
  /**
   * Set when a '\r' arrives in text. The next text char decides how it is written: "\r\n" gives
   * one '\n', and "\ra" gives '\n' followed by 'a'.
   */
  private boolean                        pendingCr;
  
  /**
   * decode and the handlers compare and assign the literal numbers, not these names, so each
   * constant must keep its value. State 1 is right after '&' and state 5 is right after "&#".
   */
  private static final int               STATE_TEXT = 0;
  private static final int               STATE_AMPERSAND = 1;
  private static final int               STATE_NAMED = 2;
  private static final int               STATE_HEX = 3;
  private static final int               STATE_DECIMAL = 4;
  private static final int               STATE_NUMERIC = 5;
  private int                            state;
  
  public EntityDecoder()
  {
    // Both buffers are created once here and reused by every decode call.
    output = new TextBuffer();
    output.setReplaceObjectChar(true);
    entity = new TextBuffer();
    entity.setReplaceObjectChar(true);
  }
  
  /**
   * Decodes chars from start up to, but not including, index end; the end is an
   * index, not a length. Both buffers are reused, so the next call overwrites what getOutput
   * returned. synchronized keeps two calls from writing into them at once.
   */
  public synchronized void decode(char[] chars, int start, int end) throws IOException
  {
    output.clear();
    entity.clear();
    entityStart = -1;
    pendingCr = false;
    state = 0;
    // i runs from start to end - 1, so end must not exceed chars.length. If end <= start, nothing
    // is decoded and output stays empty.
    for (int i = start; i < end; i++)
    {
      switch (state)
      {
        case 0: 
          onText(chars[i]);
          break;
        case 1: 
          onAmpersand(chars[i]);
          break;
        case 2: 
          onNamed(chars[i]);
          break;
        case 3: 
          onHex(chars[i]);
          break;
        case 4: 
          onDecimal(chars[i]);
          break;
        case 5: 
          onNumericStart(chars[i]);
          break;
        default: 
          return;
        }
    }
    // Input that ends inside a reference is still decoded: "x&#65" yields "xA". A trailing "&" or
    // "&#" stays literal because output already holds it.
    if (entity.getLength() > 0) {
      switch (state)
      {
      case 2: 
        decodeNamed();
        break;
      case 4: 
        decodeNumeric(10);
        break;
      case 3: 
        decodeNumeric(16);
        break;
      default: 
        entityStart = -1;
        output.append(entity);
        entity.clear();
      }
    }
  }
  
  /**
   * Handles state 0. A pending '\r' is resolved before c is looked at, so "\r&" still writes the
   * line break before the new '&'.
   */
  private void onText(char c)
  {
    if (pendingCr)
    {
      pendingCr = false;
      if (c != '\n') {
        output.append('\n');
      }
    }
    if (c == '&')
    {
      state = 1;
      startEntity(c);
    }
    else
    {
      if (c == '\r')
      {
        pendingCr = true;
        return;
      }
      if (c != '\r')
      {
        state = 0;
        output.append(c);
      }
    }
  }
  
  /**
   * Handles the char after '&'. '#' leads to numeric parsing and a letter starts a name. A second
   * '&' leaves the first one literal and moves entityStart to the new one. Any other char, for
   * example a space, keeps "&" and that char as written.
   */
  private void onAmpersand(char c)
  {
    if (c == '#')
    {
      state = 5;
      output.append(c);
    }
    else if (((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')))
    {
      state = 2;
      entity.append(c);
    }
    else if (c == '&')
    {
      state = 1;
      startEntity(c);
    }
    else
    {
      state = 0;
      abandonEntity(c);
    }
  }
  
  /**
   * Handles the char after "&#". 'x' or 'X' selects hex and a digit selects decimal. '&' finishes
   * with no digits, so "&#" stays literal in front of the new reference. Any other char, as in
   * "&#;", is kept as written.
   */
  private void onNumericStart(char c)
  {
    if ((c == 'x') || (c == 'X'))
    {
      state = 3;
      output.append(c);
    }
    else if ((c >= '0') && (c <= '9'))
    {
      state = 4;
      entity.append(c);
    }
    else if (c == '&')
    {
      state = 1;
      finishNumeric(c, 10);
    }
    else
    {
      state = 0;
      abandonEntity(c);
    }
  }
  
  /**
   * Letters and digits extend the name. ';' ends it and is dropped if the name decodes. '&' ends
   * it and opens the next reference. Any other char still looks up the name without a ';' and is
   * then written unchanged after the result.
   */
  private void onNamed(char c)
  {
    if (c == ';')
    {
      state = 0;
      finishNamed(c);
    }
    else if ((((c >= 'A') && (c <= 'Z')) || ((c >= 'a') && (c <= 'z')) || ((c >= '0') && (c <= '9')))) {
      entity.append(c);
    } else if (c == '&')
    {
      state = 1;
      finishNamed(c);
    }
    else
    {
      state = 0;
      decodeNamed();
      // decodeNamed has already cleared entity, so this call writes only c.
      abandonEntity(c);
    }
  }
  
  /**
   * Digits extend the number, and ';' and '&' behave as they do in onNamed. Any other char decodes
   * the digits collected so far and then writes that char, so "&#65 " gives "A ".
   */
  private void onDecimal(char c)
  {
    if (c == ';')
    {
      state = 0;
      finishNumeric(c, 10);
    }
    else if (c == '&')
    {
      state = 1;
      finishNumeric(c, 10);
    }
    else if ((c >= '0') && (c <= '9')) {
      entity.append(c);
    } else {
      state = 0;
      if (entity.getLength() > 0) {
        decodeNumeric(10);
        output.append(c);
      } else {
        abandonEntity(c);
      }
    }
  }
  
  /**
   * Entered right after 'x', with entity still empty. "&#x;" and "&#xg" collect no digits and stay
   * as written, while "&#x41z" gives "Az".
   */
  private void onHex(char c)
  {
    if (c == ';')
    {
      state = 0;
      finishNumeric(c, 16);
    }
    else if (c == '&')
    {
      state = 1;
      finishNumeric(c, 16);
    }
    else if ((((c >= 'a') && (c <= 'f')) || ((c >= 'A') && (c <= 'F')) || ((c >= '0') && (c <= '9')))) {
      entity.append(c);
    } else {
      state = 0;
      if (entity.getLength() > 0) {
        decodeNumeric(16);
        output.append(c);
      } else {
        abandonEntity(c);
      }
    }
  }
  
  /**
   * Only the first getLength chars are content; the backing array may be longer.
   */
  public TextBuffer getOutput()
  {
    return output;
  }
  
  public String getText()
  {
    return output.toString();
  }
  
  /**
   * True once output has received a char above 255 since the last clear.
   */
  public boolean hasWideChars()
  {
    return output.hasWideChars();
  }
  
  private void reset()
  {
    output.clear();
    entity.clear();
  }
  
  private void startEntity(char c)
  {
    // The length is read before the '&' is appended, so entityStart points at the '&' itself.
    entityStart = output.getLength();
    output.append(c);
  }
  
  /**
   * Gives up on the open reference. The collected name or digits are appended after the '&', '#'
   * or 'x' already in output, followed by c.
   */
  private void abandonEntity(char c)
  {
    entityStart = -1;
    output.append(entity);
    output.append(c);
    entity.clear();
  }
  
  /**
   * c is always ';' or '&'. For ';', the terminator is dropped on success and written after the
   * restored name on failure. For '&', a new reference opens at the end of output in both cases.
   */
  private void finishNamed(char c)
  {
    boolean decoded = decodeNamed();
    if (c == '&')
    {
      startEntity(c);
    }
    else if (!decoded)
    {
      output.append(c);
      return;
    }
  }
  
  /**
   * Same outcomes as finishNamed; radix is 10 or 16.
   */
  private void finishNumeric(char c, int radix)
  {
    // With no digits collected, as in "&#&" or "&#x;", decodeNumeric returns false and leaves
    // output untouched.
    boolean decoded = decodeNumeric(radix);
    if (c == '&')
    {
      startEntity(c);
    }
    else if (!decoded)
    {
      output.append(c);
      return;
    }
  }
  
  /**
   * For "a&#65;", output holds "a&#", entityStart is 1 and entity is "65", giving "aA"; "&#x41;"
   * gives the same 'A'. A value beyond int range, such as 3000000000, throws
   * NumberFormatException; the digits are then written back after "&#" and the reference stays
   * literal.
   */
  private boolean decodeNumeric(int radix)
  {
    boolean decoded = false;
    if ((entity.getLength() > 0) && (entityStart != -1)) {
      try
      {
        // Only digits valid for the radix reach entity, so parseInt never sees a sign and
        // codePoint is never negative.
        int codePoint = Integer.parseInt(entity.toString(), radix);
        // The cast keeps the low 16 bits, and the table below works on that value.
        char decodedChar = (char)codePoint;
        // Windows-1252 code points in the C1 range map to their Unicode characters
        switch (decodedChar)
        {
        case 128: 
          decodedChar = 8364;
          break;
        case 130: 
          decodedChar = 8218;
          break;
        case 131: 
          decodedChar = 402;
          break;
        case 132: 
          decodedChar = 8222;
          break;
        case 133: 
          decodedChar = 8230;
          break;
        case 134: 
          decodedChar = 8224;
          break;
        case 135: 
          decodedChar = 8225;
          break;
        case 136: 
          decodedChar = 710;
          break;
        case 137: 
          decodedChar = 8240;
          break;
        case 138: 
          decodedChar = 352;
          break;
        case 139: 
          decodedChar = 8249;
          break;
        case 140: 
          decodedChar = 338;
          break;
        case 142: 
          decodedChar = 381;
          break;
        case 145: 
          decodedChar = 8216;
          break;
        case 146: 
          decodedChar = 8217;
          break;
        case 147: 
          decodedChar = 8220;
          break;
        case 148: 
          decodedChar = 8221;
          break;
        case 149: 
          decodedChar = 8226;
          break;
        case 150: 
          decodedChar = 8211;
          break;
        case 151: 
          decodedChar = 8212;
          break;
        case 152: 
          decodedChar = 732;
          break;
        case 153: 
          decodedChar = 8482;
          break;
        case 154: 
          decodedChar = 353;
          break;
        case 155: 
          decodedChar = 8250;
          break;
        case 156: 
          decodedChar = 339;
          break;
        case 158: 
          decodedChar = 382;
          break;
        case 159: 
          decodedChar = 376;
          break;
        }
        // Removes the '&', '#' and any 'x'; the digits were never written to output.
        output.setLength(entityStart);
        // A code point above 0xFFFF that Character.isValidCodePoint accepts is written as the
        // surrogate pair from Character.toChars. For example, 128512 gives two chars, and the C1
        // table's result is not used for such values.
        if ((codePoint > 0xFFFF) && Character.isValidCodePoint(codePoint))
        {
          char[] pair = Character.toChars(codePoint);
          output.append(pair[0]);
          output.append(pair[1]);
        }
        else
        {
          output.append(decodedChar);
        }
        decoded = true;
      }
      catch (NumberFormatException e)
      {
        // output still ends in "&#" or "&#x", so appending the digits restores the text as it was
        // written.
        output.append(entity);
      }
    }
    entity.clear();
    entityStart = -1;
    return decoded;
  }
  
  private boolean decodeNamed()
  {
    boolean decoded = false;
    if ((entity.getLength() > 0) && (entityStart != -1))
    {
      // A result of 65535 is treated as no match.
      char decodedChar = EntityTable.decode(entity.toString());
      if (decodedChar != 65535)
      {
        output.setLength(entityStart);
        output.append(decodedChar);
        decoded = true;
      }
      else
      {
        // The '&' is still in output, so appending the name keeps the reference as written, and
        // finishNamed then adds the ';'.
        output.append(entity);
      }
    }
    entity.clear();
    entityStart = -1;
    return decoded;
  }
}
