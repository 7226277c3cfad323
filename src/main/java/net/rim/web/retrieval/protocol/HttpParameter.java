/*
 * Models one HTTP form or query parameter as a non-empty name and a non-empty value, built either
 * from a raw encoded "name=value" token or from separate strings. The single-string constructor
 * trims, percent-decodes and then splits the token at the first '=', and both constructors go
 * through setName and setValue, so no instance ever holds an empty or null name or value.
 * writeToStream and toString turn the pair back into URL-encoded "name=value" text. The class also
 * holds private checks for HTTP token and quoted-string syntax.
 */
package net.rim.web.retrieval.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Vector;

import net.rim.shared.SharedLogger;
import net.rim.web.retrieval.GatewayMessageKeys;
import net.rim.web.retrieval.ProtocolConstants;

public class HttpParameter implements Serializable, ProtocolConstants, GatewayMessageKeys {
   private static final long serialVersionUID = 5263988228571176848L;
   private String name;
   private String value;
   /**
    * Filled once in the static block with a fixed list of date-valued header names.
    */
   private static Vector dateHeaderNames;
   // visual ascii chars less control chars, separators and "
   private static String httpTokenChars =
       "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&'*+-.^_`|~";

   static {
      dateHeaderNames = new Vector();
      dateHeaderNames.addElement("Last-Modified");
      dateHeaderNames.addElement("Expires");
      dateHeaderNames.addElement("Date");
      dateHeaderNames.addElement("If-Modified-Since");
      dateHeaderNames.addElement("If-Unmodified-Since");
   }

   /**
    * Constructor for use if parsing the parameter required.
    * 
    * @throws HttpParameterException
    */
   public HttpParameter(String encodedParam) throws HttpParameterException {
      // Check for null param
      if (encodedParam == null)
         throw new HttpParameterException(SharedLogger.getResource("ENCODED_PARAMETER_NULL"));

      // Check for empty encodedParam
      encodedParam = encodedParam.trim();

      // Emptiness is tested after trimming, so a token of only spaces is rejected here rather than
      // reaching the '=' split.
      if (encodedParam.length() == 0)
         throw new HttpParameterException(SharedLogger.getResource("ENCODED_PARAMETER_EMPTY"));

      // Decoding happens before the '=' split, so an encoded "%3D" becomes a real separator:
      // "a%3Db" decodes to "a=b" and yields name "a", value "b".
      encodedParam = decodeString(encodedParam);

      // Parses parameter. This is done by looking for the '=' character
      int equalLocation = encodedParam.indexOf('=');
      if (equalLocation != -1) {
         // Got it! Extract the name and value.
         setName(encodedParam.substring(0, equalLocation));
         // Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c"; "=x" fails in
         // setName and "a=" fails in setValue.
         setValue(encodedParam.substring(equalLocation + 1));
      }
      else {
         // A token with no '=' at all, such as "flag", is rejected with an exception that carries
         // no message.
         throw new HttpParameterException();
      }
   }

   /**
    * Preferred constructor
    * 
    * @throws HttpParameterException
    */
   public HttpParameter(String name, String value) throws HttpParameterException {
      setName(name);
      setValue(value);
   }

   public String getName() {
      return name;
   }

   public String getValue() {
      return value;
   }

   /**
    * Exact, case-sensitive comparison; name is never null once construction succeeds.
    */
   public boolean isNamed(String testName) {
      return name.equals(testName);
   }

   /**
    * Reverses form encoding: '+' becomes a space and "%XX" becomes the character with that hex
    * code, so "a%41+b" becomes "aA b". A '%' with fewer than two following characters, or with
    * non-hex digits, is dropped and the characters after it are copied as plain text.
    */
   private String decodeString(String str) {
      StringBuilder result = new StringBuilder();
      char c;

      for (int i = 0; i < str.length(); i++) {
         c = str.charAt(i);
         switch (c) {
            case '%':
               try {
                  // Requires both hex digits to lie inside the string; i + 3 is the index just
                  // past them.
                  if (str.length() >= i + 3) {
                     int byteValue = Integer.valueOf(str.substring(i + 1, i + 3), 16).intValue();
                     result.append((char) byteValue);
                     // Together with the loop's own increment this skips the '%' and both digits.
                     i = i + 2;
                  }
               } catch (Exception ex) {
               }
               break;
            case '+':
               result.append(' ');
               break;
            default:
               result.append(c);
               break;
         }
      }
      return result.toString();
   }

   /**
    * @throws HttpParameterException
    */
   public void setName(String name) throws HttpParameterException {
      // A null name reaches length() and throws NullPointerException rather than
      // HttpParameterException.
      if (name.length() == 0)
         throw new HttpParameterException(SharedLogger.getResource("PARAMETER_NAME_EMPTY"));

      this.name = name;
   }

   /**
    * @throws HttpParameterException
    */
   public void setValue(String value) throws HttpParameterException {
      // Same rule as setName: null throws NullPointerException and "" throws
      // HttpParameterException.
      if (value.length() == 0)
         throw new HttpParameterException(SharedLogger.getResource("PARAMETER_VALUE_EMPTY"));

      this.value = value;
   }

   /*
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString() {
      try {
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         writeToStream(bos);
         // Bytes written by writeToStream are URL-encoded ASCII, so converting them back with the
         // platform charset yields the same text.
         return bos.toString();
      }
      catch (IOException ioE) {
         return ioE.toString();
      }
   }

   /**
    * Writes the HttpParameter to the supplied output stream. Spaces are replaced by + and special
    * characters are encoded.
    * 
    * @param outputStream
    * @throws IOException
    */
   public void writeToStream(OutputStream outputStream) throws IOException {
      // Encodes as UTF-8 form data, reversing decodeString: a name "a b" is written as "a+b".
      outputStream.write(URLEncoder.encode(name, "UTF-8").getBytes());
      outputStream.write('=');
      outputStream.write(URLEncoder.encode(value, "UTF-8").getBytes());
   }

   /**
    * Checks if a given string is a valid HTTP token consisting of visual ASCII characters, except
    * for separators.
    * 
    * @param token
    *           - input string
    * @return true if the token is valid, false otherwise
    */
   private boolean isValidHttpToken(String token) {
      // Accepts a non-empty string whose every character appears in httpTokenChars; null and ""
      // are both rejected.
      if (token == null) return false;

      int length = token.length();
      if (length < 1) return false;

      for (int i = 0; i < length; ++i) {
         if (httpTokenChars.indexOf((int) token.charAt(i)) == -1) return false;
      }

      return true;
   }

   /**
    * Checks if a given string is a valid quoted string: enclosed in double quotes, with control
    * characters and quotes escaped by a backslash, and CRLF only allowed when followed by white space.
    * 
    * @param qStr
    *           - input string
    * @return true if the string is valid, false otherwise
    */
   private boolean isValidHttpQString(String qStr) {
      // the string being tested needs to be within quotes
      if (qStr == null) return false;

      int length = qStr.length();

      // should be 2 quotes
      if (length < 2 || qStr.charAt(0) != '"' || qStr.charAt(length - 1) != '"') return false;

      // for each character, check it is valid, if not, then it needs to be
      // escaped by a backslash, thus the preceding character is also checked.
      for (int i = 1; i < length - 1; i++) {
         // Only characters inside the surrounding quotes are examined; the loop stops before the
         // closing quote.
         int character = qStr.charAt(i);

         // check if character cannot occur unescaped
         if ((character >= 0 && character <= 31) || character == '"' || character == 127) {
            // unescaped CR (13) may occur only as part of a CRLF followed by white space
            // (indicating a folded header)
            if (character == 13) {
               // i + 1 is at most the closing quote's index, so this read stays inside the string.
               char next = qStr.charAt(i + 1);
               if (next != '\n') {
                  // Have a \r by itself which is not allowed, unless it's escaped.
                  if (qStr.charAt(i - 1) != '\\') return false;
               }
               else {
                  // a CRLF sequence must be followed by white space

                  i++; // jump up 1
                  // skip the following white space characters
                  int savedi = i;
                  // The loop stops before the closing quote, so a CRLF directly before it finds no
                  // white space and is rejected.
                  while ((i + 1 < length - 1)
                         && (qStr.charAt(i + 1) == ' ' || qStr.charAt(i + 1) == '\t')) {
                     i++;
                  }

                  // if we had found an SP character at least (one iteration of the loop)
                  // then we are ok
                  if (savedi == i) return false;
               }

            }
            else {
               // have normal invalid character itself, so if escaped (previous char is \) are ok
               if (qStr.charAt(i - 1) != '\\') return false;
            }

         }

      }

      return true;
   }

}
