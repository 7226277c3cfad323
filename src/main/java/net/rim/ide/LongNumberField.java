package net.rim.ide;

import javax.swing.JTextField;
import javax.swing.text.Document;

//=============================
// Text field holding a 64-bit value, shown in decimal or hex
//=============================

class LongNumberField extends JTextField {
  private boolean _hex;

  //=============================
  LongNumberField(long value, int columns, boolean hex) {
    super(columns);
    _hex = hex;
    setValue(value);
  }

  //=============================
  LongNumberField(long value, int columns) {
    this(value, columns, false);
  }

  //=============================
  long getValue() {
    try {
      // Long.decode accepts decimal, a leading 0x, 0X or # for hex, and a leading 0 for octal.
      // The hex text setValue writes is unsigned, so it is parsed as unsigned to read back.
      String text = getText();
      if (_hex && (text.startsWith("0x") || text.startsWith("0X"))) {
        return Long.parseUnsignedLong(text.substring(2), 16);
      }
      return Long.decode(text).longValue();
    } catch (NumberFormatException e) {
      // Unparsable text beeps and reads as 0.
      Util.errorTone();
    }
    return 0;
  }

  //=============================
  void setValue(long value) {
    if (_hex) {
      setText("0x" + Long.toHexString(value));
    } else {
      setText(Long.toString(value));
    }
  }

  //=============================
  protected Document createDefaultModel() {
    return new NumberDocument();
  }
}
