/*
 * Compresses text by replacing known tokens with single control characters, and expands them
 * again. encode can lowercase the text, substitutes tokens from the last table entry back to the
 * first, and writes the result as bytes followed by a 0 byte. decode reads up to that byte and
 * maps each control byte back to its table entry.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TokenCodec implements TextCodec {
   private String[] tokens;
   /**
    * When false, encode lowercases its input first, so only lowercase tokens can match; decode
    * still writes the tokens back exactly as they are stored.
    */
   private boolean caseSensitive;

   public TokenCodec(String[] tokens) {
      this(tokens, false);
   }

   public TokenCodec(String[] tokens, boolean caseSensitive) {
      this.tokens = tokens;
      this.caseSensitive = caseSensitive;
   }

   public void encode(String text, OutputStream output) throws IOException {
      try {
         try {
            if (!this.caseSensitive) {
               text = text.toLowerCase();
            }

            StringBuffer buffer = new StringBuffer(text);

            // Replace each token occurrence with a single control character (index + 1)
            for(int i = this.tokens.length - 1; i >= 0; --i) {
               int position = 0;
               int unusedCount = 0;

               while((position = buffer.indexOf(this.tokens[i], position)) != -1) {
                  int end = position + this.tokens[i].length();
                  buffer.setCharAt(position, (char)(i + 1));
                  // Deletes the rest of the token after its first char, which now holds the code.
                  buffer.delete(position + 1, end);
               }
            }

            // getBytes uses the platform default charset, and a char 0 already in the text would
            // end decoding early.
            output.write(buffer.toString().getBytes());
            // This 0 terminator is the byte decode stops at.
            output.write(0);
         } catch (NullPointerException e) {
            throw e;
         } catch (IndexOutOfBoundsException e) {
            throw e;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      }
   }

   /**
    * Reads up to a 0 byte or the end of the stream. Bytes 1 to 31 expand to tokens[byte - 1], so
    * byte 3 yields tokens[2]; one beyond the table throws IOException. Byte 127 is dropped, and any
    * other byte is appended as a char.
    */
   public void decode(InputStream input, StringBuffer buffer) throws IOException {
      int read;
      try {
         read = input.read();

         try {
            while(read != 0 && read != -1) {
               try {
                  if (read <= 31) {
                     if (read > this.tokens.length) {
                        throw new IOException("Token index " + read + " out of range");
                     }
                     buffer.append(this.tokens[read - 1]);
                  } else if (read != 127) {
                     // Each byte becomes one char, so characters that encode turned into several
                     // bytes do not come back as the original characters.
                     buffer.append((char)read);
                  }

                  read = input.read();
               } catch (IllegalArgumentException e) {
                  throw e;
               } catch (NullPointerException e) {
                  throw e;
               }
            }

         } catch (IndexOutOfBoundsException e) {
            throw e;
         }
      } catch (IllegalArgumentException e) {
         throw e;
      } catch (NullPointerException e) {
         throw e;
      }
   }
}
