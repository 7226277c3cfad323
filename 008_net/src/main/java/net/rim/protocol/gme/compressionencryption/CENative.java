package net.rim.protocol.gme.compressionencryption;

import net.rim.shared.SharedLogger;

/**
 * Loads the CEni native library once, when the class is initialized, and exposes its JNI entry
 * points. A failed load is logged rather than thrown, so calling any native method afterwards
 * raises UnsatisfiedLinkError.
 */
public class CENative
                    {

  /**
   * Whether the native library was loaded
   */
   private static boolean libraryLoaded = false;


   /**
    * Tries four locations in a fixed order and stops at the first one that loads. Every failure is
    * caught, so class initialization itself never fails because of the library.
    */
   static
   {
     try
     {
        // loadLibrary is the preferred way to load a library
        System.loadLibrary( "CEni" );
        // Set only when loadLibrary returns normally. The fallbacks below run only if the library
        // is not on java.library.path.
        libraryLoaded = true;
     }
     catch( UnsatisfiedLinkError ule1 )
     {
        // This is the working directory plus two parent levels. It is the base for the next two
        // attempts.
        String logFilePath = System.getProperty("user.dir") + "/../..";
        // look for the Windows library in the bin directory two levels above the working dir
        try
        {
          // Uses an absolute path with the Windows file name, so this step only matches a
          // Windows-style build.
          System.load( logFilePath + "/bin/CEni.dll" );
          libraryLoaded = true;
        }
        catch( UnsatisfiedLinkError ule2)
        {
          // Joins os.name and os.arch with a dash, e.g. "Linux" and "amd64" give "Linux-amd64".
          // The result must match the directory name on disk exactly.
          String OSPlatform = System.getProperty( "os.name" ) + "-" +
                              System.getProperty( "os.arch" );

          //Try convention directory
          try
          {
             // Looks for the platform subdirectory under bin, two levels above the working
             // directory.
             System.load(logFilePath + "/bin/" + OSPlatform + "/libCEni.so");
             libraryLoaded = true;
          }
          catch( UnsatisfiedLinkError ule3)
          {
              //Try platform directory below the working dir
              try
              {
                 // This is the last attempt, relative to the working directory itself. If it
                 // fails, libraryLoaded stays false.
                 System.load(System.getProperty("user.dir") + "/bin/" + OSPlatform + "/libCEni.so");
                 libraryLoaded = true;
              }
              catch( UnsatisfiedLinkError ule4)
              {
                  // No op
              }
          }
        }
     }

     // Reached whether or not a load succeeded. The OS details are logged so the platform
     // directory name that was expected can be worked out.
     if (libraryLoaded == false)
     {
        SharedLogger.log(2, "Cannot load GME compression library");
        SharedLogger.log(2, "OS: " + System.getProperty( "os.name" ));
        SharedLogger.log(2, "OS Arch: " + System.getProperty( "os.arch" ));
        SharedLogger.log(2, "OS Version: " + System.getProperty( "os.version" ));
     }

   }

   //take no action to invoke. This will trigger loading the JNI once.
   public static void ensureLoaded()
   {
   }

   public static final int CODE_0    = 0;
   public static final int CODE_1    = 1;

   public static final int CODE_100  = 100;
   public static final int CODE_101  = 101;
   public static final int CODE_102  = 102;
   public static final int CODE_103  = 103;
   public static final int CODE_104  = 104;

   public static final int CODE_200  = 200 ;
   public static final int CODE_300  = 300;
   public static final int CODE_400  = 400;
   public static final int CODE_401  = 401;
   public static final int CODE_402  = 402;

   public static final int CODE_403  = 403;
   public static final int CODE_404  = 404;
   public static final int CODE_405  = 405;
   public static final int CODE_406  = 406;
   public static final int CODE_407  = 407;

   public static final int CODE_500  = 500;
   public static final int CODE_501  = 501;
   public static final int CODE_502  = 502;
   public static final int CODE_503  = 503;
   public static final int CODE_504  = 504;
   public static final int CODE_505  = 505;
   public static final int CODE_506  = 506;
   public static final int CODE_507  = 507;
   public static final int CODE_508  = 508;
   public static final int CODE_509  = 509;
   public static final int CODE_510  = 510;
   public static final int CODE_511  = 511;
   public static final int CODE_512  = 512;
   public static final int CODE_513  = 513;
   public static final int CODE_600  = 600;
   public static final int CODE_601  = 601;
   public static final int CODE_602  = 602;
   public static final int CODE_603  = 603;

   public static final int CODE_700  = 700;

   public static final int CODE_800 = 800;
   public static final int CODE_801 = 801;
   public static final int CODE_802 = 802;
   public static final int CODE_803 = 803;
   public static final int CODE_804 = 804;
   public static final int CODE_805 = 805;
   public static final int CODE_806 = 806;
   public static final int CODE_807 = 807;
   public static final int CODE_808 = 808;
   public static final int CODE_809 = 809;
   public static final int CODE_810 = 810;
   public static final int CODE_811 = 811;


   public static final int CODE_900 = 900;
   public static final int CODE_901 = 901;

   public static final int CODE_1000 = 1000;
   public static final int CODE_1001 = 1001;
   public static final int CODE_1002 = 1002;
   public static final int CODE_1003 = 1003;
   public static final int CODE_1004 = 1004;
   public static final int CODE_1005 = 1005;


   public static final int CODE_1100 = 1100;
   public static final int CODE_1101 = 1101;
   public static final int CODE_1102 = 1102;
   public static final int CODE_1103 = 1103;
   public static final int CODE_1104 = 1104;
   public static final int CODE_1105 = 1105;
   public static final int CODE_1106 = 1106;
   public static final int CODE_1107 = 1107;
   public static final int CODE_1108 = 1108;

   public static final int CODE_1200 = 1200;

   public static final int CODE_1201 = 1201;
   public static final int CODE_1202 = 1202;
   public static final int CODE_1203 = 1203;

   public static final int CODE_1250 = 1250;
   public static final int CODE_1251 = 1251;
   public static final int CODE_1252 = 1252;
   public static final int CODE_1253 = 1253;
   public static final int CODE_1254 = 1254;
   public static final int CODE_1255 = 1255;
   public static final int CODE_1256 = 1256;
   public static final int CODE_1257 = 1257;
   public static final int CODE_1258 = 1258;
   public static final int CODE_1259 = 1259;
   public static final int CODE_1260 = 1260;
   public static final int CODE_1261 = 1261;
   public static final int CODE_1262 = 1262;
   public static final int CODE_1263 = 1263;
   public static final int CODE_1264 = 1264;
   public static final int CODE_1265 = 1265;
   public static final int CODE_1266 = 1266;
   public static final int CODE_1267 = 1267;
   public static final int CODE_1299 = 1299;

   public static final int CODE_1300 = 1300;
   public static final int CODE_1301 = 1301;
   public static final int CODE_1302 = 1302;
   public static final int CODE_1303 = 1303;
   public static final int CODE_1304 = 1304;

   /**
   * Makes JNI call to native library to compress the uncompressed input.
   * @param input The data to compress
   * @return The compressed data.
   */
   public static native byte[] Compress( byte[] input);

   /**
   * Makes JNI call to native library to uncompress the input.
   * @param input The compressed data.
   * @return The uncompressed data.
   */
   public static native byte[] Decompress( byte[] input);

   /**
   * Makes JNI call to native library to compress and encrypt the uncompressed data.
   * @param uncompressedData The data to compress and encrypt.
   * @param key The symmetric key to encrypt with.
   * @param extraHeaderData The extra header data.
   * @param encryptionType The type of encryption
   */
   public static native byte[] CompressEncrypt( byte[] uncompressedData,
                            byte[] key,
                           byte[] extraHeaderData,
                            byte encryptionType);

   /**
   * Makes JNI call to native library to decrypt and decompress the input.
   * @param cipherData The data to decrypt and decompress.
   * @param encryptionKey The symmetric key to decrypt with.
   * @param extraHeaderData The extra header data.
   * @param encryptionType The type of encryption.
   */
   public static native byte[] DecompressDecrypt( byte[] cipherData,
            byte[] encryptionKey,
            byte[] extraHeaderData,
            byte encryptionType );

   /**
    * Diagnostic entry point. The static initializer has already run before main starts, so the
    * printed flag shows the real outcome of the load attempts on this machine.
    */
   public static void main(String[] args)
   {

     System.out.println( "OS: " + System.getProperty( "os.name" ));
     System.out.println( "OS Arch: " + System.getProperty( "os.arch" ));
     System.out.println( "OS Version: " + System.getProperty( "os.version" ));
     // Shows false when all four load attempts failed.
     System.out.println( "Loaded: " + libraryLoaded );

   }
}
