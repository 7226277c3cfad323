/*
 * Gathers the SIP header texts, message type numbers, codes and configuration key names used by
 * the BBSIP layer as interface fields, which Java makes public, static and final.
 * BBSIPPacketsQueue implements this interface so it can use the names without qualification.
 */
package net.rim.protocol.bbsip.parsing;

public interface BBSIPConstants
{  
    /**
     * 16 equals the 0x10 version byte that BBSIP2Packet gives every packet.
     */
    int defaultVersion = 16;

    /**
     * parsePin matches header lines against this prefix with a case-sensitive startsWith and takes
     * the trimmed rest of the line as the PIN.
     */
    String uidHeader = "x-rim-bbsip-uid:";
    /**
     * parsePin reads the number after this prefix as the body length and rejects non-numeric or
     * negative values with an IOException.
     */
    String contentLengthHeader = "Content-Length:";
    String sipVersionPrefix = "SIP/2.0 ";
    String postmasterUriPrefix = "sip:postmaster@";
    String sipOkStatusLine = "SIP/2.0 200 OK";
    String optionsMethod = "OPTIONS";
    String appIdHeader = "x-rim-bbsip-app-id:";
    String samAppIdHeader = "x-rim-bbsip-app-id: sam";
    /**
     * This parameter form ends in "=", where the uid header form above ends in ":".
     */
    String uidParamPrefix = "x-rim-bbsip-uid=";
    String xmlContentTypeHeader = "Content-Type: application/xml";
    String cSeqHeader = "CSeq:";
    String callIdHeader = "Call-Id:";
    /**
     * This is callIdHeader followed by " 726", matching the value in tag726Param.
     */
    String callId726Header = "Call-Id: 726";
    String toHeader = "To:";
    String contactHeader = "Contact:";
    String fromHeader = "From:";
    String viaHeader = "Via:";
    /**
     * parsePin adds 2 per header line for this terminator when it totals a message's length.
     */
    String crLf = "\r\n";
    String space = " ";
    String tag726Param = "tag=726";
    String udpTransportParam  = "transport=udp";
    String branchParam = "branch=z9hg4bk-3db60-f10ef74-sipconnector";
    String maxForwardsHeader = "Max-Forwards:";
    String opaqueTagValue = "90s44i83p59c63o27n99n17e53c03t36o47r99";
    String protocolName = "BBSIP";
    String yesValue = "yes";
    String noValue = "no";
	int msgTypeTwo = 2;
	int msgType259 = 259;
	int msgType260 = 260;
	int msgType261 = 261;
	int msgType262 = 262;
	int msgType65 = 65;
	
	
	/**
	 * Each codeN, stateN and levelN constant equals its own suffix; for example, code7 is 7 and
	 * level4 is 4.
	 */
	int code0 = 0;
	int code1 = 1;
	int code2 = 2;
	int code3 = 3;
	int code4 = 4;
	int code5 = 5;
	int code6 = 6;
	int code7 = 7;
	int code8 = 8;
	int code9 = 9;
	
	int msgType513 = 513;
	int msgType514 = 514;
	int msgType257 = 257;
	int msgType258 = 258;
	/**
	 * msgType259Alt to msgType262Alt hold the same values as msgType259 to msgType262, so a
	 * comparison cannot tell the two sets apart.
	 */
	int msgType259Alt = 259;
	int msgType260Alt = 260;
	int msgType261Alt = 261;
	int msgType262Alt = 262;
	int msgType263 = 263;
	int msgType264 = 264;
	int msgType265 = 265;
	int msgType266 = 266;
	int msgType267 = 267;
	int msgType268 = 268;
	int state0 = 0;
	int state1 = 1;
	int state2 = 2;
	int state3 = 3;
	int level0 = 0;
	int level1 = 1;
	int level2 = 2;
	int level3 = 3;
	int level4 = 4;
	/**
	 * Equals Integer.MAX_VALUE, the cap parsePin applies when a message's total length would
	 * overflow.
	 */
	int maxIntValue = Integer.MAX_VALUE;
	
	String besUserIdKey = "besUserId";
	String besUserNameKey = "besUserName";
	String userAuthIdKey = "userAuthId";
	String passwordKey = "password";
	String localSipPortKey = "localSipPort";
	
	String ipAddressKey = "ipAddress";
	String hostNameKey = "hostName";
	String domainNameKey = "domainName";
	String realmKey = "realm";
	String ucpSipPortKey = "ucpSipPort";
	String sipTransportKey = "sipTransport";
	String rtpLocalPortKey = "rtpLocalPort";
	
	String registrationTimeoutKey = "registrationTimeout";
		String callConferencingEnabledKey = "callConferencingEnabled";
		String extensionKey = "extension";
		String pbxPasswordKey = "pbxPassword";
		String callHoldEnabledKey = "callHoldEnabled";
		String callWaitingEnabledKey = "callWaitingEnabled";
		String callTransferEnabledKey = "callTransferEnabled";
		String outgoingCallEssidAllowedKey = "outgoingCallEssidAllowed";
		String essidsListKey = "essidsList";
		String emergencyNumberKey = "emergencyNumber";
		String thirdPartyApiAllowedKey = "thirdPartyApiAllowed";
		
		String masterSchedulingStatusKey = "masterSchedulingStatus";
		String weekdaySchedulingStatusKey = "weekdaySchedulingStatus";
		String weekdayStartTimeKey = "weekdayStartTime";
		String weekdayEndTimeKey = "weekdayEndTime";
		String weekendSchedulingStatusKey = "weekendSchedulingStatus";
		String weekendStartTimeKey = "weekendStartTime";
		String weekendEndTimeKey = "weekendEndTime";
		
		String masterForwardingStatusKey = "masterForwardingStatus";
		String forwardingStatusAllCallsKey = "forwardingStatusAllCalls";
		String forwardingNumberAllCallsKey = "forwardingNumberAllCalls";
		String forwardingStatusUnansweredCallsKey = "forwardingStatusUnansweredCalls";
		String forwardingNumberBusyKey = "forwardingNumberBusy";
		String forwardingNumberUnansweredKey = "forwardingNumberUnanswered";
		
		String callMoveEnabledKey = "callMoveEnabled";
		String callMoveNumberKey ="callMoveNumber";
		String codecsKey = "codecs";
		String wifiCellHandoffEnabledKey = "wifiCellHandoffEnabled";
}
