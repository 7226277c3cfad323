/*
 * Collects rendered text in a TextBuffer and, alongside it, a binary table of style runs.
 * addValue, addParsedValue and removeValue only change pending state and mark the encoder dirty.
 * The next text write then calls flushPending, which records the current text length as the run
 * start, a bitmask of active keys and the top value for keys 3, 4, 9, 10 and 11. getResult closes
 * the table and patches counts and version into the six-byte header written by reset, which must
 * run between documents.
 */
package net.rim.ippp.html.handler.rewrite;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.transcode.html.chars.IntStack;
import net.rim.protocol.http.content.transcoder.html.MarkupUtil;
import net.rim.protocol.http.content.transcoder.html.TextBuffer;

public final class MarkupEncoder {

  private DataBuffer output;
  
  private int elementCount;
  private int fieldCount;
  /**
   * Nesting depth per key; keys must be 0 to 11, and a key is active while its count is above
   * zero.
   */
  private int[] pendingCounts = new int[12];
  
  private IntStack lengthStack;
  private IntStack tagStack;
  private IntStack valueStack;
  private IntStack flagStack;

  /**
   * Key 3 keeps only its latest value rather than a stack.
   */
  private int pendingValue;
  private boolean dirty;
  /**
   * Reused array: index 0 holds the text buffer, index 1 the table or null; reset clears both.
   */
  private Object[] result;

  private int defaultLevel;
  
  /**
   * Header version byte, set to 8 by every reset and separate from the constructor argument.
   */
  private int version;
  
  private boolean supportsV1;
  private boolean supportsV2;
  private TextBuffer text;
  
  public MarkupEncoder(int version) {
    text = new TextBuffer();
    output = new DataBuffer();
    lengthStack = new IntStack();
    tagStack = new IntStack();
    valueStack = new IntStack();
    flagStack = new IntStack();
    result = new Object[2];
    reset(true);
    // Version 16001 or later enables keys 9 and 10; 16002 or later also enables key 11 and turns
    // off newline deferral.
    if (version >= 16001)
      supportsV1 = true;
      
    if (version >= 16002) {
      supportsV2 = true;
      text.setDeferNewlines(false);
    }
  }
  
  public void addValue(int key, int value) {
    // Only a key going from zero to one marks the encoder dirty here; a nested push of a new value
    // does not, which is why addParsedValue sets dirty itself.
    if (dirty == false && pendingCounts[key] == 0) {
      dirty = true;
    }
    
    pendingCounts[key]++;
    
    if (key == 3) {
      pendingValue = value;
    } else if (key == 4) {
      lengthStack.push(value);
    } else if (key == 9) {
      valueStack.push(value);
    } else if (key == 10) {
      tagStack.push(value);
    } else if (key == 11) {
      flagStack.push(value);
    }
  }
  
  public void addParsedValue(int key, String value) {
    if (key == 4) {
      int length = value.length();
      // a single digit is absolute, two characters are relative to the default level
      boolean absolute = length == 1 ? true : false;
      int lengthValue = defaultLevel;
      
      if (absolute || length == 2) {
        try {
          int level = 0;
          if (value.charAt(0) == '+') 
            level = Integer.parseInt(value.substring(1));
          else 
            level = Integer.parseInt(value);
          
          if (absolute)
            lengthValue = level;
          else
            lengthValue = lengthValue + level;
            
          lengthValue = ContentTranscoder.clamp(1, lengthValue, 7);
          
        } catch (NumberFormatException re) {
        }
      }
      dirty = true;
      addValue(key, lengthValue);
    } else if (key == 9) {
      dirty = true;
      addValue(key, MarkupUtil.parseNumber(value, 0));
    } else if (key == 10) {
      dirty = true;
      addValue(key, MarkupUtil.parseNumber(value, 0));
    } else {
      addValue(key, 0);
    }
  }
  
  public void setDefaultLevel(String value) {
    int level = 3;
    // Only a single digit is accepted; anything else leaves level 3.
    if (value.length() == 1) {
      try {
        level = Integer.parseInt(value);
        level = ContentTranscoder.clamp(1, level, 7);
      } catch (NumberFormatException re) {
      }
    }
    this.defaultLevel = level;
  }

  public void writeLine(boolean trim) {
    if (dirty) {
      flushPending(false);
    }
    text.appendCollapsed('\n', trim);
  }

  public void writeSpace(boolean trim) {
    // With trim the space is appended before the flush, so it ends the previous run; without trim
    // it starts the new one.
    if (trim) {
      text.appendCollapsed(' ', trim);
      if (dirty) {
        flushPending(false);
      }
    } else {
      if (dirty) {
        flushPending(false);
      }
      text.appendCollapsed(' ', trim);
    }
  }
  
  public void writeText(String str, boolean trim) {
    if (dirty) {
      flushPending(false);
    }
    text.appendChars(str.toCharArray(), trim);
  }

  public void writeChars(char[] chars, boolean trim) {
    if (dirty) {
      flushPending(false);
    }
    text.appendChars(chars, trim);
  }

  public void writeBuffer(TextBuffer buffer) {
    // A lone no-break space at the very start of the text is dropped.
    if (text.getLength() == 0 && buffer.getLength() == 1 && buffer.charAt(0) == '\u00A0')
      return;
    
    if (dirty) {
      flushPending(false);
    }
    text.appendBuffer(buffer);
  }
  
  public void writeChar(char ch) {
    if (dirty) {
      flushPending(false);
    }
    text.append(ch);
  }
  
  public Object[] getResult() {
    text.trim();
    result[0] = text.getBuffer();
    if (elementCount > 0) {
      // A forced flush writes only the final text length as an end marker, with no flags or
      // values, and is not counted as an element.
      flushPending(true);
      output.trim();
      // patch the counts and version into the header written by reset()
      int pos = output.getPosition();
      // Element count at offset 1, field count at 3, version at 5.
      output.setPosition(1);
      output.writeShort(elementCount);
      output.setPosition(3);
      output.writeShort(fieldCount);
      output.setPosition(5);
      output.writeByte(version);
      output.setPosition(pos);
      result[1] = output.getArray();
    } else {
      // No run was flushed, so no table is returned.
      result[1] = null;
    }
    return result;
  }
  
  private void flushPending(boolean forced) {
    output.writeCompressedInt(text.getLength());

    if (forced == false) {
      int flags = 0;

      // Keys 3 and 4 pending give flags 24 (bits 3 and 4), then pendingValue and the top of
      // lengthStack; keys 9, 10 and 11 are left out of both mask and values when the version does
      // not support them.
      for (int i = 0, n = pendingCounts.length; i < n; i++) {
        if (pendingCounts[i] != 0) {
          if ((i == 9 || i == 10) && supportsV1 == false) {
            continue;
          }
          
          if (i == 11 && supportsV2 == false) {
            continue;
          }
            
          flags = flags | (1 << i); 
        }
      }
      output.writeCompressedInt(flags);

      if (pendingCounts[3] != 0) {
        output.writeCompressedInt(pendingValue);
        // fieldCount counts only key 3 values.
        fieldCount++;
      }

      if (pendingCounts[4] != 0) {
        output.writeCompressedInt(lengthStack.peek());
      }
      
      if (supportsV1 && pendingCounts[9] != 0) {
        output.writeCompressedInt(valueStack.peek());
      }

      if (supportsV1 && pendingCounts[10] != 0) {
        output.writeCompressedInt(tagStack.peek());
      }

      if (supportsV2 && pendingCounts[11] != 0) {
        output.writeCompressedInt(flagStack.peek());
      }

      elementCount++;
    } 
    dirty = false;
  }

  public void removeValue(int key) {
    if (pendingCounts[key] > 0) {
      pendingCounts[key]--;
    
      if (key == 4) {
        lengthStack.pop();
      } else if (key == 9) {
        valueStack.pop();
      } else if (key == 10) {
        tagStack.pop();
      } else if (key == 11) {
        flagStack.pop();
      }
      
      // Stacked keys always mark dirty because their top value changed, and key 3 and the others
      // only when their count drops to zero; a key whose count is already zero is ignored.
      if (dirty == false && (pendingCounts[key] == 0 || key == 4 || key == 9 || key == 10 || key == 11))
        dirty = true;
    }
    
  }
  
  public void reset(boolean hard) {
    // A soft reset keeps pending counts, stacks and default level, so open styles carry into the
    // next result.
    if (hard) {
      for (int i = 0, n = pendingCounts.length; i < n; i++) {
        pendingCounts[i] = 0;
      }
      lengthStack.clear();
      valueStack.clear();
      tagStack.clear();
      flagStack.clear();
      defaultLevel = 3;
    }
    
    text.reset();
    fieldCount = 0;
    elementCount = 0;
    output.reset();
    result[0] = null;
    result[1] = null;
    version = 8;
    // header: format byte, element count, field count, version
    output.writeByte(1);
    output.writeShort(elementCount);
    output.writeShort(fieldCount);
    output.writeByte(version);
    // Dirty, so the first text write opens a run at offset 0.
    dirty = true;
  }

  public boolean isEmpty() {
    return text.getLength() == 0;
  }

  /**
   * Whether the text holds characters beyond ISO-8859-1, so that it must be written in a wide
   * charset.
   */
  public boolean isWide() {
    return text.hasUnicode();
  }

  public int getVersion() {
    return version;
  }
  
  public void setVersion(int version) {
    this.version = version;
  }

}
