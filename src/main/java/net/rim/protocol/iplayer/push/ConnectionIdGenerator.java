package net.rim.protocol.iplayer.push;

import java.util.Random;

/**
 * This class is used to generate the ID for a connection
 */
public class ConnectionIdGenerator {
   // Random start with the low 16 bits cleared and the high bit set
   private static int nextId = (new Random()).nextInt(Integer.MAX_VALUE) & 0xFFFF0000 | 0x80000000;
      
   /**
    * Ids stay negative. -1 is never handed out; the sequence wraps to Integer.MIN_VALUE instead.
    */
   public static synchronized int get() {
      if(nextId == -1) {
         nextId = Integer.MIN_VALUE;
      }        
      return nextId++;
   }
}
