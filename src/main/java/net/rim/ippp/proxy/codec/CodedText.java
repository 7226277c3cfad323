package net.rim.ippp.proxy.codec;

/**
 * A holder for a coded text value.
 */
public class CodedText {
   public int code;
   public String text;
   
   /**
    * A null text is stored as "", so append never starts from null.
    */
   public CodedText(final int c,final String s) { code = c; text = s==null ? "" : s; }
   
   public void append(final String s) { text += s; }
}
