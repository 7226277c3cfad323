/*
 * Gathers the string and integer constants used to build and parse text SIP messages and to tag
 * BBSIP packets. Implementing classes such as BBSIPPacketsQueue use these names unqualified.
 * parsePin matches lines that start with UID_HEADER or CONTENT_LENGTH_HEADER and reads the trimmed
 * text after the constant's length as the uid or body length. Each header constant includes its
 * colon, so this startsWith and substring scheme needs no separate delimiter.
 */
package net.rim.protocol.bbsip.parsing;

public interface BBSIPConstants {

	// SIP headers
	public static final String UID_HEADER = "x-rim-bbsip-uid:";
	//                                     x r i m - b b s i p - u i d :
	public static final String CONTENT_LENGTH_HEADER = "Content-Length:";
	/**
	 * The trailing space belongs to the prefix, so STATUS_200_OK composes to exactly "SIP/2.0 200
	 * OK", with one space between the version and the code.
	 */
	public static final String SIP_VERSION_PREFIX = "SIP/2.0 ";
	public static final String POSTMASTER_URI_PREFIX = "sip:postmaster@";
	public static final String STATUS_200_OK = SIP_VERSION_PREFIX + "200 OK";
	public static final String METHOD_OPTIONS = "OPTIONS";
	public static final String APP_ID_HEADER = "x-rim-bbsip-app-id:";   //78 72 69 6D
	/**
	 * The concatenation puts a single space after the colon, giving "x-rim-bbsip-app-id: sam"; a
	 * line compared by prefix must have that same spacing to match.
	 */
	public static final String APP_ID_SAM_HEADER = APP_ID_HEADER + " sam";  
	/**
	 * This ends in '=' rather than ':', which makes it the parameter form of the uid and not the
	 * header line that parsePin matches.
	 */
	public static final String UID_PARAM = "x-rim-bbsip-uid=";
	public static final String CONTENT_TYPE_XML = "Content-Type: application/xml";


	/**
	 * Like the headers above, each of these ends in a colon, so a header's value is the trimmed
	 * text after the constant's length.
	 */
	public static final String CSEQ_HEADER = "CSeq:";
	public static final String CALL_ID_HEADER = "Call-Id:";
	public static final String CALL_ID_726_HEADER = "Call-Id: 726";
	public static final String TO_HEADER = "To:";
	public static final String CONTACT_HEADER = "Contact:";
	public static final String FROM_HEADER = "From:";
	public static final String VIA_HEADER = "Via:";
	
	
	
	/**
	 * parsePin counts each line as its length plus two, the size of this terminator, so the
	 * message lengths it computes assume CRLF line endings.
	 */
	public static final String CRLF = "\r\n";
	public static final String SPACE = " ";
	public static final String TAG_726 = "tag=726";
	public static  final String TRANSPORT_UDP = "transport=udp";
	public static final String BRANCH_PARAM = "branch=z9hg4bk-3db60-f10ef74-sipconnector";
	public static final String MAX_FORWARDS_HEADER = "Max-Forwards:";

	public static final String OPAQUE_TOKEN = "90s44i83p59c63o27n99n17e53c03t36o47r99";
	// Protocol constants
	public static final String PROTOCOL_NAME = "BBSIP";

	// Flag constants
	public static final String FLAG_YES = "yes";
	public static final String FLAG_NO = "no";

	// Protocol Versions
	public static final int PROTOCOL_VERSION_2 = 2;
	
	// Packet Types
	public static final int PACKET_TYPE_259 = 0x103;
	public static final int PACKET_TYPE_260 = 0x104;
	public static final int PACKET_TYPE_261 = 0x105;
	public static final int PACKET_TYPE_262 = 0x106;
	
	public static final int CHAR_A = 0x41;  // 'A'
	
	
	// Packet Types
	public static final int CODE_0 = 0;
	public static final int CODE_1 = 1;
	public static final int CODE_2 = 2;
	public static final int CODE_3 = 3;
	public static final int CODE_4 = 4;
	public static final int CODE_5 = 5;
	public static final int CODE_6 = 6;
	public static final int CODE_7 = 7;
	public static final int CODE_8 = 8;
	public static final int CODE_9 = 9;
	/**
	 * The decimal suffix in each name equals its hex value: 0x201 is 2*256+1 = 513, and 0x202 is
	 * 514.
	 */
	public static final int CODE_513 = 0x201;
	public static final int CODE_514 = 0x202;
	
	public static final int CODE_257 = 0x101;
	public static final int CODE_258 = 0x102;
	
	/**
	 * These hold the same values as PACKET_TYPE_259 to 262, so a single switch cannot use both
	 * sets as case labels, because Java rejects duplicate labels.
	 */
	public static final int ALT_PACKET_TYPE_259 = 0x103;
	public static final int ALT_PACKET_TYPE_260 = 0x104;
	public static final int ALT_PACKET_TYPE_261 = 0x105;
	public static final int ALT_PACKET_TYPE_262 = 0x106;

	
	public static final int CODE_263 = 0x107;
	public static final int CODE_264 = 0x108;
	public static final int CODE_265 = 0x109;
	public static final int CODE_266 = 0x10A;
	public static final int CODE_267 = 0x10B;
	public static final int CODE_268 = 0x10C;

	
		// Some sub-types.
	public static final int SUB_0 = 0;
	public static final int SUB_1 = 1;
	public static final int SUB_2 = 2;
	public static final int SUB_3 = 3;
	
	
	//  Log levels
	public static final int LEVEL_0 = 0;
	/**
	 * BBSIPPacketsQueue passes LEVEL_1 and LEVEL_3 through myLog to SharedLogger.log as the level
	 * argument.
	 */
	public static final int LEVEL_1 = 1;
	public static final int LEVEL_2 = 2;
	public static final int LEVEL_3 = 3;
	public static final int LEVEL_4 = 4;
	

	// Packet version
	public static final int DEFAULT_VERSION = 0x0010;
	
	
	/**
	 * This equals Integer.MAX_VALUE. readGmeData rejects any decoded length above it or below zero
	 * before casting the long to int, so the array size cannot wrap negative.
	 */
	public static final int MAX_INT = 0x7FFFFFFF;

	/**
	 * Each value is the key text itself, so editing a value changes the key, while renaming a
	 * constant leaves the key unchanged.
	 */
	public static final String BES_USER_ID = "besUserId";
	public static final String BES_USER_NAME = "besUserName";
	public static final String USER_AUTH_ID = "userAuthId";
	public static final String PASSWORD = "password";
	public static final String LOCAL_SIP_PORT = "localSipPort";
	public static final String IP_ADDRESS = "ipAddress";
	public static final String HOST_NAME = "hostName";
	public static final String DOMAIN_NAME = "domainName";
	public static final String REALM = "realm";

	public static final String UCP_SIP_PORT = "ucpSipPort";
	public static final String SIP_TRANSPORT = "sipTransport";
	public static final String RTP_LOCAL_PORT = "rtpLocalPort";
	public static final String REGISTRATION_TIMEOUT = "registrationTimeout";
	public static final String CALL_CONFERENCING_ENABLED = "callConferencingEnabled";
	public static final String EXTENSION = "extension";
	public static final String PBX_PASSWORD = "pbxPassword";
	public static final String CALL_HOLD_ENABLED = "callHoldEnabled";
	public static final String CALL_WAITING_ENABLED = "callWaitingEnabled";
	public static final String CALL_TRANSFER_ENABLED = "callTransferEnabled";
	public static final String OUTGOING_CALL_ESSID_ALLOWED = "outgoingCallEssidAllowed";
	public static final String ESSIDS_LIST = "essidsList";
	public static final String EMERGENCY_NUMBER = "emergencyNumber";
	public static final String THIRD_PARTY_API_ALLOWED = "thirdPartyApiAllowed";

	public static final String MASTER_SCHEDULING_STATUS = "masterSchedulingStatus";
	public static final String WEEKDAY_SCHEDULING_STATUS = "weekdaySchedulingStatus";
	public static final String WEEKDAY_START_TIME = "weekdayStartTime";
	public static final String WEEKDAY_END_TIME = "weekdayEndTime";
	public static final String WEEKEND_SCHEDULING_STATUS = "weekendSchedulingStatus";
	public static final String WEEKEND_START_TIME = "weekendStartTime";
	public static final String WEEKEND_END_TIME = "weekendEndTime";
	public static final String MASTER_FORWARDING_STATUS = "masterForwardingStatus";
	public static final String FORWARDING_STATUS_ALL_CALLS = "forwardingStatusAllCalls";
	public static final String FORWARDING_NUMBER_ALL_CALLS = "forwardingNumberAllCalls";
	public static final String FORWARDING_STATUS_UNANSWERED_CALLS = "forwardingStatusUnansweredCalls";
	public static final String FORWARDING_NUMBER_BUSY = "forwardingNumberBusy";
	public static final String FORWARDING_NUMBER_UNANSWERED = "forwardingNumberUnanswered";
	public static final String CALL_MOVE_ENABLED = "callMoveEnabled";
	public static final String CALL_MOVE_NUMBER = "callMoveNumber";
	public static final String CODECS = "codecs";
	public static final String WIFI_CELL_HANDOFF_ENABLED = "wifiCellHandoffEnabled";

}
