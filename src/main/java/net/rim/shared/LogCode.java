/*
 * Holds the program's log event codes as String constants on one interface, grouped by subsystem
 * under block comments. Each field is a constant variable, so Java copies its value into every
 * class that reads it when that class is compiled; a changed value reaches a caller only after the
 * caller is recompiled. Classes use a code as LogCode.NAME or, by implementing the interface, by
 * its simple name. Many values repeat the field name, some add an EV_ prefix the name lacks, and
 * two are full English sentences rather than short keys.
 */
package net.rim.shared;

/**
 * Interface that contains the constant values for all of the Log code events in
 * the system.  Event strings should be unique to avoid overlays.
 */
public interface LogCode{

  /**
   * The value carries an EV_ prefix that the field name lacks. A text search for CASTING_ERROR
   * still finds it as a substring, but an exact comparison has to use the full prefixed value.
   */
  public static final String CASTING_ERROR = "EV_CASTING_ERROR";
  /**
   * Not interchangeable with NOT_IMPLEMENTED_YET further down. This value is EV_NOT_IMPLEMENTED
   * and that one is NOT_IMPLEMENTED_YET, so the two never compare equal.
   */
  public static final String NOT_IMPLEMENTED = "EV_NOT_IMPLEMENTED";
  
  /**
   * Unlike almost every other field, this value is a full sentence rather than a short key. The
   * two literals joined by + form a constant expression, so they become one interned string; the
   * trailing space inside the first literal is what separates the two sentences.
   */
  public static final String NO_FACTORY = 	"A ManagedObjectFactory was found null. " +
            "A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy";
  /**
   * This is the second sentence-valued field and is built the same way as NO_FACTORY. The first
   * literal ends with a period and a space before the + joins the second, giving one string of two
   * sentences; the whitespace before the equals sign is only layout.
   */
  public static final String NO_OBJECT_POOL	= "An ObjectPool was found null. " +
            "An ObjectPool has to be assigned to this PoolManagementPolicy";
  
  /*
   * MDS CODES
   */
  public static final String MDS_BES_NAME_NULL = "EV_MDS_BES_NAME_NULL";
  /**
   * In this block the start and stop codes, and the two CONN/DISC pairs after them, keep the EV_
   * prefix in their values. A comparison or switch on the raw text has to include that prefix.
   */
  public static final String MDS_START = "EV_MDS_START";
  public static final String MDS_STOPPED = "EV_MDS_STOPPED";
  public static final String MDS_CONN_SRP = "EV_MDS_CONN_SRP";
  public static final String MDS_DISC_SRP = "EV_MDS_DISC_SRP";
  public static final String MDS_CONN_DB = "EV_MDS_CONN_DB";
  public static final String MDS_DISC_DB = "EV_MDS_DISC_DB";
  /**
   * Unlike its EV_-prefixed neighbours in this MDS block, this value is exactly the field name
   * with no prefix.
   */
  public static final String MDS_HOME = "MDS_HOME";
  /**
   * Here the field name itself starts with EV_, so the name and the value are the same text. The
   * IM entry just below follows the same pattern with EV_IM_CONFIG_UPD4.
   */
  public static final String EV_MDS_CONFIG_UPD4 = "EV_MDS_CONFIG_UPD4";

  /*
   * End MDS
   */

  // IM
  public static final String EV_IM_CONFIG_UPD4 = "EV_IM_CONFIG_UPD4";

  /*
   * Statistics Service
   */
  public static final String MONITOR_CLIENT_POST_STATS = "MONITOR_CLIENT_POST_STATS";
  /**
   * METH1, METH2 and METH3 are three separate keys that differ only in the trailing digit. The
   * digit is part of each value, so each must be referenced through its own field.
   */
  public static final String MONITOR_CLIENT_METH1 = "MONITOR_CLIENT_METH1";
  public static final String MONITOR_CLIENT_METH2 = "MONITOR_CLIENT_METH2";
  public static final String MONITOR_CLIENT_METH3 = "MONITOR_CLIENT_METH3";
  /**
   * Values in the statistics block carry no EV_ prefix, unlike most of the MDS block above.
   */
  public static final String MONITOR_SERVER_GETS_STATS = "MONITOR_SERVER_GETS_STATS";
  public static final String MONITOR_SERVER_INIT_NEW_CLIENT = "MONITOR_SERVER_INIT_NEW_CLIENT";
  public static final String MONITOR_SERVER_STAT = "MONITOR_SERVER_STAT";

  /*
   * End Statistics Service
   */

  /*
   * JDBC
   */
  public static final String JDBC_CONF_RETRIEVAL_NO_CACHE = "EV_JDBC_CONF_RETRIEVAL_NO_CACHE";
  /**
   * Declarations in this block wrap long literals onto a second line. The wrap is only layout: the
   * value is still one literal with no added whitespace.
   */
  public static final String JDBC_CONF_RETRIEVAL_BESNAME_MISMATCH
          = "EV_JDBC_CONF_RETRIEVAL_BESNAME_MISMATCH";
  /**
   * This is the base retrieval code. The NO_CACHE, BESNAME_MISMATCH and USE_CACHE variants around
   * it are each a complete literal of their own, and this value is a prefix of all three, so only
   * an exact comparison separates them.
   */
  public static final String JDBC_CONF_RETRIEVAL = "EV_JDBC_CONF_RETRIEVAL";
  public static final String JDBC_CONF_RETRIEVAL_USE_CACHE
          = "EV_JDBC_CONF_RETRIEVAL_USE_CACHE";
  public static final String JDBC_CONF_UPDATE = "EV_JDBC_CONF_UPDATE";
  /**
   * Each value in this run of JDBC job and queue codes keeps the EV_JDBC_ prefix, so it differs
   * from its field name by the leading EV_.
   */
  public static final String JDBC_JOB_QUEUE_EXCEEDED_LIMIT =
          "EV_JDBC_JOB_QUEUE_EXCEEDED_LIMIT";
  public static final String JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS
          = "EV_JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS";
  public static final String JDBC_JOBQUEUE_EXCEPTION =
          "EV_JDBC_JOBQUEUE_EXCEPTION";
  /**
   * From here on the JDBC block mixes two styles. This value, JDBC_CONN_ERR and the pool, session,
   * product, driver and URL codes have no EV_ prefix, while JDBC_DB_UNAVAILABLE between them does.
   * A test that assumes every JDBC key starts with EV_JDBC_ would pass over these.
   */
  public static final String JDBC_CONN = "JDBC_CONN";
  public static final String JDBC_DB_UNAVAILABLE = "EV_JDBC_DB_UNAVAILABLE";
  /**
   * JDBC_CONN is a prefix of this value, so a startsWith test on the plain connection code also
   * matches the error code.
   */
  public static final String JDBC_CONN_ERR = "JDBC_CONN_ERR";
  /**
   * The acquire and release codes below are a pair that differ in verb and preposition, so neither
   * value is a prefix of the other.
   */
  public static final String JDBC_ACQUIRE_FROM_CONN_POOL =
          "JDBC_ACQUIRE_FROM_CONN_POOL";
  public static final String JDBC_RELEASE_TO_CONN_POOL =
          "JDBC_RELEASE_TO_CONN_POOL";
  public static final String JDBC_WAIT_SESSION = "JDBC_WAIT_SESSION";
  public static final String JDBC_WAIT_END_SESSION = "JDBC_WAIT_END_SESSION ";
  /**
   * Product, driver and URL are three separate descriptive keys. Each value equals its field name
   * exactly.
   */
  public static final String JDBC_DATABASE_PRODUCT = "JDBC_DATABASE_PRODUCT";
  public static final String JDBC_DRIVER = "JDBC_DRIVER";
  public static final String JDBC_URL = "JDBC_URL";
  /**
   * This name leads with FAILED rather than JDBC_, so a listing of fields sorted or filtered by
   * the JDBC_ prefix will not include it, even though it sits in this block.
   */
  public static final String FAILED_RELEASE_JDBC_SESSION =
          "FAILED_RELEASE_JDBC_SESSION";

  /*
   * End JDBC
   */


  public static final String SHOULD_NOT_CONNECT_TO_DB = "SHOULD_NOT_CONNECT_TO_DB";

  /*
   * MDP:  Mobile Data Protocol (MDP)
   */
  public static final String DATA_MSG_SHORT = "DATA_MSG_SHORT";
  /**
   * DATA_MSG_SHORT and DATA_MSG_LONG are opposite size codes that share the DATA_MSG_ head.
   * Neither value is a prefix of the other, because they diverge right after that head.
   */
  public static final String DATA_MSG_LONG = "DATA_MSG_LONG";
  public static final String DATA_MSG_CANNOTDECRYPT = "DATA_MSG_CANNOTDECRYPT";
  /**
   * The MDP codes here have no EV_ prefix; each value equals its field name.
   */
  public static final String SOURCE_DESTINATION_MISMATCH = "SOURCE_DESTINATION_MISMATCH";
  /**
   * Close in spelling to MISSING_TRANSACTIONID a few lines down, but a different value. The two
   * are separate codes, and a caller has to pick the exact one it means.
   */
  public static final String MISSING_TRANSACTION_IDENTIFIER = "MISSING_TRANSACTION_IDENTIFIER";

  public static final String INVALID_CONFIRMED_DESTINATIONS = "INVALID_CONFIRMED_DESTINATIONS";
  /**
   * EXPECTED_VERSION and RECEIVED_VERSION are separate from the bare EXPECTED and RECEIVED below.
   * The bare words are prefixes of these values, so only exact comparison keeps the four apart.
   */
  public static final String EXPECTED_VERSION = "EXPECTED_VERSION";
  public static final String RECEIVED_VERSION = "RECEIVED_VERSION";
  /**
   * EXPECTED and RECEIVED are single words with no subsystem prefix. Any other code elsewhere in
   * the program that uses the same word as its key would be indistinguishable from these when
   * compared.
   */
  public static final String EXPECTED = "EXPECTED";
  public static final String RECEIVED = "RECEIVED";
  /**
   * This value has no underscore between TRANSACTION and ID, so it neither equals nor prefixes
   * MISSING_TRANSACTION_IDENTIFIER above.
   */
  public static final String MISSING_TRANSACTIONID = "MISSING_TRANSACTIONID";
  /**
   * MISSING_ERRORCODE and MISSING_OPTIONAL_ERROR_MSG share only the MISSING_ head with each other
   * and with the transaction codes above.
   */
  public static final String MISSING_ERRORCODE = "MISSING_ERRORCODE";
  public static final String MISSING_OPTIONAL_ERROR_MSG = "MISSING_OPTIONAL_ERROR_MSG";
  public static final String DOES_NOT_SUPPORT_4BYTES = "DOES_NOT_SUPPORT_4BYTES";
  public static final String REC_PACKET_SEQ_ERR = "REC_PACKET_SEQ_ERR";
  /**
   * STREAM_CLOSED is distinct from IS_CLOSED and CHANNEL_CLOSED later in the file. The three share
   * only the CLOSED ending.
   */
  public static final String STREAM_CLOSED = "STREAM_CLOSED";
  public static final String BOGUS_SIZE = "BOGUS_SIZE";
  /*
   * End MDP
   */

  public static final String TUNNEL_ERROR = "TUNNEL_ERROR";
  /**
   * The three *_NULL host-name codes differ only in which host name was absent. Keep the values
   * distinct when adding another.
   */
  public static final String INSTANCEHOSTNAME_NULL = "INSTANCEHOSTNAME_NULL";
  public static final String PROXYHOSTNAME_NULL = "PROXYHOSTNAME_NULL";
  public static final String TARGETHOSTNAME_NULL = "TARGETHOSTNAME_NULL";
  /**
   * NUM_OF_HOST_REDIRECTIONS shares no prefix with the REDIRECTION_ and ILLEGAL_REDIRECTION codes
   * next to it, so a filter on either of those heads does not catch it.
   */
  public static final String NUM_OF_HOST_REDIRECTIONS = "NUM_OF_HOST_REDIRECTIONS";
  public static final String REDIRECTION_CONNECTION = "REDIRECTION_CONNECTION";
  /**
   * This is the base of a family with _HEADER, _LOCATION and _URL variants, each a literal of its
   * own. This value is a prefix of all three, so a startsWith test on it matches four codes.
   */
  public static final String ILLEGAL_REDIRECTION = "ILLEGAL_REDIRECTION";
  public static final String ILLEGAL_REDIRECTION_HEADER = "ILLEGAL_REDIRECTION_HEADER";
  public static final String ILLEGAL_REDIRECTION_LOCATION = "ILLEGAL_REDIRECTION_LOCATION";
  public static final String ILLEGAL_REDIRECTION_URL = "ILLEGAL_REDIRECTION_URL";
  /**
   * NEWREQUEST_NULL is written as one word before _NULL, so it does not share a prefix with the
   * RIMREQUEST or INVALID_HTTPREQUEST codes later on.
   */
  public static final String NEWREQUEST_NULL = "NEWREQUEST_NULL";
  public static final String INVALID_RESPONSE_CODE = "INVALID_RESPONSE_CODE";
  /**
   * This is the shortest member of a family. DOES_NOT_EXIST_NO_ROLE and DOES_NOT_EXIST_NO_URL
   * later in the file begin with this exact text, so a prefix match cannot tell them apart from
   * this one.
   */
  public static final String DOES_NOT_EXIST = "DOES_NOT_EXIST";
  /**
   * REDIRECT_TO and NO_MDS_REDIRECT both contain REDIRECT but do not share a prefix, so a lookup
   * by the word REDIRECT has to use a contains test to find both.
   */
  public static final String REDIRECT_TO = "REDIRECT_TO";
  public static final String NO_MDS_REDIRECT = "NO_MDS_REDIRECT";
  public static final String REMOVE_PUSH_TAG = "REMOVE_PUSH_TAG";
  /**
   * This value names both the timeout and the unsent state in one key. The later
   * CONNECTION_TIMED_OUT and PUSH_TIMED_OUT are separate codes.
   */
  public static final String REMOVED_TIMED_OUT_UNSENT_PACKET = "REMOVED_TIMED_OUT_UNSENT_PACKET";
  public static final String UNKNOWN_HOST = "UNKNOWN_HOST";

  /**
   * CONNECTION_REFUSED, NOT_AUTHORIZED and NOT_ALLOWED form a small group of refusal codes.
   * NOT_AUTHORIZED is also the tail of PUSH_NOT_AUTHORIZED and PUSH_CANCEL_NOT_AUTHORIZED further
   * down.
   */
  public static final String CONNECTION_REFUSED = "CONNECTION_REFUSED";
  public static final String NOT_AUTHORIZED = "NOT_AUTHORIZED";
  public static final String NOT_ALLOWED = "NOT_ALLOWED";

  //Data Transcoding
  public static final String TRANSCODER_DOES_NOT_EXIST = "TRANSCODER_DOES_NOT_EXIST";
  /**
   * The TRANSCODER_ values in this group have no EV_ prefix, unlike TRANSCODER_NOT_FOUND and the
   * other EV_TRANSCODER_ codes near the access-control section.
   */
  public static final String TRANSCODER_INVALID_OUTPUT = "TRANSCODER_INVALID_OUTPUT";
  public static final String TRANSCODER_INVALID_PROFILE_PATTERN = "TRANSCODER_INVALID_PROFILE_PATTERN";

  public static final String BAD_REQUEST_BB = "BAD_REQUEST_BB";
  public static final String REQUEST_DISCARDED = "REQUEST_DISCARDED";
  /**
   * MDS_DOES_NOT_SUPPORT and NOT_SUPPORTED_MDS_PROTO later in the file have different values, so
   * neither stands in for the other.
   */
  public static final String MDS_DOES_NOT_SUPPORT = "MDS_DOES_NOT_SUPPORT";
  /**
   * INVALID_RESPONSE, NULL_RESPONSE and BAD_RESPONSE are three separate response codes that share
   * only the RESPONSE ending. INVALID_RESPONSE is also a prefix of INVALID_RESPONSE_CODE above.
   */
  public static final String INVALID_RESPONSE = "INVALID_RESPONSE";
  public static final String NULL_RESPONSE = "NULL_RESPONSE";
  public static final String BAD_RESPONSE = "BAD_RESPONSE";
  public static final String SOCKET_EXCEPTION = "SOCKET_EXCEPTION";
  public static final String ACCEPT_CONTENT = "ACCEPT_CONTENT";
  public static final String RECEIVE_CONTENT = "RECEIVE_CONTENT";
  public static final String CANNOT_LOAD = "CANNOT_LOAD";
  public static final String UNRECOGNIZED_CALLBACK = "UNRECOGNIZED_CALLBACK";
  /**
   * The send limit is per device while the receive codes below carry no such qualifier. Each value
   * is spelled out in full, so none is derived from another.
   */
  public static final String SEND_QUEUE_LIMIT_PER_DEVICE = "SEND_QUEUE_LIMIT_PER_DEVICE";
  public static final String RECV_QUEUE_LIMIT = "RECV_QUEUE_LIMIT";
  /**
   * RECV_QUEUE_LIMIT on the line above is a prefix of this value, so only exact comparison
   * separates the limit code from the limit-reached code.
   */
  public static final String RECV_QUEUE_LIMIT_REACHED = "RECV_QUEUE_LIMIT_REACHED";
  /**
   * The wrapped literal is a single value, CONNECTION_INPUT_STREAM_PRINT. The line break before
   * the equals sign is only layout.
   */
  public static final String CONNECTION_INPUT_STREAM_PRINT
          = "CONNECTION_INPUT_STREAM_PRINT";
  /**
   * PUSH_CONTENT_DISCARDED is a prefix of PUSH_CONTENT_DISCARDED_TRANS a few lines down. The two
   * are separate keys that must be compared exactly.
   */
  public static final String PUSH_CONTENT_DISCARDED = "PUSH_CONTENT_DISCARDED";
  public static final String CONNECTION_HANDLER_DOES_NOT_EXIST
          = "CONNECTION_HANDLER_DOES_NOT_EXIST";
  public static final String NUM_OF_BYTES_EXCEEDED = "NUM_OF_BYTES_EXCEEDED";
  public static final String CONNECTION_TIMED_OUT = "CONNECTION_TIMED_OUT";
  public static final String PUSH_CONTENT_DISCARDED_TRANS = "PUSH_CONTENT_DISCARDED_TRANS";
  /**
   * PUSH_TIMED_OUT, PUSH_EXPIRED, PUSH_ABORTED_BY_DEVICE and PUSH_PORT_CLOSED are parallel outcome
   * codes. Each value equals its field name, so adding a new outcome means adding a new literal
   * here.
   */
  public static final String PUSH_TIMED_OUT = "PUSH_TIMED_OUT";
  public static final String PUSH_EXPIRED = "PUSH_EXPIRED";
  public static final String PUSH_ABORTED_BY_DEVICE = "PUSH_ABORTED_BY_DEVICE";
  public static final String PUSH_PORT_CLOSED = "PUSH_PORT_CLOSED";
  public static final String PUSH_PACKET_ERROR = "PUSH_PACKET_ERROR";
  public static final String PUSH_DELIVERY_METHOD_NOT_POSSIBLE = "PUSH_DELIVERY_METHOD_NOT_POSSIBLE";
  public static final String PUSH_PROCESSING_DELAYED_MESSAGES = "PUSH_PROCESSING_DELAYED_MESSAGES";
  public static final String PUSH_PROCESSING_SUSPENDED_MESSAGES = "PUSH_PROCESSING_SUSPENDED_MESSAGES";
  public static final String PUSH_DELAYED_MESSAGE = "PUSH_DELAYED_MESSAGE";
  /**
   * Duplicate push IDs have their own key, separate from INVALID_PUSH_ID below and
   * PUSHSERVICE_UNIQUENESS_CHECK_FAILED, so the three cases stay distinguishable in output.
   */
  public static final String PUSH_DUPLICATE_PUSHID = "PUSH_DUPLICATE_PUSHID";
  public static final String PUSH_DEADLOCK_RETRY = "PUSH_DEADLOCK_RETRY";
  public static final String PUSH_CANCEL = "PUSH_CANCEL";
  public static final String INVALID_PUSH_DESTINATION = "INVALID_PUSH_DESTINATION";
  public static final String REMOVED_PUSH_CONNECTION = "REMOVED_PUSH_CONNECTION";
  public static final String PUSH_CONNECTION_COUNT = "PUSH_CONNECTION_COUNT";
  public static final String PUSH_QUEUED_COUNT = "PUSH_QUEUED_COUNT";
  /**
   * The PAP_ codes run as one contiguous block here. PAP_ACTION sits apart in the later action
   * group, so anyone collecting every PAP_ key has to look beyond this block.
   */
  public static final String PAP_PROCESSING_FAILED = "PAP_PROCESSING_FAILED";
  public static final String PAP_PUSH_ID = "PAP_PUSH_ID";
  public static final String PAP_RETURNED = "PAP_RETURNED";
  /**
   * PAP_RETURNED is not a prefix of PAP_CANCEL_RETURNED, because CANCEL sits between PAP_ and
   * RETURNED. The two are independent keys.
   */
  public static final String PAP_CANCEL_RETURNED = "PAP_CANCEL_RETURNED";
  public static final String PAP_MAPPING_REQUEST = "PAP_MAPPING_REQUEST";
  public static final String PAP_INVALID_CONTROL_ENTITY = "PAP_INVALID_CONTROL_ENTITY";
  public static final String PAP_INVALID_RDF = "PAP_INVALID_RDF";
  public static final String PAP_MISSING_CONTENT_TYPE = "PAP_MISSING_CONTENT_TYPE";
  public static final String PAP_INVALID_MULTIPART = "PAP_INVALID_MULTIPART";
  public static final String PAP_INVALID_PUSH_SUBMISSION = "PAP_INVALID_PUSH_SUBMISSION";
  public static final String PAP_MISSING_CONTROL_CONTENT_TYPE = "PAP_MISSING_CONTROL_CONTENT_TYPE";
  public static final String PAP_UNKNOWN_CONTENT_TYPE = "PAP_UNKNOWN_CONTENT_TYPE";
  public static final String PAP_INCORRECT_VERSION = "PAP_INCORRECT_VERSION";
  public static final String PAP_STATUS_QUERY = "PAP_STATUS_QUERY";
  public static final String PAP_CANCEL_PUSH = "PAP_CANCEL_PUSH";
  public static final String PAP_REQUEST = "PAP_REQUEST";
  public static final String PAP_GROUP_NOTIFICATION_WARNING = "PAP_GROUP_NOTIFICATION_WARNING";
  /**
   * The four PUSH_NOTIFY_ codes name separate pieces of one notification (URL, ID, destination,
   * result). Each is its own key, not a suffix appended to a shared base.
   */
  public static final String PUSH_NOTIFY_URL = "PUSH_NOTIFY_URL";
  public static final String PUSH_NOTIFY_ID = "PUSH_NOTIFY_ID";
  public static final String PUSH_NOTIFY_DESTINATION = "PUSH_NOTIFY_DESTINATION";
  public static final String PUSH_NOTIFY_RESULT = "PUSH_NOTIFY_RESULT";
  /**
   * PUSH_CONNECTION_ID, PUSH_ID and PUSH_DESTINATION are descriptive field keys. PUSH_ID is not a
   * prefix of PUSH_CONNECTION_ID, because the letters after PUSH_ differ.
   */
  public static final String PUSH_CONNECTION_ID = "PUSH_CONNECTION_ID";
  public static final String PUSH_ID = "PUSH_ID";
  public static final String PUSH_DESTINATION = "PUSH_DESTINATION";
  public static final String INVALID_PUSH_ID = "INVALID_PUSH_ID";
  public static final String NOT_ACCEPTABLE = "NOT_ACCEPTABLE";
  public static final String CANCELLATION_NOT_POSSIBLE = "CANCELLATION_NOT_POSSIBLE";
  /**
   * PUSHSERVICE_ codes are split between this block and the Push Service Strings section later on.
   * Both use the same head, and no value in one section repeats a value in the other.
   */
  public static final String PUSHSERVICE_EXECUTING_SUBMIT = "PUSHSERVICE_EXECUTING_SUBMIT";
  public static final String PUSHSERVICE_PUSHING_MESSAGE = "PUSHSERVICE_PUSHING_MESSAGE";
  public static final String PUSHSERVICE_REDIRECTING_MESSAGE = "PUSHSERVICE_REDIRECTING_MESSAGE";
  public static final String PUSH_NOTIFICATION_THREAD_STARTING = "PUSH_NOTIFICATION_THREAD_STARTING";
  public static final String PUSH_NOTIFICATION_THREAD_STOPPING = "PUSH_NOTIFICATION_THREAD_STOPPING";
  public static final String PUSH_NOT_PERSISTED = "PUSH_NOT_PERSISTED";
  public static final String PUSHSERVICE_STORE_FAILED = "PUSHSERVICE_STORE_FAILED";
  /**
   * This value contains CHECK_FAILED as its tail, like several other failure codes. Only the full
   * value identifies it.
   */
  public static final String PUSHSERVICE_UNIQUENESS_CHECK_FAILED = "PUSHSERVICE_UNIQUENESS_CHECK_FAILED";

  /**
   * The digit 4 is part of this value's spelling, so any reference has to use the exact text or
   * the field.
   */
  public static final String LISTEN4NEWSOCKETS_SINGLETON = "LISTEN4NEWSOCKETS_SINGLETON";
  public static final String PERSISTENT_SERVER_SOCKET_INTERRUPTED = "PERSISTENT_SERVER_SOCKET_INTERRUPTED";
  /**
   * VERSION_NOT_SUPPORTED is contained in PACKET_VERSION_NOT_SUPPORTED_1 and _2 below, so a
   * contains test on it matches all three.
   */
  public static final String VERSION_NOT_SUPPORTED = "VERSION_NOT_SUPPORTED";
  public static final String OPEN_EXISTING_CONNECTION = "OPEN_EXISTING_CONNECTION";
  public static final String SEND_DATA_NONEXISTING_CONNECTION
          = "SEND_DATA_NONEXISTING_CONNECTION";
  public static final String SEND_ERROR_NONEXISTING_CONNECTION
          = "SEND_ERROR_NONEXISTING_CONNECTION";
  public static final String NO_PACKET_DEFINED = "NO_PACKET_DEFINED";
  /**
   * The _1 and _2 pairs here, for factory not found and version not supported, differ only in the
   * trailing digit. The digit is part of the value, so each must be referenced through its own
   * field.
   */
  public static final String PACKET_FACTORY_NOT_FOUND_1 = "PACKET_FACTORY_NOT_FOUND_1";
  public static final String PACKET_FACTORY_NOT_FOUND_2 = "PACKET_FACTORY_NOT_FOUND_2";
  public static final String PACKET_VERSION_NOT_SUPPORTED_1 = "PACKET_VERSION_NOT_SUPPORTED_1";
  public static final String PACKET_VERSION_NOT_SUPPORTED_2 = "PACKET_VERSION_NOT_SUPPORTED_2";
  public static final String RECEIVED_ACK = "RECEIVED_ACK";
  public static final String REOPEN_SERVERSPACKET = "REOPEN_SERVERSPACKET";
  public static final String INVALID_PACKET_STATUS = "INVALID_PACKET_STATUS";
  /**
   * HTTPCONNECTION has no underscore inside it, unlike HTTP_PROXY and the HTTP_STATUS_ codes. A
   * filter on HTTP_ does not match this value.
   */
  public static final String HTTPCONNECTION_NOT_OPENED = "HTTPCONNECTION_NOT_OPENED";
  // Proxy
  public static final String HTTP_PROXY_NOT_AVAILABLE = "HTTP_PROXY_NOT_AVAILABLE";
  /**
   * INVALID_HTTP_PROXY is a prefix of INVALID_HTTP_PROXY_RESPONSE a few lines down, so prefix
   * matching treats them as one family.
   */
  public static final String INVALID_HTTP_PROXY = "INVALID_HTTP_PROXY";
  public static final String PROXY_FAILED_CONNECT_DIRECT = "PROXY_FAILED_CONNECT_DIRECT";
  public static final String CANNOT_ESTABLISH_HTTP_TUNNEL = "CANNOT_ESTABLISH_HTTP_TUNNEL";
  public static final String CERTIFICATE_CHAIN_NOT_AVAILABLE = "CERTIFICATE_CHAIN_NOT_AVAILABLE";
  public static final String INVALID_HTTP_PROXY_RESPONSE = "INVALID_HTTP_PROXY_RESPONSE";
  public static final String UNEXPECTED_HTTP_PROXY_RESPONSE = "UNEXPECTED_HTTP_PROXY_RESPONSE";
  /**
   * USE_HTTP_PROXY is not a prefix of USE_HTTPS_PROXY. After USE_HTTP the next characters are an
   * underscore in one and an S in the other, so prefix checks keep the two apart.
   */
  public static final String USE_HTTP_PROXY = "USE_HTTP_PROXY";
  public static final String USE_HTTPS_PROXY = "USE_HTTPS_PROXY";
  public static final String CONNECTION_200 = "CONNECTION_200";
  public static final String HTTPS_PROXY_NOT_BASIC = "HTTPS_PROXY_NOT_BASIC";
  /**
   * Close in meaning to UNEXPECTED_HTTP_PROXY_RESPONSE above, yet a different value. The two do
   * not compare equal and cannot be swapped.
   */
  public static final String UNEXPECTED_RESPONSE_FROM_PROXY = "UNEXPECTED_RESPONSE_FROM_PROXY";

  public static final String MDSIS_HEALTH_MASK_OFF = "MDSIS_HEALTH_MASK_OFF";
  public static final String INSECURE_SSL_REQUEST = "INSECURE_SSL_REQUEST";
  public static final String MALFORMED_INIT_HEADER = "MALFORMED_INIT_HEADER";
  /**
   * MALFORMED_INIT_HEADER, MALFORMED_ADDRESS_HEADER and MALFORMED_TRUSTALL_HEADER share MALFORMED_
   * and _HEADER. Only the middle word distinguishes them.
   */
  public static final String MALFORMED_ADDRESS_HEADER = "MALFORMED_ADDRESS_HEADER";
  public static final String INVALID_DESTINATION_PORT = "INVALID_DESTINATION_PORT";
  public static final String MALFORMED_TRUSTALL_HEADER = "MALFORMED_TRUSTALL_HEADER";
  public static final String PROTOCOLTAG = "PROTOCOLTAG";
  public static final String NOT_ELEMENT_CLASS = "NOT_ELEMENT_CLASS";
  /**
   * This is one of four distinct already-connected codes, with ALREADY_CONNECTED,
   * IS_ALREADY_CONNECTED and VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED later. ALREADY_CONNECTED is
   * a prefix of this value.
   */
  public static final String ALREADY_CONNECTED_2 = "ALREADY_CONNECTED_2";
  public static final String IPPP_PORT_MISSING = "IPPP_PORT_MISSING";
  /**
   * EV_TRANSCODER is a prefix of TRANSCODER_NOT_FOUND's value EV_TRANSCODER_NOT_FOUND, but not of
   * the unprefixed TRANSCODER_DOES_NOT_EXIST family. A prefix test on it therefore catches some
   * transcoder codes and not others.
   */
  public static final String TRANSCODER = "EV_TRANSCODER";
  public static final String CERTIFICATE_CHAIN_LENGTH = "EV_CERTIFICATE_CHAIN_LENGTH";

  public static final String USERID_ADDRESSING_REQUIRED = "USERID_ADDRESSING_REQUIRED";

  /**
   * INVALID_URL, declared later, is a prefix of this value, so a startsWith test on INVALID_URL
   * matches this pattern code as well.
   */
  public static final String INVALID_URL_PATTERN = "INVALID_URL_PATTERN";
  public static final String CONVERTED_TO = "CONVERTED_TO";
  /**
   * The SMP_ values have no EV_ prefix. RECEIVEDFROMESME and SENTTOESME sit inside this group
   * without the SMP_ head, so a filter on SMP_ misses them.
   */
  public static final String SMP_PORT_MISSING = "SMP_PORT_MISSING";
  public static final String SMP_VERSION = "SMP_VERSION";
  public static final String SMP_PAYLOAD = "SMP_PAYLOAD";
  public static final String SMP_PAYLOAD_LEN = "SMP_PAYLOAD_LEN";
  /**
   * RECEIVEDFROMESME and SENTTOESME follow the same run-together shape as RECEIVEDFROMDEVICE and
   * SENTTODEVICE near the end of the file, with the endpoint as the final word.
   */
  public static final String RECEIVEDFROMESME = "RECEIVEDFROMESME";
  public static final String SENTTOESME = "SENTTOESME";
  public static final String SMP_NO_CLIENT = "SMP_NO_CLIENT";
  public static final String SMP_INVALID_PACKET = "SMP_INVALID_PACKET";

  /**
   * HTTPPROXY is a prefix of every HTTPPROXY_ code that follows. It is not a prefix of
   * HTTP_PROXY_NOT_AVAILABLE in the proxy section above, which has an underscore between the two
   * words.
   */
  public static final String HTTPPROXY = "HTTPPROXY";
  public static final String HTTPPROXY_MANUAL_GETPROXY = "HTTPPROXY_MANUAL_GETPROXY";
  public static final String HTTPPROXY_AUTO_GETPROXY = "HTTPPROXY_AUTO_GETPROXY";
  public static final String HTTPPROXY_DISABLED_GETPROXY = "HTTPPROXY_DISABLED_GETPROXY";
  public static final String HTTPPROXY_DISABLING_AUTOPROXY = "HTTPPROXY_DISABLING_AUTOPROXY";
  /**
   * Among the unprefixed proxy codes around it, this value alone starts with EV_, so it does not
   * begin with AUTOPROXY.
   */
  public static final String AUTOPROXY_NOT_SUPPORTED = "EV_AUTOPROXY_NOT_SUPPORTED";
  /**
   * The ERROR_ codes from here to ERROR_AUTOPROXY share their head with ERROR_AUTH_1 to _4 and
   * ERROR_DUPLICATE_PORT elsewhere. Grouping by the ERROR_ prefix mixes proxy codes with other
   * subsystems.
   */
  public static final String ERROR_AUTODETECTION_FAILED = "ERROR_AUTODETECTION_FAILED";
  public static final String ERROR_BAD_AUTO_PROXY_SCRIPT = "ERROR_BAD_AUTO_PROXY_SCRIPT";
  public static final String ERROR_INCORRECT_HANDLE_TYPE = "ERROR_INCORRECT_HANDLE_TYPE";
  public static final String ERROR_INVALID_URL = "ERROR_INVALID_URL";
  public static final String ERROR_INVALID_HOST = "ERROR_INVALID_HOST";
  public static final String ERROR_INVALID_PORT = "ERROR_INVALID_PORT";
  /**
   * This is one of six PROXY_..._REQUIRED codes in this stretch, for URL, host name, port, user,
   * password and config. PROXY_STRING_REQUIRED in the admin section is a seventh with the same
   * shape.
   */
  public static final String PROXY_URL_REQUIRED = "PROXY_URL_REQUIRED";

  public static final String PROXY_HOSTNAME_REQUIRED = "PROXY_HOSTNAME_REQUIRED";
  /**
   * PROXY_PORT_REQUIRED is distinct from ERROR_INVALID_PORT above and INVALID_PORT later.
   * Required-but-absent and present-but-invalid are reported under different keys.
   */
  public static final String PROXY_PORT_REQUIRED = "PROXY_PORT_REQUIRED";
  public static final String PROXY_USER_REQUIRED = "PROXY_USER_REQUIRED";
  public static final String PROXY_PASSWORD_REQUIRED = "PROXY_PASSWORD_REQUIRED";
  public static final String ERROR_LOGIN_FAILURE = "ERROR_LOGIN_FAILURE";
  public static final String ERROR_UNABLE_TO_DOWNLOAD_SCRIPT = "ERROR_UNABLE_TO_DOWNLOAD_SCRIPT";
  public static final String ERROR_UNRECOGNIZED_SCHEME = "ERROR_UNRECOGNIZED_SCHEME";
  public static final String ERROR_AUTOPROXY = "ERROR_AUTOPROXY";
  public static final String PROXY_CONFIG_REQUIRED = "PROXY_CONFIG_REQUIRED";

  public static final String AUTORPROXY_INIT_LINK_ERROR = "AUTORPROXY_INIT_LINK_ERROR";
  public static final String ERROR_DUPLICATE_PORT = "ERROR_DUPLICATE_PORT";
  /**
   * PAC_FILE_USING and PAC_RETURNS share only the PAC_ head. Neither value is a prefix of the
   * other.
   */
  public static final String PAC_FILE_USING = "PAC_FILE_USING";
  public static final String PAC_RETURNS = "PAC_RETURNS";

  /*
   * ********************************** 
   * * parser area for directory reader***
   * **********************************
   * */
  public static final String LDAP_CONF_INSTANCE = "EV_LDAP_CONF_INSTANCE";
  /**
   * Every value in this directory-reader block begins with EV_, even where the field name is a
   * single generic word such as SCHEME or QUERY. The prefix keeps these apart from any unprefixed
   * key of the same word.
   */
  public static final String SCHEME_ERROR = "EV_SCHEME_ERROR";
  public static final String NOT_HANDLED = "EV_NOT_HANDLED";
  public static final String STARTING_QUERY = "EV_STARTING_QUERY";
  public static final String DEFAULT_SERVER = "EV_DEFAULT_SERVER";
  /**
   * The next block has a DSML_ twin whose value is EV_DSML_NUMBER_OF_DEFAULT_SERVERS, so the two
   * readers produce distinguishable keys for the same count.
   */
  public static final String NUMBER_OF_DEFAULT_SERVERS = "EV_NUMBER_OF_DEFAULT_SERVERS";
  public static final String DEFAULT_PORT = "EV_DEFAULT_PORT";
  public static final String DEFAULT_QUERY = "EV_DEFAULT_QUERY";
  public static final String DEFAULT_AUTHENTICATION = "EV_DEFAULT_AUTHENTICATION";
  public static final String DEVICE_AUTHENTICATION = "EV_DEVICE_AUTHENTICATION";
  public static final String NEEDED_DEFAULT_VARIABLES = "EV_NEEDED_DEFAULT_VARIABLES";
  /**
   * EV_SCHEME is a prefix of EV_SCHEME_ERROR, so the plain scheme code and the scheme error can
   * only be told apart by exact comparison.
   */
  public static final String SCHEME = "EV_SCHEME";
  public static final String AUTH = "EV_AUTH";
  public static final String BASE_QUERY = "EV_BASE_QUERY";
  public static final String QUERY = "EV_QUERY";
  public static final String ATTRIBUTES = "EV_ATTRIBUTES";
  public static final String SCOPE = "EV_SCOPE";
  public static final String SEARCH_FILTER = "EV_SEARCH_FILTER";
  public static final String EXTENSIONS = "EV_EXTENSIONS";
  /**
   * BAD_SCOPE_STATEMENT and USING_DEFAULT_SCOPE are separate from the bare EV_SCOPE. EV_SCOPE is
   * not a prefix of either, because other words come first in their values.
   */
  public static final String BAD_SCOPE_STATEMENT = "EV_BAD_SCOPE_STATEMENT";
  /**
   * Not the same key as STARTING_QUERY above: EV_START_QUERY and EV_STARTING_QUERY differ by the
   * ING. STARTING_LDAP_QUERY and BEGINNING_QUERY in the status-responder block are two more keys
   * of the same kind.
   */
  public static final String START_QUERY = "EV_START_QUERY";
  /**
   * ENABLE_ and DISABLE_DATASTREAM_COMPRESSION form an on/off pair. The spaces after their
   * semicolons are only layout.
   */
  public static final String ENABLE_DATASTREAM_COMPRESSION = "EV_ENABLE_DATASTREAM_COMPRESSION";  
  public static final String DISABLE_DATASTREAM_COMPRESSION = "EV_DISABLE_DATASTREAM_COMPRESSION";  
  public static final String LDAP_ENTRIES_FOUND = "EV_LDAP_ENTRIES_FOUND";
  public static final String ERRORS_WRITING_TO_CLIENT = "EV_ERRORS_WRITING_TO_CLIENT";
  public static final String USING_DEFAULT_SCOPE = "EV_USING_DEFAULT_SCOPE";
  public static final String USING_DEFAULT_ATTRIBUTES = "EV_USING_DEFAULT_ATTRIBUTES";
  /**
   * Certificates and PGP keys each get a reached-maximum code and a duplicate code, with matching
   * name shapes. Only the certificate or key word in the middle tells the pairs apart.
   */
  public static final String LDAP_REACHED_MAXIMUM_CERTIFICATES = "EV_LDAP_REACHED_MAXIMUM_CERTIFICATES";
  public static final String LDAP_DUPLICATE_CERTIFICATE = "EV_LDAP_DUPLICATE_CERTIFICATE";
  public static final String LDAP_REACHED_MAXIMUM_PGP_KEYS = "EV_LDAP_REACHED_MAXIMUM_PGP_KEYS";
  public static final String LDAP_DUPLICATE_PGP_KEY = "EV_LDAP_DUPLICATE_PGP_KEY";

  /*
   * ********************************** 
   * * dsml reader area for directory reader***
   * **********************************
   * */
  public static final String DSML_NUMBER_OF_DEFAULT_SERVERS = "EV_DSML_NUMBER_OF_DEFAULT_SERVERS";
  public static final String DSML_SERVER_URL = "EV_DSML_SERVER_URL";
  public static final String DSML_NO_ENTRIES_FOUND = "EV_DSML_NO_ENTRIES_FOUND";
  /**
   * DSML_ENTRIES_FOUND is not a prefix of DSML_NO_ENTRIES_FOUND, because NO_ sits right after
   * DSML_. The LDAP counterpart is EV_LDAP_ENTRIES_FOUND.
   */
  public static final String DSML_ENTRIES_FOUND = "EV_DSML_ENTRIES_FOUND";

  /*
   * ********************************** 
   * * ocsp responder service***
   * **********************************
   * */
  public static final String CERTSTATUS_UNKNOWN = "EV_CERTSTATUS_UNKNOWN";
  /**
   * GOOD, REVOKED and UNKNOWN get CERTSTATUS_ keys here. The status-responder block repeats the
   * three as STATUS_REPORTED_* and the CRL block as CRL_CERTIFICATE_*, each set with its own
   * values.
   */
  public static final String CERTSTATUS_GOOD = "EV_CERTSTATUS_GOOD";
  public static final String CERTSTATUS_REVOKED = "EV_CERTSTATUS_REVOKED";
  public static final String CERTSTATUS_PROVIDER_RESULT = "EV_CERTSTATUS_PROVIDER_RESULT";
  /**
   * Using and not-using pairs appear three times: CERTSTATUS_, plain USING_STATUS_FROM, and
   * CRL_USING_STATUS. The NOT_ form of each is a separate key, not a negation flag applied to the
   * positive one.
   */
  public static final String CERTSTATUS_USING_STATUS = "EV_CERTSTATUS_USING_STATUS";
  public static final String CERTSTATUS_NOT_USING_STATUS = "EV_CERTSTATUS_NOT_USING_STATUS";

  /**
   * The proxy username/password and connecting-via-proxy codes here are separate from the general
   * proxy codes above. They keep the EV_CERTSTATUS_ prefix in their values.
   */
  public static final String CERTSTATUS_NO_PROXY_USERNAME_PASSWORD = "EV_CERTSTATUS_NO_PROXY_USERNAME_PASSWORD";
  public static final String CERTSTATUS_CONNECTING_VIA_PROXY = "EV_CERTSTATUS_CONNECTING_VIA_PROXY";
  public static final String CERTSTATUS_HTTP_CONNECTION_FAILED = "EV_CERTSTATUS_HTTP_CONNECTION_FAILED";
  public static final String BEGINNING_QUERY  = "EV_BEGINNING_QUERY";
  public static final String PROVIDERS  = "EV_PROVIDERS";
  /**
   * STATUS_THREADS_CAPPED and SIMULTANEOUS_THREADS are separate keys that share only the THREADS
   * word.
   */
  public static final String STATUS_THREADS_CAPPED  = "EV_STATUS_THREADS_CAPPED";
  public static final String SIMULTANEOUS_THREADS  = "EV_SIMULTANEOUS_THREADS";
  public static final String VERSION_CODE  = "EV_VERSION_CODE";
  /**
   * The value is EV_NOT_SUPPORTED_2, while the later plain NOT_SUPPORTED has value NOT_SUPPORTED.
   * A contains test for NOT_SUPPORTED would match this one too.
   */
  public static final String NOT_SUPPORTED_2  = "EV_NOT_SUPPORTED_2";
  public static final String REQUEST_LENGTH_INVALID  = "EV_REQUEST_LENGTH_INVALID";
  public static final String MALFORMED_REQUEST  = "EV_MALFORMED_REQUEST";
  /**
   * DEVICE_REQUEST_SIZE, OCSP_REQUEST_SIZE and PROXY_RESPONSE_SIZE measure different messages
   * under different keys. Each value keeps the EV_ prefix.
   */
  public static final String DEVICE_REQUEST_SIZE  = "EV_DEVICE_REQUEST_SIZE";
  public static final String NO_PROVIDERS_CONFIGURED  = "EV_NO_PROVIDERS_CONFIGURED";
  public static final String AVAILABLE_PROVIDERS_ERRORS  = "EV_AVAILABLE_PROVIDERS_ERRORS";
  public static final String PROXY_RESPONSE_SIZE  = "EV_PROXY_RESPONSE_SIZE";
  public static final String CONNECTING_TO  = "EV_CONNECTING_TO";
  public static final String OCSP_REQUEST_SIZE  = "EV_OCSP_REQUEST_SIZE";
  public static final String STATUS_REPORTED_GOOD  = "EV_STATUS_REPORTED_GOOD";
  public static final String STATUS_REPORTED_REVOKED  = "EV_STATUS_REPORTED_REVOKED";
  public static final String STATUS_REPORTED_UNKNOWN  = "EV_STATUS_REPORTED_UNKNOWN";
  /**
   * OCSP_THREAD_KILLED and THROWABLE_KILLED_THREAD further down both describe a killed thread,
   * with different word order and different values.
   */
  public static final String OCSP_THREAD_KILLED  = "EV_OCSP_THREAD_KILLED";
  public static final String CERTIFICATES  = "EV_CERTIFICATES";
  public static final String MAX_NUM_REACHED  = "EV_MAX_NUM_REACHED";
  public static final String SUCCESSFULLY_ADDED_PROVIDER  = "EV_SUCCESSFULLY_ADDED_PROVIDER";
  public static final String PRODUCED  = "EV_PRODUCED";
  public static final String RESPONSE_AFTER_RANKING  = "EV_RESPONSE_AFTER_RANKING";
  public static final String STATUS_PROVIDER_STARTED  = "EV_STATUS_PROVIDER_STARTED";
  public static final String PARSING_QUERY  = "EV_PARSING_QUERY";
  public static final String STARTING_LDAP_QUERY  = "EV_STARTING_LDAP_QUERY";
  public static final String PARSING_LDAP_NAMING_EXCEPTION  = "EV_PARSING_LDAP_NAMING_EXCEPTION";
  /**
   * USING_STATUS_FROM is not a prefix of NOT_USING_STATUS_FROM, because the NOT_ comes first.
   * Exact comparison and prefix comparison agree here.
   */
  public static final String USING_STATUS_FROM  = "EV_USING_STATUS_FROM";
  public static final String NOT_USING_STATUS_FROM  = "EV_NOT_USING_STATUS_FROM";
  public static final String REQUESTOR_THREAD_STARTED  = "EV_REQUESTOR_THREAD_STARTED";
  public static final String NO_RESPONSE_RECEIVED  = "EV_NO_RESPONSE_RECEIVED";
  public static final String THROWABLE_KILLED_THREAD  = "EV_THROWABLE_KILLED_THREAD";
  /**
   * CERTIFICATE_RESPONDER, DEFAULT_RESPONDER and DEVICE_RESPONDER share the _RESPONDER tail. Only
   * the first word picks the source.
   */
  public static final String CERTIFICATE_RESPONDER = "EV_CERTIFICATE_RESPONDER";
  public static final String DEFAULT_RESPONDER = "EV_DEFAULT_RESPONDER";
  public static final String DEVICE_RESPONDER = "EV_DEVICE_RESPONDER";
  
  /*
   * ********************************** 
   * * ldap crl service ***
   * **********************************
   * */  
  public static final String CRL_CONF_INSTANCE = "EV_CRL_CONF_INSTANCE";
  /**
   * The CRL block keeps the EV_CRL_ prefix on most values. Adding a CRL code in the same style
   * means writing both prefixes into the literal.
   */
  public static final String CRL_CERTIFICATE_EXCEPTION = "EV_CRL_CERTIFICATE_EXCEPTION";
  public static final String CRL_STARTING_REQUEST = "EV_CRL_STARTING_REQUEST";
  public static final String CRL_FACTORY_UNAVAILABLE  = "EV_CRL_FACTORY_AVAILABLE";
  public static final String CRL_PROTOCOL_UNSUPPORTED  = "EV_CRL_PROTOCOL_UNSUPPORTED";
  public static final String CRL_FETCH_VERIFY_NAMING_EXCEPTION = "EV_CRL_FETCH_VERIFY_NAMING_EXCEPTION";
  public static final String CRL_CERTIFICATE_REVOKED = "EV_CRL_CERTIFICATE_REVOKED";
  public static final String CRL_CERTIFICATE_GOOD = "EV_CRL_CERTIFICATE_GOOD";
  public static final String CRL_CERTIFICATE_UNKNOWN = "EV_CRL_CERTIFICATE_UNKNOWN";
  public static final String CRL_NO_SERVERS_AVAILABLE = "EV_CRL_NO_SERVERS_AVAILABLE";
  public static final String CRL_TRIMMED_LIST = "EV_CRL_TRIMMED_LIST";
  /**
   * FETCHING and RECEIVED come in HTTP and LDAP pairs, with the transport as the last word of both
   * name and value.
   */
  public static final String CRL_FETCHING_HTTP = "EV_CRL_FETCHING_HTTP";
  public static final String CRL_RECEIVED_HTTP = "EV_CRL_RECEIVED_HTTP";
  public static final String CRL_FETCHING_LDAP = "EV_CRL_FETCHING_LDAP";
  public static final String CRL_RECEIVED_LDAP = "EV_CRL_RECEIVED_LDAP";
  public static final String CRL_FETCHING_ISSUER = "EV_CRL_FETCHING_ISSUER";
  public static final String CRL_FOUND_AND_VERIFIED_ISSUER = "EV_CRL_FOUND_AND_VERIFIED_ISSUER";
  public static final String CRL_USING_STATUS = "EV_CRL_USING_STATUS";
  public static final String CRL_NOT_USING_STATUS = "EV_CRL_NOT_USING_STATUS";
  /**
   * In-memory and file caching each have their own caching and found-cached keys. The storage
   * place is the last words of the value, so the memory and file forms differ only at the end.
   */
  public static final String CRL_CACHE_SIZE_IN_MEMORY = "EV_CRL_CACHE_SIZE_IN_MEMORY";
  public static final String CRL_CACHING_CRLS_IN_MEMORY = "EV_CRL_CACHING_CRLS_IN_MEMORY";
  public static final String CRL_CACHING_CRLS_IN_FILE = "EV_CRL_CACHING_CRLS_IN_FILE";
  public static final String CRL_FOUND_CACHED_CRLS_IN_MEMORY = "EV_CRL_FOUND_CACHED_CRLS_IN_MEMORY";
  public static final String CRL_FOUND_CACHED_CRLS_IN_FILE = "EV_CRL_FOUND_CACHED_CRLS_IN_FILE";
  public static final String CRL_REMOVED_FROM_IN_MEMORY_CACHE = "EV_CRL_REMOVED_FROM_IN_MEMORY_CACHE";
  public static final String CRL_CACHING_CERTIFICATE = "EV_CRL_CACHING_CERTIFICATE";
  public static final String CRL_FOUND_CACHED_CERTIFICATE = "EV_CRL_FOUND_CACHED_CERTIFICATE"; 
  public static final String CRL_FETCHED_CRLS = "EV_CRL_FETCHED_CRLS"; 
  public static final String CRL_CACHED_CRLS_EXPIRED = "EV_CRL_CACHED_CRLS_EXPIRED"; 
  public static final String CRL_DELETED_CACHE_FILE = "EV_DELETED_CACHE_FILE";
  public static final String CRL_FAILED_TO_DELETE_CACHE_FILE = "EV_FAILED_TO_DELETE_CACHE_FILE";
  public static final String CRL_CANNOT_FETCH_ISSUER_CERT = "EV_CRL_CANNOT_FETCH_ISSUER_CERT";
  /**
   * Six codes cover every mix of outcome (verified or could not verify) with key source (handheld,
   * fetched, cached). Adding a new key source means adding both outcome codes for it.
   */
  public static final String CRL_VERIFIED_CRL_WITH_HANDHELD_KEY = "EV_CRL_VERIFIED_CRL_WITH_HANDHELD_KEY";
  public static final String CRL_VERIFIED_CRL_WITH_FETCHED_KEY = "EV_CRL_VERIFIED_CRL_WITH_FETCHED_KEY";
  public static final String CRL_VERIFIED_CRL_WITH_CACHED_KEY = "EV_CRL_VERIFIED_CRL_WITH_CACHED_KEY";
  public static final String CRL_COULD_NOT_VERIFY_CRL_WITH_HANDHELD_KEY = "EV_CRL_COULD_NOT_VERIFY_CRL_WITH_HANDHELD_KEY";
  public static final String CRL_COULD_NOT_VERIFY_CRL_WITH_FETCHED_KEY = "EV_CRL_COULD_NOT_VERIFY_CRL_WITH_FETCHED_KEY";
  public static final String CRL_COULD_NOT_VERIFY_CRL_WITH_CACHED_KEY = "EV_CRL_COULD_NOT_VERIFY_CRL_WITH_CACHED_KEY";
  public static final String CRL_ALLOW_UNVERIFIED_CRLS = "EV_CRL_ALLOW_UNVERIFIED_CRLS";
  /**
   * COMPARING_DNS is a prefix of COMPARING_DNS_LEGACY. DNS_MATCH and DNS_DO_NOT_MATCH below are
   * separate outcome keys, and neither is a prefix of the other.
   */
  public static final String CRL_COMPARING_DNS = "EV_CRL_COMPARING_DNS";
  public static final String CRL_COMPARING_DNS_LEGACY = "EV_CRL_COMPARING_DNS_LEGACY";
  public static final String CRL_DNS_MATCH = "EV_CRL_DNS_MATCH";
  public static final String CRL_DNS_DO_NOT_MATCH = "EV_CRL_DNS_DO_NOT_MATCH";
  /*
   * ********************************** 
   * * ldap pgp service ***
   * **********************************
   * */  
  public static final String PGP_CONF_INSTANCE = "EV_PGP_CONF_INSTANCE";
  /**
   * PGP_START_REQUEST uses START, while CRL_STARTING_REQUEST uses STARTING. The two blocks'
   * request-start codes do not share a common word form.
   */
  public static final String PGP_START_REQUEST = "EV_PGP_START_REQUEST";

  /**
   * These two direction codes are mirror images of each other. Each keeps the EV_ prefix.
   */
  public static final String SENDING_SERVER_TO_DEVICE = "EV_SENDING_SERVER_TO_DEVICE";
  public static final String SENDING_DEVICE_TO_SERVER = "EV_SENDING_DEVICE_TO_SERVER";
  public static final String SOCKET_FAILURE = "EV_SOCKET_FAILURE";
  public static final String CONNECTION_FAILURE = "EV_CONNECTION_FAILURE";
  /**
   * Several end-of-stream keys exist with unrelated spellings: END_OF_STREAM, STREAM_REACHED_END,
   * CHANNEL_EOF and PARSE_ERROR_UNEXPECTED_EOS. None of them is a prefix of another.
   */
  public static final String END_OF_STREAM = "END_OF_STREAM";

  public static final String MDP_DATAGRAM_NOT_COMPLETE = "MDP_DATAGRAM_NOT_COMPLETE";
  public static final String STREAM_REACHED_END = "STREAM_REACHED_END";

  public static final String ABORT_DATAGRAM = "EV_ABORT_DATAGRAM";
  /**
   * EV_WRONG_ENV is a prefix of both EV_WRONG_ENV_ON and EV_WRONG_ENV_TO_EXECUTE_ON, so only an
   * exact comparison separates the three.
   */
  public static final String WRONG_ENV_ON = "EV_WRONG_ENV_ON";
  public static final String WRONG_ENV = "EV_WRONG_ENV";
  public static final String DATAGRAM_DOES_NOT_EXIST = "EV_DATAGRAM_DOES_NOT_EXIST";
  /**
   * ACK_NON_EXISTING_DATAGRAM and ACK_NON_SENT_PACKET differ in both the condition and the unit
   * acknowledged, and so in value.
   */
  public static final String ACK_NON_EXISTING_DATAGRAM = "EV_ACK_NON_EXISTING_DATAGRAM";
  public static final String ACK_NON_SENT_PACKET = "EV_ACK_NON_SENT_PACKET";
  public static final String WRONG_ENV_TO_EXECUTE_ON = "EV_WRONG_ENV_TO_EXECUTE_ON";

  /**
   * This is the first of four numbered authentication codes. The digit is part of the value, and
   * this interface gives the numbers no ordering meaning.
   */
  public static final String ERROR_AUTH_1 = "ERROR_AUTH_1";
  public static final String ERROR_AUTH_2 = "ERROR_AUTH_2";
  public static final String ERROR_AUTH_3 = "ERROR_AUTH_3";
  public static final String ERROR_AUTH_4 = "ERROR_AUTH_4";

  public static final String CREATE_FIND_CLASS = "CREATE_FIND_CLASS";

  /**
   * BYTEARRAY_NULL and NEWDATA_CANNOT_FIT are buffer codes with no shared prefix. BUFFER_NULL
   * later is a third, separate null-buffer key.
   */
  public static final String BYTEARRAY_NULL = "BYTEARRAY_NULL";
  public static final String NEWDATA_CANNOT_FIT = "NEWDATA_CANNOT_FIT";

  public static final String NON_DEFINED_ELEMENT = "NON_DEFINED_ELEMENT";
  public static final String INVALID_TAG = "INVALID_TAG";
  /**
   * MSRP_STRING_MISSING ends with SRP_STRING_MISSING, so an endsWith or contains test on the SRP
   * code also matches this one. The SRP value is not a prefix of it.
   */
  public static final String MSRP_STRING_MISSING = "MSRP_STRING_MISSING";
  public static final String SRP_STRING_MISSING = "SRP_STRING_MISSING";
  public static final String MSRP_UID_MISSING = "MSRP_UID_MISSING";
  /**
   * MSRP_HOST and MSRP_PORT are descriptive keys, while SRP_PORT_NULL a few lines down reports an
   * absent port under the SRP head.
   */
  public static final String MSRP_HOST = "MSRP_HOST";
  public static final String MSRP_PORT = "MSRP_PORT";

  public static final String CONF_FIELD_NOT_1 = "CONF_FIELD_NOT_1";
  /**
   * PACKET_TAG_NULL, PACKET_NULL and NO_PACKET_DEFINED are three separate keys for an absent
   * packet or tag. None is a prefix of another.
   */
  public static final String PACKET_TAG_NULL = "PACKET_TAG_NULL";
  public static final String PACKET_NULL = "PACKET_NULL";
  public static final String SRP_PORT_NULL = "SRP_PORT_NULL";

  /**
   * CONNECTION_DOWN_IGNORE_PACKET joins state and action in one key, so a filter on CONNECTION_
   * alone also catches CONNECTION_REFUSED and the other CONNECTION_ codes.
   */
  public static final String CONNECTION_DOWN_IGNORE_PACKET = "CONNECTION_DOWN_IGNORE_PACKET";
  public static final String UNKNOWN_RETURN_REASON = "UNKNOWN_RETURN_REASON";
  /**
   * OUT_OF_COVERAGE is the tail of IM_OUT_OF_COVERAGE further down. A suffix test on it matches
   * both.
   */
  public static final String OUT_OF_COVERAGE = "OUT_OF_COVERAGE";
  public static final String INIT_SRP_SERVERS = "INIT_SRP_SERVERS";

  /**
   * EXEC_CONFIG_CMD and EXEC_INFO_CMD differ only in the middle word, so a lookup must use the
   * full value.
   */
  public static final String EXEC_CONFIG_CMD = "EXEC_CONFIG_CMD";
  public static final String EXEC_INFO_CMD = "EXEC_INFO_CMD";

  public static final String XML_ENCODING = "XML_ENCODING";
  public static final String POST_BODY_LENGTH = "POST_BODY_LENGTH";
  public static final String NORMALIZED_BODY = "NORMALIZED_BODY";
  public static final String INVALID_SB_DATA_FORMAT_VERSION = "INVALID_SB_DATA_FORMAT_VERSION";
  public static final String SERVICE_RECORD_SENT_TO_PIN = "SERVICE_RECORD_SENT_TO_PIN";
  /**
   * ACKNOWLEDGEMENT, two lines down, is the leading part of this value, so it matches this longer
   * key under startsWith.
   */
  public static final String ACKNOWLEDGEMENT_RECEIVED_AND_SENT_FOR_PIN
          = "ACKNOWLEDGEMENT_RECEIVED_AND_SENT_FOR_PIN";
  public static final String ACKNOWLEDGEMENT = "ACKNOWLEDGEMENT";
  public static final String SB_TRY_DIRECT_CONNECTION = "SB_TRY_DIRECT_CONNECTION";
  public static final String SB_NOTIFICATION_RESPONSE = "SB_NOTIFICATION_RESPONSE";

  /*
   * begin auth stuff
   */
  public static final String MDS_LOGIN_CONF_ERROR = "EV_MDS_LOGIN_CONF_SECURITY";
  /**
   * FAILED_USER_LOGIN_ATTEMPT and FAILED_CREATING_LOGIN_CONTEXT share only the FAILED_ head, which
   * many other codes in the file also use.
   */
  public static final String FAILED_USER_LOGIN_ATTEMPT =
          "FAILED_USER_LOGIN_ATTEMPT";
  public static final String FAILED_CREATING_LOGIN_CONTEXT =
          "FAILED_CREATING_LOGIN_CONTEXT";
  public static final String GARNER_AUTH_INFO = "GARNER_AUTH_INFO";
  public static final String NO_CALLBACKHANDLER = "NO_CALLBACKHANDLER";
  public static final String EQUALS_NOT_IMPLEMENTED = "EQUALS_NOT_IMPLEMENTED";
  /**
   * AUTHENTICATION is a prefix of this value. AUTHENTICATED and NOTAUTHENTICATED near the end are
   * separate single-word keys, and AUTHENTICATED is the tail of NOTAUTHENTICATED.
   */
  public static final String AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
  /*
   * end auth stuff
   */

  public static final String NO_SUCH_ALGORITHM_EXCEPTION = "NO_SUCH_ALGORITHM_EXCEPTION";
  /**
   * These codes copy, in upper-case underscore form, the names of standard exceptions from
   * java.security and javax.crypto, with NULL_POINTER_EXCEPTION below for java.lang. They are
   * plain strings, so nothing links a thrown exception to its code automatically.
   */
  public static final String NO_SUCH_PADDING_EXCEPTION = "NO_SUCH_PADDING_EXCEPTION";
  public static final String INVALID_KEY_SPEC_EXCEPTION = "INVALID_KEY_SPEC_EXCEPTION";
  public static final String INVALID_KEY_EXCEPTION = "INVALID_KEY_EXCEPTION";
  public static final String BAD_PADDING_EXCEPTION = "BAD_PADDING_EXCEPTION";
  public static final String ILLEGAL_BLOCK_SIZE_EXCEPTION = "ILLEGAL_BLOCK_SIZE_EXCEPTION";
  public static final String NULL_POINTER_EXCEPTION = "NULL_POINTER_EXCEPTION";
  public static final String NULL_GSS_CONTEXT = "NULL_GSS_CONTEXT";

  /* Inet cache timeouts */
  public static final String INVALID_NETWORK_CACHE_TTL = "INVALID_NETWORK_CACHE_TTL";
  /*
   * end inet cache timeouts
   */

  public static final String HTTP_AUTHENTICATION_TIMEOUT = "HTTP_AUTHENTICATION_TIMEOUT";

  /*
   * begin server layer constants
   */
  public static final String MDP_LAYER_PIN = "MDP_LAYER_PIN";
  /**
   * FULL_CLASS_NAME and CLASS_ASSOCIATED share no prefix with the bare CLASS key in the framework
   * section, though CLASS is contained in both.
   */
  public static final String FULL_CLASS_NAME = "FULL_CLASS_NAME";
  public static final String CLASS_ASSOCIATED = "CLASS_ASSOCIATED";
  /**
   * The wrapped literal is one value. INSTANCE_FILTER_STREAM and FILTERSERVICE_NOT_DEFINED share
   * only the FILTER word.
   */
  public static final String INSTANCE_FILTER_STREAM =
          "INSTANCE_FILTER_STREAM";
  public static final String FILTERSERVICE_NOT_DEFINED =
          "FILTERSERVICE_NOT_DEFINED";

  /**
   * NOT_CONNECTED, a few lines down, is a prefix of this value, and IS_NOT_CONNECTED later
   * contains it. These are three separate keys.
   */
  public static final String NOT_CONNECTED_OR_CLOSED =
          "NOT_CONNECTED_OR_CLOSED";
  public static final String NEWSTSPOUTS_NULL = "NEWSTSPOUTS_NULL";
  public static final String ALREADY_CONNECTED =
          "ALREADY_CONNECTED";
  public static final String VPINS_NULL = "VPINS_NULL";
  public static final String NOT_CONNECTED = "NOT_CONNECTED";
  /**
   * The _1 and _2 pairs here, CLASS_NOT_INSTANCEOF and PIPE_BETWEEN_SERVICE below, follow the
   * file's numbered-pair style. The digit is part of the value.
   */
  public static final String CLASS_NOT_INSTANCEOF_1 = "CLASS_NOT_INSTANCEOF_1";
  public static final String CLASS_NOT_INSTANCEOF_2 = "CLASS_NOT_INSTANCEOF_2";

  public static final String PIPE_BETWEEN_SERVICE_1 = "PIPE_BETWEEN_SERVICE_1";
  public static final String PIPE_BETWEEN_SERVICE_2 = "PIPE_BETWEEN_SERVICE_2";
  public static final String IPPROXYSERVICEBROKER_INIT_EXCEPTION = "IPPROXYSERVICEBROKER_INIT_EXCEPTION";

  /*
   * Administration Event Strings
   */
  public static final String SERVICE = "SERVICE";
  /**
   * INFO and WARNING are bare words with no subsystem prefix. The log-level labels near the end
   * use different values, such as INFO_LOG_LEVEL_LABEL, so these do not double as level labels by
   * value.
   */
  public static final String INFO = "INFO";
  public static final String WARNING = "WARNING";
  public static final String ADMIN_SERVICE_UNAVAILABLE
          = "ADMIN_SERVICE_UNAVAILABLE";
  public static final String ADMIN_TASK_RUNNING = "ADMIN_TASK_RUNNING";
  /**
   * There are ten numbered finish codes plus the plain ADMIN_TASK_FINISH below. The plain value is
   * a prefix of all ten, and ADMIN_TASK_FINISH1 is itself a prefix of ADMIN_TASK_FINISH10, so only
   * exact comparison keeps the eleven apart.
   */
  public static final String ADMIN_TASK_FINISH1 = "ADMIN_TASK_FINISH1";
  public static final String ADMIN_TASK_FINISH2 = "ADMIN_TASK_FINISH2";
  public static final String ADMIN_TASK_FINISH3 = "ADMIN_TASK_FINISH3";
  public static final String ADMIN_TASK_FINISH4 = "ADMIN_TASK_FINISH4";
  public static final String ADMIN_TASK_FINISH5 = "ADMIN_TASK_FINISH5";
  public static final String ADMIN_TASK_FINISH6 = "ADMIN_TASK_FINISH6";
  public static final String ADMIN_TASK_FINISH7 = "ADMIN_TASK_FINISH7";
  public static final String ADMIN_TASK_FINISH8 = "ADMIN_TASK_FINISH8";
  public static final String ADMIN_TASK_FINISH9 = "ADMIN_TASK_FINISH9";
  public static final String ADMIN_TASK_FINISH10 = "ADMIN_TASK_FINISH10";
  /**
   * This is the unnumbered finish code. It is the shortest of eleven keys that all begin with this
   * text.
   */
  public static final String ADMIN_TASK_FINISH = "ADMIN_TASK_FINISH";

  // push task
  public static final String PUSH_TASK_RUNNING = "PUSH_TASK_RUNNING";
  /**
   * PUSH_TASK_RUNNING and PUSH_TASK_FINISH mirror ADMIN_TASK_RUNNING and ADMIN_TASK_FINISH above.
   * The push task has no numbered finish variants.
   */
  public static final String PUSH_TASK_FINISH = "PUSH_TASK_FINISH";
  public static final String PUSH_SERVICE_UNAVAILABLE = "PUSH_SERVICE_UNAVAILABLE";
  /**
   * SBPUSH_SERVICE_UNAVAILABLE ends with PUSH_SERVICE_UNAVAILABLE, so a suffix or contains test on
   * the push code also matches this one.
   */
  public static final String SBPUSH_SERVICE_UNAVAILABLE = "SBPUSH_SERVICE_UNAVAILABLE";
  /**
   * The PUSH_ database codes here cover acquiring, config use, update failure, purge and checks.
   * PUSH_DB_ACQUIRED and PUSH_DB_CHECK_ERROR share the PUSH_DB_ head, but PUSH_BAD_DB does not.
   */
  public static final String PUSH_DB_ACQUIRED = "PUSH_DB_ACQUIRED";
  public static final String PUSH_USING_CONFIG_DB = "PUSH_USING_CONFIG_DB";
  public static final String PUSH_UPDATE_DB_FAILED = "PUSH_UPDATE_DB_FAILED";
  public static final String PUSH_MESSAGE_PURGE = "PUSH_MESSAGE_PURGE";
  public static final String PUSH_BAD_DB = "PUSH_BAD_DB";
  public static final String PUSH_DB_CHECK_ERROR = "PUSH_DB_CHECK_ERROR";

  public static final String PROP_NOT_FOUND = "PROP_NOT_FOUND";
  public static final String OBJ_NOT_CREATED = "OBJ_NOT_CREATED";
  /**
   * OBJ_NOT_CREATED and OBJ_NOT_IN_POOL share OBJ_NOT_. A prefix test on that head catches both.
   */
  public static final String OBJ_NOT_IN_POOL = "OBJ_NOT_IN_POOL";
  public static final String NOT_SUPPORTED = "NOT_SUPPORTED";

  /*
   * begin smarthash, provision, db
   */
  public static final String SMARTHASHTABLE_ERROR = "SMARTHASHTABLE_ERROR";
  /**
   * DOES_NOT_EXIST from the earlier section is a prefix of this value and of DOES_NOT_EXIST_NO_URL
   * below. The three need exact comparison.
   */
  public static final String DOES_NOT_EXIST_NO_ROLE =
          "DOES_NOT_EXIST_NO_ROLE";
  public static final String DOES_NOT_EXIST_NO_URL =
          "DOES_NOT_EXIST_NO_URL";
  public static final String ACQUIRE_SERVICENAME_NULL =
          "ACQUIRE_SERVICENAME_NULL";
  /**
   * This code is the only one in the run that is not a null-argument code, even though it shares
   * the ACQUIRE_ head with ACQUIRE_SERVICENAME_NULL and ACQUIRE_INITIALDATA_NULL.
   */
  public static final String ACQUIRE_SERVICE_WITH_NAME =
          "ACQUIRE_SERVICE_WITH_NAME";
  public static final String ACQUIRE_INITIALDATA_NULL =
          "ACQUIRE_INITIALDATA_NULL";
  public static final String GETPROPS_SERVICENAME_NULL =
          "GETPROPS_SERVICENAME_NULL";
  /**
   * Most codes in this run name an operation first and then the argument found null. PUBLISH has
   * five such codes, one per argument.
   */
  public static final String PUBLISH_SERVICENAME_NULL =
          "PUBLISH_SERVICENAME_NULL";
  /**
   * PUBLISH_OBJMANAGEPOLICY_NULL and PUBLISH_OBJMANAGEPOLICYCLASS_NULL share the text up to POLICY
   * and then diverge at _NULL versus CLASS_NULL. Neither is a prefix of the other.
   */
  public static final String PUBLISH_OBJMANAGEPOLICY_NULL =
          "PUBLISH_OBJMANAGEPOLICY_NULL";
  public static final String PUBLISH_MANAGEOBJFACTORY_NULL =
          "PUBLISH_MANAGEOBJFACTORY_NULL";
  public static final String PUBLISH_OBJMANAGEPOLICYCLASS_NULL =
          "PUBLISH_OBJMANAGEPOLICYCLASS_NULL";
  public static final String PUBLISH_FACTORYCLASS_NULL =
          "PUBLISH_FACTORYCLASS_NULL";
  public static final String GETFACTORY_SERVICENAME_NULL =
          "GETFACTORY_SERVICENAME_NULL";
  public static final String GETOBJ_SERVICENAME_NULL =
          "GETOBJ_SERVICENAME_NULL";
  /*
   * end smarthash, provision, db
   */
  /*
   * begin admin stuff
   */
  public static final String UPDATEDEVICEMAPPINGSCOMMAND_EXECUTE_FAILED =
          "UPDATEDEVICEMAPPINGSCOMMAND_EXECUTE_FAILED";
  /**
   * The two command-failure codes differ only in the command name. Both end with
   * COMMAND_EXECUTE_FAILED.
   */
  public static final String UPDATEMDSCONFIGCOMMAND_EXECUTE_FAILED =
          "UPDATEMDSCONFIGCOMMAND_EXECUTE_FAILED";
  public static final String AUTHORIZATIONSERVICE_CREATION =
          "AUTHORIZATIONSERVICE_CREATION";
  /**
   * PRINCIPAL, ROLE and PATTERN are bare single-word keys. ROLE is also the tail of
   * DOES_NOT_EXIST_NO_ROLE.
   */
  public static final String PRINCIPAL = "PRINCIPAL";
  public static final String ROLE = "ROLE";
  public static final String PATTERN = "PATTERN";
  /**
   * REFRESH_DEVICE_MAPPINGS is separate from REFRESH_DEVICE_STORAGE below. The two share
   * REFRESH_DEVICE_ and diverge at the last word.
   */
  public static final String REFRESH_DEVICE_MAPPINGS =
          "REFRESH_DEVICE_MAPPINGS";

  public static final String DELETE_MAP_CACHE = "DELETE_MAP_CACHE";
  /**
   * OBJECTPOOL_WAITING and OBJECTPOOL_NOTIFICATION share the OBJECTPOOL_ head, written as one
   * word. They do not match the NO_OBJECT_POOL sentence near the top by any prefix.
   */
  public static final String OBJECTPOOL_WAITING = "OBJECTPOOL_WAITING";
  public static final String OBJECTPOOL_NOTIFICATION =
          "OBJECTPOOL_NOTIFICATION";

  /*
   * End admin stuff
   */
  /*
   * Begin the storage strings for register and capability
   */
  public static final String REFRESH_DEVICE_STORAGE = "REFRESH_DEVICE_STORAGE";
  /**
   * Each storage operation (refresh, remove, expire) has a start code and an _END code. The start
   * value is a prefix of its _END partner.
   */
  public static final String REMOVE_DEVICE_STORAGE = "REMOVE_DEVICE_STORAGE";
  public static final String REFRESH_DEVICE_STORAGE_END =
          "REFRESH_DEVICE_STORAGE_END";
  public static final String REMOVE_DEVICE_STORAGE_END =
          "REMOVE_DEVICE_STORAGE_END";
  public static final String LOAD_RECORD_FROM_DB = "LOAD_RECORD_FROM_DB";
  /**
   * LOAD_RECORD_FROM_DB is not a prefix of LOADED_RECORD_FROM_DB, because the texts diverge right
   * after LOAD. Each needs its own comparison.
   */
  public static final String LOADED_RECORD_FROM_DB = "LOADED_RECORD_FROM_DB";
  public static final String DEVICE_STORAGE_SIZE = "DEVICE_STORAGE_SIZE";
  public static final String EXPIRE_DEVICE_STORAGE = "EXPIRE_DEVICE_STORAGE";
  public static final String EXPIRE_DEVICE_STORAGE_END =
          "EXPIRE_DEVICE_STORAGE_END";
  /*
   * End the storage strings for register and capability
   */
  public static final String UNKNOWN_IM_CONFIG_ID = "UNKNOWN_IM_CONFIG_ID";
  public static final String BUFFER_NULL = "BUFFER_NULL";
  public static final String MOREENCODED_4BYTES = "MOREENCODED_4BYTES";
  /**
   * NEWVPOUTS_NULL and NEWSTSPOUTS_NULL in the server layer section are separate keys that share
   * only the NEW head and the _NULL tail.
   */
  public static final String NEWVPOUTS_NULL = "NEWVPOUTS_NULL";
  public static final String VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED =
          "VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED";

  public static final String IS_CLOSED = "IS_CLOSED";
  public static final String MARK_RESET_NOT_SUPPORTED =
          "MARK_RESET_NOT_SUPPORTED";
  /**
   * IS_NOT_CONNECTED contains NOT_CONNECTED, and IS_ALREADY_CONNECTED contains ALREADY_CONNECTED.
   * The IS_ forms are distinct keys from those earlier codes.
   */
  public static final String IS_NOT_CONNECTED = "IS_NOT_CONNECTED";
  public static final String IS_ALREADY_CONNECTED = "IS_ALREADY_CONNECTED";
  public static final String NOT_THREAD = "NOT_THREAD";

  /**
   * UNPARSABLE_DATE and COOKIE_DATE_PARSE_ERROR further down are separate date-failure codes.
   */
  public static final String UNPARSABLE_DATE = "UNPARSABLE_DATE";
  /**
   * DEFAULT_HTTP_CODEBOOK_NOT_FOUND and INVALID_HTTP_CODEBOOK_FORMAT split not-found from
   * bad-format into two keys.
   */
  public static final String DEFAULT_HTTP_CODEBOOK_NOT_FOUND = "DEFAULT_HTTP_CODEBOOK_NOT_FOUND";
  public static final String INVALID_HTTP_CODEBOOK_FORMAT = "INVALID_HTTP_CODEBOOK_FORMAT";
  public static final String FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP = "FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP";

  /**
   * OPERATION_CANCELED and OPERATION_SUCCEEDED share OPERATION_. DELETED_SUCCESSFULLY and
   * ADDED_SUCCESSFULLY below use the opposite word order, with the outcome last.
   */
  public static final String UNABLE_TO_LOAD_ENTITY = "UNABLE_TO_LOAD_ENTITY";
  public static final String OPERATION_CANCELED = "OPERATION_CANCELED";
  public static final String OPERATION_SUCCEEDED = "OPERATION_SUCCEEDED";

  public static final String DELETED_SUCCESSFULLY = "DELETED_SUCCESSFULLY";
  public static final String ADDED_SUCCESSFULLY = "ADDED_SUCCESSFULLY";

  public static final String DUPLICATE_PIN = "DUPLICATE_PIN";

  /**
   * Null and empty are separate codes, so a caller that checks an encoded parameter can report the
   * two cases differently. PARAMETER_NAME_EMPTY and PARAMETER_VALUE_EMPTY split the empty case by
   * part.
   */
  public static final String ENCODED_PARAMETER_NULL = "ENCODED_PARAMETER_NULL";
  public static final String ENCODED_PARAMETER_EMPTY = "ENCODED_PARAMETER_EMPTY";
  public static final String PARAMETER_NAME_EMPTY = "PARAMETER_NAME_EMPTY";
  public static final String PARAMETER_VALUE_EMPTY = "PARAMETER_VALUE_EMPTY";
  public static final String INVALID_HTTPREQUEST = "INVALID_HTTPREQUEST";
  public static final String RIMREQUEST_NULL = "RIMREQUEST_NULL";
  public static final String NOT_IMPLEMENTED_YET = "NOT_IMPLEMENTED_YET";
  public static final String NOT_GET_INPUT_STREAM = "NOT_GET_INPUT_STREAM";
  /**
   * PARAMETER_MISSING and PARAMETERS_MISSING differ by one S. Neither is a prefix of the other,
   * because the texts diverge right after PARAMETER.
   */
  public static final String PARAMETER_MISSING = "PARAMETER_MISSING";
  public static final String PARAMETERS_MISSING = "PARAMETERS_MISSING";
  public static final String PARAMETER_INVALID = "PARAMETER_INVALID";
  /**
   * NOT_SUPPORTED_MDS_PROTO begins with NOT_SUPPORTED, so a startsWith test on the plain
   * NOT_SUPPORTED code also matches it.
   */
  public static final String NOT_SUPPORTED_MDS_PROTO = "NOT_SUPPORTED_MDS_PROTO";
  public static final String PARSING_MESSAGE = "PARSING_MESSAGE";

  /*
   * Push Service Strings
   */
  public static final String PUSHSERVICEFACTORY_FAILED = "PUSHSERVICEFACTORY_FAILED";
  /**
   * COULD_NOT_MAP_EMAIL, _DEVICE and _GROUP share one head. A prefix test on COULD_NOT_MAP_
   * catches all three.
   */
  public static final String COULD_NOT_MAP_EMAIL = "COULD_NOT_MAP_EMAIL";
  public static final String TO_VALID_PIN = "TO_VALID_PIN";
  public static final String COULD_NOT_MAP_DEVICE = "COULD_NOT_MAP_DEVICE";
  public static final String COULD_NOT_MAP_GROUP = "COULD_NOT_MAP_GROUP";
  public static final String TO_IPPP_HOST = "TO_IPPP_HOST";
  /**
   * This value is the shortest of the PUSHSERVICE_ codes, but not a prefix of
   * PUSHSERVICE_PENDING_FAILED or PUSHSERVICE_NOTIFICATION_FAILED, which put a qualifier before
   * FAILED. PUSHSERVICEFACTORY_FAILED has no underscore after PUSHSERVICE.
   */
  public static final String PUSHSERVICE_FAILED = "PUSHSERVICE_FAILED";
  public static final String PUSHSERVICE_PENDING_FAILED = "PUSHSERVICE_PENDING_FAILED";
  public static final String PUSHSERVICE_READY = "PUSHSERVICE_READY";
  public static final String PUSHSERVICE_NOTIFICATION_FAILED = "PUSHSERVICE_NOTIFICATION_FAILED";
  /**
   * PUSHSERVICE_NOTIFICATION_ begins the failed, response-status, no-connection and, further down,
   * not-accepted codes. All four share that prefix.
   */
  public static final String PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS = "PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS";
  public static final String PUSHSERVICE_NOTIFICATION_NO_CONNECTION = "PUSHSERVICE_NOTIFICATION_NO_CONNECTION";
  public static final String PUSHSERVICE_AUTH_FAILED = "PUSHSERVICE_AUTH_FAILED";
  public static final String PUSHSERVICE_COMMAND_FAILED = "PUSHSERVICE_COMMAND_FAILED";
  public static final String PUSHSERVICE_REDIRECT_FAILED = "PUSHSERVICE_REDIRECT_FAILED";
  public static final String PUSHSERVICE_NOT_SUPPORTED = "PUSHSERVICE_NOT_SUPPORTED";
  public static final String PUSHSERVICE_NO_DB_FOR_GROUP_NOTIFICATION = "PUSHSERVICE_NO_DB_FOR_GROUP_NOTIFICATION";
  public static final String WRONG_COMMAND = "WRONG_COMMAND";
  /**
   * MISCALCULATED_LENGTH_1 and _2, and URL_NOT_ALLOWED_1 and _2 below, are numbered pairs whose
   * digit belongs to the value.
   */
  public static final String MISCALCULATED_LENGTH_1 = "MISCALCULATED_LENGTH_1";
  public static final String MISCALCULATED_LENGTH_2 = "MISCALCULATED_LENGTH_2";
  public static final String UPDATED_INMEMORY_CONFIG = "UPDATED_INMEMORY_CONFIG";
  public static final String UNSUPPORTED_HEADER_COMPRESSION = "UNSUPPORTED_HEADER_COMPRESSION";
  public static final String MALFORMED_COOKIE_NAME_VALUE = "MALFORMED_COOKIE_NAME_VALUE";
  public static final String MALFORMED_COOKIE_STRING = "MALFORMED_COOKIE_STRING";
  public static final String MAX_AGE_ERROR = "MAX_AGE_ERROR";
  /**
   * COOKIE_DATE_PARSE_ERROR is separate from UNPARSABLE_DATE. A date failure reports under one key
   * or the other, never both by value.
   */
  public static final String COOKIE_DATE_PARSE_ERROR = "COOKIE_DATE_PARSE_ERROR";
  public static final String MALFORMED_VERSION_REQUIRED = "MALFORMED_VERSION_REQUIRED";
  public static final String URL_NOT_ALLOWED_1 = "URL_NOT_ALLOWED_1";
  public static final String URL_NOT_ALLOWED_2 = "URL_NOT_ALLOWED_2";
  public static final String PUSH_SUBMIT_COMMAND_FAILED = "PUSH_SUBMIT_COMMAND_FAILED";
  /**
   * PUSH_SUBMIT is a prefix of PUSH_SUBMIT_COMMAND_FAILED on the line above, so prefix matching
   * cannot tell the plain submit code from its failure.
   */
  public static final String PUSH_SUBMIT = "PUSH_SUBMIT";
  public static final String WRONG_PORT_HOST = "WRONG_PORT_HOST";
  /**
   * PUSH_ACTION is the tail of SBPUSH_ACTION, while PAP_ACTION shares only the _ACTION ending. A
   * suffix test on PUSH_ACTION matches two of the three.
   */
  public static final String PUSH_ACTION = "PUSH_ACTION";
  public static final String PAP_ACTION = "PAP_ACTION";
  public static final String SBPUSH_ACTION = "SBPUSH_ACTION";
  public static final String REQUEST_FROM_UNKNOWN = "REQUEST_FROM_UNKNOWN";
  public static final String BYTES = "BYTES";
  /**
   * REQUEST_FROM is a prefix of REQUEST_FROM_UNKNOWN two lines up, so the known-source and
   * unknown-source codes need exact comparison.
   */
  public static final String REQUEST_FROM = "REQUEST_FROM";
  public static final String PUSH_TO = "PUSH_TO";
  public static final String TIME_SPENT_FILTER = "TIME_SPENT_FILTER";
  public static final String PASS_THROUGH = "PASS_THROUGH";
  public static final String PUSH_UNKNOWN = "PUSH_UNKNOWN";
  public static final String PUSH_INTERNAL = "PUSH_INTERNAL";
  /**
   * PUSH_NOT_AUTHORIZED is not a prefix of PUSH_CANCEL_NOT_AUTHORIZED, because CANCEL_ sits
   * between PUSH_ and NOT. Both end with NOT_AUTHORIZED.
   */
  public static final String PUSH_NOT_AUTHORIZED = "PUSH_NOT_AUTHORIZED";
  public static final String PUSH_CANCEL_NOT_AUTHORIZED = "PUSH_CANCEL_NOT_AUTHORIZED";
  /**
   * The SBPUSH_ codes here cover execution error, request sent and invalid parameter.
   * SBPUSH_PARAMETER_INVALID ends with PARAMETER_INVALID, so a suffix test on that code matches it
   * too.
   */
  public static final String SBPUSH_EXECUTION_ERROR = "SBPUSH_EXECUTION_ERROR";
  public static final String SBPUSH_REQUEST_SENT = "SBPUSH_REQUEST_SENT";
  public static final String SBPUSH_PARAMETER_INVALID = "SBPUSH_PARAMETER_INVALID";
  public static final String PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED = "PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED";
  public static final String PURGE_STAT_CONFIG_FUTURE_DATE = "PURGE_STAT_CONFIG_FUTURE_DATE";
  public static final String PURGE_STAT_REQUEST_NOT_FOUND = "PURGE_STAT_REQUEST_NOT_FOUND";
  public static final String PURGE_STAT_EXCEPTION = "PURGE_STAT_EXCEPTION";
  public static final String PURGE_STAT_NONE_PURGED = "PURGE_STAT_NONE_PURGED";
  public static final String PURGE_STAT_RECORDS_PURGED = "PURGE_STAT_RECORDS_PURGED";
  public static final String STAT_CONFIG_NO_BES = "STAT_CONFIG_NO_BES";
  /**
   * STAT_CONFIG_FUTURE_DATE is the tail of PURGE_STAT_CONFIG_FUTURE_DATE above. The two differ
   * only in the PURGE_ head.
   */
  public static final String STAT_CONFIG_FUTURE_DATE = "STAT_CONFIG_FUTURE_DATE";
  public static final String STAT_CONFIG_NO_INTERVAL_SUPPLIED = "STAT_CONFIG_NO_INTERVAL_SUPPLIED";
  public static final String STAT_CONFIG_INVALID_INTERVAL = "STAT_CONFIG_INVALID_INTERVAL";
  public static final String STAT_CONFIG_NO_VARIABLE_SUPPLIED = "STAT_CONFIG_NO_VARIABLE_SUPPLIED";
  /**
   * PERSISTENCE_STRATEGY_NOT_AVAILABLE_1 and _2 are another numbered pair. Each must be referenced
   * through its own field.
   */
  public static final String PERSISTENCE_STRATEGY_NOT_AVAILABLE_1 = "PERSISTENCE_STRATEGY_NOT_AVAILABLE_1";
  public static final String PERSISTENCE_STRATEGY_NOT_AVAILABLE_2 = "PERSISTENCE_STRATEGY_NOT_AVAILABLE_2";
  public static final String IS_NOT_VALID_VALUE_FOR = "IS_NOT_VALID_VALUE_FOR";
  public static final String NO_VALUES_CHANGED = "NO_VALUES_CHANGED";
  public static final String INVALID_EMAIL = "INVALID_EMAIL";
  public static final String INVALID_PIN = "INVALID_PIN";
  /**
   * The device-mapping codes here have proxy-mapping counterparts below for unavailable, none
   * selected, and add and delete exceptions. The proxy set adds flush, display and two load-error
   * codes.
   */
  public static final String DEVICE_MAPPINGS_UNAVAILABLE = "DEVICE_MAPPINGS_UNAVAILABLE";
  public static final String NO_DEVICE_MAPPING_SELECTED = "NO_DEVICE_MAPPING_SELECTED";
  public static final String DEVICE_MAPPING_DELETE_EXCEPTION = "DEVICE_MAPPING_DELETE_EXCEPTION";
  public static final String DEVICE_MAPPING_ADD_EXCEPTION = "DEVICE_MAPPING_ADD_EXCEPTION";
  public static final String INVALID_ACTION = "INVALID_ACTION";
  /**
   * INVALID_URL is a prefix of INVALID_URL_REGEXP below and INVALID_URL_PATTERN earlier, and is
   * contained in ERROR_INVALID_URL. These are four distinct keys.
   */
  public static final String INVALID_URL = "INVALID_URL";
  /**
   * This value spells REGEXP, while INVALID_REGEX and URL_REGEX_REQUIRED spell REGEX. The spelling
   * is part of each value.
   */
  public static final String INVALID_URL_REGEXP = "INVALID_URL_REGEXP";
  public static final String INVALID_BESNAME = "INVALID_BESNAME";
  public static final String INVALID_PROXY_STRING = "INVALID_PROXY_STRING";
  public static final String PROXY_STRING_REQUIRED = "PROXY_STRING_REQUIRED";
  public static final String PROXY_EMPTY = "PROXY_EMPTY";
  public static final String EXCLUDE_FROM_PROXY = "EXCLUDE_FROM_PROXY";
  public static final String URL_REGEX_REQUIRED = "URL_REGEX_REQUIRED";
  public static final String INVALID_PROXY_HOST_PORT_FORM = "INVALID_PROXY_HOST_PORT_FORM";
  /**
   * INVALID_PORT is contained in ERROR_INVALID_PORT and is the tail of neither
   * INVALID_DESTINATION_PORT nor INVALID_PROXY_HOST_PORT_FORM. Each is a separate code.
   */
  public static final String INVALID_PORT = "INVALID_PORT";
  public static final String INVALID_REGEX = "INVALID_REGEX";
  public static final String PROXY_MAPPINGS_UNAVAILABLE = "PROXY_MAPPINGS_UNAVAILABLE";
  public static final String PROXY_MAPPING_ADD_EXCEPTION = "PROXY_MAPPING_ADD_EXCEPTION";
  public static final String PROXY_MAPPING_DELETE_EXCEPTION = "PROXY_MAPPING_DELETE_EXCEPTION";
  public static final String PROXY_MAPPING_FLUSH_EXCEPTION = "PROXY_MAPPING_FLUSH_EXCEPTION";
  public static final String PROXY_MAPPING_DISPLAY_EXCEPTION = "PROXY_MAPPING_DISPLAY_EXCEPTION";
  /**
   * The two load-error codes differ only in the source, DB or FILE, which is the last word of each
   * value.
   */
  public static final String PROXY_MAPPING_ERROR_LOAD_FROM_DB = "PROXY_MAPPING_ERROR_LOAD_FROM_DB";
  public static final String PROXY_MAPPING_ERROR_LOAD_FROM_FILE = "PROXY_MAPPING_ERROR_LOAD_FROM_FILE";
  public static final String NO_PROXY_MAPPING_SELECTED = "NO_PROXY_MAPPING_SELECTED";
  /**
   * The configuration codes cover invalid config, required name, and save and create exceptions.
   * CONFIGURATION_SAVE_EXCEPTION and CONFIGURATION_CREATE_EXCEPTION differ only in the verb.
   */
  public static final String INVALID_MDS_CONFIGURATION = "INVALID_MDS_CONFIGURATION";
  public static final String CONFIGURATION_NAME_REQUIRED = "CONFIGURATION_NAME_REQUIRED";
  public static final String CONFIGURATION_SAVE_EXCEPTION = "CONFIGURATION_SAVE_EXCEPTION";
  public static final String CONFIGURATION_CREATE_EXCEPTION = "CONFIGURATION_CREATE_EXCEPTION";
  /**
   * Access-control codes follow the forms ACCESS_CONTROL_<field>_ERROR and
   * ACCESS_CONTROL_DUPLICATE_<field>_ERROR, with duplicates for URL, URI, port, role and push
   * initiator. This generic value is not a prefix of any of them, because the field name comes
   * before ERROR.
   */
  public static final String ACCESS_CONTROL_ERROR = "ACCESS_CONTROL_ERROR";
  public static final String ACCESS_CONTROL_PORT_ERROR = "ACCESS_CONTROL_PORT_ERROR";
  public static final String ACCESS_CONTROL_URI_ERROR = "ACCESS_CONTROL_URI_ERROR";
  public static final String ACCESS_CONTROL_URL_ERROR = "ACCESS_CONTROL_URL_ERROR";
  public static final String ACCESS_CONTROL_DUPLICATE_URL_ERROR = "ACCESS_CONTROL_DUPLICATE_URL_ERROR";
  public static final String ACCESS_CONTROL_DUPLICATE_URI_ERROR = "ACCESS_CONTROL_DUPLICATE_URI_ERROR";
  public static final String ACCESS_CONTROL_DUPLICATE_PORT_ERROR = "ACCESS_CONTROL_DUPLICATE_PORT_ERROR";
  public static final String ACCESS_CONTROL_NAME_ERROR = "ACCESS_CONTROL_NAME_ERROR";
  public static final String ACCESS_CONTROL_DUPLICATE_ROLE_ERROR = "ACCESS_CONTROL_DUPLICATE_ROLE_ERROR";
  public static final String ACCESS_CONTROL_DUPLICATE_PUSH_INITIATOR_ERROR = "ACCESS_CONTROL_DUPLICATE_PUSH_INITIATOR_ERROR";
  public static final String ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR = "ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR";
  /**
   * ACCESS_CONTROL_ALLOW and ACCESS_CONTROL_DENY are the two decision codes. They share the
   * ACCESS_CONTROL_ head with every validation error above.
   */
  public static final String ACCESS_CONTROL_ALLOW = "ACCESS_CONTROL_ALLOW";
  public static final String ACCESS_CONTROL_DENY = "ACCESS_CONTROL_DENY";
  /**
   * The push and pull authorization warnings differ in one letter (PUSH against PULL), and
   * authorization differs from authentication further along. Similar-looking keys here need exact
   * comparison.
   */
  public static final String ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING = "ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING";
  public static final String ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING = "ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING";
  public static final String ACCESS_CONTROL_PUSH_AUTHENTICATION_WARNING = "ACCESS_CONTROL_PUSH_AUTHENTICATION_WARNING";
  public static final String ACCESS_CONTROL_TOMCAT_RESTART = "ACCESS_CONTROL_TOMCAT_RESTART";
  public static final String CHANGE_SERVER_EXCEPTION = "CHANGE_SERVER_EXCEPTION";
  public static final String NULL_LOG_SERVICE = "NULL_LOG_SERVICE";
  public static final String NO_RB = "NO_RB";
  /**
   * The transcoder service codes here keep EV_ in their values, while TRANSCODER_NOT_APPLIED a few
   * lines down does not.
   */
  public static final String NULL_TRANSCODER_SERVICE = "EV_NULL_TRANSCODER_SERVICE";
  public static final String TRANSCODER_NOT_FOUND = "EV_TRANSCODER_NOT_FOUND";
  public static final String REQUEST_TRANSCODING_ERROR = "EV_REQUEST_TRANSCODING_ERROR";
  public static final String RESPONSE_TRANSCODING_ERROR = "EV_RESPONSE_TRANSCODING_ERROR";
  public static final String NOT_REGISTERED_WITH_FILTER = "EV_NOT_REGISTERED_WITH_FILTER";
  public static final String NULL_TOKENVALUE = "NULL_TOKENVALUE";
  /**
   * PARSE_ERROR is a prefix of PARSE_ERROR_UNEXPECTED_EOS on the next line and of
   * PARSE_ERROR_IN_ELEMENT further down.
   */
  public static final String PARSE_ERROR = "PARSE_ERROR";
  public static final String PARSE_ERROR_UNEXPECTED_EOS = "PARSE_ERROR_UNEXPECTED_EOS";
  /**
   * COD_FILE_NULL and JAR_FILE_NULL put an underscore before FILE, while JADFILE_NULL does not.
   * Each value has to be matched as written.
   */
  public static final String COD_FILE_NULL = "COD_FILE_NULL";
  public static final String JADFILE_NULL = "JADFILE_NULL";
  public static final String JAR_FILE_NULL = "JAR_FILE_NULL";
  public static final String NAME_NULL = "NAME_NULL";
  public static final String REQUESTED_FILE = "REQUESTED_FILE";
  /**
   * USING_CACHED_COD and CACHED_COD_EXPIRED below both contain CACHED_COD. A contains test on that
   * text catches both.
   */
  public static final String USING_CACHED_COD = "USING_CACHED_COD";
  public static final String TRANSCODER_NOT_APPLIED = "TRANSCODER_NOT_APPLIED";
  /**
   * JAD_FILE_SIZE, COD_FILE_SIZE and JAR_FILE_SIZE share the _FILE_SIZE tail. The matching name
   * codes share _FILE_NAME.
   */
  public static final String JAD_FILE_SIZE = "JAD_FILE_SIZE";
  public static final String COD_FILE_SIZE = "COD_FILE_SIZE";
  public static final String COD_FILE_NAME = "COD_FILE_NAME";
  public static final String JAR_FILE_SIZE = "JAR_FILE_SIZE";
  public static final String JAR_FILE_NAME = "JAR_FILE_NAME";
  public static final String RAPC_CONFIG = "RAPC_CONFIG";
  public static final String RESOURCE_NOT_FOUND = "RESOURCE_NOT_FOUND";
  public static final String INVALID_RESOURCE_URI_SCHEME = "INVALID_RESOURCE_URI_SCHEME";
  /**
   * JAR_COMPILED is contained in JAR_NOT_COMPILED but is not a prefix of it, because NOT_ comes
   * after JAR_.
   */
  public static final String JAR_COMPILED = "JAR_COMPILED";
  public static final String JAR_NOT_COMPILED = "JAR_NOT_COMPILED";
  public static final String MISSING_MANIFEST = "MISSING_MANIFEST";
  public static final String INVALID_JAD_FILE = "INVALID_JAD_FILE";
  public static final String INVALID_COD_FILE = "INVALID_COD_FILE";
  /**
   * JAR_NOT_FOUND and JAR_SIZE_MISMATCH report different failures for the same file kind.
   * JAR_DATA_NULL below is a third.
   */
  public static final String JAR_NOT_FOUND = "JAR_NOT_FOUND";
  public static final String JAR_SIZE_MISMATCH = "JAR_SIZE_MISMATCH";
  public static final String EMPTY_SIBLING_COD = "EMPTY_SIBLING_COD";
  public static final String CACHED_COD_EXPIRED = "CACHED_COD_EXPIRED";
  public static final String INVALID_RIM_COD_SELECTION = "INVALID_RIM_COD_SELECTION";
  public static final String RIM_COD_SELECTION_OUT_OF_BOUNDS = "RIM_COD_SELECTION_OUT_OF_BOUNDS";
  public static final String RECORD_NULL = "RECORD_NULL";
  public static final String STREAM_NOT_READ = "STREAM_NOT_READ";
  public static final String JAR_DATA_NULL = "JAR_DATA_NULL";
  /**
   * UNKNOWN_ACTION, IN_STATE, ON_CHAR and UNKNOWN_TYPE are short keys. IN_STATE and ON_CHAR carry
   * no subject word, so their meaning comes from the code that logs them.
   */
  public static final String UNKNOWN_ACTION = "UNKNOWN_ACTION";
  public static final String IN_STATE = "IN_STATE";
  public static final String ON_CHAR = "ON_CHAR";
  public static final String UNKNOWN_TYPE = "UNKNOWN_TYPE";
  public static final String PARSE_ERROR_IN_ELEMENT = "PARSE_ERROR_IN_ELEMENT";
  /**
   * INVALID_TAG from the earlier packet section is a prefix of INVALID_TAG_CURRENT_VERSION but not
   * of INVALID_WML_TAG, whose text diverges after INVALID_.
   */
  public static final String INVALID_WML_TAG = "INVALID_WML_TAG";
  public static final String INVALID_TAG_CURRENT_VERSION = "INVALID_TAG_CURRENT_VERSION";
  public static final String FILE_FORMAT_MISTMATCH = "FILE_FORMAT_MISTMATCH";
  public static final String FOUND = "FOUND";
  /**
   * ILLEGAL_CONSTANT_TYPE, two lines down, is a prefix of both this value and the _INTEGER form,
   * so the three constant-type codes need exact comparison.
   */
  public static final String ILLEGAL_CONSTANT_TYPE_STRING = "ILLEGAL_CONSTANT_TYPE_STRING";
  public static final String ILLEGAL_CONSTANT_TYPE_INTEGER = "ILLEGAL_CONSTANT_TYPE_INTEGER";
  public static final String ILLEGAL_CONSTANT_TYPE = "ILLEGAL_CONSTANT_TYPE";
  public static final String NO_INSTRUCTION_FOUND = "NO_INSTRUCTION_FOUND";
  public static final String UNDEFINED_FUNCTION = "UNDEFINED_FUNCTION";
  public static final String IN_LIBRARY = "IN_LIBRARY";
  public static final String INVALID_OPCODE = "INVALID_OPCODE";
  /**
   * AT_OFFSET and ACTUALLY_AT are short fragment keys. They share no prefix with BAD_STREAM_OFFSET
   * or the other OFFSET codes.
   */
  public static final String AT_OFFSET = "AT_OFFSET";
  public static final String ILLEGAL_PRAGMA = "ILLEGAL_PRAGMA";
  public static final String BAD_STREAM_OFFSET = "BAD_STREAM_OFFSET";
  public static final String ACTUALLY_AT = "ACTUALLY_AT";
  public static final String BAD_SLACK_BYTE = "BAD_SLACK_BYTE";
  /**
   * The 4BYTE spelling here differs from the 4BYTES used in DOES_NOT_SUPPORT_4BYTES and
   * MOREENCODED_4BYTES. Each value has to be matched as written.
   */
  public static final String OUTPUT_STREAM_OFFSET_4BYTE = "OUTPUT_STREAM_OFFSET_4BYTE";
  /**
   * INTEGER_PROPERTY_OFFSET_PARSING contains PROPERTY_OFFSET, the next code, but does not start
   * with it.
   */
  public static final String INTEGER_PROPERTY_OFFSET_PARSING = "INTEGER_PROPERTY_OFFSET_PARSING";
  public static final String PROPERTY_OFFSET = "PROPERTY_OFFSET";
  public static final String LESS_THAN_COUNT = "LESS_THAN_COUNT";
  public static final String EXPECTING_BRACKET = "EXPECTING_BRACKET";
  public static final String COMPILE_ERROR = "COMPILE_ERROR";
  public static final String LOCAL_VARIABLE = "LOCAL_VARIABLE";
  /**
   * This code begins with ACCESS_CONTROL_ like the admin access-control codes above, so a prefix
   * filter on ACCESS_CONTROL_ also picks it up.
   */
  public static final String ACCESS_CONTROL_PRAGMA_SPECIFIED = "ACCESS_CONTROL_PRAGMA_SPECIFIED";
  /**
   * TEMP_DIR_CREATION_FAILURE and LOGFILE_CREATION_ERROR later end in different failure words.
   * There is no shared CREATION_ code to match them both.
   */
  public static final String TEMP_DIR_CREATION_FAILURE = "TEMP_DIR_CREATION_FAILURE";
  /**
   * The XSL codes separate a failed transformation, a stylesheet not found and an invalid
   * stylesheet into three keys.
   */
  public static final String XSL_TRANSFORMATION_FAILED = "XSL_TRANSFORMATION_FAILED";
  public static final String XSL_STYLESHEET_NOT_FOUND = "XSL_STYLESHEET_NOT_FOUND";
  public static final String INVALID_XSL_STYLESHEET = "INVALID_XSL_STYLESHEET";
  public static final String NOT_WELL_FORMED_OR_VALID = "NOT_WELL_FORMED_OR_VALID";
  public static final String TRANSCODER_NOT_FOUND_FOR_CONTENT_LOCATION = "TRANSCODER_NOT_FOUND_FOR_CONTENT_LOCATION";
  /**
   * MONITOR_SERVICE_ values here are unprefixed, while the save, load, load-and-eval and purge
   * exception codes later carry EV_. MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION and
   * MONITOR_SERVICE_EVENTSAVEJOB_UNKNOWNEVENT have no EV_.
   */
  public static final String MONITOR_SERVICE_UNAVAILABLE = "MONITOR_SERVICE_UNAVAILABLE";
  public static final String MONITOR_SERVICE_START_SAVE_TASK = "MONITOR_SERVICE_START_SAVE_TASK";
  public static final String MONITOR_SERVICE_END_SAVE_TASK = "MONITOR_SERVICE_END_SAVE_TASK";
  public static final String MONITOR_SERVICE_NO_DB_CONN = "MONITOR_SERVICE_NO_DB_CONN";
  /**
   * MONITOR_SERVICE_LOAD_STAT is not a prefix of MONITOR_SERVICE_LOADANDEVAL_STAT, because the
   * characters after LOAD are an underscore in one and A in the other.
   */
  public static final String MONITOR_SERVICE_LOAD_STAT = "MONITOR_SERVICE_LOAD_STAT";
  public static final String MONITOR_SERVICE_LOADANDEVAL_STAT = "MONITOR_SERVICE_LOADANDEVAL_STAT";
  public static final String MONITOR_SERVICE_SAVE_STAT = "MONITOR_SERVICE_SAVE_STAT";
  public static final String MONITOR_SERVICE_PURGE_STAT = "MONITOR_SERVICE_PURGE_STAT";
  /**
   * The DB and FILE strategy-not-available codes differ only in the storage word. The
   * failed-to-initialize code applies to the DB strategy alone.
   */
  public static final String MONITOR_FAILED_INITIALIZE_DB_STRATEGY = "MONITOR_FAILED_INITIALIZE_DB_STRATEGY";
  public static final String MONITOR_DB_STRATEGY_NOT_AVAILABLE = "MONITOR_DB_STRATEGY_NOT_AVAILABLE";
  public static final String MONITOR_FILE_STRATEGY_NOT_AVAILABLE = "MONITOR_FILE_STRATEGY_NOT_AVAILABLE";
  public static final String MONITOR_PERSISTENCE_STRATEGY_DISABLED = "MONITOR_PERSISTAECE_STRATEGY_DISABLED";
  public static final String ALERT_CONFIGURATION_CACHE_ERROR = "ALERT_CONFIGURATION_CACHE_ERROR";
  public static final String ALERT_CONFIGURATION_LOAD_ERROR = "ALERT_CONFIGURATION_LOAD_ERROR";
  /**
   * THRESHOLD_BAD_LOWER_LIMIT and THRESHOLD_BAD_UPPER_LIMIT are separate from
   * MONITOR_JSPPAGE_LOWER_LIMIT and _UPPER_LIMIT at the end of the page-label run.
   */
  public static final String THRESHOLD_BAD_LOWER_LIMIT = "THRESHOLD_BAD_LOWER_LIMIT";
  public static final String THRESHOLD_BAD_UPPER_LIMIT = "THRESHOLD_BAD_UPPER_LIMIT";
  public static final String ALERT_HISTORY_LENGTH_FORMAT_ERROR = "ALERT_HISTORY_LENGTH_FORMAT_ERROR";
  /**
   * From here to MONITOR_JSPPAGE_LOWER_LIMIT every value starts with MONITOR_JSPPAGE_, so a prefix
   * filter on that text selects the whole page-label run.
   */
  public static final String MONITOR_JSPPAGE_TITLE = "MONITOR_JSPPAGE_TITLE";
  public static final String MONITOR_JSPPAGE_SUBTITLE = "MONITOR_JSPPAGE_SUBTITLE";
  public static final String MONITOR_JSPPAGE_BUILDNUMBER = "MONITOR_JSPPAGE_BUILDNUMBER";
  public static final String MONITOR_JSPPAGE_BUILDVERSION = "MONITOR_JSPPAGE_BUILDVERSION";
  public static final String MONITOR_JSPPAGE_BUILDDATE = "MONITOR_JSPPAGE_BUILDDATE";
  public static final String MONITOR_JSPPAGE_BMDSSTARTEDON = "MONITOR_JSPPAGE_BMDSSTARTEDON";
  public static final String MONITOR_JSPPAGE_LASTCONNECTATTEMPT = "MONITOR_JSPPAGE_LASTCONNECTATTEMPT";
  public static final String MONITOR_JSPPAGE_BMDSCONNECTED = "MONITOR_JSPPAGE_BMDSCONNECTED";
  public static final String MONITOR_JSPPAGE_MDS_NAME = "MONITOR_JSPPAGE_MDS_NAME";
  public static final String MONITOR_JSPPAGE_MDS_RUNNING = "MONITOR_JSPPAGE_MDS_RUNNING";
  public static final String MONITOR_JSPPAGE_MDS_URL = "MONITOR_JSPPAGE_MDS_URL";
  public static final String MONITOR_JSPPAGE_MDS_IS_CONNECTED = "MONITOR_JSPPAGE_MDS_IS_CONNECTED";
  public static final String MONITOR_JSPPAGE_DB_CONNECTED = "MONITOR_JSPPAGE_DB_CONNECTED";
  public static final String MONITOR_JSPPAGE_MVNAME = "MONITOR_JSPPAGE_MVNAME";
  public static final String MONITOR_JSPPAGE_DEVICECONNECTIONS = "MONITOR_JSPPAGE_DEVICECONNECTIONS";
  public static final String MONITOR_JSPPAGE_IMDEVICECONNECTIONS = "MONITOR_JSPPAGE_IMDEVICECONNECTIONS";
  /**
   * The latency codes come as a MAX and AVG pair for device connections. The aggregate is the last
   * word of each value.
   */
  public static final String MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX = "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX";
  public static final String MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG = "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG";
  public static final String MONITOR_JSPPAGE_CONCURRENT_HTML_TRANSCODER_INVOCATIONS_MAX = "MONITOR_JSPPAGE_CONCURRENT_HTML_TRANSCODER_INVOCATIONS_MAX";
  /**
   * Device and push connections each get total content size, maximum content size and packet count
   * codes. DEVICE or PUSH in the value is the only difference between matching codes.
   */
  public static final String MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS = "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS";
  public static final String MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS = "MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS";
  public static final String MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS = "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS";
  public static final String MONITOR_JSPPAGE_PUSHCONNECTIONS = "MONITOR_JSPPAGE_PUSHCONNECTIONS";
  public static final String MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS = "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS";
  public static final String MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS = "MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS";
  public static final String MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS = "MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS";
  /**
   * The DATAPUSH_ codes start with application and transport push-request counts and cancel
   * requests. The per-PIN outcome and timing codes follow.
   */
  public static final String MONITOR_JSPPAGE_DATAPUSH_PUSH_REQUESTS_APPLICATION = "MONITOR_JSPPAGE_DATAPUSH_PUSH_REQUESTS_APPLICATION";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PUSH_REQUESTS_TRANSPORT = "MONITOR_JSPPAGE_DATAPUSH_PUSH_REQUESTS_TRANSPORT";
  public static final String MONITOR_JSPPAGE_DATAPUSH_CANCEL_REQUESTS = "MONITOR_JSPPAGE_DATAPUSH_CANCEL_REQUESTS";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_RETURNED = "MONITOR_JSPPAGE_DATAPUSH_PINS_RETURNED";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_CONFIRMED = "MONITOR_JSPPAGE_DATAPUSH_PINS_CONFIRMED";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_RETRY = "MONITOR_JSPPAGE_DATAPUSH_PINS_RETRY";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRED = "MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRED";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_FAILED = "MONITOR_JSPPAGE_DATAPUSH_PINS_FAILED";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_PORT_CLOSED = "MONITOR_JSPPAGE_DATAPUSH_PINS_PORT_CLOSED";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_CANCELLED = "MONITOR_JSPPAGE_DATAPUSH_PINS_CANCELLED";
  /**
   * The PINS_TO_FINAL_STATE codes form five consecutive buckets: within 1 minute, 1 minute to 2
   * hours, 2 to 8 hours, 8 to 24 hours, and one or more days. The limits are spelled into the
   * values.
   */
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_IN_1MIN = "MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_IN_1MIN";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_1MIN_TO_2HRS = "MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_1MIN_TO_2HRS";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_2HRS_TO_8HRS = "MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_2HRS_TO_8HRS";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_8HRS_TO_24HRS = "MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_FROM_8HRS_TO_24HRS";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_IN_1MOREDAYS = "MONITOR_JSPPAGE_DATAPUSH_PINS_TO_FINAL_STATE_IN_1MOREDAYS";
  /**
   * The expiry buckets use different limits from the final-state ones: 30 minutes, 8 hours, 24
   * hours and 7 days. A label for one bucket set cannot stand in for the other.
   */
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_IN_30MIN = "MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_IN_30MIN";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_30MIN_TO_8HRS = "MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_30MIN_TO_8HRS";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_8HRS_TO_24HRS = "MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_8HRS_TO_24HRS";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_1DAY_TO_7DAYS = "MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_FROM_1DAY_TO_7DAYS";
  public static final String MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_7MOREDAYS = "MONITOR_JSPPAGE_DATAPUSH_PINS_EXPIRE_7MOREDAYS";
  public static final String MONITOR_JSPPAGE_RECEIVINGQUEUESIZE = "MONITOR_JSPPAGE_RECEIVINGQUEUESIZE";
  public static final String MONITOR_JSPPAGE_REFUSEDPACKETS = "MONITOR_JSPPAGE_REFUSEDPACKETS";
  public static final String MONITOR_JSPPAGE_INVALIDPACKETS = "MONITOR_JSPPAGE_INVALIDPACKETS";
  public static final String MONITOR_JSPPAGE_CONNECTIONSUCCESS = "MONITOR_JSPPAGE_CONNECTIONSUCCESS";
  public static final String MONITOR_JSPPAGE_CONNECTIONTIMEOUT = "MONITOR_JSPPAGE_CONNECTIONTIMEOUT";
  /**
   * The IM connection codes cover timeout, dropped, packet count and content size.
   * IMCONNECTIONTIMEOUT is distinct from CONNECTIONTIMEOUT on the line above.
   */
  public static final String MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT = "MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT";
  public static final String MONITOR_JSPPAGE_IMCONNECTIONDROPPED = "MONITOR_JSPPAGE_IMCONNECTIONDROPPED";
  public static final String MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT = "MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT";
  public static final String MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE = "MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE";
  /**
   * The three SLIPSTREAM_TEXTCOMP_ byte codes differ only in the last segment (INBYTES, OUTBYTES,
   * PTBYTES).
   */
  public static final String MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_INBYTES = "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_INBYTES";
  public static final String MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_OUTBYTES = "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_OUTBYTES";
  public static final String MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_PTBYTES = "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_PTBYTES";
  /**
   * The image codes give three success variants and one failure, so summing the success codes
   * takes three lookups.
   */
  public static final String MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_PROGRESSIVE_SUCCESS = "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_PROGRESSIVE_SUCCESS";
  public static final String MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTFUL_SUCCESS = "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTFUL_SUCCESS";
  public static final String MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTLESS_SUCCESS = "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTLESS_SUCCESS";
  public static final String MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_FAILURE = "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_FAILURE";
  /**
   * IMAGE_CACHE_HIT and IMAGE_CACHE_MISS are an opposite pair that differ only in the last word.
   */
  public static final String MONITOR_JSPPAGE_IMAGE_CACHE_HIT = "MONITOR_JSPPAGE_IMAGE_CACHE_HIT";
  public static final String MONITOR_JSPPAGE_IMAGE_CACHE_MISS = "MONITOR_JSPPAGE_IMAGE_CACHE_MISS";
  public static final String MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_SUCCESS = "MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_SUCCESS";
  public static final String MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_FAILED = "MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_FAILED";
  /**
   * Inbound and outbound file-transfer codes come in matching sets of nine: invited, completed,
   * failed, four canceled reasons and two timed-out reasons. Each value differs from its partner
   * only by INBOUND or OUTBOUND.
   */
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_INVITED = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_INVITED";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_COMPLETED = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_COMPLETED";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_FAILED = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_FAILED";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_INVITATION = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_INVITATION";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_IDLE = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_CANCELED_IDLE";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_INVITED = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_INVITED";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_COMPLETED = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_COMPLETED";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_FAILED = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_FAILED";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELD_INVITATION = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_INVITATION";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_IDLE = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_CANCELED_IDLE";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED = "MONITOR_JSPPAGE_FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED";
  /**
   * This code applies to the inbound direction alone among the file-transfer codes. COMPLETED_SIZE
   * on the next line names no direction at all.
   */
  public static final String MONITOR_JSPPAGE_FILETRANSFER_INBOUND_OPTIMIZED = "MONITOR_JSPPAGE_FILETRANSFER_INBOUND_OPTIMIZED";
  public static final String MONITOR_JSPPAGE_FILETRANSFER_COMPLETED_SIZE = "MONITOR_JSPPAGE_FILETRANSFER_COMPLETED_SIZE";
  public static final String MONITOR_JSPPAGE_HTTP_ERRORS = "MONITOR_JSPPAGE_HTTP_ERRORS";
  public static final String MONITOR_JSPPAGE_CONNECTIONFAILURE = "MONITOR_JSPPAGE_CONNECTIONFAILURE";
  public static final String MONITOR_JSPPAGE_CONNECTIONTRUNCATED = "MONITOR_JSPPAGE_CONNECTIONTRUNCATED";
  /**
   * AUTHORIZATIONSUCCESS, AUTHORIZATIONFAILURE and AUTHORIZATIONEXCEPTION share AUTHORIZATION run
   * together with the outcome. DEVICEAUTHENTICATIONFAILURE below is about authentication, not
   * authorization.
   */
  public static final String MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS = "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS";
  public static final String MONITOR_JSPPAGE_AUTHORIZATIONFAILURE = "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE";
  public static final String MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION = "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION";
  public static final String MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE = "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE";
  public static final String MONITOR_JSPPAGE_XMLTRANSCODED = "MONITOR_JSPPAGE_XMLTRANSCODED";
  public static final String MONITOR_JSPPAGE_WMLSTRANSCODED = "MONITOR_JSPPAGE_WMLSTRANSCODED";
  /**
   * INTERVAL_START and INTERVAL_END bound one statistics interval. They are separate from the
   * MONITOR_JSPTAGS_ interval codes further down.
   */
  public static final String MONITOR_JSPPAGE_INTERVAL_START = "MONITOR_JSPPAGE_INTERVAL_START";
  public static final String MONITOR_JSPPAGE_INTERVAL_END = "MONITOR_JSPPAGE_INTERVAL_END";
  /**
   * MONITOR_JSPPAGE_DB_CONNECTIONS is contained in MONITOR_JSPPAGE_TOTAL_DB_CONNECTIONS only after
   * the word TOTAL_, so it is not a prefix of it.
   */
  public static final String MONITOR_JSPPAGE_DB_CONNECTIONS = "MONITOR_JSPPAGE_DB_CONNECTIONS";
  public static final String MONITOR_JSPPAGE_TOTAL_DB_CONNECTIONS = "MONITOR_JSPPAGE_TOTAL_DB_CONNECTIONS";
  public static final String MONITOR_JSPPAGE_UPPER_LIMIT = "MONITOR_JSPPAGE_UPPER_LIMIT";
  public static final String MONITOR_JSPPAGE_LOWER_LIMIT = "MONITOR_JSPPAGE_LOWER_LIMIT";
  /**
   * The JSP_ codes below share a head that the MONITOR_JSPPAGE_ codes do not start with. The two
   * groups need separate prefix filters.
   */
  public static final String JSP_HOME = "JSP_HOME";
  public static final String JSP_CONFIGURE_STATS = "JSP_CONFIGURE_STATS";
  public static final String JSP_CONFIGURE_PURGE = "JSP_CONFIGURE_PURGE";
  public static final String JSP_SHUTDOWN = "JSP_SHUTDOWN";
  public static final String JSP_ACTIVE_BES = "JSP_ACTIVE_BES";
  /**
   * JSP_DATABASE_CONNECTIONS is the tail of JSP_NO_DATABASE_CONNECTIONS, so a suffix test on it
   * matches both.
   */
  public static final String JSP_NO_DATABASE_CONNECTIONS = "JSP_NO_DATABASE_CONNECTIONS";
  public static final String JSP_DATABASE_CONNECTIONS = "JSP_DATABASE_CONNECTIONS";
  public static final String JSP_STATISTICS_TITLE = "JSP_STATISTICS_TITLE";
  public static final String JSP_STATUS_TITLE = "JSP_STATUS_TITLE";
  public static final String JSP_STATISTICS_ERROR_TITLE = "JSP_STATISTICS_ERROR_TITLE";
  public static final String JSP_OPTIONS = "JSP_OPTIONS";
  public static final String JSP_GENERAL_STATS = "JSP_GENERAL_STATS";
  /**
   * The STAT_CONFIG_ form codes here share their head with the validation codes in the push
   * section, such as STAT_CONFIG_FUTURE_DATE, so one prefix covers labels and errors alike.
   */
  public static final String STAT_CONFIG_SELECT_REFERENCE_TIME = "STAT_CONFIG_SELECT_REFERENCE_TIME";
  public static final String STAT_CONFIG_DATE = "STAT_CONFIG_DATE";
  public static final String STAT_CONFIG_SELECT_INTERVALS = "STAT_CONFIG_SELECT_INTERVALS";
  public static final String STAT_CONFIG_LAST_HOUR = "STAT_CONFIG_LAST_HOUR";
  public static final String STAT_CONFIG_LAST_6_HOURS = "STAT_CONFIG_LAST_6_HOURS";
  public static final String STAT_CONFIG_LAST_DAY = "STAT_CONFIG_LAST_DAY";
  /**
   * STAT_CONFIG_LAST is a prefix of LAST_HOUR, LAST_6_HOURS and LAST_DAY above, so only exact
   * comparison separates the bare label from the three preset ranges.
   */
  public static final String STAT_CONFIG_LAST = "STAT_CONFIG_LAST";
  public static final String STAT_CONFIG_NEXT = "STAT_CONFIG_NEXT";
  public static final String STAT_CONFIG_HOURS = "STAT_CONFIG_HOURS";
  public static final String STAT_CONFIG_SELECT_VARIABLES = "STAT_CONFIG_SELECT_VARIABLES";
  /**
   * STAT_CONFIG_SELECT_VARIABLES is a prefix of this _ERR form. STAT_CONFIG_NO_VARIABLE_SUPPLIED
   * is a separate code.
   */
  public static final String STAT_CONFIG_SELECT_VARIABLES_ERR = "STAT_CONFIG_SELECT_VARIABLES_ERR";
  public static final String STATS_NOT_AVAILABLE = "STATS_NOT_AVAILABLE";
  /**
   * INVALID_INDEX is contained in MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX only as separate pieces,
   * so a contains test on INVALID_INDEX does not match that longer code.
   */
  public static final String INVALID_INDEX = "INVALID_INDEX";
  /**
   * PURGE_STAT_CONFIG_SELECT_PURGE_TIME and PURGE_STAT_CONFIG_DATE mirror the
   * SELECT_REFERENCE_TIME and DATE labels above, with the PURGE_ head added.
   */
  public static final String PURGE_STAT_CONFIG_SELECT_PURGE_TIME = "PURGE_STAT_CONFIG_SELECT_PURGE_TIME";
  public static final String PURGE_STAT_CONFIG_DATE = "PURGE_STAT_CONFIG_DATE";
  public static final String PURGE_STAT_TASK_EXECUTE = "PURGE_STAT_TASK_EXECUTE";
  public static final String SHUTDOWN_SUCCESSFUL = "SHUTDOWN_SUCCESSFUL";
  public static final String SHUTDOWN_UNSUCCESSFUL = "SHUTDOWN_UNSUCCESSFUL";
  public static final String SHUTDOWN_PROGRESS = "SHUTDOWN_PROGRESS";
  /**
   * SHUTDOWN is a prefix of the SUCCESSFUL, UNSUCCESSFUL, PROGRESS and NATIVE variants.
   * SHUTDOWN_SUCCESSFUL is not a prefix of SHUTDOWN_UNSUCCESSFUL, because UN follows the
   * underscore.
   */
  public static final String SHUTDOWN = "SHUTDOWN";
  public static final String SHUTDOWN_NATIVE = "SHUTDOWN_NATIVE";
  /**
   * The MONITOR_JSPTAGS_ codes cover nesting, lookup and interval problems. MV_ID_NOT_FOUND and
   * MV_NOT_FOUND differ by the ID_ segment, so neither is a prefix of the other.
   */
  public static final String MONITOR_JSPTAGS_IMPROPER_NESTING = "MONITOR_JSPTAGS_IMPROPER_NESTING";
  public static final String MONITOR_JSPTAGS_MV_ID_NOT_FOUND = "MONITOR_JSPTAGS_MV_ID_NOT_FOUND";
  public static final String MONITOR_JSPTAGS_MV_NOT_FOUND = "MONITOR_JSPTAGS_MV_NOT_FOUND";
  public static final String MONITOR_JSPTAGS_MONITOR_SERVICE_NOT_FOUND = "MONITOR_JSPTAGS_MONITOR_SERVICE_NOT_FOUND";
  public static final String MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX = "MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX";
  public static final String MONITOR_JSPTAGS_NO_MORE_INTERVALS = "MONITOR_JSPTAGS_NO_MORE_INTERVALS";
  /**
   * The save, load, load-and-eval and purge exception codes carry EV_ in their values, unlike the
   * MONITOR_SERVICE_SAVE_STAT family above. Matching the two groups needs two different prefixes.
   */
  public static final String MONITOR_SERVICE_SAVESTAT_EXCEPTION = "EV_MONITOR_SERVICE_SAVESTAT_EXCEPTION";
  public static final String MONITOR_SERVICE_LOADSTAT_EXCEPTION = "EV_MONITOR_SERVICE_LOADSTAT_EXCEPTION";
  public static final String MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION = "EV_MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION";
  public static final String MONITOR_SERVICE_PURGESTAT_EXCEPTION = "EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION";
  public static final String MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION = "MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION";
  public static final String MONITOR_SERVICE_EVENTSAVEJOB_UNKNOWNEVENT = "MONITOR_SERVICE_EVENTSAVEJOB_UNKNOWNEVENT";
  /**
   * This value shares the _ACQUIREJDBCCONN_EXCEPTION tail with the monitor code on the line above.
   * Only the PUSH_SERVICE_ or MONITOR_SERVICE_ head differs.
   */
  public static final String PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION = "PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION";
  public static final String MKDIR = "MKDIR";
  public static final String LOGFILE_CREATION_ERROR = "LOGFILE_CREATION_ERROR";
  /**
   * MISSING is a bare word that also ends IPPP_PORT_MISSING and SMP_PORT_MISSING. A suffix test on
   * it matches those and every other *_MISSING code.
   */
  public static final String MISSING = "MISSING";
  public static final String INVALID_ZIPFILE = "INVALID_ZIPFILE";
  /**
   * EV_SBPUSHSERVLET_FAILED does not contain EV_PUSHSERVLET_FAILED, because the EV_ comes before
   * SB. In the unprefixed SBPUSH/PUSH pairs, by contrast, the shorter value is the tail of the
   * longer.
   */
  public static final String PUSHSERVLET_FAILED = "EV_PUSHSERVLET_FAILED";
  public static final String SBPUSHSERVLET_FAILED = "EV_SBPUSHSERVLET_FAILED";
  public static final String SBPUSH_URL_SYNTAX = "SBPUSH_URL_SYNTAX";
  /**
   * MINUTES and FOR are single-word keys. FOR is also the tail of IS_NOT_VALID_VALUE_FOR, so a
   * suffix test on it matches that code.
   */
  public static final String MINUTES = "MINUTES";
  public static final String FOR = "FOR";
  public static final String MACHINENAME_MISMATCH = "MACHINENAME_MISMATCH";
  /**
   * The status codes follow HTTP_STATUS_ plus a three-digit number. A string built at runtime as
   * "HTTP_STATUS_" + 404 equals HTTP_STATUS_404 under String.equals, but is not the same object,
   * so == fails.
   */
  public static final String HTTP_STATUS_100 = "HTTP_STATUS_100";
  public static final String HTTP_STATUS_101 = "HTTP_STATUS_101";
  public static final String HTTP_STATUS_200 = "HTTP_STATUS_200";
  public static final String HTTP_STATUS_201 = "HTTP_STATUS_201";
  public static final String HTTP_STATUS_202 = "HTTP_STATUS_202";
  public static final String HTTP_STATUS_203 = "HTTP_STATUS_203";
  public static final String HTTP_STATUS_204 = "HTTP_STATUS_204";
  public static final String HTTP_STATUS_205 = "HTTP_STATUS_205";
  public static final String HTTP_STATUS_206 = "HTTP_STATUS_206";
  public static final String HTTP_STATUS_300 = "HTTP_STATUS_300";
  public static final String HTTP_STATUS_301 = "HTTP_STATUS_301";
  public static final String HTTP_STATUS_302 = "HTTP_STATUS_302";
  public static final String HTTP_STATUS_303 = "HTTP_STATUS_303";
  public static final String HTTP_STATUS_304 = "HTTP_STATUS_304";
  public static final String HTTP_STATUS_305 = "HTTP_STATUS_305";
  public static final String HTTP_STATUS_306 = "HTTP_STATUS_306";
  public static final String HTTP_STATUS_307 = "HTTP_STATUS_307";
  /**
   * The 4xx run is contiguous from 400 to 417, eighteen codes in all. The 2xx run covers 200 to
   * 206 and the 3xx run 300 to 307.
   */
  public static final String HTTP_STATUS_400 = "HTTP_STATUS_400";
  public static final String HTTP_STATUS_401 = "HTTP_STATUS_401";
  public static final String HTTP_STATUS_402 = "HTTP_STATUS_402";
  public static final String HTTP_STATUS_403 = "HTTP_STATUS_403";
  public static final String HTTP_STATUS_404 = "HTTP_STATUS_404";
  public static final String HTTP_STATUS_405 = "HTTP_STATUS_405";
  public static final String HTTP_STATUS_406 = "HTTP_STATUS_406";
  public static final String HTTP_STATUS_407 = "HTTP_STATUS_407";
  public static final String HTTP_STATUS_408 = "HTTP_STATUS_408";
  public static final String HTTP_STATUS_409 = "HTTP_STATUS_409";
  public static final String HTTP_STATUS_410 = "HTTP_STATUS_410";
  public static final String HTTP_STATUS_411 = "HTTP_STATUS_411";
  public static final String HTTP_STATUS_412 = "HTTP_STATUS_412";
  public static final String HTTP_STATUS_413 = "HTTP_STATUS_413";
  public static final String HTTP_STATUS_414 = "HTTP_STATUS_414";
  public static final String HTTP_STATUS_415 = "HTTP_STATUS_415";
  public static final String HTTP_STATUS_416 = "HTTP_STATUS_416";
  public static final String HTTP_STATUS_417 = "HTTP_STATUS_417";
  public static final String HTTP_STATUS_500 = "HTTP_STATUS_500";
  public static final String HTTP_STATUS_501 = "HTTP_STATUS_501";
  public static final String HTTP_STATUS_502 = "HTTP_STATUS_502";
  public static final String HTTP_STATUS_503 = "HTTP_STATUS_503";
  public static final String HTTP_STATUS_504 = "HTTP_STATUS_504";
  /**
   * The 5xx run ends at 505. A number outside the declared runs, such as 418 or 599, gives a
   * string that no field here equals.
   */
  public static final String HTTP_STATUS_505 = "HTTP_STATUS_505";
  /**
   * APPLICATION, PROCESS_ID, CHARSETS_SUPPORTED and WEBSERVER are descriptive keys. Each value
   * equals its field name exactly.
   */
  public static final String APPLICATION = "APPLICATION";
  public static final String PROCESS_ID = "PROCESS_ID";
  public static final String CHARSETS_SUPPORTED = "CHARSETS_SUPPORTED";
  public static final String WEBSERVER = "WEBSERVER";
  public static final String CHANNEL_CLOSED = "CHANNEL_CLOSED";
  public static final String CHANNEL_OPENED = "CHANNEL_OPENED";
  public static final String CHANNEL_NOT_ABLE_TO_CONNECT = "CHANNEL_NOT_ABLE_TO_CONNECT";
  public static final String CHANNEL_STARTED = "CHANNEL_STARTED";
  /**
   * CHANNEL_STOPPED is a prefix of CHANNEL_STOPPED_READING_FROM_SERVER. CHANNEL_STARTED and
   * CHANNEL_STARTING diverge after STARTE and STARTI, so neither is a prefix of the other.
   */
  public static final String CHANNEL_STOPPED = "CHANNEL_STOPPED";
  public static final String CHANNEL_STOPPED_READING_FROM_SERVER = "CHANNEL_STOPPED_READING_FROM_SERVER";
  public static final String CHANNEL_CLEANUP = "CHANNEL_CLEANUP";
  /**
   * SELECTOR_ERROR, on the next line, is a prefix of SELECTOR_ERROR_KEY, so the general selector
   * error and the per-key error need exact comparison.
   */
  public static final String SELECTOR_ERROR_KEY = "SELECTOR_ERROR_KEY";
  public static final String SELECTOR_ERROR = "SELECTOR_ERROR";
  public static final String CHANNEL_TRYING = "CHANNEL_TRYING";
  public static final String CHANNEL_STARTING = "CHANNEL_STARTING";
  public static final String CHANNEL_LOGOFF = "CHANNEL_LOGOFF";
  public static final String INVALID_YAHOO_PACKET = "INVALID_YAHOO_PACKET";
  public static final String TRUNCATED_YAHOO_PACKET = "TRUNCATED_YAHOO_PACKET";
  public static final String COMPLETED_YAHOO_PACKET = "COMPLETED_YAHOO_PACKET";
  public static final String FULL_YAHOO_PACKET = "FULL_YAHOO_PACKET";
  /**
   * CHANNEL_SEL_EXC, CHANNEL_IO and CHANNEL_EOF are short channel codes. CHANNEL_IO is not a
   * prefix of any other CHANNEL_ value here.
   */
  public static final String CHANNEL_SEL_EXC = "CHANNEL_SEL_EXC";
  public static final String CHANNEL_IO = "CHANNEL_IO";
  public static final String CHANNEL_EOF = "CHANNEL_EOF";
  public static final String GMEID = "GMEID";
  /**
   * GMETAG is the tail of SRC_GMETAG near the end of the file, so a suffix test on it matches
   * both.
   */
  public static final String GMETAG = "GMETAG";
  public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
  public static final String CONFIRM = "CONFIRM";
  public static final String CONTENT = "CONTENT";
  /**
   * SENT_UP, SENT_DOWN, RECEIVED_FROM_BELOW and RECEIVED_FROM_ABOVE cover both send directions and
   * both receive directions. RECEIVED is a prefix of the two receive codes.
   */
  public static final String SENT_UP = "SENT_UP";
  public static final String SENT_DOWN = "SENT_DOWN";
  public static final String RECEIVED_FROM_BELOW = "RECEIVED_FROM_BELOW";
  public static final String RECEIVED_FROM_ABOVE = "RECEIVED_FROM_ABOVE";
  public static final String TYPE = "TYPE";
  /**
   * ERROR is a bare word. It is a prefix of ERROR_LOG_LEVEL_LABEL, ERRORCODE, ERRORMSG and every
   * ERROR_ code.
   */
  public static final String ERROR = "ERROR";
  public static final String HANDLER = "HANDLER";
  /**
   * CONNECTIONHANDLER has no underscore, unlike CONNECTION_HANDLER_DOES_NOT_EXIST, so neither
   * value is a prefix of the other.
   */
  public static final String CONNECTIONHANDLER = "CONNECTIONHANDLER";
  public static final String TAG = "TAG";
  public static final String CONNECTIONID = "CONNECTIONID";
  /**
   * PINCONNECTIONKEY and UIDCONNECTIONKEY share the CONNECTIONKEY tail. CONNECTIONID above shares
   * only CONNECTION.
   */
  public static final String PINCONNECTIONKEY = "PINCONNECTIONKEY";
  public static final String UIDCONNECTIONKEY = "UIDCONNECTIONKEY";
  /**
   * QUEUESIZE is a prefix of QUEUESIZESEND and QUEUESIZERECV further down.
   */
  public static final String QUEUESIZE = "QUEUESIZE";
  public static final String LOGOUT = "LOGOUT";
  public static final String DOMAINNAME = "DOMAINNAME";
  public static final String FLOWCONTROLTIMEOUT = "FLOWCONTROLTIMEOUT";
  public static final String PROTOCOL = "PROTOCOL";
  public static final String PORT = "PORT";
  public static final String ERRORCODE = "ERRORCODE";
  public static final String ERRORMSG = "ERRORMSG";
  public static final String SEQUENCE = "SEQUENCE";
  public static final String DEVICEPIN = "DEVICEPIN";
  public static final String DETAIL = "DETAIL";
  public static final String USERID = "USERID";
  public static final String CONNECTION = "CONNECTION";
  public static final String CONNECTED = "CONNECTED";
  public static final String DISCONNECTED = "DISCONNECTED";
  public static final String STARTEXECUTING = "STARTEXECUTING";
  public static final String ENDEXECUTING = "ENDEXECUTING";
  /**
   * Creation and removal each have SEND, RECV and plain queue forms. CREATEDQUEUE is not a prefix
   * of CREATEDSENDQUEUE, because the word order puts the direction before QUEUE.
   */
  public static final String CREATEDSENDQUEUE = "CREATEDSENDQUEUE";
  public static final String CREATEDRECVQUEUE = "CREATEDRECVQUEUE";
  public static final String QUEUESIZESEND = "QUEUESIZESEND";
  public static final String QUEUESIZERECV = "QUEUESIZERECV";
  public static final String CREATEDQUEUE = "CREATEDQUEUE";
  public static final String REMOVEDSENDQUEUE = "REMOVEDSENDQUEUE";
  public static final String REMOVEDRECVQUEUE = "REMOVEDRECVQUEUE";
  public static final String REMOVEDQUEUE = "REMOVEDQUEUE";
  public static final String REFUSED = "REFUSED";
  public static final String SENDINGQUEUE = "SENDINGQUEUE";
  /**
   * RECVQUEUE is the tail of CREATEDRECVQUEUE and REMOVEDRECVQUEUE, so a suffix test on it matches
   * all three.
   */
  public static final String RECVQUEUE = "RECVQUEUE";
  /**
   * DROPPED is a prefix of the three qualified drop codes below it, for queue overflow, blocked
   * PIN and blocked PCID.
   */
  public static final String DROPPED = "DROPPED";
  public static final String DROPPED_QUEUE_OVERFLOW = "DROPPED_QUEUE_OVERFLOW";
  public static final String DROPPED_PIN_BLOCKED = "DROPPED_PIN_BLOCKED";
  public static final String DROPPED_PCID_BLOCKED = "DROPPED_PCID_BLOCKED";
  public static final String HTTPTRANSMISSION = "HTTPTRANSMISSION";
  public static final String HTTP_TRANSCODER = "HTTP_TRANSCODER";
  /**
   * RECEIVEDFROM and SENTTO codes exist for device, transcoder and server, in matching pairs. The
   * endpoint is the final word, with no separating underscore.
   */
  public static final String RECEIVEDFROMDEVICE = "RECEIVEDFROMDEVICE";
  public static final String RECEIVEDFROMTRANSCODER = "RECEIVEDFROMTRANSCODER";
  public static final String RECEIVEDFROMSERVER = "RECEIVEDFROMSERVER";
  public static final String SENTTODEVICE = "SENTTODEVICE";
  public static final String SENTTOTRANSCODER = "SENTTOTRANSCODER";
  public static final String SENTTOSERVER = "SENTTOSERVER";
  public static final String AUTHENTICATEDWITH = "AUTHENTICATEDWITH";
  public static final String UNKNOWN_MDS_EXCEPTION = "UNKNOWN_MDS_EXCEPTION";
  /**
   * CANCELLEDPACKET, TRUNCATEDPACKET, EXTENDEDPACKET and NOHEADERPACKET share the PACKET tail. The
   * bare PACKET key below is the tail of all four.
   */
  public static final String CANCELLEDPACKET = "CANCELLEDPACKET";
  public static final String TRUNCATEDPACKET = "TRUNCATEDPACKET";
  public static final String EXTENDEDPACKET = "EXTENDEDPACKET";
  public static final String NOHEADERPACKET = "NOHEADERPACKET";
  public static final String YAHOOSENDING = "YAHOOSENDING";
  public static final String FRAGMENTATION = "FRAGMENTATION";
  public static final String READPACKET = "READPACKET";
  public static final String LOGPACKET = "LOGPACKET";
  public static final String CONTENTRESTORED = "CONTENTRESTORED";
  public static final String FLOWCOMMAND = "FLOWCOMMAND";
  public static final String DURATION = "DURATION";
  public static final String CONTENT_LENGTH = "CONTENT_LENGTH";
  public static final String CONTENT_TYPE = "CONTENT_TYPE";
  public static final String COMMAND = "COMMAND";
  public static final String REFERENCEID = "REFERENCEID";
  /**
   * SEQUENCE is a prefix of SEQUENCENUMBER, which is in turn the tail of LASTSEQUENCENUMBER. These
   * three keys overlap under both prefix and suffix tests.
   */
  public static final String SEQUENCENUMBER = "SEQUENCENUMBER";
  public static final String SOURCEROUTINGPOINT = "SOURCEROUTINGPOINT";
  public static final String DESTINATIONROUTINGPOINT = "DESTINATIONROUTINGPOINT";
  public static final String MOREFLAG = "MOREFLAG";
  /**
   * ACKREQUIRED is the tail of DATAGRAMACKREQUIRED two lines down, so a suffix test on it matches
   * both.
   */
  public static final String ACKREQUIRED = "ACKREQUIRED";
  public static final String LASTSEQUENCENUMBER = "LASTSEQUENCENUMBER";
  public static final String DATAGRAMACKREQUIRED = "DATAGRAMACKREQUIRED";
  public static final String SRPID = "SRPID";
  public static final String PINGTAG = "PINGTAG";
  public static final String PHASE = "PHASE";
  public static final String RESULT = "RESULT";
  public static final String SIZE = "SIZE";
  public static final String PACKET = "PACKET";
  public static final String AUTHENTICATION = "AUTHENTICATION";
  /**
   * AUTHENTICATED is the tail of NOTAUTHENTICATED and differs from AUTHENTICATION by its last
   * letters. The three need exact comparison.
   */
  public static final String AUTHENTICATED = "AUTHENTICATED";
  public static final String NOTAUTHENTICATED = "NOTAUTHENTICATED";
  public static final String PUSHBACK = "PUSHBACK";
  public static final String EVENT = "EVENT";
  public static final String TOPSERVICE = "TOPSERVICE";
  public static final String LOWERSERVICE = "LOWERSERVICE";

  /*
   * GENERAL FRAMEWORK CODES
   */

  public static final String STATUS="STATUS";
  /**
   * EXCEPTIONCLASS contains both EXCEPTION and CLASS, which are also keys in this section. A
   * contains test on either word matches this value too.
   */
  public static final String EXCEPTIONCLASS="EXCEPTIONCLASS";
  public static final String STACKTRACE="STACKTRACE";
  public static final String METHOD="METHOD";
  public static final String CLASS="CLASS";
  public static final String LAYER="LAYER";
  public static final String MESSAGE="MESSAGE";
  public static final String VERSION="VERSION";
  /**
   * DESTINATION and SOURCE are prefixes of DESTINATIONROUTINGPOINT and SOURCEROUTINGPOINT above.
   */
  public static final String DESTINATION="DESTINATION";
  public static final String SOURCE = "SOURCE";
  /**
   * THREAD is the tail of NOT_THREAD, so a suffix test on it matches both.
   */
  public static final String THREAD="THREAD";
  public static final String NAME="NAME";

  public static final String CONNECTSERVICES="CONNECTSERVICES";
  /**
   * SUCCEEDED and FAILED are bare outcome words. FAILED is the tail of many *_FAILED codes in the
   * file.
   */
  public static final String SUCCEEDED="SUCCEEDED";
  public static final String FAILED="FAILED";
  public static final String DEBUG="DEBUG";
  public static final String EXCEPTION="EXCEPTION";
  public static final String INVALID="INVALID";
  public static final String NOTIFICATION="NOTIFICATION";
  /**
   * STARTED, EXECUTE, INTERRUPTED, PAUSED, RESUMED and STOPPED are bare lifecycle words. Unlike
   * CHANNEL_STARTED or MDS_STOPPED, they carry no subsystem head.
   */
  public static final String STARTED="STARTED";
  public static final String EXECUTE="EXECUTE";
  public static final String INTERRUPTED="INTERRUPTED";
  public static final String PAUSED="PAUSED";
  public static final String RESUMED="RESUMED";
  public static final String STOPPED="STOPPED";
  public static final String INITIALIZATION="INITIALIZATION";
  public static final String SENDING="SENDING";
  public static final String CONFIRMATION="CONFIRMATION";
  public static final String RECEIVING="RECEIVING";
  public static final String STATE="STATE";
  /**
   * PIN is a bare word and the tail of codes such as INVALID_PIN, DUPLICATE_PIN and SRC_PIN.
   */
  public static final String PIN="PIN";
  public static final String IM_INFO_MESSAGE="IM_INFO_MESSAGE";
  /**
   * There are eight level-label codes, each in the form <level>_LOG_LEVEL_LABEL.
   * DEBUG_LOG_LEVEL_LABEL is the tail of DEVELOPER_DEBUG_LOG_LEVEL_LABEL, so a suffix test on it
   * matches both.
   */
  public static final String NONE_LOG_LEVEL_LABEL = "NONE_LOG_LEVEL_LABEL";
  public static final String EVENT_LOG_LEVEL_LABEL = "EVENT_LOG_LEVEL_LABEL";
  public static final String ERROR_LOG_LEVEL_LABEL = "ERROR_LOG_LEVEL_LABEL";
  public static final String WARNING_LOG_LEVEL_LABEL = "WARNING_LOG_LEVEL_LABEL";
  public static final String INFO_LOG_LEVEL_LABEL = "INFO_LOG_LEVEL_LABEL";
  public static final String DEBUG_LOG_LEVEL_LABEL = "DEBUG_LOG_LEVEL_LABEL";
  public static final String DETAIL_LOG_LEVEL_LABEL = "DETAIL_LOG_LEVEL_LABEL";
  public static final String DEVELOPER_DEBUG_LOG_LEVEL_LABEL = "DEVELOPER_DEBUG_LOG_LEVEL_LABEL";
  /**
   * The five layout labels each have the form <layout>_LAYOUT_LABEL. Only the first word differs
   * between them.
   */
  public static final String DEFAULT_LAYOUT_LABEL = "DEFAULT_LAYOUT_LABEL";
  public static final String BES_LAYOUT_LABEL = "BES_LAYOUT_LABEL";
  public static final String HTML_LAYOUT_LABEL = "HTML_LAYOUT_LABEL";
  public static final String XML_LAYOUT_LABEL = "XML_LAYOUT_LABEL";
  public static final String CSV_LAYOUT_LABEL = "CSV_LAYOUT_LABEL";
  public static final String DEFAULT_LOCALE_COUNTRY = "DEFAULT_LOCALE_COUNTRY";

  /**
   * INVALID_PROPERTY_VALUE and PROP_NOT_FOUND spell the word differently, PROPERTY against PROP,
   * so a search on either spelling finds only one of them.
   */
  public static final String INVALID_PROPERTY_VALUE = "INVALID_PROPERTY_VALUE";

  /**
   * IM_OUT_OF_COVERAGE ends with the earlier OUT_OF_COVERAGE, so a suffix test on that code
   * matches both.
   */
  public static final String IM_OUT_OF_COVERAGE = "IM_OUT_OF_COVERAGE";
  public static final String IM_SESSION_IDLE = "IM_SESSION_IDLE";
  /**
   * IM_SERVER_LOGOUT_STARTED, _FINISHED and _SESSIONS share one head. The bare LOGOUT code is
   * contained in all three.
   */
  public static final String IM_SERVER_LOGOUT_STARTED = "IM_SERVER_LOGOUT_STARTED";
  public static final String IM_SERVER_LOGOUT_FINISHED = "IM_SERVER_LOGOUT_FINISHED";
  public static final String IM_SERVER_LOGOUT_SESSIONS = "IM_SERVER_LOGOUT_SESSIONS";
  /**
   * The extra spaces after the equals signs in this run are layout only. Each value is still the
   * field name.
   */
  public static final String IM_PROXY_SERVICE_NOT_SUPPORTED =   "IM_PROXY_SERVICE_NOT_SUPPORTED";
  public static final String IM_CHAT_ID =   "IM_CHAT_ID";
  public static final String IM_CHAT_NAME =   "IM_CHAT_NAME";
  public static final String IM_INVITED_MULTI_CHAT =   "IM_INVITED_MULTI_CHAT";
  public static final String IM_FEATURE_NOT_SUPPORTED =   "IM_FEATURE_NOT_SUPPORTED";
  public static final String IM_ACCESS_DENIED =   "IM_ACCESS_DENIED";

  public static final String ST_LOGGED_OUT =   "ST_LOGGED_OUT";
  public static final String ST_SESSION_INACTIVE =   "ST_SESSION_INACTIVE";
  public static final String ST_USER_ALREDY_LOGGED_IN =   "ST_USER_ALREDY_LOGGED_IN";
  public static final String ST_DUPLICATE_OBJECT =   "ST_DUPLICATE_OBJECT";
  /**
   * Single and multi chat each have send and receive codes, four in all. ST_SEND_ and ST_RECEIVE_
   * are the heads to filter on.
   */
  public static final String ST_SEND_SINGLE_CHAT =   "ST_SEND_SINGLE_CHAT";
  public static final String ST_RECEIVE_SINGLE_CHAT =   "ST_RECEIVE_SINGLE_CHAT";
  public static final String ST_SEND_MULTI_CHAT =   "ST_SEND_MULTI_CHAT";
  public static final String ST_RECEIVE_MULTI_CHAT =   "ST_RECEIVE_MULTI_CHAT";
  public static final String ST_MESSAGE =   "ST_MESSAGE";
  public static final String ST_USER =   "ST_USER";
  public static final String ST_BYUSER =   "ST_BYUSER";
  /**
   * ST_PRESENCE_1 to ST_PRESENCE_5 are five numbered codes. Because the run stops at 5, no value
   * here has another as a prefix, unlike the ADMIN_TASK_FINISH1 and FINISH10 pair.
   */
  public static final String ST_PRESENCE_1 =   "ST_PRESENCE_1";
  public static final String ST_PRESENCE_2 =   "ST_PRESENCE_2";
  public static final String ST_PRESENCE_3 =   "ST_PRESENCE_3";
  public static final String ST_PRESENCE_4 =   "ST_PRESENCE_4";
  public static final String ST_PRESENCE_5 =   "ST_PRESENCE_5";
  public static final String ST_CUR_STATUS =   "ST_CUR_STATUS";
  public static final String ST_IM_FINISHED =   "ST_IM_FINISHED";
  public static final String ST_GROUP_NOT_FOUND =   "ST_GROUP_NOT_FOUND";
  public static final String ST_S_MEETING =   "ST_S_MEETING";
  public static final String ST_CONNECION_LOGGED_IN =   "ST_CONNECION_LOGGED_IN";
  public static final String ST_CONNECION_LOGGED_OUT =   "ST_CONNECION_LOGGED_OUT";
  public static final String ST_CONNECION_UNABLE_LOGIN =   "ST_CONNECION_UNABLE_LOGIN";
  public static final String ST_RESPONSE_CLEARED =   "ST_RESPONSE_CLEARED";
  public static final String ST_RESPONSE_STARTED =   "ST_RESPONSE_STARTED";
  /**
   * ST_SW_MEETING, ST_SW_CONF and ST_SW_COLAB share the ST_SW_ head. ST_S_MEETING above is
   * separate and does not start with ST_SW_.
   */
  public static final String ST_SW_MEETING = "ST_SW_MEETING";
  public static final String ST_SW_CONF = "ST_SW_CONF";
  public static final String ST_SW_COLAB = "ST_SW_COLAB";
  /**
   * The decline, join and left codes all end with MULTICHAT. The verb form is part of each value.
   */
  public static final String ST_DECLINE_MULTICHAT = "ST_DECLINE_MULTICHAT";
  public static final String ST_JOIN_MULTICHAT = "ST_JOIN_MULTICHAT";
  public static final String ST_LEFT_MULTICHAT = "ST_LEFT_MULTICHAT";
  public static final String ST_STATUS_CHANGED = "ST_STATUS_CHANGED";
  /**
   * ST_ADDED_CHAT, ST_REMOVE_CHAT and ST_CLEANUP_CHAT share the _CHAT tail. The verbs differ in
   * tense.
   */
  public static final String ST_ADDED_CHAT = "ST_ADDED_CHAT";
  public static final String ST_REMOVE_CHAT = "ST_REMOVE_CHAT";
  public static final String ST_CLEANUP_CHAT = "ST_CLEANUP_CHAT";


  public static final String ST_ACTIVE_CHATS = "T_ACTIVE_CHATS";

  public static final String MSMQ_ERROR = "MSMQ_ERROR";
  public static final String MSMQ_OPEN_RECEIVE_QUEUE_FAILURE = "MSMQ_OPEN_RECEIVE_QUEUE_FAILURE";
  public static final String MSMQ_OPEN_ADMIN_QUEUE_FAILURE = "MSMQ_OPEN_ADMIN_QUEUE_FAILURE";
  public static final String MSMQ_OPEN_SEND_QUEUE_FAILURE = "MSMQ_OPEN_SEND_QUEUE_FAILURE";
  public static final String MSMQ_SEND_FAILURE = "MSMQ_SEND_FAILURE";

  public static final String XMPP_FAILED_REQUEST_MESSAGE_CONNECTOR = "XMPP_FAILED_REQUEST_MESSAGE_CONNECTOR";

  /**
   * LCSCONNECTOR_ has no underscore between LCS and CONNECTOR, so a filter on LCS_ selects the
   * LCS_FAILED_REQUEST_ codes below but not these two.
   */
  public static final String LCSCONNECTOR_INVALID_ENCRYPTION_KEY_IV = "LCSCONNECTOR_INVALID_ENCRYPTION_KEY_IV";
  public static final String LCSCONNECTOR_COLLABORATION_SERVICE_SHUTDOWN = "LCSCONNECTOR_COLLABORATION_SERVICE_SHUTDOWN";
  /**
   * The LCS_FAILED_REQUEST_ codes share their tails with the CWA_FAILED_REQUEST_ codes for typing
   * and leaving a conversation. Only the leading head differs.
   */
  public static final String LCS_FAILED_REQUEST_LOGOUT = "LCS_FAILED_REQUEST_LOGOUT";
  public static final String LCS_FAILED_REQUEST_SET_PRESENCE = "LCS_FAILED_REQUEST_SET_PRESENCE";
  public static final String LCS_FAILED_REQUEST_TYPING = "LCS_FAILED_REQUEST_TYPING";
  public static final String LCS_FAILED_REQUEST_LEAVE_CONVERSATION = "LCS_FAILED_REQUEST_LEAVE_CONVERSATION";
  public static final String LCS_FAILED_REQUEST_MESSAGE_LIMIT = "LCS_FAILED_REQUEST_MESSAGE_LIMIT";

  public static final String CWA_FAILED_REQUEST_TYPING = "CWA_FAILED_REQUEST_TYPING";
  public static final String CWA_FAILED_REQUEST_LEAVE_CONVERSATION = "CWA_FAILED_REQUEST_LEAVE_CONVERSATION";
  /**
   * The CWA_ authentication codes cover integrated authentication, login, ticket expiry,
   * principal-name case and form-based authentication. CWA_FAILED_LOGIN shares no prefix with the
   * CWA_FAILED_REQUEST_ codes beyond CWA_FAILED_.
   */
  public static final String CWA_FAILED_INTEGRATED_AUTHENTICATION= "CWA_FAILED_INTEGRATED_AUTHENTICATION";
  public static final String CWA_FAILED_LOGIN = "CWA_FAILED_LOGIN";
  public static final String CWA_FAILED_KERBEROS_TICKET_EXPIRED = "CWA_FAILED_KERBEROS_TICKET_EXPIRED";
  public static final String CWA_CHECK_CASE_IN_KERBEROS_PRINCIPAL_NAME = "CWA_CHECK_CASE_IN_KERBEROS_PRINCIPAL_NAME";
  /**
   * CWA_INVALID_CONTENT_TYPE contains CONTENT_TYPE, the bare key from the packet section, so a
   * contains test on that key matches this one too.
   */
  public static final String CWA_INVALID_CONTENT_TYPE = "CWA_INVALID_CONTENT_TYPE";
  public static final String CWA_INVALID_JSON_CONTENT = "CWA_INVALID_JSON_CONTENT";
  public static final String CWA_ENABLE_FORMBASED_AUTHENTICATION = "CWA_ENABLE_FORMBASED_AUTHENTICATION";
  
  public static final String GOOGLE_DEFAULT_ADD_CONTACT = "GOOGLE_DEFAULT_ADD_CONTACT";
  public static final String GOOGLE_NOT_XMPP_REACHABLE = "GOOGLE_NOT_XMPP_REACHABLE";

  /**
   * CONVERSATIONID, ETAG, SERVICEID and SERIALID are descriptive single-token keys. SERVICEID and
   * SERIALID share only the leading SER.
   */
  public static final String CONVERSATIONID="CONVERSATIONID";
  public static final String ETAG = "ETAG";
  public static final String SERVICEID = "SERVICEID";
  public static final String SERIALID = "SERIALID";

  public static final String SRC_GMETAG = "SRC_GMETAG";
  /**
   * SRC_PIN and SRC_GMETAG put SRC_ in front of existing keys, so a suffix test on PIN or GMETAG
   * also matches these source forms.
   */
  public static final String SRC_PIN = "SRC_PIN";
  /**
   * The value adds (S) after EXP_TIMEOUT, so it differs from the field name. Any comparison
   * against the raw text has to include the parentheses.
   */
  public static final String EXP_TIMEOUT="EXP_TIMEOUT(S)";
  /**
   * CONFIRMED_PINS is not contained in INVALID_CONFIRMED_DESTINATIONS. Both use the word
   * CONFIRMED, followed by PINS in one and DESTINATIONS in the other.
   */
  public static final String CONFIRMED_PINS = "CONFIRMED_PINS";
  /**
   * PCID is a bare key. It is also contained in DROPPED_PCID_BLOCKED.
   */
  public static final String PCID = "PCID";

  //sip xmpp connector
  public static final String CONNECTING_TO_SIP_SERVER = "CONNECTING_TO_SIP_SERVER";
  /**
   * CONNECTING_TO_SIP_SERVER and CANNOT_CONNECT_TO_SIP_SERVER put SIP_SERVER at the end, while the
   * remaining codes start with SIP_SERVER_. One prefix filter does not catch the whole SIP group.
   */
  public static final String CANNOT_CONNECT_TO_SIP_SERVER = "CANNOT_CONNECT_TO_SIP_SERVER";
  public static final String SIP_SERVER_CONNECTED = "SIP_SERVER_CONNECTED";
  public static final String SIP_SERVER_HOST = "SIP_SERVER_HOST";
  public static final String SIP_SERVER_PORT = "SIP_SERVER_PORT";
  /**
   * The socket, inbound-message and outbound-message error codes share SIP_SERVER_ and the _ERROR
   * tail. SIP_SERVER_IN_MSG_ERROR and SIP_SERVER_OUT_MSG_ERROR differ only in IN against OUT.
   */
  public static final String SIP_SERVER_SOCKET_ERROR = "SIP_SERVER_SOCKET_ERROR";
  public static final String SIP_SERVER_IN_MSG_ERROR = "SIP_SERVER_IN_MSG_ERROR";
  public static final String SIP_SERVER_OUT_MSG_ERROR = "SIP_SERVER_OUT_MSG_ERROR";
}
