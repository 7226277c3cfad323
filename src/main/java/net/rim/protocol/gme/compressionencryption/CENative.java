/*
 * Loads the CEni native compression library once, when the class initializes, and exposes its
 * compress, decompress and combined compress-encrypt routines to Java. The static block tries four
 * locations in turn and stops at the first that loads. It leaves behind the path it tried last,
 * whether loading succeeded and the latest error message. If nothing loads it only logs warnings
 * with OS details, so the class still initializes. compressSafe and decompressSafe can be
 * serialized on one class-wide lock, chosen by a property read at initialization, and main prints
 * the load outcome.
 */
package net.rim.protocol.gme.compressionencryption;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class CENative {

    /**
     * Set true by whichever load attempt succeeds; once one succeeds the later locations are not
     * tried, and it stays false if every attempt fails.
     */
    private static boolean _libLoaded = false;
    /**
     * Holds the last name or path the static block tried, whether or not it loaded; the first
     * attempt stores only the bare library name, not a file path.
     */
    private static String  _path = null;
    /**
     * Overwritten by each failing attempt, so after total failure it holds the final attempt's
     * message; a later successful attempt does not clear it.
     */
    private static String  loadError = null;
    /**
     * Read once at class initialization with a default of false, so changing the property
     * afterwards does not affect this class.
     */
    private static boolean synchronizedCalls = RimPublicProperties.getInstance().getBooleanProperty("GME.compress.synchronized.call.enable", false);

    /**
     * Package-private, so only classes in this package can refer to these codes by name.
     */
    final static int NONE   = 0;
    final static int CODE_1 = 1;

    final static int CODE_100  = 100;
    final static int CODE_101  = 101;
    final static int CODE_102  = 102;
    final static int CODE_103  = 103;
    final static int CODE_104  = 104;

    final static int CODE_200  = 200;

    final static int CODE_300  = 300;

    final static int CODE_400  = 400;
    final static int CODE_401  = 401;
    final static int CODE_402  = 402;
    final static int CODE_403  = 403;
    final static int CODE_404  = 404;
    final static int CODE_405  = 405;
    final static int CODE_406  = 406;
    final static int CODE_407  = 407;

    final static int CODE_500  = 500;
    final static int CODE_501  = 501;
    final static int CODE_502  = 502;
    final static int CODE_503  = 503;
    final static int CODE_504  = 504;
    final static int CODE_505  = 505;
    final static int CODE_506  = 506;
    final static int CODE_507  = 507;
    final static int CODE_508  = 508;
    final static int CODE_509  = 509;
    final static int CODE_510  = 510;
    final static int CODE_511  = 511;
    final static int CODE_512  = 512;
    final static int CODE_513  = 513;

    final static int CODE_600  = 600;
    final static int CODE_601  = 601;
    final static int CODE_602  = 602;
    final static int CODE_603  = 603;

    final static int CODE_700  = 700;

    final static int CODE_800  = 800;
    final static int CODE_801  = 801;
    final static int CODE_802  = 802;
    final static int CODE_803  = 803;
    final static int CODE_804  = 804;
    final static int CODE_805  = 805;
    final static int CODE_806  = 806;
    final static int CODE_807  = 807;
    final static int CODE_808  = 808;
    final static int CODE_809  = 809;
    final static int CODE_810  = 810;
    final static int CODE_811  = 811;

    final static int CODE_900  = 900;
    final static int CODE_901  = 901;

    final static int CODE_1000 = 1000;
    final static int CODE_1001 = 1001;
    final static int CODE_1002 = 1002;
    final static int CODE_1003 = 1003;
    final static int CODE_1004 = 1004;
    final static int CODE_1005 = 1005;

    final static int CODE_1100 = 1100;
    final static int CODE_1101 = 1101;
    final static int CODE_1102 = 1102;
    final static int CODE_1103 = 1103;
    final static int CODE_1104 = 1104;
    final static int CODE_1105 = 1105;
    final static int CODE_1106 = 1106;
    final static int CODE_1107 = 1107;
    final static int CODE_1108 = 1108;

    final static int CODE_1200 = 1200;
    final static int CODE_1201 = 1201;
    final static int CODE_1202 = 1202;
    final static int CODE_1203 = 1203;

    final static int CODE_1250 = 1250;
    final static int CODE_1251 = 1251;
    final static int CODE_1252 = 1252;
    final static int CODE_1253 = 1253;
    final static int CODE_1254 = 1254;
    final static int CODE_1255 = 1255;
    final static int CODE_1256 = 1256;
    final static int CODE_1257 = 1257;
    final static int CODE_1258 = 1258;
    final static int CODE_1259 = 1259;
    final static int CODE_1260 = 1260;
    final static int CODE_1261 = 1261;
    final static int CODE_1262 = 1262;
    final static int CODE_1263 = 1263;
    final static int CODE_1264 = 1264;
    final static int CODE_1265 = 1265;
    final static int CODE_1266 = 1266;
    final static int CODE_1267 = 1267;

    final static int CODE_1299 = 1299;
    final static int CODE_1300 = 1300;
    final static int CODE_1301 = 1301;
    final static int CODE_1302 = 1302;
    final static int CODE_1303 = 1303;
    final static int CODE_1304 = 1304;


    /**
     * Calling this forces class initialization, so the library load and any warnings happen at a
     * point the caller chooses rather than on the first compress call.
     */
    public static void initialize() {
        // nothing - just to cause static initializer to be called
    }

    static {
        // Each fallback runs only when the attempt before it threw UnsatisfiedLinkError. The order
        // is: the name CEni on the JVM library path, then bin/CEni.dll two directories above
        // user.dir, then bin/<os.name>-<os.arch>/libCEni.so there, then that same platform path
        // under user.dir itself.
        try
        {
            /*****
             Try to load the shared library with:
             System.loadLibrary
             ****/
            _path = "CEni";
            // loadLibrary maps the bare name to the platform's file name, such as CEni.dll on
            // Windows or libCEni.so on Linux, and searches java.library.path.
            System.loadLibrary(_path);
            _libLoaded = true;

        }
        catch (UnsatisfiedLinkError e1)
        {
            loadError = e1.getMessage();
            // The "/../.." suffix is appended as text and not normalized; for a working directory
            // /a/b/c it resolves to /a.
            String exeLoc = System.getProperty("user.dir") + "/../..";
            try
            {
                /*****
                 Try to load the DLL from the bin directory
                 two levels above the working directory
                 ****/
                _path = exeLoc + "/bin/CEni.dll";
                // System.load needs a full file name, unlike loadLibrary, which takes a bare
                // library name.
                System.load(_path);
                _libLoaded = true;
            }
            catch (UnsatisfiedLinkError e2)
            {
                loadError = e2.getMessage();
                // For example, os.name Linux and os.arch amd64 give the directory name
                // Linux-amd64.
                String OSSpec = System.getProperty("os.name") + "-"
                    + System.getProperty("os.arch");
                try
                {
                    /*****
                     Try to load from the platform directory
                     two levels above the working directory
                     ****/
                    _path = exeLoc + "/bin/" + OSSpec + "/libCEni.so";
                    System.load(_path);
                    _libLoaded = true;
                }
                catch (UnsatisfiedLinkError e3)
                {
                    loadError = e3.getMessage();
                    try
                    {
                        /*****
                         Try to load from the platform directory
                         under the working directory
                         ****/
                        _path = System.getProperty("user.dir") + "/bin/" + OSSpec
                            + "/libCEni.so";
                        System.load(_path);
                        _libLoaded = true;
                    }
                    catch (UnsatisfiedLinkError e4)
                    {
                        loadError = e4.getMessage();
                    }
                    catch (Exception e)
                    {
                        // An exception other than a link error is recorded the same way and ends
                        // the search.
                        loadError = e.getMessage();
                    }
                }
                catch (Exception ex)
                {
                    // A non-link exception during the third attempt lands here, so the fourth
                    // location is never tried.
                    loadError = ex.getMessage();
                }
            }
            catch (Exception ex)
            {
                loadError = ex.getMessage();
            }
        }
        catch (Exception e1)
        {
            // Any exception other than a link error on the first attempt skips all fallback
            // locations, leaving only this message.
            loadError = e1.getMessage();
        }

        // Failure is logged, not thrown. Later calls to any native method of this class would then
        // throw UnsatisfiedLinkError.
        if (!_libLoaded)
        {
            // Only the OS properties are logged here, not the path tried or loadError; main prints
            // those.
            SharedLogger.log(LogService.LEVEL_WARN,
                    "Cannot load GME compression library");
            SharedLogger.log(LogService.LEVEL_WARN, "OS: "
                + System.getProperty("os.name"));
            SharedLogger.log(LogService.LEVEL_WARN, "OS Arch: "
                + System.getProperty("os.arch"));
            SharedLogger.log(LogService.LEVEL_WARN, "OS Version: "
                + System.getProperty("os.version"));
        }
    }

        /*
         * Compress a given message, serialized on the class when
         * synchronized calls are enabled.
         */
        public static byte[] compressSafe(byte[] message) {
            // With the flag off, threads call into the native code directly and may run it
            // concurrently.
            if(!synchronizedCalls) {
                return Compress(message);
            } else {
                // Both wrappers lock the same class object, so a compress and a decompress also
                // exclude each other. CompressEncrypt and DecompressDecrypt are called directly
                // and never take this lock.
                synchronized(CENative.class) {
                    return Compress(message);
                }
            }
        }

        /*
         * Decompress a given message, serialized on the class when
         * synchronized calls are enabled.
         */
        public static byte[] decompressSafe(byte[] message) {
            // Same choice as compressSafe, made on the same flag read once at initialization.
            if(!synchronizedCalls) {
                return Decompress(message);
            } else {
                synchronized(CENative.class) {
                    return Decompress(message);
                }
            }
        }

        /*
         * Compress a given message.
         */
        private static native byte[] Compress(byte[] message);

        /*
         * Decompress a given message.
         */
        private static native byte[] Decompress(byte[] message);

        /*
         * Compress and encrypt a given message.
         */
        public static native byte[] CompressEncrypt(byte[] message, byte[] key,
                byte[] iv, byte cipher);

        /*
         * Decompress and decrypt a given message.
         */
        public static native byte[] DecompressDecrypt(byte[] message, byte[] key,
                byte[] iv, byte cipher);

        /**
         * The class initializes before main runs, so the fields printed here already reflect the
         * outcome of the static block.
         */
        public static void main(String[] args) {
            System.out.println("OS: " + System.getProperty("os.name"));
            System.out.println("OS Arch: " + System.getProperty("os.arch"));
            System.out.println("OS Version: " + System.getProperty("os.version"));
            System.out.println("path: " + _path);
            System.out.println("Loaded: " + _libLoaded);
            // This can print even when Loaded is true, because a successful fallback leaves an
            // earlier attempt's error message in place.
            if (loadError != null) {
                System.out.println("Error: " + loadError);
            }

        }
}
