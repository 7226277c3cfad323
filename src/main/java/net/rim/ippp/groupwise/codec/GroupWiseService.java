/*
 * Singleton service that owns the shared in-order thread pool, maps user ids to
 * GroupwiseImConnection sessions, and holds helpers for the wire format. The pool is sized from
 * properties in a static initializer, which builds the singleton through getInstance while the
 * class loads. getSessionCallback installs a new connection for a user and logs out the one it
 * replaces. toRtf turns plain message text into an RTF document whose font table grows as scripts
 * are met. The remaining helpers swap the byte order of values read with DataInputStream, whose
 * reads are big-endian.
 */
package net.rim.ippp.groupwise.codec;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteOrder;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.ippp.threading.NamedThreadFactory;
import net.rim.ippp.imsession.PacketDispatchThread;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.im.session.AbstractImService;
import net.rim.ippp.im.session.SessionCallback;
import net.rim.utility.threading.InOrderThreadPoolExecutor;

public class GroupWiseService extends AbstractImService
{
   /**
    * Created lazily by getInstance and never replaced.
    */
   private static GroupWiseService instance = null;
   
   /**
    * Numeric codes named after their own values; in Conference, TYPE_9 goes with nested attribute
    * Vectors, TYPE_10 with strings and TYPE_8 with an Integer.
    */
   public final static int TYPE_0 = 0;
   public final static int TYPE_1 = 1;
   public final static int TYPE_2 = 2;
   public final static int TYPE_3 = 3;
   public final static int TYPE_4 = 4;
   public final static int TYPE_5 = 5;
   public final static int TYPE_6 = 6;
   public final static int TYPE_7 = 7;
   public final static int TYPE_8 = 8;
   public final static int TYPE_9 = 9;
   public final static int TYPE_10= 10;
   public final static int TYPE_11 = 11;
   
   public final static int CMD_0 = 0;
   public final static int CMD_1 = 1;
   public final static int CMD_2 = 2;
   public final static int CMD_3 = 3;
   public final static int CMD_4 = 4;
   public final static int CMD_5 = 5;
   public final static int CMD_6 = 6;
   
   public final static int FLAG_8192 = 8192;
   public final static int FLAG_0 = 0;
   public final static int FLAG_8193 = 8193;
   public final static int FLAG_8194 = 8194;
   public final static int FLAG_8195 = 8195;
   public final static int FLAG_8196 = 8196;
   public final static int FLAG_8197 = 8197;
   public final static int FLAG_8198 = 8198;
   public final static int FLAG_8199 = 8199;
   public final static int FLAG_8200 = 8200;
   
   public final static int CODE_53504 = 53504;   
   public final static int CODE_53510 = 53510;
   public final static int CODE_53514 = 53514;
   public final static int CODE_53515 = 53515;
   public final static int CODE_53516 = 53516;
   public final static int CODE_53517 = 53517;
   public final static int CODE_53520 = 53520;
   public final static int CODE_53521 = 53521;
   public final static int CODE_53529 = 53529;
   public final static int CODE_53532 = 53532;
   public final static int CODE_53535 = 53535;
   public final static int CODE_53539 = 53539;
   public final static int CODE_53540 = 53540;
   public final static int CODE_53541 = 53541;
   public final static int CODE_53542 = 53542;
   public final static int CODE_53543 = 53543;
   public final static int CODE_53544 = 53544;
   public final static int CODE_53545 = 53545;
   public final static int CODE_53547 = 53547;
   public final static int CODE_53548 = 53548;
   public final static int CODE_53552 = 53552;
   public final static int CODE_53557 = 53557;
   public final static int CODE_53561 = 53561;
   public final static int CODE_53562 = 53562;
   public final static int CODE_53570 = 53570;
   public final static int CODE_53574 = 53574;
   public final static int CODE_53577 = 53577;
   public final static int CODE_53578 = 53578;
   
   public final static int CODE_101 = 101;
   public final static int CODE_102 = 102;
   public final static int CODE_103 = 103;
   public final static int CODE_104 = 104;
   public final static int CODE_105 = 105;
   public final static int CODE_106 = 106;
   public final static int CODE_107 = 107;
   public final static int CODE_108 = 108;
   public final static int CODE_109 = 109;
   public final static int CODE_112 = 112;
   public final static int CODE_113 = 113;
   public final static int CODE_114 = 114;
   public final static int CODE_115 = 115;
   public final static int CODE_116 = 116;
   public final static int CODE_117 = 117;
   public final static int CODE_118 = 118;
   public final static int CODE_119 = 119;
   public final static int CODE_121 = 121;
   public final static int CODE_122 = 122;
   public final static int CODE_123 = 123;
   public final static int CODE_128 = 128;
   public final static int CODE_129 = 129;
   public final static int CODE_130 = 130;
   public final static int CODE_131 = 131;
   public final static int CODE_132 = 132;
   public final static int CODE_133 = 133;
   
   /**
    * Each alias has the value of the constant it names, so the two compare equal.
    */
   public final static int ALIAS_101 = CODE_101;
   public final static int ALIAS_133 = CODE_133;
   public final static int ALIAS_2 = TYPE_2;
   public final static int ALIAS_7 = TYPE_7;
   
   /**
    * Built once in the static initializer below and returned by getExecutor; serviceLogout may
    * shut it down.
    */
   private static InOrderThreadPoolExecutor executor;

   static
   {
      // setup the pool
      int numberOfThreads = GroupWiseService.getInstance().getIntProperty( "ThreadPool.NumberOfThreads", 20 );
      // The in-order thread count defaults to the general thread count, which defaults to 20: with
      // neither property set both are 20, and with only the first set to 8 both are 8.
      int numberOfInOderThreads = GroupWiseService.getInstance().getIntProperty( "improxy.ThreadPool.InOrder", numberOfThreads );

      executor = 
         new InOrderThreadPoolExecutor( numberOfInOderThreads, 
                                        new NamedThreadFactory( "GWInOrderJobRunner-" ) );
   }

   /**
    * The first %d takes the font number; the last template also takes a charset number as a second
    * argument. toRtf picks the template by the script it meets.
    */
   private final static String rtfFontTemplates[] = 
   {
      "{\\f%d\\froman\\fprq1\\fcharset128 MS PGothic;}",
      "{\\f%d\\fmodern\\fprq6\\fcharset134 SimSun;}",
      "{\\f%d\\fmodern\\fprq1\\fcharset129 Gulim;}",
      "{\\f%d\\fswiss\\fprq2\\fcharset0 Arial Unicode MS;}",
      "{\\f%d\\fswiss\\fprq2\\fcharset%d Microsoft Sans Serif;}"
   };
   
   private final static int FONT_KIND_1 = 1; 
   private final static int FONT_KIND_2 = 2;
   private final static int FONT_KIND_3 = 3;
   private final static int FONT_KIND_4 = 4;
   private final static int FONT_KIND_5 = 5;

   /**
    * Opens the document and the font table and declares font 0; generated font entries are
    * appended right after it.
    */
   private final static String rtfHeader = "{\\rtf1\\fbidis\\ansi\\ansicpg1252\\deff0\\deflang1033{\\fonttbl{\\f0\\fswiss\\fprq2\\fcharset0 Microsoft Sans Serif;}";
   private final static String rtfColorTable = "}{\\colortbl ;\\red0\\green0\\blue0;}\\viewkind4\\uc1\\pard\\ltrpar\\li50\\ri50\\cf1\\fs20\\f0 ";
   private final static String rtfFooter = "\\par\n}";
   
   private static Hashtable<Object, String> charsetByBlock;
   
   static 
   {
      // Java charset names used to encode one character into code-page bytes. "CJK" and "HANGUL"
      // are string keys because toRtf matches those scripts by block-name prefix across several
      // blocks; the rest are keyed by block object.
      charsetByBlock = new Hashtable<Object, String>();
      
      charsetByBlock.put( "CJK", "GB18030" );
      charsetByBlock.put( Character.UnicodeBlock.HIRAGANA, "Shift_JIS" );
      charsetByBlock.put( "HANGUL", "x-windows-949" );
      charsetByBlock.put( Character.UnicodeBlock.CYRILLIC, "Windows-1251" );
      charsetByBlock.put( Character.UnicodeBlock.ARABIC, "Windows-1256" );
      charsetByBlock.put( Character.UnicodeBlock.HEBREW, "Windows-1255" );
      charsetByBlock.put( Character.UnicodeBlock.GREEK, "Windows-1253" );
      charsetByBlock.put( Character.UnicodeBlock.THAI, "x-windows-874" );
   }
   
   /**
    * Private, so instances come only from getInstance.
    */
   private GroupWiseService( String name )
   {
      super( name );
   }
   
   /**
    * Synchronized so that concurrent first calls still create a single instance.
    */
   public synchronized static GroupWiseService getInstance()
   {
      if ( instance == null )
      {
         instance = new GroupWiseService( "groupwise" );
      }
      
      return instance;
   }

   public static InOrderThreadPoolExecutor getExecutor()
   {
      return executor;
   }

   @Override
   public synchronized SessionCallback getSessionCallback( String sessionHandle, String userId, PacketDispatchThread dispatchThread, boolean addToSessions )
   {
      // Looks up the current session for this user in the inherited sessions map; without
      // addToSessions this lookup is the result, and it may be null.
      GroupwiseImConnection session = (GroupwiseImConnection)sessions.get( userId );

      if ( addToSessions )
      {
         GroupwiseImConnection newSession = new GroupwiseImConnection( sessionHandle, userId, dispatchThread );
         
         ((ConcurrentHashMap)sessions).put( userId, newSession );
         
         // shut down the session being replaced
         if ( session != null )
         {
            // A failure while logging out the old session is ignored, and the new session is still
            // returned.
            try
            {
               session.logout( "" );
            }
            catch ( ServerException exception )
            {
            }
         }
         
         session = newSession;
      }
   
      return session;
   }

   @Override
   public void serviceLogin()
   {
   }

   @Override
   public synchronized void serviceLogout( int reason )
   {
      // Only reason code 312 shuts down the shared executor; every reason still goes on to the
      // superclass logout.
      if ( reason == 312 )
      {
         executor.shutdown();
      }

      super.serviceLogout( reason );
   }

   @Override
   public boolean isLoggedIn()
   {
      // Reports logged in unconditionally.
      return true;
   }
   
   public static String toRtf( String message )
   {
      // Generated font entries in order; entry k (counting from 0) declares font k+1, since font 0
      // comes from rtfHeader.
      Vector fontTable = new Vector();
      // Maps a FONT_KIND value or a UnicodeBlock to its font number, so each font is declared at
      // most once per message.
      Hashtable fontTableLookaside = new Hashtable();
      
      StringBuffer result = new StringBuffer( rtfHeader );

      // Backslashes are doubled first so that the backslashes added for braces and line breaks are
      // not doubled too; "a{b}\nc" becomes a\{b\}\par c.
      String input = message.replaceAll( "\\\\", "\\\\\\\\" ).replaceAll( "\\{", "\\\\{" ).replaceAll( "\\}", "\\\\}" ).replaceAll( "\n", "\\\\par " );
      
      StringBuffer body = new StringBuffer();
      
      // Tracks the active font so a \f switch is written only on a change; it starts at 0 to match
      // the "\f0 " that opens the body.
      int currentFont = 0;
      
      for ( int ii = 0; ii < input.length(); ii++ )
      {
         char current = input.charAt(ii);
         
         // Characters below 127 are copied as they are, in whatever font is active.
         if ( current < 127 )
         {
            body.append(current);
         }
         else
         {
            Character.UnicodeBlock block = Character.UnicodeBlock.of( current );
            
            Integer fontNumber = null; 
            String charsetName = null;
            
            // Latin and currency characters switch back to font 0 and are appended unescaped. The
            // space after \f0 ends the control word so the next character is not read as part of
            // it.
            if ( block.toString().startsWith( "LATIN" ) || block.equals( Character.UnicodeBlock.CURRENCY_SYMBOLS ) )
            {
               if ( currentFont != 0 )
               {
                  body.append( "\\f0 " );
                  currentFont = 0;
               }
               
               body.append( current );

               continue;
            }
            
            
            if ( block.toString().startsWith( "CJK" ) )
            {
               fontNumber = (Integer)fontTableLookaside.get( FONT_KIND_2 );

               if ( fontNumber == null )
               {
                  // Numbering example: the first new font is formatted with size()+1 = 1, then
                  // size() is 1 after the add, so both the lookaside and fontNumber get 1; a
                  // second script would get 2.
                  fontTable.add( String.format( rtfFontTemplates[1], fontTable.size() + 1 ) );
                  fontTableLookaside.put( FONT_KIND_2, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }
               
               charsetName = charsetByBlock.get( "CJK" );
            }
            else if ( block.equals( Character.UnicodeBlock.HIRAGANA ) )
            {
               fontNumber = (Integer)fontTableLookaside.get( FONT_KIND_1 );

               if ( fontNumber == null )
               {
                  fontTable.add( String.format( rtfFontTemplates[0], fontTable.size() + 1 ) );
                  fontTableLookaside.put( FONT_KIND_1, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }

               charsetName = charsetByBlock.get( Character.UnicodeBlock.HIRAGANA );
            }
            else if ( block.toString().startsWith( "HANGUL" ) )
            {
               fontNumber = (Integer)fontTableLookaside.get( FONT_KIND_3 );

               if ( fontNumber == null )
               {
                  fontTable.add( String.format( rtfFontTemplates[2], fontTable.size() + 1 ) );
                  fontTableLookaside.put( FONT_KIND_3, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }
               
               charsetName = charsetByBlock.get( "HANGUL" );
            }
            else if ( block.equals( Character.UnicodeBlock.CYRILLIC ) )
            {
               fontNumber = (Integer)fontTableLookaside.get( block );

               if ( fontNumber == null )
               {
                  // Cyrillic, Arabic, Hebrew, Greek and Thai share template 4 and differ only in
                  // the charset number passed as the second argument; each is keyed by its own
                  // block and gets its own entry.
                  fontTable.add( String.format( rtfFontTemplates[4], fontTable.size() + 1, 204 ) );
                  fontTableLookaside.put( block, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }

               charsetName = charsetByBlock.get( block );
            }
            else if ( block.equals( Character.UnicodeBlock.ARABIC ) )
            {
               fontNumber = (Integer)fontTableLookaside.get( block );

               if ( fontNumber == null )
               {
                  fontTable.add( String.format( rtfFontTemplates[4], fontTable.size() + 1, 178 ) );
                  fontTableLookaside.put( block, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }

               charsetName = charsetByBlock.get( block );
            }
            else if ( block.equals( Character.UnicodeBlock.HEBREW ) )
            {
               fontNumber = (Integer)fontTableLookaside.get( block );

               if ( fontNumber == null )
               {
                  fontTable.add( String.format( rtfFontTemplates[4], fontTable.size() + 1, 177 ) );
                  fontTableLookaside.put( block, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }

               charsetName = charsetByBlock.get( block );
            }
            else if ( block.equals( Character.UnicodeBlock.GREEK ) )
            {
               fontNumber = (Integer)fontTableLookaside.get( block );

               if ( fontNumber == null )
               {
                  fontTable.add( String.format( rtfFontTemplates[4], fontTable.size() + 1, 161 ) );
                  fontTableLookaside.put( block, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }

               charsetName = charsetByBlock.get( block );
            }
            else if ( block.equals( Character.UnicodeBlock.THAI ) )
            {
               fontNumber = (Integer)fontTableLookaside.get( block );

               if ( fontNumber == null )
               {
                  fontTable.add( String.format( rtfFontTemplates[4], fontTable.size() + 1, 222 ) );
                  fontTableLookaside.put( block, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }

               charsetName = charsetByBlock.get( block );
            }
            else
            {
               fontNumber = (Integer)fontTableLookaside.get( FONT_KIND_4 );
               
               if ( fontNumber == null )
               {
                  fontTable.add( String.format( rtfFontTemplates[3], fontTable.size() + 1 ) );
                  fontTableLookaside.put( FONT_KIND_4, fontTable.size() );
                  fontNumber = new Integer( fontTable.size() );
               }
               
               if ( currentFont != fontNumber )
               {
                  body.append( "\\f" ).append( fontNumber );
                  currentFont = fontNumber;
               }

               body.append( "\\u" ).append( Integer.toString( current & 0xffff ) ).append( '?' );
                              
               continue;
            }
        
            if ( charsetName != null )
            {
               // No space follows \f here, because the next text starts with a backslash, which
               // ends the control word.
               if ( currentFont != fontNumber )
               {
                  body.append( "\\f" ).append( fontNumber );
                  currentFont = fontNumber;
               }

               try
               {
                  // Encodes just this character in the script's code page and writes each byte as
                  // a \' hex escape; & 0xff turns negative bytes into 0..255 first.
                  byte[] bytes = new String( new char[] { current } ).getBytes( charsetName );

                  for ( byte c : bytes )
                  {
                     body.append( "\\'" ).append( Integer.toHexString( c & 0xff ) );
                  }
               }
               catch ( UnsupportedEncodingException exception )
               {
               }
            }
         }
      }
      
      // Assembly order: header with font 0, generated fonts, the string that closes the table and
      // starts the body, the body, then the footer.
      for ( String current: (Vector<String>)fontTable )
      {
         result.append( current );
      }
      
      result.append( rtfColorTable );
      
      result.append( body );
      
      result.append( rtfFooter );
      
      String rtf = result.toString();

      return rtf;
   }

   /**
    * Reverses the four bytes, so 0x01020304 becomes 0x04030201; the unsigned shift keeps the top
    * byte from sign-extending into the result.
    */
   public static int reverseBytes32( int i ) 
   {
      return (i >>> 24)            | 
            ((i >>  8) & 0xFF00)   | 
            ((i <<  8) & 0xFF0000) | 
             (i << 24);
   }

   /**
    * readInt reads big-endian whatever the host order, so the value is always swapped.
    */
   public static int readLittleEndianInt( DataInputStream inputStream ) throws IOException
   {
      int ii = inputStream.readInt();
      
      // Bytes 01 00 00 00 are read as 0x01000000 and swapped to 1.
      ii = reverseBytes32( ii );
      
      return ii;
   }
   
   /**
    * Swaps the two low bytes and sign-extends results above 32767: 0x3412 gives 0x1234 (4660),
    * while 0x0080 gives 0x8000 (32768), which becomes -32768.
    */
   public static int reverseBytes16( int i )
   {
      int result = ((i >>> 8) | (i & 0xFF) << 8);

      if ( result > Short.MAX_VALUE )
      {
         result |= 0xffff0000;
      }
      
      return result;
   }
      
   /**
    * readUnsignedShort reads big-endian, so the value is always swapped. The result is masked
    * back to 0..65535 (see reverseBytes16).
    */
   public static int readLittleEndianUnsignedShort( DataInputStream inputStream ) throws IOException
   {
      int ii = inputStream.readUnsignedShort();

      // Bytes 00 80 are read as 0x0080, reverseBytes16 gives -32768, and the mask turns that back
      // into 32768.
      ii = reverseBytes16( ii ) & 0xFFFF;
      
      return ii;
   }
}
