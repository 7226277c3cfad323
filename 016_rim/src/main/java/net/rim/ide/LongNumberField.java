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
      // Long.decode accepts decimal, a leading 0x, 0X or # for hex, and a leading 0 for octal, so
      // the hex text setValue writes parses back.
      return Long.decode(getText()).longValue();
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
