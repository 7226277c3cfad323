/*
 * A lazily created singleton session manager that keeps one GroupwiseSession per address, with
 * static helpers the package shares. toRtf wraps outgoing chat text in a minimal RTF document, and
 * Conversation.sendMessage uses it for every message body. The byte-swap helpers turn values that
 * DataInputStream reads big-endian into little-endian order. getInstance and createSession are
 * synchronized, so concurrent callers get the same manager and the same session for a given
 * address.
 */
package net.rim.ippp.groupwise;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.a.b.g.w.messaging.Session2;
import net.rim.ippp.a.b.g.w.messaging.SessionManager;

public class ChatProvider extends SessionManager
{
   /**
    * Set on the first getInstance call and never cleared here.
    */
   private static ChatProvider instance = null;
   
   public static final int TYPE_0 = 0, TYPE_1 = 1, TYPE_2 = 2, TYPE_3 = 3, TYPE_4 = 4;
   public static final int TYPE_5 = 5, TYPE_6 = 6, TYPE_7 = 7, TYPE_8 = 8, TYPE_9 = 9, TYPE_10 = 10, TYPE_11 = 11;
   public static final int MODE_0 = 0, MODE_1 = 1, MODE_2 = 2, MODE_3 = 3, MODE_4 = 4, MODE_5 = 5, MODE_6 = 6,
         CODE_2000 = 8192, CODE_NONE = 0, CODE_2001 = 8193, CODE_2002 = 8194, CODE_2003 = 8195, CODE_2004 = 8196,
         CODE_2005 = 8197, CODE_2006 = 8198, CODE_2007 = 8199, CODE_2008 = 8200, CODE_D100 = 53504, CODE_D106 = 53510,
         CODE_D10A = 53514, CODE_D10B = 53515, CODE_D10C = 53516, CODE_D10D = 53517, CODE_D110 = 53520,
         CODE_D111 = 53521, CODE_D119 = 53529, CODE_D11C = 53532, CODE_D11F = 53535, CODE_D123 = 53539,
         CODE_D124 = 53540, CODE_D125 = 53541, CODE_D126 = 53542, CODE_D127 = 53543, CODE_D128 = 53544,
         CODE_D129 = 53545, CODE_D12B = 53547, CODE_D12C = 53548, CODE_D130 = 53552, CODE_D135 = 53557,
         CODE_D139 = 53561, CODE_D13A = 53562, CODE_D142 = 53570, CODE_D146 = 53574, CODE_D149 = 53577,
         CODE_D14A = 53578, ID_101 = 101, ID_102 = 102, ID_103 = 103, ID_104 = 104, ID_105 = 105,
         ID_106 = 106, ID_107 = 107, ID_108 = 108, ID_109 = 109, ID_112 = 112, ID_113 = 113,
         ID_114 = 114, ID_115 = 115, ID_116 = 116, ID_117 = 117, ID_118 = 118, ID_119 = 119,
         ID_121 = 121, ID_FIRST = 101, ID_LAST = 121;
         
   public static final int DEFAULT_MODE = 2;
   /**
    * The RTF prologue declares one font and one colour table entry, then selects colour 1 and font
    * 0 at size 24 half-points; the escaped text and RTF_FOOTER follow it.
    */
   private static final String RTF_HEADER =
       "{\\rtf1\\ansi\n" + "{\\fonttbl{\\f0\\fnil Unknown;}}\n"
           + "{\\colortbl ;\\red0\\green0\\blue0;}\n"
           + "\\uc1\\cf1\\f0\\fs24 ";
   private static final String RTF_FOOTER =  "\\par\n}";

   public static synchronized ChatProvider getInstance()
   {
      if (instance == null)
      {
         instance = new ChatProvider();
      }
      
      return instance;
   }   
   
   @Override
   public synchronized Session2 createSession(String transportAddress, String address, ImProcessorThread ipt)
   {
      // The lookup is by address only. A second call for the same address returns the stored
      // session and ignores the new transportAddress and ipt.
      GroupwiseSession session = (GroupwiseSession)sessions.get(address);
      if (session == null)
      {
         session = new GroupwiseSession(transportAddress, address, ipt);
         sessions.put(address, session);
      }
      
      return session;
   }   
   
   @Override
   public void initialize()
   {
      
   }   
   
   @Override
   public boolean isEnabled()
   {
      return true;
   }   
   
   // Wraps plain text in a minimal RTF document, escaping RTF control characters
   public static String toRtf(String text)
   {
      StringBuffer buf = new StringBuffer(RTF_HEADER);
      // Backslashes must be escaped first, otherwise the backslashes added before braces would be
      // doubled again. Example: "a{b}" followed by a newline and "c" becomes "a\{b\}\par c".
      buf.append(text.replaceAll("\\\\", "\\\\\\\\").replaceAll("\\{", "\\\\{")
         .replaceAll("\\}", "\\\\}").replaceAll("\n", "\\\\par "));
      buf.append(RTF_FOOTER);
      
      return buf.toString();
   }   
   
   public static int swapBytes32(int n)
   {
       // The unsigned shifts keep the top byte from sign-extending. Example: 0x11223344 becomes
       // 0x44332211.
       return n >>> 24
           | (n >>> 16 & 255)<< 8
           | (n >>> 8 & 255)<< 16
           | (n & 255)<< 24;
   }

   public static int readInt32LittleEndian(DataInputStream datainputstream) throws IOException
   {
       int i1 = datainputstream.readInt();
       // readInt always reads big-endian, whatever the host's native order, so the bytes are
       // always swapped.
       i1 = swapBytes32(i1);
       return i1;
   }
   
   public static int swapBytes16(int n)
   {
       // Example: 0x3412 becomes 0x1234. 0x00FF becomes 0xFF00 = 65280, which is above 32767, so
       // the OR sign-extends it to -256, as a signed 16-bit short.
       int n2 = n >>> 8 | (n & 255)<< 8;
       if (n2 > 32767)
           n2 |= -65536;
       return n2;
   }

   public static int readUInt16LittleEndian(DataInputStream datainputstream) throws IOException
   {
       // readUnsignedShort yields 0..65535. Example: the bytes 0x34 0x12 arrive as 0x3412 and come
       // back as 0x1234 = 4660.
       int i1 = datainputstream.readUnsignedShort();
       // swapBytes16 sign-extends, so the result is masked back to an unsigned 16-bit value.
       i1 = swapBytes16(i1) & 0xFFFF;
       return i1;
   }    
}
