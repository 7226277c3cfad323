/*
 * Holds fixed lookup data for status codes and a challenge exchange, plus two static helpers that
 * read from it. Status codes are ints with the sign bit set over a small index, and statusTextAt
 * strips that bit to pick a label from statusTexts. loadChallenge reads a binary file under the
 * application root the first time it is called and keeps the bytes in a static field, so every
 * later call returns that same array. charTable and stateTable are plain data with no logic
 * attached to them here.
 */
package net.rim.ippp.messaging.codes;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;

public class ChallengeTables {
    /**
     * The application root path is joined to this name by plain string concatenation, so the root
     * path must already end with a separator for the file to be found.
     */
    private static final String challengeFileName = "challenge.bin";

    /**
     * The codes are Integer.MIN_VALUE plus 0 to 17. The sign bit marks a status code and the low
     * bits are its index into statusTexts. For example, secondCode is MIN_VALUE + 1, which
     * statusTextAt masks to 1 and maps to "Be Right Back".
     */
    public static final int firstCode = Integer.MIN_VALUE;

    public static final int secondCode = Integer.MIN_VALUE + 1;

    public static final int thirdCode = Integer.MIN_VALUE + 2;

    public static final int fourthCode = Integer.MIN_VALUE + 3;

    public static final int fifthCode = Integer.MIN_VALUE + 4;

    public static final int sixthCode = Integer.MIN_VALUE + 5;

    public static final int seventhCode = Integer.MIN_VALUE + 6;

    public static final int eighthCode = Integer.MIN_VALUE + 7;

    public static final int ninthCode = Integer.MIN_VALUE + 8;

    public static final int tenthCode = Integer.MIN_VALUE + 9;

    public static final int eleventhCode = Integer.MIN_VALUE + 10;

    public static final int twelfthCode = Integer.MIN_VALUE + 11;

    public static final int thirteenthCode = Integer.MIN_VALUE + 12;

    public static final int fourteenthCode = Integer.MIN_VALUE + 13;

    public static final int fifteenthCode = Integer.MIN_VALUE + 14;

    public static final int sixteenthCode = Integer.MIN_VALUE + 15;

    public static final int seventeenthCode = Integer.MIN_VALUE + 16;

    /**
     * eighteenthCode masks to 17, the last index of statusTexts, and that slot holds null.
     */
    public static final int eighteenthCode = Integer.MIN_VALUE + 17;

    // Contents of the challenge file, read once and cached.
    public static byte[] challengeBytes = null;

    /**
     * Indexed by a status code's low bits. The null slots (0, 10 to 12, 14, 16 and 17) have no
     * label, so statusTextAt returns null for them just as it does for out-of-range codes.
     */
    public static final String[] statusTexts =
    { null, "Be Right Back", "Busy", "Not At Home", "Not At My Desk", "Not In The Office",
            "On The Phone", "On Vacation", "Out To Lunch", "Stepped Out", null, null, null, "Idle",
            null, "Ignored", null, null };

    /**
     * Sixteen-bit values that rise strictly from 0x0 to 0x7360, each step being either 0x20 or
     * 0x100.
     */
    public static final char[] charTable =
    { 0x0, 0x100, 0x200, 0x220, 0x320, 0x340, 0x440, 0x460,
            0x560, 0x580, 0x680, 0x6a0, 0x7a0, 0x7c0, 0x8c0, 0x8e0, 0x9e0, 0xae0,
            0xbe0, 0xce0, 0xde0, 0xe00, 0xf00, 0xf20, 0x1020, 0x1120, 0x1140, 0x1160,
            0x1260, 0x1280, 0x1380, 0x13a0, 0x14a0, 0x15a0, 0x16a0, 0x17a0, 0x18a0, 0x19a0,
            0x1aa0, 0x1ba0, 0x1bc0, 0x1be0, 0x1c00, 0x1c20, 0x1d20, 0x1d40, 0x1e40, 0x1f40,
            0x1f60, 0x1f80, 0x1fa0, 0x1fc0, 0x1fe0, 0x20e0, 0x21e0, 0x2200, 0x2220, 0x2320,
            0x2420, 0x2520, 0x2620, 0x2640, 0x2740, 0x2840, 0x2940, 0x2960, 0x2980, 0x29a0,
            0x2aa0, 0x2ba0, 0x2ca0, 0x2da0, 0x2dc0, 0x2ec0, 0x2fc0, 0x30c0, 0x31c0, 0x32c0,
            0x32e0, 0x3300, 0x3320, 0x3420, 0x3440, 0x3540, 0x3560, 0x3580, 0x3680, 0x36a0,
            0x36c0, 0x36e0, 0x3700, 0x3800, 0x3820, 0x3840, 0x3940, 0x3960, 0x3980, 0x3a80,
            0x3b80, 0x3c80, 0x3ca0, 0x3da0, 0x3dc0, 0x3de0, 0x3e00, 0x3f00, 0x4000, 0x4020,
            0x4040, 0x4140, 0x4240, 0x4340, 0x4360, 0x4460, 0x4560, 0x4580, 0x4680, 0x46a0,
            0x47a0, 0x48a0, 0x48c0, 0x49c0, 0x49e0, 0x4ae0, 0x4be0, 0x4ce0, 0x4d00, 0x4d20,
            0x4e20, 0x4e40, 0x4f40, 0x4f60, 0x4f80, 0x5080, 0x5180, 0x51a0, 0x52a0, 0x53a0,
            0x53c0, 0x53e0, 0x5400, 0x5420, 0x5520, 0x5620, 0x5640, 0x5660, 0x5760, 0x5860,
            0x5880, 0x5980, 0x59a0, 0x5aa0, 0x5ba0, 0x5bc0, 0x5be0, 0x5ce0, 0x5de0, 0x5ee0,
            0x5f00, 0x6000, 0x6100, 0x6200, 0x6300, 0x6400, 0x6420, 0x6440, 0x6540, 0x6640,
            0x6740, 0x6840, 0x6940, 0x6a40, 0x6a60, 0x6a80, 0x6aa0, 0x6ac0, 0x6ae0, 0x6b00,
            0x6c00, 0x6d00, 0x6e00, 0x6f00, 0x7000, 0x7100, 0x7120, 0x7140, 0x7240, 0x7340,
            0x7360 };

    /**
     * Index 0 holds a single empty row, and indexes 1 to 4 each hold rows whose first number is 2,
     * 3, 4 or 5. In the rows shown, 2 is followed by one number and 3 by two. A 4 or 5 is followed
     * by a counter that rises by one through the whole table, from 0 to 187. Three of the sections
     * end in a row with an extra trailing 0.
     */
    public static final int[][][] stateTable =
    { { new int[0] },
            { { 3, 906325207, 17287 }, { 4, 0 }, { 4, 1 }, { 5, 2 }, { 4, 3 }, { 5, 4 },
                    { 3, 1253790541, 14185 }, { 2, 488910245 }, { 3, 1008931629, 13211 },
                    { 2, 26289756 }, { 2, 1035565531 }, { 4, 5 }, { 2, 441781790 },
                    { 2, 789842477 }, { 3, 2084989515, 10687 }, { 2, 759115987 },
                    { 3, 2122464033, 27571 }, { 5, 6 }, { 4, 7 }, { 5, 8 }, { 4, 9 }, { 5, 10 },
                    { 4, 11 }, { 5, 12 }, { 4, 13 }, { 5, 14 }, { 3, 1534421689, 32411 },
                    { 4, 15 }, { 2, 488392977 }, { 4, 16 }, { 4, 17 }, { 2, 1186822001 },
                    { 2, 1370368834 }, { 3, 605509915, 6011 }, { 3, 1475509343, 9267 },
                    { 4, 18 }, { 4, 19 }, { 2, 1900159585 }, { 5, 20 }, { 3, 1491679225, 4213 },
                    { 4, 21 }, { 5, 22 }, { 4, 23 }, { 4, 24 }, { 3, 189545747, 5527 }, { 5, 25 },
                    { 2, 266370360 }, { 3, 1755004951, 15611 }, { 5, 26 }, { 4, 27 },
                    { 2, 893468147 }, { 3, 95818155, 22283 }, { 3, 228930383, 15047 },
                    { 2, 1198546952 }, { 5, 28 }, { 4, 29 }, { 5, 30 }, { 2, 1465981750 },
                    { 3, 827075793, 11099 }, { 2, 519256390 }, { 3, 686425119, 25487 },
                    { 4, 31 }, { 4, 32 }, { 4, 33 }, { 3, 1360345035, 28981 },
                    { 3, 485953543, 24087 }, { 2, 1480412111 }, { 4, 34 }, { 2, 926836822 },
                    { 3, 1297700121, 6781 }, { 4, 35 }, { 4, 36 }, { 2, 237647527 }, { 4, 37 },
                    { 4, 38 }, { 5, 39 }, { 5, 40 }, { 2, 1408458831 }, { 5, 41 }, { 5, 42 },
                    { 3, 517737379, 30001 }, { 4, 43 }, { 2, 283054136 }, { 5, 44 }, { 4, 45 },
                    { 2, 1323175084 }, { 3, 789016299, 23503 }, { 2, 1837499151 },
                    { 2, 1060312851 }, { 4, 46 }, { 3, 1103983215, 16249 }, { 5, 47 },
                    { 2, 248381524 }, { 3, 431172355, 19153 }, { 5, 48 }, { 5, 49, 0 } },
            { { 3, 963842321, 16795 }, { 2, 1425503610 }, { 5, 50 }, { 5, 51 }, { 4, 52 },
                    { 4, 53 }, { 3, 1019225451, 31975 }, { 2, 2040076359 },
                    { 3, 579829685, 18221 }, { 3, 853158155, 30533 }, { 2, 2049447949 },
                    { 5, 54 }, { 5, 55 }, { 3, 1551978379, 8831 }, { 4, 56 },
                    { 3, 189362029, 16685 }, { 2, 1867211482 }, { 4, 57 }, { 2, 1687632247 },
                    { 4, 58 }, { 4, 59 }, { 5, 60 }, { 4, 61 }, { 4, 62 }, { 2, 1842433170 },
                    { 4, 63 }, { 5, 64 }, { 5, 65 }, { 5, 66 }, { 4, 67 }, { 2, 1583555800 },
                    { 4, 68 }, { 4, 69 }, { 4, 70 }, { 5, 71 }, { 2, 1651793616 },
                    { 3, 271327579, 1409 }, { 4, 72 }, { 4, 73 }, { 4, 74 },
                    { 3, 424743185, 4801 }, { 4, 75 }, { 3, 711862611, 26999 }, { 4, 76 },
                    { 2, 1439519813 }, { 5, 77 }, { 5, 78 }, { 3, 1684808171, 17381 },
                    { 2, 1910261912 }, { 2, 376773067 }, { 2, 1831950584 }, { 2, 2125028330 },
                    { 5, 79 }, { 2, 1194816903 }, { 2, 764112527 }, { 3, 1583416795, 5637 },
                    { 2, 1706378184 }, { 4, 80 }, { 5, 81 }, { 3, 1219457995, 2663 },
                    { 2, 1337549140 }, { 4, 82 }, { 5, 83 }, { 2, 1647069524 }, { 5, 84 },
                    { 2, 550641907 }, { 2, 907890445 }, { 2, 723517649 }, { 2, 1874352446 },
                    { 4, 85 }, { 5, 86 }, { 2, 729775612 }, { 3, 1606687319, 1683 },
                    { 3, 387269511, 9353 }, { 5, 87 }, { 5, 88 }, { 5, 89 }, { 4, 90 },
                    { 2, 2116162672 }, { 2, 2053111905 }, { 5, 91 }, { 5, 92 }, { 4, 93 },
                    { 5, 94 }, { 3, 15209381, 11493 }, { 3, 1030782501, 14375 },
                    { 3, 2007318023, 27231 }, { 5, 95 }, { 4, 96 }, { 4, 97 },
                    { 2, 1135032200 }, { 4, 98 }, { 5, 99 }, { 4, 100 }, { 2, 1442078827 },
                    { 5, 101, 0 } },
            { { 5, 102 }, { 3, 852121827, 1273 }, { 2, 292907824 }, { 3, 562767209, 23985 },
                    { 2, 2010532752 }, { 5, 103 }, { 4, 104 }, { 3, 2098473163, 61 },
                    { 2, 1871129673 }, { 2, 776488533 }, { 3, 506677751, 16885 },
                    { 4, 105 }, { 5, 106 }, { 2, 1633944337 }, { 5, 107 }, { 4, 108 },
                    { 4, 109 }, { 4, 110 }, { 2, 7357651 }, { 5, 111 }, { 3, 1545737765, 22383 },
                    { 4, 112 }, { 4, 113 }, { 2, 759196593 }, { 3, 1745559319, 4813 },
                    { 5, 114 }, { 3, 307645781, 12985 }, { 3, 564557975, 27563 }, { 4, 115 },
                    { 3, 104878361, 28995 }, { 2, 891093485 }, { 3, 1177907051, 2633 },
                    { 3, 851933545, 29427 }, { 5, 116 }, { 4, 117 }, { 4, 118 }, { 5, 119 },
                    { 4, 120 }, { 5, 121 }, { 3, 1960127573, 24387 }, { 2, 639638696 },
                    { 2, 2062234197 }, { 4, 122 }, { 3, 1468993607, 25611 }, { 4, 123 },
                    { 4, 124 }, { 5, 125 }, { 5, 126 }, { 2, 1242780367 },
                    { 3, 1274769139, 28751 }, { 3, 457998311, 22071 }, { 3, 67705403, 18711 },
                    { 2, 655109970 }, { 4, 127 }, { 5, 128 }, { 4, 129 }, { 5, 130 },
                    { 3, 309676501, 22427 }, { 3, 179650849, 31303 }, { 5, 131 },
                    { 2, 1964928585 }, { 4, 132 }, { 4, 133 }, { 2, 1728855924 },
                    { 3, 1795688529, 32395 }, { 2, 1909291166 }, { 2, 1051855739 }, { 5, 134 },
                    { 4, 135 }, { 3, 1487304531, 10027 }, { 3, 448088791, 19763 },
                    { 3, 131271237, 1385 }, { 3, 1937118911, 28871 }, { 4, 136 },
                    { 3, 1170491485, 8291 }, { 5, 137 }, { 2, 630719549 }, { 3, 574246883, 18855 },
                    { 2, 518873503 }, { 5, 138 }, { 2, 1866954081 }, { 5, 139 }, { 5, 140 },
                    { 4, 141 }, { 3, 1270955087, 17857 }, { 2, 995392507 }, { 4, 142 },
                    { 3, 1900047027, 31327 }, { 2, 789866473 }, { 3, 9660113, 8913 },
                    { 3, 1484594037, 11429 }, { 3, 557468647, 17561 }, { 3, 1650802313, 11613 },
                    { 5, 143 }, { 3, 1331638871, 17487 }, { 3, 1275996971, 6611 } },
            { { 3, 1065777973, 31547 }, { 3, 852647089, 15725 }, { 5, 144 },
                    { 3, 1358568529, 24399 }, { 4, 145 }, { 2, 100563697 }, { 3, 335969321, 4293 },
                    { 4, 146 }, { 3, 1247107269, 10015 }, { 2, 1007182257 }, { 5, 147 },
                    { 4, 148 }, { 3, 411270301, 25397 }, { 5, 149 }, { 2, 2108379187 },
                    { 4, 150 }, { 3, 62419745, 29221 }, { 2, 2140170053 }, { 4, 151 },
                    { 5, 152 }, { 2, 566520876 }, { 3, 724989309, 653 }, { 5, 153 }, { 4, 154 },
                    { 2, 275466885 }, { 2, 392433425 }, { 4, 155 }, { 2, 1776682118 },
                    { 4, 156 }, { 3, 931266941, 1471 }, { 5, 157 }, { 4, 158 },
                    { 2, 1808421808 }, { 4, 159 }, { 4, 160 }, { 4, 161 }, { 4, 162 },
                    { 2, 193083107 }, { 5, 163 }, { 3, 1592073283, 17747 }, { 5, 164 },
                    { 4, 165 }, { 4, 166 }, { 4, 167 }, { 3, 1118915695, 21809 },
                    { 2, 1243957480 }, { 3, 1543970181, 9271 }, { 4, 168 }, { 3, 689526881, 4235 },
                    { 2, 604054104 }, { 4, 169 }, { 2, 1674322807 }, { 2, 147868505 },
                    { 3, 1070796021, 28711 }, { 2, 2084439160 }, { 3, 1165457079, 9395 },
                    { 2, 140923580 }, { 3, 808409875, 14109 }, { 4, 170 }, { 3, 1483287879, 1649 },
                    { 2, 1711347598 }, { 3, 253320091, 4969 }, { 2, 129638872 }, { 5, 171 },
                    { 5, 172 }, { 2, 330054945 }, { 3, 1540305525, 28187 },
                    { 3, 1651661915, 5817 }, { 3, 1536495583, 11573 }, { 5, 173 }, { 5, 174 },
                    { 3, 1941590837, 7187 }, { 5, 175 }, { 5, 176 }, { 2, 1041514836 },
                    { 3, 1324186407, 14507 }, { 4, 177 }, { 3, 1652325903, 32513 },
                    { 3, 1568546675, 11279 }, { 4, 178 }, { 3, 1439257183, 18009 },
                    { 2, 929379148 }, { 3, 1576431071, 31781 }, { 4, 179 }, { 4, 180 },
                    { 2, 380524406 }, { 4, 181 }, { 4, 182 }, { 5, 183 }, { 5, 184 },
                    { 4, 185 }, { 3, 1133654651, 32269 }, { 4, 186 }, { 3, 1032522933, 25613 },
                    { 3, 847664641, 19779 }, { 5, 187, 0 } } };

    /**
     * All members are static, so an instance carries no state of its own and callers use the class
     * name directly.
     */
    public ChallengeTables() {
    }

    /**
     * Returns the label for a status code in either its flagged or unflagged form, because masking
     * only clears the sign bit. For example, fourteenthCode (MIN_VALUE + 13) and plain 13 both
     * give "Idle". An input of -1 masks to 0x7fffffff, which is past the end of the table, so it
     * gives null.
     */
    public static String statusTextAt(final int n) {
        // status codes carry the high bit; mask it off before the lookup
        final int n2 = n & 0x7fffffff;
        String s;
        // Any index of 18 or more yields null rather than an ArrayIndexOutOfBoundsException.
        if (n2 >= 0 && n2 < ChallengeTables.statusTexts.length) {
            s = ChallengeTables.statusTexts[n2];
        } else {
            s = null;
        }
        return s;
    }

    /**
     * Returns the cached file contents and reads the file only while challengeBytes is null. The
     * returned array is the shared static one, so a caller that writes into it changes what every
     * later call sees. An empty file gives a zero-length array, which is non-null and is therefore
     * cached like any other result.
     */
    public static byte[] loadChallenge() throws IOException {
        if (ChallengeTables.challengeBytes == null) {
            // If the file cannot be opened, the IOException propagates before challengeBytes is
            // assigned, so the next call tries again.
            final DataInputStream dataInputStream = new DataInputStream(new FileInputStream(
                    IPProxyServiceApplication.getRootPath() + ChallengeTables.challengeFileName));
            // For a freshly opened file stream, available() reports the bytes remaining, so the
            // array matches the file size and readFully fills it in one call. readFully throws
            // EOFException if fewer bytes arrive.
            ChallengeTables.challengeBytes = new byte[dataInputStream.available()];
            dataInputStream.readFully(ChallengeTables.challengeBytes);
        }
        return ChallengeTables.challengeBytes;
    }
}
