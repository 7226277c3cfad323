/*
 * Reads and writes non-negative integers in the base-128 form described below, either on streams
 * or as a byte array. writeVarInt sizes its output with encodedLength, which allows at most four
 * bytes. encodeVarInt can emit five bytes, and readVarInt decodes either form.
 */
package net.rim.utility.formatting;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.shared.SharedLogger;

/**
 * Big-endian base-128 integer encoding: 7 bits per byte, the high bit set on
 * every byte except the last.
 */
public class VarIntCodec {
   private static final int encodedLength(int value) throws IOException {
      if (value < 128) {
         return 1;
      } else if (value < 16384) {
         return 2;
      } else if (value < 2097152) {
         return 3;
      } else if (value < 268435456) {
         return 4;
      } else {
         throw new IOException(SharedLogger.getResource("MOREENCODED_4BYTES"));
      }
   }

   public static int readVarInt(InputStream stream) throws IOException {
      int result = 0;
      int count = 0;

      int current;
      do {
         current = stream.read();
         if (current < 0) {
            throw new EOFException();
         }
         ++count;
         // Each byte pushes earlier bits up by seven; e.g. 0x82 0x2C gives 2 * 128 + 44 = 300.
         result <<= 7;
         result |= current & 127;
      } while(current >= 128);

      return result;
   }

   public static void writeVarInt(OutputStream stream, int value) throws IOException {
      for(int remaining = encodedLength(value); remaining > 0; --remaining) {
         // Takes this position's seven-bit group, most significant first; e.g. 300 needs two bytes
         // and writes 0x82 then 0x2C.
         int octet = value >>> 7 * (remaining - 1) & 127;
         if (remaining > 1) {
            octet |= 128;
         }

         stream.write(octet);
      }

   }

   public static byte[] encodeVarInt(int value) {
      int shift;
      int length;
      // Drops leading all-zero seven-bit groups from bit 28 down; e.g. 5 ends with shift 0 and
      // length 1.
      for(shift = 28, length = 5; shift > 0 && (value >>> shift & 127) == 0; shift -= 7) {
         --length;
      }

      byte[] bytes = new byte[length];

      int index;
      for(index = 0; shift > 0; shift -= 7) {
         // The byte cast keeps this group's low seven bits plus the continuation bit.
         bytes[index++] = (byte)(value >>> shift | 128);
      }

      bytes[index++] = (byte)(value & 127);
      return bytes;
   }
}
