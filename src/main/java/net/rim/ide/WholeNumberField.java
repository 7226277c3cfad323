/*
 * Edits a single int as text, in decimal or, in hex mode, as "0x" plus hex digits; setValue writes
 * the text and getValue parses it back.
 */
package net.rim.ide;

import javax.swing.JTextField;
import javax.swing.text.Document;

///////////////////////////////////////////////////////////////////////////////
class WholeNumberField extends JTextField
{
  private boolean _hex;

  WholeNumberField(int value,int columns,boolean hex)
  {
    super(columns);
    _hex = hex;
    setValue(value);
  }
  WholeNumberField(int value,int columns)
  {
    this(value,columns,false);
  }

  int getValue()
  {
    try {
      // Integer.decode accepts decimal, "0x" or "#" hex, and leading-zero octal, so "010" reads as
      // 8. Invalid text beeps and yields 0.
      String text = getText();
      // Parsing unsigned lets negatives round-trip: setValue(-1) writes "0xffffffff", which reads
      // back as -1, while Integer.decode would overflow on it.
      if (_hex && (text.startsWith("0x") || text.startsWith("0X"))) {
        return Integer.parseUnsignedInt(text.substring(2), 16);
      }
      return Integer.decode(text).intValue();
    } catch (NumberFormatException e) {
      Util.errorTone();
      return 0;
    }
  }

  void setValue(int value)
  {
    if (_hex) {
      setText("0x"+Integer.toHexString(value));
    } else {
      setText(Integer.toString(value));
    }
  }

  /**
   * JTextField's constructor calls this, so every instance uses NumberDocument as its model.
   */
  protected Document createDefaultModel()
  {
    return new NumberDocument();
  }
}
