/*
 * Holds int, byte and string constants for classes that implement this interface or refer to it by
 * name. It declares no methods, so implementing it only brings these names into scope.
 */
package net.rim.ippp.xml.resolver;

public interface ProtocolConstants2 {
   int TOKEN_1 = 1;
   int TOKEN_2 = 2;
   int TOKEN_3 = 3;
   byte BYTE_TOKEN_1 = 1;
   byte BYTE_TOKEN_2 = 2;
   byte BYTE_TOKEN_4 = 4;
   byte BYTE_TOKEN_9 = 9;
   byte BYTE_TOKEN_10 = 10;
   int INT_4 = 4;
   int MIB_UTF8 = 106;
   String CHARSET_UTF8 = "utf-8";
   String CHARSET_ISO_8859_1 = "iso-8859-1";
   int CODE_0 = 0;
   int CODE_1 = 1;
   int CODE_2 = 2;
   int CODE_3 = 3;
   int CODE_4 = 4;
   /**
    * The char literals '@' through 'D' widen to the ints 64 through 68, which match the numbers in
    * these names.
    */
   int CODE_64 = '@';
   int CODE_65 = 'A';
   int CODE_66 = 'B';
   int CODE_67 = 'C';
   int CODE_68 = 'D';
   int CODE_128 = 128;
   int CODE_129 = 129;
   int CODE_130 = 130;
   int CODE_131 = 131;
   int CODE_132 = 132;
   int CODE_192 = 192;
   int CODE_193 = 193;
   int CODE_194 = 194;
   int CODE_195 = 195;
   int CODE_196 = 196;
}
