/*
 * A PlainDocument for number fields that refuses a whole insertion if any character is outside the
 * allowed set.
 */
package net.rim.ide;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The text of a number field: only what Integer.decode and Long.decode read (digits, hex digits,
 * "0x", "#" and a sign) can be typed or pasted; anything else beeps and is left out.
 */
class NumberDocument extends PlainDocument
{
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        // A null insert changes nothing and makes no tone.
        if (str == null)
            return;
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            // One bad character rejects the whole string, so pasting "12z" inserts nothing; the
            // order of characters is not checked.
            if (Character.digit(c, 16) == -1 && c != 'x' && c != 'X' && c != '#' && c != '-' && c != '+')
            {
                Util.errorTone();
                return;
            }
        }
        super.insertString(offs, str, a);
    }
}
