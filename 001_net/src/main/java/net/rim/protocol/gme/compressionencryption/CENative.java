/*
 * Wraps a native compression and encryption library behind static methods, and loads that library
 * once, when the class is first initialized. The static block tries four locations in turn and
 * stops at the first that loads. It records the path tried, whether loading worked and the last
 * failure message. If no location works it logs platform details, and link failures do not escape.
 * compressData and decompressData are synchronized, so only one thread at a time enters the native
 * Compress or Decompress; CompressEncrypt and DecompressDecrypt are public and unsynchronized.
 * main prints the loader's outcome as a diagnostic.
 */
package net.rim.protocol.gme.compressionencryption;

import net.rim.shared.SharedLogger;

public class CENative
{
	// calling this forces the static initializer to run
	public static void touch()
	{
	}

	/**
	 * Static synchronized methods lock the CENative class, so this method and decompressData never
	 * run at the same time. If the library did not load, the native call throws
	 * UnsatisfiedLinkError.
	 */
	public static synchronized byte[] compressData(byte[] inputBuffer)
	{
		return CENative.Compress(inputBuffer);
	}

	public static synchronized byte[] decompressData(byte[] inputBuffer)
	{
		return CENative.Decompress(inputBuffer);
	}
	private native static byte[] Compress(byte[] clearText);
	private native static byte[] Decompress(byte[] cipherText);
	/**
	 * These two native entry points are called directly, with no locking from this class.
	 */
	public native static byte[] CompressEncrypt(byte[] clearText, byte[] key, byte[] keyType, byte opt);
	public native static byte[] DecompressDecrypt(byte[] clearText, byte[] key, byte[] keyInput, byte opt);

	/**
	 * loaded, libraryPath and loadError are written only by the static initializer and read only
	 * by main. libraryPath keeps the last path tried, whether or not it loaded.
	 */
	static private boolean loaded = false;
	static private String libraryPath;
	static private String loadError = null;
	static
	{
		try
		{
			// library on the java.library.path
			libraryPath = "CEni";
			// loadLibrary turns the bare name into the platform file name, such as CEni.dll on
			// Windows or libCEni.so on Linux, and searches java.library.path.
			System.loadLibrary(libraryPath);
			loaded = true;
		}
		catch(UnsatisfiedLinkError e)
		{
			loadError = e.getMessage();
			// Fallback paths are built from the working directory. For user.dir "/opt/app/run",
			// BinRoot is "/opt/app/run/../.." and the next attempt loads
			// "/opt/app/run/../../bin/CEni.dll".
			String BinRoot = System.getProperty("user.dir") + "/../..";
			try
			{
				// Windows library
				libraryPath = BinRoot + "/bin/CEni.dll";
				System.load(libraryPath);
				loaded = true;
			}
			catch(UnsatisfiedLinkError ule)
			{
				loadError = ule.getMessage();
				// Joins os.name and os.arch, so "Linux" and "amd64" give "Linux-amd64", which
				// picks a per-platform subdirectory under bin.
				String platform = System.getProperty("os.name") + "-" + System.getProperty("os.arch");
				try
				{
					libraryPath = BinRoot + "/bin/" + platform + "/libCEni.so";
					System.load(libraryPath);
					loaded = true;
				}
				catch(UnsatisfiedLinkError ule_)
				{
					loadError = ule_.getMessage();
					try
					{
						// The last attempt drops the two parent steps and looks for bin directly
						// under the working directory.
						libraryPath = System.getProperty("user.dir") + "/bin/" + platform + "/libCEni.so";
						System.load(libraryPath);
						loaded = true;
					}
					catch(UnsatisfiedLinkError lastError)
					{
						// Each failed attempt overwrites loadError, so it holds only the most
						// recent message. If a later attempt succeeds, it still holds the earlier
						// failure.
						loadError = lastError.getMessage();
					}
					catch(Exception ex)
					{
						loadError = ex.getMessage();
					}
				}
				catch(Exception ex)
				{
					loadError = ex.getMessage();
				}
			}
			catch(Exception ex)
			{
				loadError = ex.getMessage();
			}
		}
		catch(Exception e)
		{
			loadError = e.getMessage();
		}
		// Load failure is only logged, at level 2. Class initialization still completes, so the
		// problem surfaces later as UnsatisfiedLinkError from the native methods.
		if(!loaded)
		{
			SharedLogger.log(2, "Cannot load GME compression library");
			SharedLogger.log(2, "OS: " + System.getProperty("os.name"));
			SharedLogger.log(2, "OS Arch: " + System.getProperty("os.arch"));
			SharedLogger.log(2, "OS Version: " + System.getProperty("os.version"));
		}
	}
	public static final int CODE_0    = 0;
	public static final int CODE_1    = 1;
	public static final int CODE_100  = 100;
	public static final int CODE_101  = 101;
	public static final int CODE_102  = 102;
	public static final int CODE_103  = 103;
	public static final int CODE_104  = 104;
	public static final int CODE_200  = 200;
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
	public static final int CODE_800  = 800;
	public static final int CODE_801  = 801;
	public static final int CODE_802  = 802;
	public static final int CODE_803  = 803;
	public static final int CODE_804  = 804;
	public static final int CODE_805  = 805;
	public static final int CODE_806  = 806;
	public static final int CODE_807  = 807;
	public static final int CODE_808  = 808;
	public static final int CODE_809  = 809;
	public static final int CODE_810  = 810;
	public static final int CODE_811  = 811;
	public static final int CODE_900  = 900;
	public static final int CODE_901  = 901;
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
	 * Running main initializes the class first, so these lines report the outcome of the loader
	 * above. The Error line appears whenever any attempt failed, even if a later attempt loaded.
	 */
	public static void main(String[] args)
	{
		System.out.println("OS: " + System.getProperty("os.name"));
		System.out.println("OS Arch: " + System.getProperty("os.arch"));
		System.out.println("OS Version: " + System.getProperty("os.version"));
		System.out.println("path: " + libraryPath);
		System.out.println( "Loaded: " + loaded);
		if(loadError != null)
			System.out.println( "Error: " + loadError);
	}
}
