/*
 * Defines the string keys that name monitoring statistics, status entries and service events. It
 * also defines integer codes for two classifications: packet types and notification types. Each
 * code has a string key with the same constant name minus the TYPE_ segment. The notification side
 * pairs one to one; the packet side has one extra UNKNOWN key that has no code. The constants
 * carry no state or behaviour, so reading them needs no setup or call order.
 */
package net.rim.shared.service.monitor;

/**
 * Interface fields are implicitly public, static and final, and these are compile-time constants.
 * Their values are copied into each class that reads them, so a changed value reaches that class
 * only when it is recompiled.
 */
public interface Statistics {
   /**
    * The quoted text, not the Java constant name, is the key value. Renaming a constant leaves its
    * key unchanged, while editing the text changes the key for every reader.
    */
   String IM_SESSION_TIMEOUT = "ImSessionTimeout";
   String IM_SESSION_DROPPED = "ImSessionDropped";
   String IM_SESSION_CONTENT_SIZE = "ImSessionContentSize";
   String IM_SESSIONS = "ImSessions";
   String IM_SESSION_PACKET_COUNT = "ImSessionPacketCount";
   String IM_LOGINS = "ImLogins";
   String IM_LOGOUTS = "ImLogouts";
   String IM_MESSAGES = "ImMessages";
   String IM_PRESENCES = "ImPresences";
   String IM_BUDDY_LIST_ACTIVITY = "ImBuddyListActivity";
   /**
    * String key for the packet-type statistic. The constants that follow it share its prefix but
    * are ints, not strings.
    */
   String BBM_P2P_PACKET_TYPE = "BBMp2pPacketType";
   /**
    * The codes are listed out of numeric order. Sorted, they run 1, 2, 5 to 9, 16 to 23 and 95,
    * and all are distinct, so no two names share a code. Gaps such as 3, 4 and 10 to 15 have no
    * constant.
    */
   int BBM_P2P_PACKET_TYPE_SIMPLE_MSG_DATA = 1;
   int BBM_P2P_PACKET_TYPE_READ_RECEIPT_DATA = 8;
   int BBM_P2P_PACKET_TYPE_CONV_INVITE = 9;
   int BBM_P2P_PACKET_TYPE_CONV_ACCEPT = 16;
   int BBM_P2P_PACKET_TYPE_CONV_JOIN = 17;
   int BBM_P2P_PACKET_TYPE_CONV_REMOVE = 18;
   int BBM_P2P_PACKET_TYPE_NOTIFICATION_DATA = 2;
   int BBM_P2P_PACKET_TYPE_FILE_TRANSFER = 22;
   int BBM_P2P_PACKET_TYPE_DEL_CONTACT = 20;
   int BBM_P2P_PACKET_TYPE_PIN_UPDATE_CONFIRM = 5;
   int BBM_P2P_PACKET_TYPE_VERIFY_HASH = 23;
   int BBM_P2P_PACKET_TYPE_INVITE_ACCEPTED_DATA = 6;
   int BBM_P2P_PACKET_TYPE_CHANGE_INFO = 19;
   int BBM_P2P_PACKET_TYPE_USER_INFO_DATA = 7;
   int BBM_P2P_PACKET_TYPE_CONTACT_KEY_EXCHANGE = 95;
   int BBM_P2P_PACKET_TYPE_PASSWORD_KEY = 21;
   /**
    * These keys follow the codes above one for one and in the same order. For example, code 22,
    * BBM_P2P_PACKET_TYPE_FILE_TRANSFER, pairs with BBMp2pPacketFileTransfer.
    */
   String BBM_P2P_PACKET_SIMPLE_MSG_DATA = "BBMp2pPacketSimpleMsgData";
   String BBM_P2P_PACKET_READ_RECEIPT_DATA = "BBMp2pPacketReadReceiptData";
   String BBM_P2P_PACKET_CONV_INVITE = "BBMp2pPacketConvInvite";
   String BBM_P2P_PACKET_CONV_ACCEPT = "BBMp2pPacketConvAccept";
   String BBM_P2P_PACKET_CONV_JOIN = "BBMp2pPacketConvJoin";
   String BBM_P2P_PACKET_CONV_REMOVE = "BBMp2pPacketConvRemove";
   String BBM_P2P_PACKET_NOTIFICATION_DATA = "BBMp2pPacketNotificationData";
   String BBM_P2P_PACKET_FILE_TRANSFER = "BBMp2pPacketFileTransfer";
   String BBM_P2P_PACKET_DEL_CONTACT = "BBMp2pPacketDelContact";
   String BBM_P2P_PACKET_PIN_UPDATE_CONFIRM = "BBMp2pPacketPinUpdateConfirm";
   String BBM_P2P_PACKET_VERIFY_HASH = "BBMp2pPacketVerifyHash";
   String BBM_P2P_PACKET_INVITE_ACCEPTED_DATA = "BBMp2pPacketInviteAcceptedData";
   String BBM_P2P_PACKET_CHANGE_INFO = "BBMp2pPacketChangeInfo";
   String BBM_P2P_PACKET_USER_INFO_DATA = "BBMp2pPacketUserInfoData";
   String BBM_P2P_PACKET_CONTACT_KEY_EXCHANGE = "BBMp2pPacketContactKeyExchange";
   String BBM_P2P_PACKET_PASSWORD_KEY = "BBMp2pPacketPasswordKey";
   /**
    * This key has no matching integer code: there are seventeen packet keys against sixteen codes.
    */
   String BBM_P2P_PACKET_UNKNOWN = "BBMp2pPacketUnknown";
   /**
    * This key differs from BBM_P2P_PACKET_FILE_TRANSFER; its value is BBMp2pFileTransfer rather
    * than BBMp2pPacketFileTransfer, so the two are separate keys.
    */
   String BBM_P2P_BUDDY_LIST_ACTIVITY = "BBMp2pBuddyListActivity";
   String BBM_P2P_FILE_TRANSFER = "BBMp2pFileTransfer";
   String BBM_P2P_PACKET_SIZE = "BBMp2pPacketSize";
   String BBM_P2P_PACKET_COUNT = "BBMp2pPacketCount";
   /**
    * These mirror the IM session count, content-size and packet-count keys under a BBM prefix.
    */
   String BBM_SESSIONS = "BBMSessions";
   String BBM_SESSION_CONTENT_SIZE = "BBMSessionContentSize";
   String BBM_SESSION_PACKET_COUNT = "BBMSessionPacketCount";
   String BBM_GROUP_CREATED = "BBMGroupCreated";
   String BBM_GROUP_CLOSED = "BBMGroupClosed";
   String BBM_GROUP_INV = "BBMGroupInv";
   String BBM_GROUP_DATA = "BBMGroupData";
   /**
    * String key for the notification-type statistic. The int codes below are distinct and, unlike
    * the packet codes, include a negative one.
    */
   String BBM_NOTIF_TYPE = "BBMNotifType";
   /**
    * UNKNOWN is -1 and 0 is UNAVAILABLE, so an int left at its Java default of 0 reads as
    * UNAVAILABLE, not UNKNOWN.
    */
   int BBM_NOTIF_TYPE_UNKNOWN = -1;
   int BBM_NOTIF_TYPE_UNAVAILABLE = 0;
   int BBM_NOTIF_TYPE_AVAILABLE = 1;
   int BBM_NOTIF_TYPE_BUSY = 2;
   int BBM_NOTIF_TYPE_THREAD_READ = 3;
   int BBM_NOTIF_TYPE_TYPING = 4;
   int BBM_NOTIF_TYPE_NOT_TYPING = 5;
   /**
    * The codes skip 6, 7 and 10.
    */
   int BBM_NOTIF_TYPE_BUSY_IN_A_MEETING = 8;
   int BBM_NOTIF_TYPE_FREE_TO_CHAT = 9;
   int BBM_NOTIF_TYPE_OUT_OF_OFFICE = 11;
   int BBM_NOTIF_TYPE_ON_VACATION = 12;
   int BBM_NOTIF_TYPE_ON_THE_PHONE = 13;
   int BBM_NOTIF_TYPE_NOW_PLAYING = 14;
   int BBM_NOTIF_TYPE_LOCATION_UPDATE = 15;
   int BBM_NOTIF_TYPE_AVATAR = 16;
   int BBM_NOTIF_TYPE_PROXIMITY_UPDATE = 17;
   int BBM_NOTIF_TYPE_NOW_NOT_PLAYING = 18;
   int BBM_NOTIF_TYPE_UNREACHABLE = 19;
   int BBM_NOTIF_TYPE_LOCATION_RESPONSE = 20;
   /**
    * There are nineteen keys, one per notification code in the same order, UNKNOWN included. For
    * example, code 15 pairs with BBMNotifLocationUpdate.
    */
   String BBM_NOTIF_UNKNOWN = "BBMNotifUnknown";
   String BBM_NOTIF_UNAVAILABLE = "BBMNotifUnavailable";
   String BBM_NOTIF_AVAILABLE = "BBMNotifAvailable";
   String BBM_NOTIF_BUSY = "BBMNotifBusy";
   String BBM_NOTIF_THREAD_READ = "BBMNotifThreadRead";
   String BBM_NOTIF_TYPING = "BBMNotifTyping";
   String BBM_NOTIF_NOT_TYPING = "BBMNotifNotTyping";
   String BBM_NOTIF_BUSY_IN_A_MEETING = "BBMNotifBusyInAMeeting";
   String BBM_NOTIF_FREE_TO_CHAT = "BBMNotifFreeToChat";
   String BBM_NOTIF_OUT_OF_OFFICE = "BBMNotifOutOfOffice";
   String BBM_NOTIF_ON_VACATION = "BBMNotifOnVacation";
   String BBM_NOTIF_ON_THE_PHONE = "BBMNotifOnThePhone";
   String BBM_NOTIF_NOW_PLAYING = "BBMNotifNowPlaying";
   String BBM_NOTIF_LOCATION_UPDATE = "BBMNotifLocationUpdate";
   String BBM_NOTIF_AVATAR = "BBMNotifAvatar";
   String BBM_NOTIF_PROXIMITY_UPDATE = "BBMNotifProximityUpdate";
   String BBM_NOTIF_NOW_NOT_PLAYING = "BBMNotifNowNotPlaying";
   String BBM_NOTIF_UNREACHABLE = "BBMNotifUnreachable";
   String BBM_NOTIF_LOCATION_RESPONSE = "BBMNotifLocationResponse";
   /**
    * Each elapsed-time key has an OverThreshold partner. These values spell P2P in upper case,
    * unlike the BBMp2p keys above, and string keys are case-sensitive.
    */
   String BBM_P2P_MTH_DELIVERY_ELAPSED_TIME_FOR_SIMPLE_MSG = "BBMP2PMthDeliveryElapsedTimeForSimpleMsg";
   String BBM_P2P_MTH_DELIVERY_ELAPSED_TIME_FOR_SIMPLE_MSG_OVER_THRESHOLD = "BBMP2PMthDeliveryElapsedTimeForSimpleMsgOverThreshold";
   String BBM_P2P_MTH_DELIVERY_ELAPSED_TIME_FOR_FILE_TRANSFER = "BBMP2PMthDeliveryElapsedTimeForFileTransfer";
   String BBM_P2P_MTH_DELIVERY_ELAPSED_TIME_FOR_FILE_TRANSFER_OVER_THRESHOLD = "BBMP2PMthDeliveryElapsedTimeForFileTransferOverThreshold";
   String BBM_P2P_MTH_DELIVERY_ELAPSED_TIME_FOR_ACKS = "BBMP2PMthDeliveryElapsedTimeForAcks";
   String BBM_P2P_MTH_DELIVERY_ELAPSED_TIME_FOR_ACKS_OVER_THRESHOLD = "BBMP2PMthDeliveryElapsedTimeForAcksOverThreshold";
   /**
    * These are per-operation database-access keys. The elapsed-time keys that follow group the
    * work into avatar and contact-list kinds, each with an OverThreshold partner.
    */
   String BBM_DB_ACCESS_FOR_SET_AVATAR = "BBMDBAccessForSetAvatar";
   String BBM_DB_ACCESS_FOR_REQUEST_AVATAR = "BBMDBAccessForRequestAvatar";
   String BBM_DB_ACCESS_FOR_DELTA_CONTACT_LIST_UPDATE = "BBMDBAccessForDeltaContactListUpdate";
   String BBM_DB_ACCESS_FOR_ENTIRE_CONTACT_LIST_UPDATE = "BBMDBAccessForEntireContactListUpdate";
   String BBM_DB_ACCESS_FOR_CONTACT_LIST_UPDATE_REQUEST = "BBMDBAccessForContactListUpdateRequest";
   String BBM_DB_ACCESS_ELAPSED_TIME_FOR_AVATAR_UPDATES = "BBMDBAccessElapsedTimeForAvatarUpdates";
   String BBM_DB_ACCESS_ELAPSED_TIME_FOR_AVATAR_UPDATES_OVER_THRESHOLD = "BBMDBAccessElapsedTimeForAvatarUpdatesOverThreshold";
   String BBM_DB_ACCESS_ELAPSED_TIME_FOR_CONTACT_LIST_UPDATES = "BBMDBAccessElapsedTimeForContactListUpdates";
   String BBM_DB_ACCESS_ELAPSED_TIME_FOR_CONTACT_LIST_UPDATES_OVER_THRESHOLD = "BBMDBAccessElapsedTimeForContactListUpdatesOverThreshold";
   /**
    * The value spells Database in full, while the constant says DB.
    */
   String BBM_DB_SQLEXCEPTION = "BBMDatabaseSQLException";
   String BBM_SESSION_PACKETS_DROPPED_QUEUE_OVERFLOW = "BBMSessionPacketsDroppedQueueOverflow";
   String BBM_EP2P_PACKETS_DROPPED_QUEUE_OVERFLOW = "BBMEp2pPacketsDroppedQueueOverflow";
   /**
    * File-transfer values repeat their constant names exactly, in upper case with underscores,
    * unlike the camel-case values elsewhere.
    */
   String FILETRANSFER_INBOUND_INVITED = "FILETRANSFER_INBOUND_INVITED";
   String FILETRANSFER_INBOUND_COMPLETED = "FILETRANSFER_INBOUND_COMPLETED";
   String FILETRANSFER_INBOUND_FAILED = "FILETRANSFER_INBOUND_FAILED";
   String FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS = "FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS";
   String FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED = "FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED";
   String FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS = "FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS";
   String FILETRANSFER_INBOUND_CANCELED_IDLE = "FILETRANSFER_INBOUND_CANCELED_IDLE";
   String FILETRANSFER_INBOUND_CANCELED_INVITATION = "FILETRANSFER_INBOUND_CANCELED_INVITATION";
   String FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS = "FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS";
   /**
    * The outbound keys mirror the nine inbound states one for one.
    */
   String FILETRANSFER_OUTBOUND_INVITED = "FILETRANSFER_OUTBOUND_INVITED";
   String FILETRANSFER_OUTBOUND_COMPLETED = "FILETRANSFER_OUTBOUND_COMPLETED";
   String FILETRANSFER_OUTBOUND_FAILED = "FILETRANSFER_OUTBOUND_FAILED";
   String FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS = "FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS";
   String FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED = "FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED";
   String FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS = "FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS";
   String FILETRANSFER_OUTBOUND_CANCELED_IDLE = "FILETRANSFER_OUTBOUND_CANCELED_IDLE";
   String FILETRANSFER_OUTBOUND_CANCELED_INVITATION = "FILETRANSFER_OUTBOUND_CANCELED_INVITATION";
   String FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS = "FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS";
   /**
    * Only the inbound side has an OPTIMIZED key, and the completed-size key carries no direction.
    */
   String FILETRANSFER_INBOUND_OPTIMIZED = "FILETRANSFER_INBOUND_OPTIMIZED";
   String FILETRANSFER_COMPLETED_SIZE = "FILETRANSFER_COMPLETED_SIZE";
   /**
    * Content size and packet count exist both per connection and per request.
    */
   String DEVICE_CONNECTIONS = "DeviceConnections";
   String DEVICE_CONNECTION_CONTENT_SIZE = "DeviceConnectionContentSize";
   String DEVICE_REQUEST_CONTENT_SIZE = "DeviceRequestContentSize";
   String DEVICE_CONNECTION_PACKET_COUNT = "DeviceConnectionPacketCount";
   String DEVICE_REQUEST_PACKET_COUNT = "DeviceRequestPacketCount";
   String DEVICE_CONNECTION_LATENCY = "DeviceConnectionLatency";
   String DEVICE_CONCURRENT_HTML_TRANSCODER_INVOCATIONS = "DeviceConcurrentHtmlTranscoderInvocations";
   String PUSH_CONNECTIONS = "PushConnections";
   String PUSH_CONNECTIONS_INSTANT = "PushConnectionsInstant";
   String PUSH_CONNECTION_CONTENT_SIZE = "PushConnectionContentSize";
   String PUSH_CONNECTION_PACKET_COUNT = "PushConnectionPacketCount";
   /**
    * The DATAPUSH_ constants drop that prefix in their values, which all begin with Push.
    */
   String DATAPUSH_PUSH_REQUESTS_APPLICATION = "PushRequestsApplication";
   String DATAPUSH_PUSH_REQUESTS_TRANSPORT = "PushRequestsTransport";
   String DATAPUSH_CANCEL_REQUESTS = "PushCancelRequests";
   String DATAPUSH_PINS_RETURNED = "PushPinsReturned";
   String DATAPUSH_PINS_CONFIRMED = "PushPinsConfirmed";
   String DATAPUSH_PINS_RETRY = "PushPinsRetry";
   String DATAPUSH_PINS_EXPIRED = "PushPinsExpired";
   String DATAPUSH_PINS_FAILED = "PushPinsFailed";
   String DATAPUSH_PINS_PORT_CLOSED = "PushPinsPortClosed";
   String DATAPUSH_PINS_CANCELLED = "PushPinsCancelled";
   /**
    * The final-state buckets, by name, are: within 1 minute, 1 minute to 2 hours, 2 to 8 hours, 8
    * to 24 hours, and more than a day. The values abbreviate From as Frm.
    */
   String DATAPUSH_PINS_TO_FINAL_STATE_IN_1MIN = "PushPinsFinalStateIn1Min";
   String DATAPUSH_PINS_TO_FINAL_STATE_FROM_1MIN_TO_2HRS = "PushPinsFinalStateFrm1MinTo2Hrs";
   String DATAPUSH_PINS_TO_FINAL_STATE_FROM_2HRS_TO_8HRS = "PushPinsFinalStateFrm2HrsTo8Hrs";
   String DATAPUSH_PINS_TO_FINAL_STATE_FROM_8HRS_TO_24HRS = "PushPinsFinalStateFrm8HrsTo24Hrs";
   String DATAPUSH_PINS_TO_FINAL_STATE_1MOREDAYS = "PushPinsFinalStateMoreThan1Day";
   /**
    * The expiry buckets use other ranges: under 30 minutes, 30 minutes to 8 hours, 8 to 24 hours,
    * 1 to 7 days, and over 7 days.
    */
   String DATAPUSH_PINS_EXPIRE_IN_30MIN = "PushPinsExpiredLess30Min";
   String DATAPUSH_PINS_EXPIRE_FROM_30MIN_TO_8HRS = "PushPinsExpiredFrm30MinTo8Hrs";
   String DATAPUSH_PINS_EXPIRE_FROM_8HRS_TO_24HRS = "PushPinsExpiredFrm8HrsTo24Hrs";
   String DATAPUSH_PINS_EXPIRE_FROM_1DAY_TO_7DAYS = "PushPinsExpiredFrom1DayTo7Days";
   String DATAPUSH_PINS_EXPIRE_7MOREDAYS = "PushPinsExpiredMoreThan7Days";
   /**
    * The success and failure values are plural, though their constants are singular.
    */
   String SRP_REFUSED_PACKETS = "SRPRefusedPackets";
   String SRP_INVALID_PACKETS = "SRPInvalidPackets";
   String SRP_CONNECTION_SUCCESS = "SRPConnectionSuccesses";
   String SRP_CONNECTION_FAILURE = "SRPConnectionFailures";
   /**
    * The IPPP_ prefix is absent from this value and from ConnectionTimeout below.
    */
   String IPPP_CONNECTION_TRUNCATED = "ConnectionsTruncated";
   String DEVICE_AUTHENTICATION_FAILURE = "DeviceAuthenticationFailures";
   String RECEIVING_QUEUE_SIZE = "ReceivingQueueSize";
   String IPPP_CONNECTION_TIMEOUT = "ConnectionTimeout";
   /**
    * This one key covers statuses 400, 404 and 500 together.
    */
   String HTTP_STATUS_ERRORS = "HTTP_400_404_500_Errors";
   /**
    * These cover text-compression bytes in, out and passed through, then image results split into
    * three success kinds and one failure key.
    */
   String SLIPSTREAM_TEXTCOMP_INBYTES = "SlipStreamTextCompressionInBytes";
   String SLIPSTREAM_TEXTCOMP_OUTBYTES = "SlipStreamTextCompressionOutBytes";
   String SLIPSTREAM_TEXTCOMP_PTBYTES = "SlipStreamTextCompressionPassBytes";
   String SLIPSTREAM_IMAGE_PROGRESSIVE_SUCCESS = "SlipStreamImageProgressiveSuccesses";
   String SLIPSTREAM_IMAGE_CLIENTFUL_SUCCESS = "SlipStreamImageClientfulSuccesses";
   String SLIPSTREAM_IMAGE_CLIENTLESS_SUCCESS = "SlipStreamImageClientlessSuccesses";
   String SLIPSTREAM_IMAGE_FAILURE = "SlipStreamImageFailures";
   String IMAGE_CACHE_HIT = "ImageCacheHits";
   String IMAGE_CACHE_MISS = "ImageCacheMisses";
   String AUDIOVIDEO_TANSCODING_FAILED = "AUDIOVIDEO_TANSCODING_FAILED";
   String AUDIOVIDEO_TANSCODING_SUCCESS = "AUDIOVIDEO_TANSCODING_SUCCESS";
   /**
    * The two delay values put the phase last, as DelayHELLO and DelayKEYNG, while their constants
    * put it first.
    */
   String KEYNEGO_ACCEPTED = "KeyNegoAccepted";
   String KEYNEGO_SUCCESS = "KeyNegoSuccess";
   String KEYNEGO_FAIL = "KeyNegoFail";
   String KEYNEGO_QUEUE_SIZE = "KeyNegoQueueSize";
   String KEYNEGO_QUEUE_DELAY = "KeyNegoQueueDelay";
   String KEYNEGO_WORKER_AVAILABLE = "KeyNegoAvailableWorkers";
   String KEYNEGO_HELLO_DELAY = "KeyNegoDelayHELLO";
   String KEYNEGO_KEYNG_DELAY = "KeyNegoDelayKEYNG";
   String KEYNEGO_SHORTTERMKEY_VALID = "KeyNegoShortTermKeyValid";
   /**
    * The value drops the APP_ prefix.
    */
   String APP_ENABLED_USERS = "ENABLED_USERS";
   /**
    * This key is distinct from STATUS_DB_CONNECTIONS below, whose value is DatabaseConnections.
    */
   String DB_CONNECTIONS = "DBConnections";
   /**
    * This value is LastConnectionAttempt, and the next key's value contains a space.
    */
   String STATUS_LAST_CONNECTION_TIME = "LastConnectionAttempt";
   String STATUS_IS_CONNECTED = "Is Connected";
   String STATUS_MDS_START_DATE = "DateMDSStarted";
   String STATUS_BUILD_NUMBER = "BuildNumber";
   String STATUS_BUILD_VERSION = "BuildVersion";
   String STATUS_BUILD_DATE = "BuildDate";
   String STATUS_DB_CONNECTIONS = "DatabaseConnections";
   String STATUS_MDS_NAME = "MDSName";
   /**
    * Both of these values end in a space, which is part of the key, so the trimmed text is a
    * different string.
    */
   String STATUS_MDS_URL = "MDSUrl ";
   String STATUS_MDS_RUNNING = "MDSRunning ";
   /**
    * The event values say MDS where the constants say SERVICE.
    */
   String EV_SERVICE_START = "MDS_START";
   String EV_SERVICE_STOP = "MDS_STOP";
}
