package net.rim.ippp.html.parser;

import java.io.IOException;

/**
 * Decodes character and named entity references in a char range into output, and turns CR and CRLF
 * into LF. Reference text is written to output as it is read, while entity holds only the name or
 * digits. On a successful decode, output is cut back to entityStart (the '&') and the single
 * decoded char is appended.
 */
public final class EntityDecoder
{
  private final TextBuffer               output;
  private final TextBuffer               entity;
  private int                            entityStart;
  private boolean                        pendingCr;
  
  /**
   * The state switches in decode use these values as literals, so the numbers must stay as they
   * are.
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
    output = new TextBuffer();
    output.setReplaceObjectChar(true);
    entity = new TextBuffer();
    entity.setReplaceObjectChar(true);
  }
  
  /**
   * Decodes arrayOfChar from paramInt1 up to, but not including, index paramInt2; the end is an
   * index, not a length. Both buffers are reused, so the next call overwrites what getOutput
   * returned. synchronized keeps two calls from writing into them at once.
   */
  public synchronized void decode(char[] arrayOfChar, int paramInt1, int paramInt2) throws IOException
  {
    output.clear();
    entity.clear();
    entityStart = -1;
    pendingCr = false;
    state = 0;
    for (int m = paramInt1; m < paramInt2; m++)
    {
      switch (state)
      {
        case 0: 
          onText(arrayOfChar[m]);
          break;
        case 1: 
          onAmpersand(arrayOfChar[m]);
          break;
        case 2: 
          onNamed(arrayOfChar[m]);
          break;
        case 3: 
          onHex(arrayOfChar[m]);
          break;
        case 4: 
          onDecimal(arrayOfChar[m]);
          break;
        case 5: 
          onNumericStart(arrayOfChar[m]);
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
  
  private void onText(char paramChar)
  {
    // A CR emits LF only once the next char is seen: "\r\n" yields one "\n", and "\ra" yields
    // "\na".
    if (pendingCr)
    {
      pendingCr = false;
      if (paramChar != '\n') {
        output.append('\n');
      }
    }
    if (paramChar == '&')
    {
      state = 1;
      startEntity(paramChar);
    }
    else
    {
      if (paramChar == '\r')
      {
        pendingCr = true;
        return;
      }
      if (paramChar != '\r')
      {
        state = 0;
        output.append(paramChar);
      }
    }
  }
  
  /**
   * Called right after '&'. '#' goes to output, not entity, so entity holds only digits and the
   * cut back to entityStart removes "&#" as well.
   */
  private void onAmpersand(char paramChar)
  {
    if (paramChar == '#')
    {
      state = 5;
      output.append(paramChar);
    }
    else if (((paramChar >= 'A') && (paramChar <= 'Z')) || ((paramChar >= 'a') && (paramChar <= 'z')))
    {
      state = 2;
      entity.append(paramChar);
    }
    else if (paramChar == '&')
    {
      state = 1;
      startEntity(paramChar);
    }
    else
    {
      state = 0;
      abandonEntity(paramChar);
    }
  }
  
  /**
   * Called after "&#". 'x' also goes to output, so a hex reference is removed whole from the '&'.
   */
  private void onNumericStart(char paramChar)
  {
    if ((paramChar == 'x') || (paramChar == 'X'))
    {
      state = 3;
      output.append(paramChar);
    }
    else if ((paramChar >= '0') && (paramChar <= '9'))
    {
      state = 4;
      entity.append(paramChar);
    }
    else if (paramChar == '&')
    {
      state = 1;
      finishNumeric(paramChar, 10);
    }
    else
    {
      state = 0;
      abandonEntity(paramChar);
    }
  }
  
  /**
   * Names may hold digits after the first letter. A name ended by a char other than ';' is still
   * looked up, so ';' is optional.
   */
  private void onNamed(char paramChar)
  {
    if (paramChar == ';')
    {
      state = 0;
      finishNamed(paramChar);
    }
    else if ((((paramChar >= 'A') && (paramChar <= 'Z')) || ((paramChar >= 'a') && (paramChar <= 'z')) || ((paramChar >= '0') && (paramChar <= '9')))) {
      entity.append(paramChar);
    } else if (paramChar == '&')
    {
      state = 1;
      finishNamed(paramChar);
    }
    else
    {
      state = 0;
      // decodeNamed has already copied an unmatched name into output and cleared entity, so
      // abandonEntity adds only the ending char.
      decodeNamed();
      abandonEntity(paramChar);
    }
  }
  
  private void onDecimal(char paramChar)
  {
    if (paramChar == ';')
    {
      state = 0;
      finishNumeric(paramChar, 10);
    }
    else if (paramChar == '&')
    {
      state = 1;
      finishNumeric(paramChar, 10);
    }
    else if ((paramChar >= '0') && (paramChar <= '9')) {
      entity.append(paramChar);
    } else {
      state = 0;
      if (entity.getLength() > 0) {
        decodeNumeric(10);
        output.append(paramChar);
      } else {
        abandonEntity(paramChar);
      }
    }
  }
  
  private void onHex(char paramChar)
  {
    if (paramChar == ';')
    {
      state = 0;
      finishNumeric(paramChar, 16);
    }
    else if (paramChar == '&')
    {
      state = 1;
      finishNumeric(paramChar, 16);
    }
    else if ((((paramChar >= 'a') && (paramChar <= 'f')) || ((paramChar >= 'A') && (paramChar <= 'F')) || ((paramChar >= '0') && (paramChar <= '9')))) {
      entity.append(paramChar);
    } else {
      state = 0;
      if (entity.getLength() > 0) {
        decodeNumeric(16);
        output.append(paramChar);
      } else {
        abandonEntity(paramChar);
      }
    }
  }
  
  /**
   * Returns the live buffer, not a copy; the next decode clears it. getText gives a String
   * snapshot.
   */
  public TextBuffer getOutput()
  {
    return output;
  }
  
  public String getText()
  {
    return output.toString();
  }
  
  public boolean hasWideChars()
  {
    return output.hasWideChars();
  }
  
  private void reset()
  {
    output.clear();
    entity.clear();
  }
  
  /**
   * Records the index the '&' gets; the decode methods cut output back to it.
   */
  private void startEntity(char paramChar)
  {
    entityStart = output.getLength();
    output.append(paramChar);
  }
  
  /**
   * Copies any collected name or digits back as plain text, followed by the char that ended the
   * reference.
   */
  private void abandonEntity(char paramChar)
  {
    entityStart = -1;
    output.append(entity);
    output.append(paramChar);
    entity.clear();
  }
  
  /**
   * On '&', the next reference starts right after this one. On ';', the ';' is dropped when the
   * name decoded and kept as text when it did not.
   */
  private void finishNamed(char paramChar)
  {
    boolean bool = decodeNamed();
    if (paramChar == '&')
    {
      startEntity(paramChar);
    }
    else if (!bool)
    {
      output.append(paramChar);
      return;
    }
  }
  
  /**
   * Same outcomes as finishNamed; paramInt is the radix, 10 or 16.
   */
  private void finishNumeric(char paramChar, int paramInt)
  {
    boolean bool = decodeNumeric(paramInt);
    if (paramChar == '&')
    {
      startEntity(paramChar);
    }
    else if (!bool)
    {
      output.append(paramChar);
      return;
    }
  }
  
  /**
   * For "a&#65;", output holds "a&#", entityStart is 1 and entity is "65", giving "aA"; "&#x41;"
   * gives the same 'A'. A value beyond int range, such as 3000000000, throws
   * NumberFormatException; the digits are then written back after "&#" and the reference stays
   * literal.
   */
  private boolean decodeNumeric(int paramInt)
  {
    boolean bool = false;
    if ((entity.getLength() > 0) && (entityStart != -1)) {
      try
      {
        String str = entity.toString();
        int codePoint = Integer.parseInt(str, paramInt);
        char m = (char)codePoint;
        // Windows-1252 code points in the C1 range map to their Unicode characters
        switch (m)
        {
        // 129, 141, 143, 144 and 157 are not listed and pass through unchanged.
        case 128: 
          m = 8364;
          break;
        case 130: 
          m = 8218;
          break;
        case 131: 
          m = 402;
          break;
        case 132: 
          m = 8222;
          break;
        case 133: 
          m = 8230;
          break;
        case 134: 
          m = 8224;
          break;
        case 135: 
          m = 8225;
          break;
        case 136: 
          m = 710;
          break;
        case 137: 
          m = 8240;
          break;
        case 138: 
          m = 352;
          break;
        case 139: 
          m = 8249;
          break;
        case 140: 
          m = 338;
          break;
        case 142: 
          m = 381;
          break;
        case 145: 
          m = 8216;
          break;
        case 146: 
          m = 8217;
          break;
        case 147: 
          m = 8220;
          break;
        case 148: 
          m = 8221;
          break;
        case 149: 
          m = 8226;
          break;
        case 150: 
          m = 8211;
          break;
        case 151: 
          m = 8212;
          break;
        case 152: 
          m = 732;
          break;
        case 153: 
          m = 8482;
          break;
        case 154: 
          m = 353;
          break;
        case 155: 
          m = 8250;
          break;
        case 156: 
          m = 339;
          break;
        case 158: 
          m = 382;
          break;
        case 159: 
          m = 376;
          break;
        }
        output.setLength(entityStart);
        if ((codePoint > 0xFFFF) && Character.isValidCodePoint(codePoint))
        {
          char[] pair = Character.toChars(codePoint);
          output.append(pair[0]);
          output.append(pair[1]);
        }
        else
        {
          output.append((char)m);
        }
        bool = true;
      }
      catch (NumberFormatException localNumberFormatException)
      {
        output.append(entity);
      }
    }
    entity.clear();
    entityStart = -1;
    return bool;
  }
  
  /**
   * A result of 65535 from EntityTable.decode counts as no match, and the name is copied back
   * after the '&' so the text stays as written. Both decode methods clear entity and entityStart
   * whatever the outcome.
   */
  private boolean decodeNamed()
  {
    boolean bool = false;
    if ((entity.getLength() > 0) && (entityStart != -1))
    {
      String str = entity.toString();
      char c1 = EntityTable.decode(str);
      if (c1 != 65535)
      {
        output.setLength(entityStart);
        output.append(c1);
        bool = true;
      }
      else
      {
        output.append(entity);
      }
    }
    entity.clear();
    entityStart = -1;
    return bool;
  }
}
