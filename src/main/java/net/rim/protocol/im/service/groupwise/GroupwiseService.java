/*
 * Singleton ImService for Groupwise that creates GroupwiseImSession objects and owns two static
 * pools, a KeyedThreadPool and a fixed-size ExecutorService, both sized to the MINA thread pool
 * and handed out by static getters. serviceLogout logs a disconnect statistic on every call and,
 * only for code 312, shuts both pools down before calling the base logout. The pools are created
 * at class load and nothing in this class recreates them, so 312 must come only at final teardown.
 * The class also holds groups of numeric constants, a plain-text-to-RTF converter that builds its
 * font table on demand, and little-endian readers for DataInputStream.
 */
package net.rim.protocol.im.service.groupwise;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.monitor.OperationResult;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.utility.jobpool.KeyedThreadPool;

/**
 * implementation of ImService for Groupwise
 *
 */
public class GroupwiseService extends ImService {
	private static GroupwiseService _instance = null;

	public static final int MSG_TYPE_0 = 0;
	public static final int MSG_TYPE_1 = 1;
    public static final int MSG_TYPE_2 = 2;
	public static final int MSG_TYPE_3 = 3;
	public static final int MSG_TYPE_4 = 4;
	public static final int MSG_TYPE_5 = 5;
	public static final int MSG_TYPE_6 = 6;
	public static final int MSG_TYPE_7 = 7;
	public static final int MSG_TYPE_8 = 8;
	public static final int MSG_TYPE_9 = 9;
	public static final int MSG_TYPE_10 = 10;
	public static final int MSG_TYPE_11 = 11;

	public static final int STATUS_0 = 0;
	public static final int STATUS_1 = 1;
	public static final int STATUS_2 = 2;
	public static final int STATUS_3 = 3;
	public static final int STATUS_4 = 4;
	public static final int STATUS_5 = 5;
	public static final int STATUS_6 = 6;

	public static final int FLAG_8192 = 8192;
    public static final int FLAG_0 = 0;
	public static final int FLAG_8193 = 8193;
    public static final int FLAG_8194 = 8194;
    public static final int FLAG_8195 = 8195;
    public static final int FLAG_8196 = 8196;
    public static final int FLAG_8197 = 8197;
    public static final int FLAG_8198 = 8198;
    public static final int FLAG_8199 = 8199;
	public static final int FLAG_8200 = 8200;

	public static final int ATTR_53504 = 53504;
    public static final int ATTR_53510 = 53510;
    public static final int ATTR_53514 = 53514;
    public static final int ATTR_53515 = 53515;
    public static final int ATTR_53516 = 53516;
    public static final int ATTR_53517 = 53517;
    public static final int ATTR_53520 = 53520;
    public static final int ATTR_53521 = 53521;
	public static final int ATTR_53529 = 53529;
	public static final int ATTR_53532 = 53532;
	public static final int ATTR_53535 = 53535;
	public static final int ATTR_53539 = 53539;
	public static final int ATTR_53540 = 53540;
	public static final int ATTR_53541 = 53541;
	public static final int ATTR_53542 = 53542;
	public static final int ATTR_53543 = 53543;
	public static final int ATTR_53544 = 53544;
	public static final int ATTR_53545 = 53545;
	public static final int ATTR_53547 = 53547;
	public static final int ATTR_53548 = 53548;
	public static final int ATTR_53552 = 53552;
    public static final int ATTR_53557 = 53557;
	public static final int ATTR_53561 = 53561;
	public static final int ATTR_53562 = 53562;
	public static final int ATTR_53570 = 53570;
    public static final int ATTR_53574 = 53574;
	public static final int ATTR_53577 = 53577;
    public static final int ATTR_53578 = 53578;

	public static final int CMD_101 = 101;
	public static final int CMD_102 = 102;
	public static final int CMD_103 = 103;
	public static final int CMD_104 = 104;
	public static final int CMD_105 = 105;
	public static final int CMD_106 = 106;
	public static final int CMD_107 = 107;
	public static final int CMD_108 = 108;
	public static final int CMD_109 = 109;
	public static final int CMD_112 = 112;
	public static final int CMD_113 = 113;
	public static final int CMD_114 = 114;
	public static final int CMD_115 = 115;
	public static final int CMD_116 = 116;
	public static final int CMD_117 = 117;
	public static final int CMD_118 = 118;
	public static final int CMD_119 = 119;
	public static final int CMD_121 = 121;
	public static final int CMD_122 = 122;
	public static final int CMD_123 = 123;
	public static final int CMD_128 = 128;
	public static final int CMD_129 = 129;
	public static final int CMD_130 = 130;
	public static final int CMD_131 = 131;
	public static final int CMD_132 = 132;
	public static final int CMD_133 = 133;

	/**
	 * CMD_ALT_101 and CMD_ALT_133 have the same values as CMD_101 and CMD_133, so one switch
	 * cannot use both of a pair as separate case labels.
	 */
	public static final int CMD_ALT_101 = 101;
	public static final int CMD_ALT_133 = 133;
	public static final int CMD_ALT_2 = 2;
    public static final int CMD_ALT_7 = 7;

	/**
	 * Threads of the two pools below, as many as the MINA pool has.
	 */
	private static final int IN_ORDER_POOL_SIZE = ImService.minaThreadPoolSize;
	private static final int CODEC_POOL_SIZE = ImService.minaThreadPoolSize;

	/**
	 * These pools are static and therefore shared by every session of the service; they are
	 * created when the class loads.
	 */
	private static KeyedThreadPool inOrderExecutor = new KeyedThreadPool(IN_ORDER_POOL_SIZE,
			new net.rim.ippp.threading.NamedThreadFactory("GWInOrderJobRunner-"));
	private static ExecutorService protocolCodecExecutor = Executors.newFixedThreadPool(
			CODEC_POOL_SIZE);

	/**
	 * The first %d in each template is the font number assigned when the template is first used in
	 * a message. Only the last template takes a second %d, the \fcharset value that textToRTF
	 * passes for each script: 204 with Cyrillic, 178 with Arabic, 177 with Hebrew, 161 with Greek
	 * and 222 with Thai.
	 */
	private final static String[] RTF_FONT_FORMATS = new String[] {
		"{\\f%d\\froman\\fprq1\\fcharset128 MS PGothic;}", // japanese font
		"{\\f%d\\fmodern\\fprq6\\fcharset134 SimSun;}", // chinese font
		"{\\f%d\\fmodern\\fprq1\\fcharset129 Gulim;}", // korean font
		"{\\f%d\\fswiss\\fprq2\\fcharset0 Arial Unicode MS;}",
		"{\\f%d\\fswiss\\fprq2\\fcharset%d Microsoft Sans Serif;}",
	};
	/**
	 * Keys into the per-message slot table for the scripts with a fixed font: 1 for Hiragana, 2
	 * for CJK, 3 for Hangul and 4 for the fallback font. They autobox to Integer, while the other
	 * scripts key by their UnicodeBlock, so the two kinds of key cannot collide.
	 */
	private final static int FONT_SLOT_1 = 1;
	private final static int FONT_SLOT_2 = 2;
	private final static int FONT_SLOT_3 = 3;
	private final static int FONT_SLOT_4 = 4;
	private final static int FONT_SLOT_5 = 5;

	/**
	 * Opens the document and the font table with font 0 as the default font. The table is left
	 * unclosed so that textToRTF can append its per-script entries right after font 0.
	 */
	private final static String RTF_HEADER = "{\\rtf1\\fbidis\\ansi\\ansicpg1252\\deff0\\deflang1033{\\fonttbl{\\f0\\fswiss\\fprq2\\fcharset0 Microsoft Sans Serif;}";
	/**
	 * The leading brace closes the font table. What follows sets a one-colour table and the
	 * paragraph layout, then selects colour 1, font size 20 half-points and font 0, which is the
	 * font the body text starts in.
	 */
	private final static String RTF_COLOR_TABLE = "}{\\colortbl ;\\red0\\green0\\blue0;}\\viewkind4\\uc1\\pard\\ltrpar\\li50\\ri50\\cf1\\fs20\\f0 ";
	private final static String RTF_FOOTER = "\\par\n}";

	/**
	 * Maps a script to the Java charset used to write its characters as \' byte escapes. CJK and
	 * Hangul are keyed by strings because textToRTF matches them by block-name prefix; the others
	 * are keyed by their UnicodeBlock.
	 */
	private static Hashtable CHARSET_BY_BLOCK = new Hashtable();
	static {
		CHARSET_BY_BLOCK.put("CJK", "GB18030");
		CHARSET_BY_BLOCK.put(Character.UnicodeBlock.HIRAGANA, "Shift_JIS");
		CHARSET_BY_BLOCK.put("HANGUL", "x-windows-949");
		CHARSET_BY_BLOCK.put(Character.UnicodeBlock.CYRILLIC, "Windows-1251");
		CHARSET_BY_BLOCK.put(Character.UnicodeBlock.ARABIC, "Windows-1256");
		CHARSET_BY_BLOCK.put(Character.UnicodeBlock.HEBREW, "Windows-1255");
		CHARSET_BY_BLOCK.put(Character.UnicodeBlock.GREEK, "Windows-1253");
		CHARSET_BY_BLOCK.put(Character.UnicodeBlock.THAI, "x-windows-874");
	}

    @Override
    protected ImServiceSession createSessionCallback(String s1, String s2,
    		PacketProcessorThread packetprocessorthread, int i) {
        // Builds the Groupwise-specific session from the two identifier strings and the packet
        // processor thread.
        return new GroupwiseImSession(s1, s2, packetprocessorthread);
    }

    /**
     * Private, so instances come only from getInstance, which always passes the name "groupwise"
     * to the base class.
     */
    private GroupwiseService(final String s) {
        super(s);
    }

    /**
     * Creates the single instance lazily under the class lock, so concurrent first calls still get
     * the same object.
     */
    public synchronized static GroupwiseService getInstance() {
        if (_instance == null ) {
        	_instance = new GroupwiseService("groupwise");
        }
        return _instance;
    }

    /**
     * Every caller gets the same static pool; after serviceLogout(312) that pool has been shut
     * down.
     */
    public static KeyedThreadPool getInOrderExecutor(){
		return inOrderExecutor;
	}

	public static ExecutorService getProtocolCodecExecutor(){
		return protocolCodecExecutor;
	}

    @Override
    public void serviceLogin() {
    }

    @Override
    public synchronized void serviceLogout(int i) {
    	// The disconnect statistic is logged for every logout code, against the improxy.host
    	// property.
    	StatisticsLogger.logConnectionEvents(ServiceType.GW,
				RimPublicProperties.getInstance().getProperty("improxy.host"),
				OperationResult.DISCONNECTED,
				0,
				null);
    	// Only code 312 shuts the shared pools down. For the ExecutorService, shutdown lets tasks
    	// already submitted finish but rejects new ones, so sessions still running would lose
    	// their executor.
    	if (i == 312){
    		protocolCodecExecutor.shutdown();
    		inOrderExecutor.shutdown();
    	}
    	// The base logout runs after any pool shutdown, whatever the code.
    	super.serviceLogout(i);
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

	/**
	 * Converts the text to an RTF stream
	 * @param text text to convert
	 * @return RTF format stream
	 */
	public static String textToRTF(String text) {
		// Font numbers are assigned in order of first appearance: entry n (counting from 1) in
		// fontSlotList is font \fn. For example, a message with Greek text and then Thai text gets
		// Greek as \f1 and Thai as \f2. Both tables start empty on each call, so fonts are
		// numbered per message.
		Vector fontSlotList = new Vector();
		// maps each font key to its slot in the font table
		Hashtable slotDefined = new Hashtable();

		StringBuilder output = new StringBuilder(RTF_HEADER);
		// Escape RTF special characters, and convert new lines.
		String escapedString = text.replaceAll("\\\\", "\\\\\\\\").replaceAll(
				"\\{", "\\\\{").replaceAll("\\}", "\\\\}").replaceAll("\n",
				"\\\\par ");

		// The body is collected separately because the font table has to be written before it, and
		// that table is only complete after every character has been seen.
		StringBuilder builder = new StringBuilder();
		// The body starts in font 0, matching the \f0 at the end of RTF_COLOR_TABLE.
		int currentFontSlot = 0;
		Integer fontSlot = null;

		char c;
		for(int i = 0; i < escapedString.length(); i++){
			c = escapedString.charAt(i);
			// Characters below 127 pass through unchanged, and backslashes and braces were already
			// escaped above. Character 127 and everything above it go through the script checks.
			if(c < 127){
				builder.append(c);
			}else{
				Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
				String charset = null;
				fontSlot = null;
				// Block names such as LATIN_1_SUPPLEMENT or LATIN_EXTENDED_A match the prefix
				// test, but BASIC_LATIN does not. Matching characters are appended raw, after
				// switching back to font 0 if another font is active.
				if(unicodeBlock.toString().startsWith("LATIN") || unicodeBlock.equals(Character.UnicodeBlock.CURRENCY_SYMBOLS)){
					// Latin and currency characters are written as they are in the default font
					if(currentFontSlot != 0){
						// use default font
						builder.append("\\f0 ");
						currentFontSlot = 0;
					}
					builder.append(c);
				}else if(unicodeBlock.toString().startsWith("CJK")){
					// Each script branch follows one pattern: look up the script's slot, and on
					// first use append its font entry numbered size()+1 and record that number.
					// For example, the first CJK character in a message with no other fonts yet
					// adds entry \f1 and gets slot 1.
					fontSlot = (Integer)slotDefined.get(FONT_SLOT_2);
					if(fontSlot == null) {
						fontSlotList.add(String.format(RTF_FONT_FORMATS[1], new Integer(fontSlotList.size() + 1)));
						slotDefined.put(FONT_SLOT_2, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size());
					}
					// Setting a charset sends this character through the shared step below, which
					// switches font and writes the encoded bytes.
					charset = (String)CHARSET_BY_BLOCK.get("CJK");
				}else if(Character.UnicodeBlock.HIRAGANA.equals(unicodeBlock)){
					// Japanese
					fontSlot = (Integer)slotDefined.get(FONT_SLOT_1);
					if(fontSlot == null){
						fontSlotList.add(String.format(RTF_FONT_FORMATS[0], new Integer(fontSlotList.size() + 1)));
						slotDefined.put(FONT_SLOT_1, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size());
					}
					charset = (String)CHARSET_BY_BLOCK.get(Character.UnicodeBlock.HIRAGANA);
				}else if(unicodeBlock.toString().startsWith("HANGUL")){
					// Korean
					fontSlot = (Integer)slotDefined.get(FONT_SLOT_3);
					if(fontSlot == null){
						fontSlotList.add(String.format(RTF_FONT_FORMATS[2], new Integer(fontSlotList.size() + 1)));
						slotDefined.put(FONT_SLOT_3, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size());
					}
					charset = (String)CHARSET_BY_BLOCK.get("HANGUL");
				}else if(Character.UnicodeBlock.CYRILLIC.equals(unicodeBlock)){
					// Cyrillic and the scripts after it all use template 4 and are keyed by their
					// UnicodeBlock; only the \fcharset number passed differs.
					fontSlot = (Integer)slotDefined.get(unicodeBlock);
					if(fontSlot == null){
						fontSlotList.add(String.format(RTF_FONT_FORMATS[4], new Integer(fontSlotList.size() + 1), new Integer(204)));
						slotDefined.put(unicodeBlock, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size());
					}
					charset = (String)CHARSET_BY_BLOCK.get(unicodeBlock);
				}else if(Character.UnicodeBlock.ARABIC.equals(unicodeBlock)){
					fontSlot = (Integer)slotDefined.get(unicodeBlock);
					if(fontSlot == null){
						fontSlotList.add(String.format(RTF_FONT_FORMATS[4], new Integer(fontSlotList.size() + 1), new Integer(178)));
						slotDefined.put(unicodeBlock, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size());
					}
					charset = (String)CHARSET_BY_BLOCK.get(unicodeBlock);
				}else if(Character.UnicodeBlock.HEBREW.equals(unicodeBlock)){
					fontSlot = (Integer)slotDefined.get(unicodeBlock);
					if(fontSlot == null){
						fontSlotList.add(String.format(RTF_FONT_FORMATS[4], new Integer(fontSlotList.size() + 1), new Integer(177)));
						slotDefined.put(unicodeBlock, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size());
					}
					charset = (String)CHARSET_BY_BLOCK.get(unicodeBlock);
				}else if(Character.UnicodeBlock.GREEK.equals(unicodeBlock)){
					fontSlot = (Integer)slotDefined.get(unicodeBlock);
					if(fontSlot == null){
						fontSlotList.add(String.format(RTF_FONT_FORMATS[4], new Integer(fontSlotList.size() + 1), new Integer(161)));
						slotDefined.put(unicodeBlock, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size());
					}
					charset = (String)CHARSET_BY_BLOCK.get(unicodeBlock);
				}else if(Character.UnicodeBlock.THAI.equals(unicodeBlock)){
					fontSlot = (Integer)slotDefined.get(unicodeBlock);
					if(fontSlot == null){
						fontSlotList.add(String.format(RTF_FONT_FORMATS[4], new Integer(fontSlotList.size() + 1), new Integer(222)));
						slotDefined.put(unicodeBlock, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size());
					}
					charset = (String)CHARSET_BY_BLOCK.get(unicodeBlock);
				}else{
					// any other script falls back to Arial Unicode MS and is written as a \\u escape
					fontSlot = (Integer)slotDefined.get(FONT_SLOT_4);
					if(fontSlot == null){
						fontSlotList.add(String.format(RTF_FONT_FORMATS[3], new Integer(fontSlotList.size() + 1)));
						slotDefined.put(FONT_SLOT_4, new Integer(fontSlotList.size()));
						fontSlot = new Integer(fontSlotList.size()); // fontslot for Arial-Unicode
					}
					if(currentFontSlot != fontSlot.intValue()){
						builder.append("\\f").append(fontSlot.intValue());
						currentFontSlot = fontSlot.intValue();
					}
					// the value is the decimal unsigned.
					builder.append("\\u").append(Integer.toString(c&0xffff)).append('?');
				}
                // This is the shared step for the charset scripts: switch to the script's font if
                // needed, encode the single char, and write each byte as \' followed by lower-case
                // hex. For example, a char that encodes to bytes 0xB0 0xA1 becomes \'b0\'a1.
                if (charset != null) {
                    if (currentFontSlot != fontSlot.intValue()) {
                        builder.append("\\f").append(fontSlot.intValue());
                        currentFontSlot = fontSlot.intValue();
                    }
                    // If the charset is unsupported, the exception is swallowed and the character
                    // is dropped, although any font switch has already been written.
                    try {
                        String s = new String(new char[] { c });
                        byte[] abyte0 = s.getBytes(charset);
                        byte abyte1[];
                        int k = (abyte1 = abyte0).length;
                        for (int j = 0; j < k; j++) {
                            byte b = abyte1[j];
                            builder.append("\\'").append(Integer.toHexString(b & 0xff));
                        }

                    } catch (UnsupportedEncodingException e) {
                    }
                }
			}
		}
		// The font entries are appended in slot order after font 0, so entry k of the list is the
		// font \fk that the body refers to.
		for (String s : (Vector<String>)fontSlotList) {
			output.append(s);
		}
		output.append(RTF_COLOR_TABLE);
		output.append(builder);
		output.append(RTF_FOOTER);

		return output.toString();
	}

	static public int reverseEndian(int v) {
		// Swaps the four bytes, using >>> so that no sign bits spill into the low byte. For
		// example, 0x12345678 becomes 0x78563412, and 0x000000FF becomes 0xFF000000, which is
		// negative.
		return ((v>>>24)) | ((v >>>16)&0xff) << 8 | (((v>>>8)&0xff) << 16) | ((v &0xff)<<24);
	}

	/**
	 * DataInputStream reads big-endian whatever the host order, so the value is always swapped.
	 */
	static public int readIntLE(DataInputStream dis) throws IOException {
		// Reads four bytes and throws EOFException if fewer remain. For example, bytes 01 00 00 00
		// read as 0x01000000, which swaps to 1.
		int value = dis.readInt();
		value = reverseEndian(value);
		return value;
	}

	static public int reverseEndian16(int v) {
		// Expects a value from 0 to 65535 and swaps its two bytes, then sign-extends the result.
		// For example, 0x3412 gives 0x1234 (4660), while 0x00FF gives 0xFF00 (65280), which is
		// above 32767 and so becomes -256.
		int lower = v & 0xFF;
		int upper = v >>>8;
		int ret = lower << 8 | upper;
		if (ret > 32767) {
			ret |= 0xFFFF0000;
		}
		return ret;
	}

	/**
	 * readUnsignedShort reads big-endian whatever the host order, so the value is always swapped.
	 * The result is signed (see reverseEndian16).
	 */
	static public int readInt16LE(DataInputStream dis) throws IOException {
		// readUnsignedShort keeps the value within 0-65535, which is the range reverseEndian16
		// expects.
		int value = dis.readUnsignedShort();
		value = reverseEndian16(value);
		return value;
	}
}
