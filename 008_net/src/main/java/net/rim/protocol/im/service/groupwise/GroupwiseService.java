/*
 * Holds the GroupWise wire constants, a single shared service object that hands out one
 * SessionLogin per key, and static helpers for the protocol code. textToRTF wraps outgoing message
 * text between a fixed RTF prologue and epilogue. The endian helpers turn values read big-endian
 * by DataInputStream into the little-endian integers the protocol carries. NMEVT_START and
 * NMEVT_STOP bound the event codes that GWProtocolDecoder accepts.
 */
package net.rim.protocol.im.service.groupwise;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteOrder;

import net.rim.protocol.im.service.IMService;
import net.rim.protocol.im.service.IMSessionCallback;
import net.rim.protocol.im.thread.IMPacketProcessor;

/**
 * Defines constants and methods specific to a GroupWise server.
 * 
 */
public class GroupwiseService extends IMService {
	
	/**
	 * Created lazily by getInstance and then shared by every caller for as long as the class is
	 * loaded.
	 */
	private static GroupwiseService instance = null;

	// Request constants
	public static final int NMREQUEST_TYPE_LOGIN                          = 0;
	public static final int NMREQUEST_TYPE_LOGOUT                         = 1;
	public static final int NMREQUEST_TYPE_SETSTATUS                      = 2;
	public static final int NMREQUEST_TYPE_GETDETAILS                     = 3;
	public static final int NMREQUEST_TYPE_CREATECONF                     = 4;
	public static final int NMREQUEST_TYPE_SENDMESSAGE                    = 5;
	public static final int NMREQUEST_TYPE_JOINCONF                       = 6;
	public static final int NMREQUEST_TYPE_LEAVECONF                      = 7;
	public static final int NMREQUEST_TYPE_REJECTCONF                     = 8;
	public static final int NMREQUEST_TYPE_SENDTYPING                     = 9;
	public static final int NMREQUEST_TYPE_CREATECONTACT                  = 10;
	public static final int NMREQUEST_TYPE_DELETECONTACT                  = 11;
	
	// Status constants
	public static final int NM_STATUS_UNKNOWN                             = 0;
	public static final int NM_STATUS_OFFLINE                             = 1;
	public static final int NM_STATUS_AVAILABLE                           = 2;
	public static final int NM_STATUS_BUSY                                = 3;
	public static final int NM_STATUS_AWAY                                = 4;
	public static final int NM_STATUS_AWAY_IDLE                           = 5;
	public static final int NM_STATUS_INVALID                             = 6;
	
	// Error constants
	public static final int NMERR_BASE                                    = 0x00002000;
	/**
	 * NM_OK is zero, and client-side error codes are offsets from NMERR_BASE, so NMERR_BAD_PARM is
	 * 0x2000 + 1 = 0x2001.
	 */
	public static final int NM_OK                                         = 0;
	public static final int NMERR_BAD_PARM                                = NMERR_BASE + 1;
	public static final int NMERR_TCP_WRITE                               = NMERR_BASE + 2;
	public static final int NMERR_TCP_READ                                = NMERR_BASE + 3;
	public static final int NMERR_PROTOCOL                                = NMERR_BASE + 4;
	public static final int NMERR_SERVER_REDIRECT                         = NMERR_BASE + 5;
	public static final int NMERR_CONFERENCE_NOT_FOUND                    = NMERR_BASE + 6;
	public static final int NMERR_CONFERENCE_NOT_INSTANTIATED             = NMERR_BASE + 7;
	public static final int NMERR_FOLDER_EXISTS                           = NMERR_BASE + 8;

	/**
	 * Codes reported by the server are offsets from NMERR_SERVER_BASE, a range separate from the
	 * client-side codes above; for example NMERR_ACCESS_DENIED is 0xD100 + 6 = 0xD106.
	 */
	public static final int NMERR_SERVER_BASE                             = 0x0000D100;
	public static final int NMERR_ACCESS_DENIED                           = NMERR_SERVER_BASE + 6;
	public static final int NMERR_NOT_SUPPORTED                           = NMERR_SERVER_BASE + 10;
	public static final int NMERR_PASSWORD_EXPIRED                        = NMERR_SERVER_BASE + 11;
	public static final int NMERR_PASSWORD_INVALID                        = NMERR_SERVER_BASE + 12;
	public static final int NMERR_USER_NOT_FOUND                          = NMERR_SERVER_BASE + 13;
	public static final int NMERR_USER_DISABLED                           = NMERR_SERVER_BASE + 16;
	public static final int NMERR_DIRECTORY_FAILURE                       = NMERR_SERVER_BASE + 17;
	public static final int NMERR_HOST_NOT_FOUND                          = NMERR_SERVER_BASE + 25;
	public static final int NMERR_ADMIN_LOCKED                            = NMERR_SERVER_BASE + 28;
	public static final int NMERR_DUPLICATE_PARTICIPANT                   = NMERR_SERVER_BASE + 31;
	public static final int NMERR_SERVER_BUSY                             = NMERR_SERVER_BASE + 35;
	public static final int NMERR_OBJECT_NOT_FOUND                        = NMERR_SERVER_BASE + 36;
	public static final int NMERR_DIRECTORY_UPDATE                        = NMERR_SERVER_BASE + 37;
	public static final int NMERR_DUPLICATE_FOLDER                        = NMERR_SERVER_BASE + 38;
	public static final int NMERR_DUPLICATE_CONTACT                       = NMERR_SERVER_BASE + 39;
	public static final int NMERR_USER_NOT_ALLOWED                        = NMERR_SERVER_BASE + 40;
	public static final int NMERR_TOO_MANY_CONTACTS                       = NMERR_SERVER_BASE + 41;
	public static final int NMERR_CONFERENCE_NOT_FOUND_2                   = NMERR_SERVER_BASE + 43;
	public static final int NMERR_TOO_MANY_FOLDERS                        = NMERR_SERVER_BASE + 44;
	public static final int NMERR_SERVER_PROTOCOL                         = NMERR_SERVER_BASE + 48;
	public static final int NMERR_CONVERSATION_INVITE                     = NMERR_SERVER_BASE + 53;
	public static final int NMERR_USER_BLOCKED                            = NMERR_SERVER_BASE + 57;
	public static final int NMERR_MASTER_ARCHIVE_MISSING                  = NMERR_SERVER_BASE + 58;
	public static final int NMERR_PASSWORD_EXPIRED_2                       = NMERR_SERVER_BASE + 66;
	public static final int NMERR_CREDENTIALS_MISSING                     = NMERR_SERVER_BASE + 70;
	public static final int NMERR_AUTHENTICATION_FAILED                   = NMERR_SERVER_BASE + 73;
	public static final int NMERR_EVAL_CONNECTION_LIMIT                   = NMERR_SERVER_BASE + 74;
	
	
	
	/**
	 * Event codes arrive as the four-byte little-endian prefix of an event message; the numbering
	 * has gaps, with no constant for 110, 111 or 120.
	 */
	public static final int NMEVT_INVALID_RECIPIENT                       = 101;
	public static final int NMEVT_UNDELIVERABLE_STATUS                    = 102;
	public static final int NMEVT_STATUS_CHANGE                           = 103;
	public static final int NMEVT_CONTACT_ADD                             = 104;
	public static final int NMEVT_CONFERENCE_CLOSED                       = 105;
	public static final int NMEVT_CONFERENCE_JOINED                       = 106;
	public static final int NMEVT_CONFERENCE_LEFT                         = 107;
	public static final int NMEVT_RECEIVE_MESSAGE                         = 108;
	public static final int NMEVT_RECEIVE_FILE                            = 109;
	public static final int NMEVT_USER_TYPING                             = 112;
	public static final int NMEVT_USER_NOT_TYPING                         = 113;
	public static final int NMEVT_USER_DISCONNECT                         = 114;
	public static final int NMEVT_SERVER_DISCONNECT                       = 115;
	public static final int NMEVT_CONFERENCE_RENAME                       = 116;
	public static final int NMEVT_CONFERENCE_INVITE                       = 117;
	public static final int NMEVT_CONFERENCE_INVITE_NOTIFY                = 118;
	public static final int NMEVT_CONFERENCE_REJECT                       = 119;
	public static final int NMEVT_RECEIVE_AUTOREPLY                       = 121;
	
	/**
	 * GWProtocolDecoder rejects any code outside NMEVT_START..NMEVT_STOP (101..121) with an
	 * IOException; codes inside the range that have no case of their own, the gaps included, are
	 * decoded with only their leading string.
	 */
	public static final int NMEVT_START                                   = NMEVT_INVALID_RECIPIENT;
	public static final int NMEVT_STOP                                    = NMEVT_RECEIVE_AUTOREPLY;
	
	// Protocol version
	public static final int NM_PROTOCOL_VERSION                           = 2;

	// GroupWise RTF for automatic msg formatting
	private static final String RTF1="{\\rtf1\\ansi\n" +
	               "{\\fonttbl{\\f0\\fnil Unknown;}}\n" +
	               "{\\colortbl ;\\red0\\green0\\blue0;}\n" +
	               "\\uc1\\cf1\\f0\\fs24 ";
	/**
	 * RTF2 ends the paragraph and closes the group that RTF1 opens; textToRTF places the escaped
	 * text between the two.
	 */
	private static final String RTF2="\\par\n}";

	/**
	 * Returns an instance of the <code>GroupwiseService</code> class.
	 */
	public static synchronized GroupwiseService getInstance()
	{
		// The method is synchronized on the class, so two threads calling at the same moment still
		// get one instance.
		if (instance == null)
		{
			instance = new GroupwiseService();
		}
		return instance;
	}
	
	public synchronized IMSessionCallback getSessionCallback(String name, String password, IMPacketProcessor packetProcessor)
	{
		// Sessions are cached in imSessions under the password argument, so a later call with the
		// same password returns the cached SessionLogin and does not use its name and
		// packetProcessor arguments.
		SessionLogin session = (SessionLogin)imSessions.get(password);
		if (session == null)        {
			session = new SessionLogin(name, password, packetProcessor);
			imSessions.put(password, session);
		}

		return session;
	}
	
	public void serviceLogin()
	{
	}
	
	public boolean isLoggedIn()
	{
		return true;
	}
	
	public static String textToRTF(String data)
	{
		// Backslashes are doubled before braces are escaped; in the other order the backslashes
		// added before braces would be doubled too. Example: "a{b}" newline "c" becomes a\{b\}\par
		// c, placed between RTF1 and RTF2.
		StringBuffer rtf = new StringBuffer(RTF1);
		rtf.append(data
				.replaceAll("\\\\", "\\\\\\\\")
				.replaceAll("\\{", "\\\\{")
				.replaceAll("\\}", "\\\\}")
				.replaceAll("\n", "\\\\par "));
		rtf.append(RTF2);

		return rtf.toString();
	}
	
	public static int reverseEndian(int value) {
		// Swaps all four bytes, using >>> so the top byte arrives without sign bits: 0x11223344
		// becomes 0x44332211.
		return value >>> 24 | (value >>> 16 & 0xFF) << 8 | (value >>> 8 & 0xFF) << 16 | (value & 0xFF) << 24;
	}
	
	public static int readIntLE(DataInputStream data) throws IOException {
		// DataInputStream.readInt reads big-endian, so the swap gives the little-endian value:
		// bytes 01 00 00 00 read as 0x01000000 and return 1.
		int value = data.readInt();
		value = reverseEndian(value);
		return value;
	}
	
	public static int reverseEndian16(int value) {
		// Expects a value in 0..0xFFFF, as readInt16LE supplies. It swaps the two bytes and
		// sign-extends: 0xFEFF becomes 0xFFFE = 65534, which is above 32767, so the upper bits are
		// set and the result is -2.
		int value2 = value >>> 8 | (value & 0xFF) << 8;
		if(value2 > 32767)
			value2 |= 0xFFFF0000;
		return value2;
	}
	public static int readInt16LE(DataInputStream data) throws IOException {
		// readUnsignedShort gives 0..65535 with no sign bits, and reverseEndian16 then applies the
		// sign itself after swapping.
		int value = data.readUnsignedShort();
		value = reverseEndian16(value);
		return value;
	}
}
