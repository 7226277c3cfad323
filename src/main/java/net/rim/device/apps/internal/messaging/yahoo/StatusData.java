/*
 * Maps Yahoo Messenger status codes to display text and loads a block of challenge bytes from a
 * file. Each status constant is the sign bit plus a position in STATUS_TEXTS, and getStatusText
 * clears that bit to index the array, so the constants and the array must stay in step by
 * position. loadChallenge reads the challenge file once into the shared static challengeCache and
 * hands that same array to every later caller. The class also holds two public lookup tables,
 * charTable and transitionTable.
 */
package net.rim.device.apps.internal.messaging.yahoo;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

/**
 *Constants used by Yahoo Messenger for status messages.
 */
public class StatusData {
	/**
	 * Each constant is 0x80000000 plus its index in STATUS_TEXTS, so STATUS_CODE_0 is exactly the
	 * sign bit (Integer.MIN_VALUE), which maps to index 0. Adding a status means adding a constant
	 * and a STATUS_TEXTS entry at the same position.
	 */
	public static final int STATUS_CODE_0 = -2147483648;
	/**
	 * -2147483647 is 0x80000001, which getStatusText masks to 1, giving "Be Right Back".
	 */
	public static final int BE_RIGHT_BACK = -2147483647;
	public static final int BUSY = -2147483646;
	public static final int NOT_AT_HOME = -2147483645;
	public static final int NOT_AT_MY_DESK = -2147483644;
	public static final int NOT_IN_OFFICE = -2147483643;
	public static final int ON_THE_PHONE = -2147483642;
	public static final int ON_VACATION = -2147483641;
	public static final int OUT_TO_LUNCH = -2147483640;
	public static final int STEPPED_OUT = -2147483639;
	/**
	 * STATUS_CODE_10 to STATUS_CODE_12, STATUS_CODE_14, STATUS_CODE_16 and STATUS_CODE_17 land on
	 * null slots in STATUS_TEXTS, so getStatusText returns null for them.
	 */
	public static final int STATUS_CODE_10 = -2147483638;
	public static final int STATUS_CODE_11 = -2147483637;
	public static final int STATUS_CODE_12 = -2147483636;	
	/**
	 * 0x8000000D masks to 13, the "Idle" slot.
	 */
	public static final int IDLE = -2147483635;
	public static final int STATUS_CODE_14 = -2147483634;
	/**
	 * 0x8000000F masks to 15, the "Ignored" slot.
	 */
	public static final int IGNORED = -2147483633;
	public static final int STATUS_CODE_16 = -2147483632;
	/**
	 * Index 17 is the last slot of the 18-entry STATUS_TEXTS array.
	 */
	public static final int STATUS_CODE_17 = -2147483631;	
	
	/**
	 * Returns status text message associated with specific status code.
	 * @param statusCode - status code
	 * @return status message
	 */
	public static String getStatusText(int statusCode) {
		// null stays the result both for codes outside the table and for codes whose slot holds
		// null.
		String statusText = null;
		try {
			// Clearing the sign bit makes the high-bit constants and plain indices equivalent:
			// BUSY (0x80000002) and the value 2 both become 2. After the mask the value is never
			// negative.
			statusCode &= 0x7FFFFFFF;
			// Masked values of 18 or more fall outside the 18-entry table and leave the result
			// null. For example, 0x80000020 masks to 32, so the method returns null.
			if (statusCode >= 0 && statusCode < STATUS_TEXTS.length) statusText = STATUS_TEXTS[statusCode];
		} catch (IndexOutOfBoundsException e) {
			throw e;
		}
		// Callers must be ready for null, because unnamed or unknown codes have no text.
		return statusText;
	}
	
	/**
	 * Holds the bytes from the first successful load; null means the file has not been read yet.
	 * Because the field is package-visible, other classes in this package can read it or reset it
	 * to null, which forces a reread.
	 */
	static byte[] challengeCache = null;
	/**
	 * The name is concatenated directly after IPProxyServiceApplication.getRootPath(), so that
	 * path must already end with a separator.
	 */
	private static final String CHALLENGE_FILE_NAME = "challenge.bin";
	/**
	 * Returns challenge data read from the challenge file under the application root path,
	 * caching it after the first read.
	 * @return challenge data
	 * @throws IOException
	 */
	public static byte[] loadChallenge() throws IOException {
		byte[] challenge = null;
		try {
			// File I/O happens only while the cache is null. Every later call returns the cached
			// bytes without touching the file.
			if (challengeCache == null) {
				// If the file is missing, FileInputStream throws FileNotFoundException, an
				// IOException, which propagates to the caller.
				DataInputStream inputStream = new DataInputStream(new FileInputStream(IPProxyServiceApplication.getRootPath() + CHALLENGE_FILE_NAME));
				// The buffer length is whatever available() reports. readFully then reads exactly
				// that many bytes and throws EOFException if the stream ends first.
				challengeCache = new byte[inputStream.available()];
				inputStream.readFully(challengeCache);
			}
			// The cached array itself is returned, not a copy, so anything a caller writes into it
			// is seen by every later caller.
			challenge = challengeCache;
		} catch (IndexOutOfBoundsException e) {
			throw e;
		} catch (IllegalArgumentException e) {
			throw e;
		}
		return challenge;	
	}
	
	/**
	 * Indexed by the status code with its sign bit cleared, covering indices 0 to 17 to match the
	 * constants above. A null entry marks a code with no text. The final modifier fixes only the
	 * reference, so any class can still overwrite the entries.
	 */
	public static final String[] STATUS_TEXTS = {null,
												"Be Right Back",
												"Busy",
												"Not At Home",
												"Not At My Desk",
												"Not In The Office",
												"On The Phone",
												"On Vacation",
												"Out To Lunch",
												"Stepped Out",
												null,
												null,
												null,
												"Idle",
												null,
												"Ignored",
												null,
												null														
												};

	
	public static final char[] charTable = new char[] {0x0, 0x100, 0x200, 0x220, 0x320, 0x340, 0x440, 0x460,
	    0x560, 0x580, 0x680, 0x6a0, 0x7a0, 0x7c0, 0x8c0, 0x8e0, 0x9e0, 0xae0, 0xbe0, 0xce0, 0xde0, 0xe00, 0xf00,
	    0xf20, 0x1020, 0x1120, 0x1140, 0x1160, 0x1260, 0x1280, 0x1380, 0x13a0, 0x14a0, 0x15a0, 0x16a0, 0x17a0,
	    0x18a0, 0x19a0, 0x1aa0, 0x1ba0, 0x1bc0, 0x1be0, 0x1c00, 0x1c20, 0x1d20, 0x1d40, 0x1e40, 0x1f40, 0x1f60,
	    0x1f80, 0x1fa0, 0x1fc0, 0x1fe0, 0x20e0, 0x21e0, 0x2200, 0x2220, 0x2320, 0x2420, 0x2520, 0x2620, 0x2640,
	    0x2740, 0x2840, 0x2940, 0x2960, 0x2980, 0x29a0, 0x2aa0, 0x2ba0, 0x2ca0, 0x2da0, 0x2dc0, 0x2ec0, 0x2fc0,
	    0x30c0, 0x31c0, 0x32c0, 0x32e0, 0x3300, 0x3320, 0x3420, 0x3440, 0x3540, 0x3560, 0x3580, 0x3680, 0x36a0,
	    0x36c0, 0x36e0, 0x3700, 0x3800, 0x3820, 0x3840, 0x3940, 0x3960, 0x3980, 0x3a80, 0x3b80, 0x3c80, 0x3ca0,
	    0x3da0, 0x3dc0, 0x3de0, 0x3e00, 0x3f00, 0x4000, 0x4020, 0x4040, 0x4140, 0x4240, 0x4340, 0x4360, 0x4460,
	    0x4560, 0x4580, 0x4680, 0x46a0, 0x47a0, 0x48a0, 0x48c0, 0x49c0, 0x49e0, 0x4ae0, 0x4be0, 0x4ce0, 0x4d00,
	    0x4d20, 0x4e20, 0x4e40, 0x4f40, 0x4f60, 0x4f80, 0x5080, 0x5180, 0x51a0, 0x52a0, 0x53a0, 0x53c0, 0x53e0,
	    0x5400, 0x5420, 0x5520, 0x5620, 0x5640, 0x5660, 0x5760, 0x5860, 0x5880, 0x5980, 0x59a0, 0x5aa0, 0x5ba0,
	    0x5bc0, 0x5be0, 0x5ce0, 0x5de0, 0x5ee0, 0x5f00, 0x6000, 0x6100, 0x6200, 0x6300, 0x6400, 0x6420, 0x6440,
	    0x6540, 0x6640, 0x6740, 0x6840, 0x6940, 0x6a40, 0x6a60, 0x6a80, 0x6aa0, 0x6ac0, 0x6ae0, 0x6b00, 0x6c00,
	    0x6d00, 0x6e00, 0x6f00, 0x7000, 0x7100, 0x7120, 0x7140, 0x7240, 0x7340, 0x7360
	};
	
	public static final int[][][] transitionTable = new int[][][] {
        new int[][] {new int[0]},
        new int[][] {
            new int[] {3, 906325207, 17287},
            new int[] {4, 0},
            new int[] {4, 1},
            new int[] {5, 2},
            new int[] {4, 3},
            new int[] {5, 4},
            new int[] {3, 1253790541, 14185},
            new int[] {2, 488910245},
            new int[] {3, 1008931629, 13211},
            new int[] {2, 26289756},
            new int[] {2, 1035565531},
            new int[] {4, 5},
            new int[] {2, 441781790},
            new int[] {2, 789842477},
            new int[] {3, 2084989515, 10687},
            new int[] {2, 759115987},
            new int[] {3, 2122464033, 27571},
            new int[] {5, 6},
            new int[] {4, 7},
            new int[] {5, 8},
            new int[] {4, 9},
            new int[] {5, 10},
            new int[] {4, 11},
            new int[] {5, 12},
            new int[] {4, 13},
            new int[] {5, 14},
            new int[] {3, 1534421689, 32411},
            new int[] {4, 15},
            new int[] {2, 488392977},
            new int[] {4, 16},
            new int[] {4, 17},
            new int[] {2, 1186822001},
            new int[] {2, 1370368834},
            new int[] {3, 605509915, 6011},
            new int[] {3, 1475509343, 9267},
            new int[] {4, 18},
            new int[] {4, 19},
            new int[] {2, 1900159585},
            new int[] {5, 20},
            new int[] {3, 1491679225, 4213},
            new int[] {4, 21},
            new int[] {5, 22},
            new int[] {4, 23},
            new int[] {4, 24},
            new int[] {3, 189545747, 5527},
            new int[] {5, 25},
            new int[] {2, 266370360},
            new int[] {3, 1755004951, 15611},
            new int[] {5, 26},
            new int[] {4, 27},
            new int[] {2, 893468147},
            new int[] {3, 95818155, 22283},
            new int[] {3, 228930383, 15047},
            new int[] {2, 1198546952},
            new int[] {5, 28},
            new int[] {4, 29},
            new int[] {5, 30},
            new int[] {2, 1465981750},
            new int[] {3, 827075793, 11099},
            new int[] {2, 519256390},
            new int[] {3, 686425119, 25487},
            new int[] {4, 31},
            new int[] {4, 32},
            new int[] {4, 33},
            new int[] {3, 1360345035, 28981},
            new int[] {3, 485953543, 24087},
            new int[] {2, 1480412111},
            new int[] {4, 34},
            new int[] {2, 926836822},
            new int[] {3, 1297700121, 6781},
            new int[] {4, 35},
            new int[] {4, 36},
            new int[] {2, 237647527},
            new int[] {4, 37},
            new int[] {4, 38},
            new int[] {5, 39},
            new int[] {5, 40},
            new int[] {2, 1408458831},
            new int[] {5, 41},
            new int[] {5, 42},
            new int[] {3, 517737379, 30001},
            new int[] {4, 43},
            new int[] {2, 283054136},
            new int[] {5, 44},
            new int[] {4, 45},
            new int[] {2, 1323175084},
            new int[] {3, 789016299, 23503},
            new int[] {2, 1837499151},
            new int[] {2, 1060312851},
            new int[] {4, 46},
            new int[] {3, 1103983215, 16249},
            new int[] {5, 47},
            new int[] {2, 248381524},
            new int[] {3, 431172355, 19153},
            new int[] {5, 48},
            new int[] {5, 49, 0}},
        new int[][] {
            new int[] {3, 963842321, 16795},
            new int[] {2, 1425503610},
            new int[] {5, 50},
            new int[] {5, 51},
            new int[] {4, 52},
            new int[] {4, 53},
            new int[] {3, 1019225451, 31975},
            new int[] {2, 2040076359},
            new int[] {3, 579829685, 18221},
            new int[] {3, 853158155, 30533},
            new int[] {2, 2049447949},
            new int[] {5, 54},
            new int[] {5, 55},
            new int[] {3, 1551978379, 8831},
            new int[] {4, 56},
            new int[] {3, 189362029, 16685},
            new int[] {2, 1867211482},
            new int[] {4, 57},
            new int[] {2, 1687632247},
            new int[] {4, 58},
            new int[] {4, 59},
            new int[] {5, 60},
            new int[] {4, 61},
            new int[] {4, 62},
            new int[] {2, 1842433170},
            new int[] {4, 63},
            new int[] {5, 64},
            new int[] {5, 65},
            new int[] {5, 66},
            new int[] {4, 67},
            new int[] {2, 1583555800},
            new int[] {4, 68},
            new int[] {4, 69},
            new int[] {4, 70},
            new int[] {5, 71},
            new int[] {2, 1651793616},
            new int[] {3, 271327579, 1409},
            new int[] {4, 72},
            new int[] {4, 73},
            new int[] {4, 74},
            new int[] {3, 424743185, 4801},
            new int[] {4, 75},
            new int[] {3, 711862611, 26999},
            new int[] {4, 76},
            new int[] {2, 1439519813},
            new int[] {5, 77},
            new int[] {5, 78},
            new int[] {3, 1684808171, 17381},
            new int[] {2, 1910261912},
            new int[] {2, 376773067},
            new int[] {2, 1831950584},
            new int[] {2, 2125028330},
            new int[] {5, 79},
            new int[] {2, 1194816903},
            new int[] {2, 764112527},
            new int[] {3, 1583416795, 5637},
            new int[] {2, 1706378184},
            new int[] {4, 80},
            new int[] {5, 81},
            new int[] {3, 1219457995, 2663},
            new int[] {2, 1337549140},
            new int[] {4, 82},
            new int[] {5, 83},
            new int[] {2, 1647069524},
            new int[] {5, 84},
            new int[] {2, 550641907},
            new int[] {2, 907890445},
            new int[] {2, 723517649},
            new int[] {2, 1874352446},
            new int[] {4, 85},
            new int[] {5, 86},
            new int[] {2, 729775612},
            new int[] {3, 1606687319, 1683},
            new int[] {3, 387269511, 9353},
            new int[] {5, 87},
            new int[] {5, 88},
            new int[] {5, 89},
            new int[] {4, 90},
            new int[] {2, 2116162672},
            new int[] {2, 2053111905},
            new int[] {5, 91},
            new int[] {5, 92},
            new int[] {4, 93},
            new int[] {5, 94},
            new int[] {3, 15209381, 11493},
            new int[] {3, 1030782501, 14375},
            new int[] {3, 2007318023, 27231},
            new int[] {5, 95},
            new int[] {4, 96},
            new int[] {4, 97},
            new int[] {2, 1135032200},
            new int[] {4, 98},
            new int[] {5, 99},
            new int[] {4, 100},
            new int[] {2, 1442078827},
            new int[] {5, 101, 0}},
        new int[][] {
            new int[] {5, 102},
            new int[] {3, 852121827, 1273},
            new int[] {2, 292907824},
            new int[] {3, 562767209, 23985},
            new int[] {2, 2010532752},
            new int[] {5, 103},
            new int[] {4, 104},
            new int[] {3, 2098473163, 61},
            new int[] {2, 1871129673},
            new int[] {2, 776488533},
            new int[] {3, 506677751, 16885},
            new int[] {4, 105},
            new int[] {5, 106},
            new int[] {2, 1633944337},
            new int[] {5, 107},
            new int[] {4, 108},
            new int[] {4, 109},
            new int[] {4, 110},
            new int[] {2, 7357651},
            new int[] {5, 111},
            new int[] {3, 1545737765, 22383},
            new int[] {4, 112},
            new int[] {4, 113},
            new int[] {2, 759196593},
            new int[] {3, 1745559319, 4813},
            new int[] {5, 114},
            new int[] {3, 307645781, 12985},
            new int[] {3, 564557975, 27563},
            new int[] {4, 115},
            new int[] {3, 104878361, 28995},
            new int[] {2, 891093485},
            new int[] {3, 1177907051, 2633},
            new int[] {3, 851933545, 29427},
            new int[] {5, 116},
            new int[] {4, 117},
            new int[] {4, 118},
            new int[] {5, 119},
            new int[] {4, 120},
            new int[] {5, 121},
            new int[] {3, 1960127573, 24387},
            new int[] {2, 639638696},
            new int[] {2, 2062234197},
            new int[] {4, 122},
            new int[] {3, 1468993607, 25611},
            new int[] {4, 123},
            new int[] {4, 124},
            new int[] {5, 125},
            new int[] {5, 126},
            new int[] {2, 1242780367},
            new int[] {3, 1274769139, 28751},
            new int[] {3, 457998311, 22071},
            new int[] {3, 67705403, 18711},
            new int[] {2, 655109970},
            new int[] {4, 127},
            new int[] {5, 128},
            new int[] {4, 129},
            new int[] {5, 130},
            new int[] {3, 309676501, 22427},
            new int[] {3, 179650849, 31303},
            new int[] {5, 131},
            new int[] {2, 1964928585},
            new int[] {4, 132},
            new int[] {4, 133},
            new int[] {2, 1728855924},
            new int[] {3, 1795688529, 32395},
            new int[] {2, 1909291166},
            new int[] {2, 1051855739},
            new int[] {5, 134},
            new int[] {4, 135},
            new int[] {3, 1487304531, 10027},
            new int[] {3, 448088791, 19763},
            new int[] {3, 131271237, 1385},
            new int[] {3, 1937118911, 28871},
            new int[] {4, 136},
            new int[] {3, 1170491485, 8291},
            new int[] {5, 137},
            new int[] {2, 630719549},
            new int[] {3, 574246883, 18855},
            new int[] {2, 518873503},
            new int[] {5, 138},
            new int[] {2, 1866954081},
            new int[] {5, 139},
            new int[] {5, 140},
            new int[] {4, 141},
            new int[] {3, 1270955087, 17857},
            new int[] {2, 995392507},
            new int[] {4, 142},
            new int[] {3, 1900047027, 31327},
            new int[] {2, 789866473},
            new int[] {3, 9660113, 8913},
            new int[] {3, 1484594037, 11429},
            new int[] {3, 557468647, 17561},
            new int[] {3, 1650802313, 11613},
            new int[] {5, 143},
            new int[] {3, 1331638871, 17487},
            new int[] {3, 1275996971, 6611}},
        new int[][] {
            new int[] {3, 1065777973, 31547},
            new int[] {3, 852647089, 15725},
            new int[] {5, 144},
            new int[] {3, 1358568529, 24399},
            new int[] {4, 145},
            new int[] {2, 100563697},
            new int[] {3, 335969321, 4293},
            new int[] {4, 146},
            new int[] {3, 1247107269, 10015},
            new int[] {2, 1007182257},
            new int[] {5, 147},
            new int[] {4, 148},
            new int[] {3, 411270301, 25397},
            new int[] {5, 149},
            new int[] {2, 2108379187},
            new int[] {4, 150},
            new int[] {3, 62419745, 29221},
            new int[] {2, 2140170053},
            new int[] {4, 151},
            new int[] {5, 152},
            new int[] {2, 566520876},
            new int[] {3, 724989309, 653},
            new int[] {5, 153},
            new int[] {4, 154},
            new int[] {2, 275466885},
            new int[] {2, 392433425},
            new int[] {4, 155},
            new int[] {2, 1776682118},
            new int[] {4, 156},
            new int[] {3, 931266941, 1471},
            new int[] {5, 157},
            new int[] {4, 158},
            new int[] {2, 1808421808},
            new int[] {4, 159},
            new int[] {4, 160},
            new int[] {4, 161},
            new int[] {4, 162},
            new int[] {2, 193083107},
            new int[] {5, 163},
            new int[] {3, 1592073283, 17747},
            new int[] {5, 164},
            new int[] {4, 165},
            new int[] {4, 166},
            new int[] {4, 167},
            new int[] {3, 1118915695, 21809},
            new int[] {2, 1243957480},
            new int[] {3, 1543970181, 9271},
            new int[] {4, 168},
            new int[] {3, 689526881, 4235},
            new int[] {2, 604054104},
            new int[] {4, 169},
            new int[] {2, 1674322807},
            new int[] {2, 147868505},
            new int[] {3, 1070796021, 28711},
            new int[] {2, 2084439160},
            new int[] {3, 1165457079, 9395},
            new int[] {2, 140923580},
            new int[] {3, 808409875, 14109},
            new int[] {4, 170},
            new int[] {3, 1483287879, 1649},
            new int[] {2, 1711347598},
            new int[] {3, 253320091, 4969},
            new int[] {2, 129638872},
            new int[] {5, 171},
            new int[] {5, 172},
            new int[] {2, 330054945},
            new int[] {3, 1540305525, 28187},
            new int[] {3, 1651661915, 5817},
            new int[] {3, 1536495583, 11573},
            new int[] {5, 173},
            new int[] {5, 174},
            new int[] {3, 1941590837, 7187},
            new int[] {5, 175},
            new int[] {5, 176},
            new int[] {2, 1041514836},
            new int[] {3, 1324186407, 14507},
            new int[] {4, 177},
            new int[] {3, 1652325903, 32513},
            new int[] {3, 1568546675, 11279},
            new int[] {4, 178},
            new int[] {3, 1439257183, 18009},
            new int[] {2, 929379148},
            new int[] {3, 1576431071, 31781},
            new int[] {4, 179},
            new int[] {4, 180},
            new int[] {2, 380524406},
            new int[] {4, 181},
            new int[] {4, 182},
            new int[] {5, 183},
            new int[] {5, 184},
            new int[] {4, 185},
            new int[] {3, 1133654651, 32269},
            new int[] {4, 186},
            new int[] {3, 1032522933, 25613},
            new int[] {3, 847664641, 19779},
            new int[] {5, 187, 0}}};


}
