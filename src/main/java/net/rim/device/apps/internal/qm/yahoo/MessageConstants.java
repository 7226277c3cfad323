/*
 * Protocol constants that implementing classes can use without qualification: the header length
 * and fixed header bytes, the version, vendor id and argument separator, then numbered opcodes,
 * status codes, argument keys and error codes, and a table of group-modify error texts. Interface
 * fields are implicitly public, static and final, so the int, char and String fields are
 * compile-time constants, while each array field is a fixed reference to its array.
 */
package net.rim.device.apps.internal.qm.yahoo;

public interface MessageConstants
{

// const
	public int YAHOO_HEADER_LENGTH  = 20;
	public byte YAHOO_HEADER[] 						= { 89,  77,  83,  71 };
	/**
	 * The version is held as the two bytes 0 then 9.
	 */
	public byte YAHOO_PROTOCOL_VERSION []			= {  0,   9 };
	public char YAHOO_VENDOR_ID						= 0x0000;
	public byte []YAHOO_ARGUMENT_SEPARATOR			= { (byte)0xc0,  (byte)0x80 };

	public int OPCODE_USER_LOGIN 					= 0x01;
	public int OPCODE_USER_LOGOFF 					= 0x02;
	public int OPCODE_USER_AWAY 					= 0x03;
	public int OPCODE_USER_BACK 					= 0x04;
	public int OPCODE_USER_HAS_MSG					= 0x06;
	public int OPCODE_USER_HAS_MAIL					= 0x0b;

	public int OPCODE_UPDATE_BUDDY_LIST				= 0x0f;
	public int OPCODE_UPDATE_ID_LIST				= 0x10;
	public int OPCODE_UPDATE_IGNORE_LIST			= 0x11;
	public int OPCODE_PING							= 0x12;
	public int OPCODE_UPDATE_GROUP					= 0x13;
	public int OPCODE_SYSTEM_MESSAGE				= 0x14;

	public int OPCODE_HOST_CONFERENCE				= 0x18;
	public int OPCODE_JOIN_CONFERENCE				= 0x19;
	public int OPCODE_DECLINE_CONFERENCE			= 0x1a;
	public int OPCODE_LEAVE_CONFERENCE				= 0x1b;
	public int OPCODE_INVITE_CONFERENCE				= 0x1c;
	public int OPCODE_SAY_CONFERENCE				= 0x1d;


	public int OPCODE_USER_SEND_MSG					= 0x4b;
	public int OPCODE_USER_LOGIN_2					= 0x54;
	public int OPCODE_PRELOGIN_DATA					= 0x55;
	public int OPCODE_HELO							= 0x57;

	public int OPCODE_ADD_BUDDY						= 0x83;
	public int OPCODE_REMOVE_BUDDY					= 0x84;

	public int OPCODE_MODIFY_IGNORE_LIST			= 0x85;

	public int OPCODE_DENY_BUDDY_ADD				= 0x86;

	public int OPCODE_RENAME_GROUP					= 0x89;

	/**
	 * The 0x2003 to 0x2005 opcodes lie far above the others, which end at 0x89, so the two groups
	 * cannot overlap.
	 */
	public int OPCODE_MDS_HTTP						= 0x2003;
	public int OPCODE_MDS_MESSAGE					= 0x2004;

	public int OPCODE_LOAD_TEST						= 0x2005;

//Status

	public int STATUS_ERR							= -1;
    /**
     * Status values share numbers with the away codes below: 0 is both STATUS_OK and
     * STATUS_AVAILABLE, 1 both STATUS_NOTIFY and STATUS_BE_RIGHT_BACK, 12 both STATUS_DONT_DISTURB
     * and STATUS_INVISIBLE, so a number alone does not tell the two sets apart.
     */
    public int STATUS_OK  							=  0;
    public int STATUS_NOTIFY 						=  1;
	public int STATUS_NEW_BUDDYOF 					=  3;
    public int STATUS_PARTIAL_LIST					=  5;
    public int STATUS_SAVED_MESG 					=  6;
    public int STATUS_BUDDYOF_DENIED 				=  7;

    public int STATUS_INVALID_USER 					=  8;
    public int STATUS_DONT_DISTURB 					= 12;


//Away message status code stored in the ARGUMENT_AWAY_STATUS argument (0x0a)

    public int STATUS_AVAILABLE 					=  0;
    public int STATUS_BE_RIGHT_BACK 				=  1;
    public int STATUS_BUSY 							=  2;
    public int STATUS_NOT_AT_HOME 					=  3;
    public int STATUS_NOT_AT_DESK 					=  4;
    public int STATUS_NOT_IN_OFFICE 				=  5;
    public int STATUS_ON_PHONE 						=  6;
    public int STATUS_ON_VACATION 					=  7;
    public int STATUS_OUT_TO_LUNCH 					=  8;
    public int STATUS_STEPPED_OUT 					=  9;
    public int STATUS_INVISIBLE 					= 12;
	public int STATUS_CUSTOM_MESSAGE				= 99;

	/**
	 * 999 lies outside the away codes 0 to 12 and past STATUS_CUSTOM_MESSAGE (99).
	 */
	public int STATUS_IDLE							= 999;

    public int STATUS_UNKNOWN_USER                  = 0x5a55aa55;
    public int STATUS_KNOWN_USER                    = 0x5a55aa56;

	public int STATUS_MDS_GENERAL_ERROR				= -256;
	/**
	 * Derived from the base as -255, -254, -253 and -252, all below STATUS_ERR (-1), so none clash
	 * with it or the other statuses.
	 */
	public int STATUS_MDS_EOF						= STATUS_MDS_GENERAL_ERROR + 1;
	public int STATUS_MDS_IOEXCEPTION				= STATUS_MDS_GENERAL_ERROR + 2;
	public int STATUS_MDS_TIMEOUT					= STATUS_MDS_GENERAL_ERROR + 3;
	public int STATUS_MDS_HTTP						= STATUS_MDS_GENERAL_ERROR + 4;

//Arguments

	public int ARGUMENT_USER_NAME 					= 0x00;
	/**
	 * Keys run from 0x00 to 0x8a and are unique within this group, but they reuse numbers of other
	 * groups, e.g. 0x01 is both ARGUMENT_CURRENT_ID and OPCODE_USER_LOGIN.
	 */
	public int ARGUMENT_CURRENT_ID					= 0x01;
	public int ARGUMENT_ACTIVE_ID					= 0x02;
	public int ARGUMENT_USER_ID						= 0x03;
	public int ARGUMENT_SENDER						= 0x04;
	public int ARGUMENT_TARGET_USER					= 0x05;
	public int ARGUMENT_PASSWORD					= 0x06;
	public int ARGUMENT_BUDDY						= 0x07;
	public int ARGUMENT_NUM_EMAILS					= 0x09;
	public int ARGUMENT_AWAY_STATUS					= 0x0a;
	public int ARGUMENT_FLAG						= 0x0d;
	public int ARGUMENT_MSG							= 0x0e;
	public int ARGUMENT_TIME						= 0x0f;
	public int ARGUMENT_ERR_MSG						= 0x10;

	public int ARGUMENT_AWAY_MSG					= 0x13;

	public int ARGUMENT_URL							= 0x14;

	public int ARGUMENT_OLD_GRP_NAME				= 0x24;
	public int ARGUMENT_NEW_GRP_NAME				= 0x25;

	public int ARGUMENT_CUSTOM_DND_STATUS			= 0x2f;

	public int ARGUMENT_APPNAME						= 0x31;
	public int ARGUMENT_CONFERENCE_HOST				= 0x32;
	public int ARGUMENT_CONFERENCE_ADDNL_INVITEE   	= 0x33;
	public int ARGUMENT_CONFERENCE_INVITEE 			= 0x34;
	public int ARGUMENT_CONFERENCE_TARGET			= 0x35;
	public int ARGUMENT_CONFERENCE_DECLINER			= 0x36;
	public int ARGUMENT_CONFERENCE_PARTICIPANT		= 0x38;
	public int ARGUMENT_CONFERENCE_NAME				= 0x39;
	public int ARGUMENT_CONFERENCE_INVITATION		= 0x3a;
	public int ARGUMENT_COOKIE						= 0x3b;

	public int ARGUMENT_DEVICE_TYPE					= 0x3c;

	public int ARGUMENT_IMV_FLAG					= 0x40;

	public int ARGUMENT_BUDDY_GRP_NAME				= 0x41;

	public int ARGUMENT_ERROR_CODE					= 0x42;

	public int ARGUMENT_NEWBUDDYGRP_NAME			= 0x43;

	public int ARGUMENT_BUDDY_LIST					= 0x57;

	public int ARGUMENT_IGNORE_LIST					= 0x58;

	public int ARGUMENT_CHALLENGE					= 0x5e; 	//94 decimal

	public int ARGUMENT_OLD_PASSWORD				= 0x60;

	public int ARGUMENT_UTF8_FLAG					= 0x61;

	public int ARGUMENT_NO_IDLE_TIME				= 0x8a; 	//138 decimal

//Error codes
    
    public int ERROR_GENERAL_FAILURE                    = 1;
    /**
     * Codes 13 and 14 lie past position 12, the last of GROUPMOD_ERROR_MESSAGES.
     */
    public int ERROR_USER_NOT_EXIST                     = 3;
	public int ERROR_ILLEGAL_PASSWORD				= 13;
	public int ERROR_ACCOUNT_LOCKED					= 14;
    
	/**
	 * Thirteen texts at positions 0 to 12; positions 0 and 7 hold null, so a lookup must stay
	 * within 0..12 and handle null.
	 */
	public String GROUPMOD_ERROR_MESSAGES[] = 
			{
	    		null,
	    		"General failure",
	    		"That Friend is already in your Friend List",
	    		"Invalid Yahoo! ID",
	        	"Cookie error",
	        	"Resend",
	        	"Your Friend List is full. Please delete an existing Friend to add a new one",
	        	null, //N/A
	        	"Group already exists",
	        	"Could not delete",
	        	"Max ignore users",
	        	"Reserved ID", 
	        	"Could not delete ignored user"
	    	};

} //interface
