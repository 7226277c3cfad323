package net.rim.shared;

/**
 * Holds only String constants. Every field here is public, static and final whether or not it says
 * so. Each is a compile-time constant, so its value is copied into every class that reads it when
 * that class is compiled. A changed value here reaches those classes only after they are rebuilt.
 * A class that implements this interface can use the names unqualified, and a field of the same
 * name in that class hides the one here. Most values equal their field names, but not all. Some
 * carry an "EV_" prefix the field lacks; for example TRANSCODER holds "EV_TRANSCODER". NO_FACTORY
 * and NO_OBJECT_POOL hold whole sentences rather than codes. When matching text in output, go by
 * the value, not the field name. The values are literals and so are interned, which makes two
 * reads of one constant the same object. A code that arrives as a string from anywhere else must
 * still be compared with equals, not ==.
 */
public interface LogCode {

 /**
   * Summary error log code for get call to MARControlObjectFactoryJC.
   */
  public static final String CASTING_ERROR = "EV_CASTING_ERROR";

  /**
   * Summary error log code for get call to MARControlObjectFactoryJC.
   */
  public static final String NOT_IMPLEMENTED = "EV_NOT_IMPLEMENTED";

  /**
  * Summary error log code in case the user tries to assign a null factory
  * to the policy.
  *
  */
  public static final String NO_FACTORY = "A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy";

  /**
  * Summary error log code in case the user tries to assign a null pool to the policy.
  *
  */
  public static final String NO_OBJECT_POOL = "An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy";

  /**
   * Summary error log code
   * for MDSProtocolHandler failing to connect when BES name is
   * null.
   */
  public static final String MDS_BES_NAME_NULL
      = "EV_MDS_BES_NAME_NULL";

  /**
   * Summary error log code MDSProtocolHandler starting up.
   */
  public static final String MDS_START
      = "EV_MDS_START";

  /**
   * Summary error log code for MDSProtocolHandler shutting down.
   */
  public static final String MDS_STOPPED
      = "EV_MDS_STOPPED";

  /**
   * Summary error log code for MDSProtocolHandler connecting to SRP.
   */
  public static final String MDS_CONN_SRP
      = "EV_MDS_CONN_SRP";

  /**
   * Summary error log code for MDSProtocolHandler disconnecting from SRP.
   */
  public static final String MDS_DISC_SRP
      = "EV_MDS_DISC_SRP";

  /**
   * Summary error log code for MDSProtocolHandler connecting to Database.
   */
  public static final String MDS_CONN_DB
      = "EV_MDS_CONN_DB";

  /**
   * Summary error log code for MDSProtocolHandler disconnecting from Database.
   */
  public static final String MDS_DISC_DB
      = "EV_MDS_DISC_DB";

  /**
   * Summary error log code for MDSService environment variable grabbed from server.
   */
  public static final String MDS_HOME
      = "MDS_HOME";

  /**
   * Summary MONITOR log code main MDSApplication
   */
  public static final String MONITOR_CLIENT_POST_STATS
      = "MONITOR_CLIENT_POST_STATS";

  /**
   * Summary MONITOR log code main MDSApplication
   */
  public static final String MONITOR_CLIENT_METH1
      = "MONITOR_CLIENT_METH1";

  /**
   * Summary MONITOR log code main MDSApplication
   */
  public static final String MONITOR_CLIENT_METH2
      = "MONITOR_CLIENT_METH2";

  /**
   * Summary MONITOR log code main MDSApplication
   */
  public static final String MONITOR_CLIENT_METH3
      = "MONITOR_CLIENT_METH3";

  /**
   * Summary MONITOR log code main MDSApplication
   */
  public static final String MONITOR_SERVER_GETS_STATS
      = "MONITOR_SERVER_GETS_STATS";

  /**
   * Summary MONITOR log code main MDSApplication
   */
  public static final String MONITOR_SERVER_INIT_NEW_CLIENT
      = "MONITOR_SERVER_INIT_NEW_CLIENT";

  /**
   * Summary MONITOR log code main MDSApplication
   */
  public static final String MONITOR_SERVER_STAT
      = "MONITOR_SERVER_STAT";

  /**
   * Summary error log code
   * for not caching configuration whenever it's retrieved.
   */
  public static final String JDBC_CONF_RETRIEVAL_NO_CACHE
      = "EV_JDBC_CONF_RETRIEVAL_NO_CACHE";

  /**
   * Summary error log code
   * for BES names mismatch problem when retrieving configuration from the database.
   */
  public static final String JDBC_CONF_RETRIEVAL_BESNAME_MISMATCH
      = "EV_JDBC_CONF_RETRIEVAL_BESNAME_MISMATCH";

  /**
   * Summary error log code
   * for retrieving configuration from database for the first time (service start).
   */
  public static final String JDBC_CONF_RETRIEVAL
      = "EV_JDBC_CONF_RETRIEVAL";

  /**
   * Summary error log code
   * for using configuration from the cached variables instead of retrieving from the database.
   */
  public static final String JDBC_CONF_RETRIEVAL_USE_CACHE
      = "EV_JDBC_CONF_RETRIEVAL_USE_CACHE";

  /**
   * Summary error log code
   * for updating database configuration table with the configuration set by an administrator.
   */
  public static final String JDBC_CONF_UPDATE
      = "EV_JDBC_CONF_UPDATE";

  /**
   * Summary error log code
   * for number of jobs in the job queue passes the upper limit
   * set by the administrator.
   */
  public static final String JDBC_JOB_QUEUE_EXCEEDED_LIMIT
      = "EV_JDBC_JOB_QUEUE_EXCEEDED_LIMIT";

  /**
   * Summary error log code
   * for the job queue delay exceeds the max time allowed for mds to finish them all
   * during shutdown.
   */
  public static final String JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS
      = "EV_JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS";

  /**
   * Summary error log code
   * for an exception while processing a job in the job queue in JDBCService.
   */
  public static final String JDBC_JOBQUEUE_EXCEPTION
      = "EV_JDBC_JOBQUEUE_EXCEPTION";


 /**
  * Summary message log code when the JDBC connection is initiated to the db.
  */
  public static final String JDBC_CONN
      = "JDBC_CONN";

  /**
  * Summary error log code when JDBC cannot connect to the db.
  */
  public static final String JDBC_DB_UNAVAILABLE
      = "EV_JDBC_DB_UNAVAILABLE";

  /**
  * Summary error log code when JDBC cannot connect to the db.
  */
  public static final String JDBC_CONN_ERR
      = "JDBC_CONN_ERR";

  /**
  * Summary error log code for acquiring a session from the JDBC connection pool.
  */
  public static final String JDBC_ACQUIRE_FROM_CONN_POOL
      = "JDBC_ACQUIRE_FROM_CONN_POOL";

  /**
  * Summary error log code for releasing a session to the JDBC connection pool.
  */
  public static final String JDBC_RELEASE_TO_CONN_POOL
      = "JDBC_RELEASE_TO_CONN_POOL";

  /**
  * Summary error log code in case all the sessions are in session.
  */
  public static final String JDBC_WAIT_SESSION
	  = "JDBC_WAIT_SESSION";

  /**
  * Summary error log code in case a thread waits until all sessions are released.
  */
  public static final String JDBC_WAIT_END_SESSION
	  = "JDBC_WAIT_END_SESSION ";

  /**
  * Summary error log code when the service is initialized.
  */
  public static final String JDBC_DATABASE_PRODUCT
      = "JDBC_DATABASE_PRODUCT";

  /**
  * Summary error log code when the jdbc driver is legacy.
  */
  public static final String JDBC_DRIVER
      = "JDBC_DRIVER";

  /**
  * Summary error log code when the service is initialized.
  */
  public static final String JDBC_URL
      = "JDBC_URL";

  /**
  * Summary error log code for failure to release a db session.
  */
  public static final String FAILED_RELEASE_JDBC_SESSION
      = "FAILED_RELEASE_JDBC_SESSION";

  /**
   * Summary log code
   */
  public static final String SHOULD_NOT_CONNECT_TO_DB
      = "SHOULD_NOT_CONNECT_TO_DB";

  /**
   * Summary log code for short DATA MSG.
   */
  public static final String DATA_MSG_SHORT
      = "DATA_MSG_SHORT";

  /**
   * Summary log code for a DATA MSG that cannot be decrypted.
   */
  public static final String DATA_MSG_CANNOTDECRYPT
      = "DATA_MSG_CANNOTDECRYPT";

  /**
   * Summary log code for SENDIDLE method of IMServer
   */
  public static final String SOURCE_DESTINATION_MISMATCH
      = "SOURCE_DESTINATION_MISMATCH";

  /**
   * Summary log code for HeatBeatTimerTask of IMServer
   */
  public static final String MISSING_TRANSACTION_IDENTIFIER
      = "MISSING_TRANSACTION_IDENTIFIER";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String INVALID_CONFIRMED_DESTINATIONS
      = "INVALID_CONFIRMED_DESTINATIONS";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String EXPECTED_VERSION
      = "EXPECTED_VERSION";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String RECEIVED_VERSION
      = "RECEIVED_VERSION";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String EXPECTED
      = "EXPECTED";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String RECEIVED
      = "RECEIVED";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String MISSING_TRANSACTIONID
      = "MISSING_TRANSACTIONID";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String MISSING_ERRORCODE
      = "MISSING_ERRORCODE";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String MISSING_OPTIONAL_ERROR_MSG
      = "MISSING_OPTIONAL_ERROR_MSG";

  /**
   * Summary log code for MissFlowStatusTimerTask of IMServer
   */
  public static final String DOES_NOT_SUPPORT_4BYTES
      = "DOES_NOT_SUPPORT_4BYTES";

  /**
   * Summary log code for HandleSuspendResumeRequest of IMServer
   */
 public static final String REC_PACKET_SEQ_ERR
     = "REC_PACKET_SEQ_ERR";

  /**
   * Summary log code for addPacketHeader of HTTPTransport.
   */
  public static final String  STREAM_CLOSED
      = "STREAM_CLOSED";

  /**
   * Summary log code for addPacketHeader of HTTPTransport.
   */
  public static final String BOGUS_SIZE
      = "BOGUS_SIZE";

  /**
   * Summary log code for getConnection of IMHttpHandler.
   */
  public static final String TUNNEL_ERROR
      = "TUNNEL_ERROR";

  /**
   * Summary error log code for starting up the InstancePool.
   */
  public  static final  String INSTANCEHOSTNAME_NULL
        = "INSTANCEHOSTNAME_NULL";

  /**
   * Summary error log code for starting up the InstancePool.
   */
  public static final String  PROXYHOSTNAME_NULL
      = "PROXYHOSTNAME_NULL";

  /**
   * Log Code for Null url Exception
   */
  public static final String  TARGETHOSTNAME_NULL
      = "TARGETHOSTNAME_NULL";

  /**
   * Summary log code: MaximumNumber of host redirections has been reached
   */
  public static final String NUM_OF_HOST_REDIRECTIONS
      = "NUM_OF_HOST_REDIRECTIONS";

  /**
   * Summary log code for start up of new http connection
   */
  public static final String REDIRECTION_CONNECTION
      = "REDIRECTION_CONNECTION";

  /**
   * Log Code for an illegal redirection.
   */
  public static final String ILLEGAL_REDIRECTION
      = "ILLEGAL_REDIRECTION";

  /**
   * Log Code for illegal characters in header name or value
   */
  public static final String ILLEGAL_REDIRECTION_HEADER
      = "ILLEGAL_REDIRECTION_HEADER";

  /**
   * Log Code for invalid location header value.
   */
  public static final String ILLEGAL_REDIRECTION_LOCATION
      = "ILLEGAL_REDIRECTION_LOCATION";

  /**
   * Log Code for invalid redirect URL.
   */
  public static final String ILLEGAL_REDIRECTION_URL
      = "ILLEGAL_REDIRECTION_URL";

  /**
   * Summary error log code for NULL newRequest.
   */
  public static final String NEWREQUEST_NULL
      = "NEWREQUEST_NULL";

  /**
   * Summary error log code
   */
  public static final String INVALID_RESPONSE_CODE
      = "INVALID_RESPONSE_CODE";

  /**
   * Summary error log code
   */
  public static final String DOES_NOT_EXIST
      = "DOES_NOT_EXIST";

  /**
   * Summary error log code
   */
  public static final String REDIRECT_TO
      = "REDIRECT_TO";

  /**
   * Summary error log code
   */
  public static final String NO_MDS_REDIRECT
      = "NO_MDS_REDIRECT";

  /**
   * Summary error log code
   */
  public static final String REMOVE_PUSH_TAG
      = "REMOVE_PUSH_TAG";

  /**
   * Summary error log code
   */
  public static final String REMOVED_TIMED_OUT_UNSENT_PACKET
      = "REMOVED_TIMED_OUT_UNSENT_PACKET";

  public static final String UNKNOWN_HOST
        = "UNKNOWN_HOST";

  public static final String CONNECTION_REFUSED
      = "CONNECTION_REFUSED";

  /**
   * This value differs from PUSH_NOT_AUTHORIZED and PUSH_CANCEL_NOT_AUTHORIZED, so a test for this
   * code does not catch those.
   */
  public static final String NOT_AUTHORIZED
      = "NOT_AUTHORIZED";

  public static final String NOT_ALLOWED
      = "NOT_ALLOWED";

  /**
   * TRANSCODER_NOT_FOUND holds "EV_TRANSCODER_NOT_FOUND", so it and this value are not
   * interchangeable.
   */
  public static final String TRANSCODER_DOES_NOT_EXIST
      = "TRANSCODER_DOES_NOT_EXIST";

  public static final String TRANSCODER_INVALID_OUTPUT
      = "TRANSCODER_INVALID_OUTPUT";

  /**
   * log code for invalid profiles pattern in transcoder configuration.
   */
  public static final String TRANSCODER_INVALID_PROFILE_PATTERN
      = "TRANSCODER_INVALID_PROFILE_PATTERN";

  /**
   * Log code for bad request
   */
  public static final String BAD_REQUEST_BB
      = "BAD_REQUEST_BB";

  /**
   * Summary error log code
   * for fail to push a message to device.
   */
  public static final String REQUEST_DISCARDED
      = "REQUEST_DISCARDED";

  /**
   * Summary error log code
   * for fail to process a push request.
   */
  public static final String MDS_DOES_NOT_SUPPORT
      = "MDS_DOES_NOT_SUPPORT";

  /**
   * Summary error log code
   */
  public static final String INVALID_RESPONSE
      = "INVALID_RESPONSE";

  /**
   * Summary error log code
   */
  public static final String NULL_RESPONSE
      = "NULL_RESPONSE";

  /**
   * Summary error log code
   */
  public static final String BAD_RESPONSE
      = "BAD_RESPONSE";

  /**
   * Summary log code
   */
  public static final String SOCKET_EXCEPTION
      = "SOCKET_EXCEPTION";

  /**
   * Summary log code - http accept content.
   */
  public static final String ACCEPT_CONTENT
    = "ACCEPT_CONTENT";

  /**
   * Summary log code - receive content.
   */
  public static final String RECEIVE_CONTENT
    = "RECEIVE_CONTENT";

  /**
   * Summary log code - cannot load the mappings
   */
  public static final String CANNOT_LOAD
    = "CANNOT_LOAD";

  /**
   * Summary log code - got callback but not sure where it came from
   */
  public static final String UNRECOGNIZED_CALLBACK
    = "UNRECOGNIZED_CALLBACK";

  /**
   * Summary log code - send queue exceeded limit
   */
  public static final String SEND_QUEUE_LIMIT_PER_DEVICE
    = "SEND_QUEUE_LIMIT_PER_DEVICE";

  /**
   * Summary log code - receive queue exceeded limit
   */
  public static final String RECV_QUEUE_LIMIT
    = "RECV_QUEUE_LIMIT";

  /**
   * Summary log code - receive queue exceeded limit
   */
  public static final String RECV_QUEUE_LIMIT_REACHED
    = "RECV_QUEUE_LIMIT_REACHED";

  /**
   * Summary log code - connection input stream print
   */
  public static final String CONNECTION_INPUT_STREAM_PRINT
      = "CONNECTION_INPUT_STREAM_PRINT";

  /**
   * Summary log code - push content discarded
   */
  public static final String PUSH_CONTENT_DISCARDED
    = "PUSH_CONTENT_DISCARDED";

  /**
   * Summary log code - connection handler does not exist
   */
  public static final String CONNECTION_HANDLER_DOES_NOT_EXIST
      = "CONNECTION_HANDLER_DOES_NOT_EXIST";

  /**
   * Summary log code - number of bytes sent exceeded max packet size
   */
  public static final String NUM_OF_BYTES_EXCEEDED
      = "NUM_OF_BYTES_EXCEEDED";

  /**
   * Summary log code - connection timed out
   */
  public static final String CONNECTION_TIMED_OUT
      = "CONNECTION_TIMED_OUT";

  /**
   * Summary log code - push content discarded for destination
   */
  public static final String PUSH_CONTENT_DISCARDED_TRANS
    = "PUSH_CONTENT_DISCARDED_TRANS";

  /**
   * Summary log code - push timed out
   */
  public static final String PUSH_TIMED_OUT
    = "PUSH_TIMED_OUT";

  /**
   * Summary log code - push expired
   */
  public static final String PUSH_EXPIRED
    = "PUSH_EXPIRED";

  /**
   * Summary log code - push aborted by device
   */
  public static final String PUSH_ABORTED_BY_DEVICE
    = "PUSH_ABORTED_BY_DEVICE";

  /**
   * Summary log code - push packet error
   */
  public static final String PUSH_PACKET_ERROR
      = "PUSH_PACKET_ERROR";

  /**
   * Summary log code - push delivery method not possible
   */
  public static final String PUSH_DELIVERY_METHOD_NOT_POSSIBLE
    = "PUSH_DELIVERY_METHOD_NOT_POSSIBLE";

  /**
   * Summary log code - processing delayed messages
   */
  public static final String PUSH_PROCESSING_DELAYED_MESSAGES
    = "PUSH_PROCESSING_DELAYED_MESSAGES";

  /**
   * Summary log code - processing suspended messages
   */
  public static final String PUSH_PROCESSING_SUSPENDED_MESSAGES
    = "PUSH_PROCESSING_SUSPENDED_MESSAGES";

  /**
   * Summary log code - moved a message that is to be delayed
   */
  public static final String PUSH_DELAYED_MESSAGE
    = "PUSH_DELAYED_MESSAGE";

  /**
   * Summary log code - moved a message push id is duplicated.
   */
  public static final String PUSH_DUPLICATE_PUSHID
    = "PUSH_DUPLICATE_PUSHID";

  /**
   * Summary log code - retry the deadlocking transcation
   */
  public static final String PUSH_DEADLOCK_RETRY
    = "PUSH_DEADLOCK_RETRY";

  /**
   * Summary log code - cancel command received
   */
  public static final String PUSH_CANCEL
    = "PUSH_CANCEL";

  /**
   * Summary log code - invalid push destination
   */
  public static final String INVALID_PUSH_DESTINATION
    = "INVALID_PUSH_DESTINATION";

  /**
   * Summary log code - removed push connection
   */
  public static final String REMOVED_PUSH_CONNECTION
    = "REMOVED_PUSH_CONNECTION";

  /**
   * Summary log code - push connection count
   */
  public static final String PUSH_CONNECTION_COUNT
    = "PUSH_CONNECTION_COUNT";

  /**
   * Summary log code - push queued count
   */
  public static final String PUSH_QUEUED_COUNT
    = "PUSH_QUEUED_COUNT";

  /**
   * Summary log code - unable to process the pap submission
   */
  public static final String PAP_PROCESSING_FAILED
    = "PAP_PROCESSING_FAILED";

  /**
   * Summary log code - push id
   */
  public static final String PAP_PUSH_ID
    = "PAP_PUSH_ID";

  /**
   * Summary log code - returning pap response
   */
  public static final String PAP_RETURNED
    = "PAP_RETURNED";

  /**
   * Summary log code - canceling a push
   */
  public static final String PAP_CANCEL_RETURNED
    = "PAP_CANCEL_RETURNED";

  /**
   * Summary log code - push id mapping request
   */
  public static final String PAP_MAPPING_REQUEST
    = "PAP_MAPPING_REQUEST";

  /**
   * Summary log code - invalid pap control entity
   */
  public static final String PAP_INVALID_CONTROL_ENTITY
    = "PAP_INVALID_CONTROL_ENTITY";

  /**
   * Summary log code - invalid rdf document
   */
  public static final String PAP_INVALID_RDF
    = "PAP_INVALID_RDF";

  /**
   * Summary log code - missing content type
   */
  public static final String PAP_MISSING_CONTENT_TYPE
    = "PAP_MISSING_CONTENT_TYPE";

  /**
   * Summary log code - invalid multipart entity
   */
  public static final String PAP_INVALID_MULTIPART
    = "PAP_INVALID_MULTIPART";

  /**
   * Summary log code - invalid push submission
   */
  public static final String PAP_INVALID_PUSH_SUBMISSION
    = "PAP_INVALID_PUSH_SUBMISSION";

  /**
   * Summary log code - missing control content type
   */
  public static final String PAP_MISSING_CONTROL_CONTENT_TYPE
    = "PAP_MISSING_CONTROL_CONTENT_TYPE";

  /**
   * Summary log code - unknown pap content type
   */
  public static final String PAP_UNKNOWN_CONTENT_TYPE
    = "PAP_UNKNOWN_CONTENT_TYPE";

  /**
   * Summary log code - incorrect pap version
   */
  public static final String PAP_INCORRECT_VERSION
    = "PAP_INCORRECT_VERSION";

  /**
   * Summary log code - push status query
   */
  public static final String PAP_STATUS_QUERY
    = "PAP_STATUS_QUERY";

  /**
   * Summary log code - cancel push request received
   */
  public static final String PAP_CANCEL_PUSH
    = "PAP_CANCEL_PUSH";

  /**
   * Summary log code - request received
   */
  public static final String PAP_REQUEST
    = "PAP_REQUEST";

  /**
   * Summary log code - group notification warning
   */
  public static final String PAP_GROUP_NOTIFICATION_WARNING
    = "PAP_GROUP_NOTIFICATION_WARNING";

  /**
   * Summary log code - notify url
   */
  public static final String PUSH_NOTIFY_URL
    = "PUSH_NOTIFY_URL";

  /**
   * Summary log code - notify id
   */
  public static final String PUSH_NOTIFY_ID
    = "PUSH_NOTIFY_ID";

  /**
   * Summary log code - notify destination
   */
  public static final String PUSH_NOTIFY_DESTINATION
    = "PUSH_NOTIFY_DESTINATION";

  /**
   * Summary log code - notify result
   */
  public static final String PUSH_NOTIFY_RESULT
    = "PUSH_NOTIFY_RESULT";

  /**
   * Summary log code - connection id
   */
  public static final String PUSH_CONNECTION_ID
    = "PUSH_CONNECTION_ID";

  /**
   * Summary log code - push id
   */
  public static final String PUSH_ID
    = "PUSH_ID";

  /**
   * Summary log code - push destination
   */
  public static final String PUSH_DESTINATION
    = "PUSH_DESTINATION";

  /**
   * Summary log code - invalid push id
   */
  public static final String INVALID_PUSH_ID
    = "INVALID_PUSH_ID";

  /**
   * Summary log code - invalid push message
   */
  public static final String NOT_ACCEPTABLE
    = "NOT_ACCEPTABLE";

  /**
   * Summary log code - cancellation not possible
   */
  public static final String CANCELLATION_NOT_POSSIBLE
    = "CANCELLATION_NOT_POSSIBLE";

  /**
   * Summary log code -  executing submit
   */
  public static final String PUSHSERVICE_EXECUTING_SUBMIT
    = "PUSHSERVICE_EXECUTING_SUBMIT";

  /**
   * Summary log code -  pushing message
   */
  public static final String PUSHSERVICE_PUSHING_MESSAGE
    = "PUSHSERVICE_PUSHING_MESSAGE";

  /**
   * Summary log code -  redirecting message
   */
  public static final String PUSHSERVICE_REDIRECTING_MESSAGE
    = "PUSHSERVICE_REDIRECTING_MESSAGE";

  /**
   * Summary log code - push notification thread type
   */
  public static final String PUSH_NOTIFICATION_THREAD_STARTING
    = "PUSH_NOTIFICATION_THREAD_STARTING";

  /**
   * Summary log code - push notification thread type
   */
  public static final String PUSH_NOTIFICATION_THREAD_STOPPING
    = "PUSH_NOTIFICATION_THREAD_STOPPING";

  /**
   * Summary log code - push message is not persisted
   */
  public static final String PUSH_NOT_PERSISTED
    = "PUSH_NOT_PERSISTED";

  /**
   * Summary error log code for PushService when storing push message fails.
   */
  public static final String PUSHSERVICE_STORE_FAILED
      = "PUSHSERVICE_STORE_FAILED";

  /**
   * Summary error log code for PushService when push id uniqueness check fails.
   */
  public static final String PUSHSERVICE_UNIQUENESS_CHECK_FAILED
      = "PUSHSERVICE_UNIQUENESS_CHECK_FAILED";

  /**
   * Summary error log code for Listen4NewSockets when its singleton is not
   * initialized.
   */
  public static final String LISTEN4NEWSOCKETS_SINGLETON
      = "LISTEN4NEWSOCKETS_SINGLETON";

  /**
   * Summary error log code for PersistentServicerSocket when its interrupting
   * the listener thread.
   */
  public static final String PERSISTENT_SERVER_SOCKET_INTERRUPTED
      = "PERSISTENT_SERVER_SOCKET_INTERRUPTED";

  /**
   * Summary log code
   */
  public static final String VERSION_NOT_SUPPORTED
      = "VERSION_NOT_SUPPORTED";

  /**
   * Summary log code - open an existing connection
   */
  public static final String OPEN_EXISTING_CONNECTION
    = "OPEN_EXISTING_CONNECTION";

  /**
   * Summary log code - send data for non-existing connection
   */
  public static final String SEND_DATA_NONEXISTING_CONNECTION
    = "SEND_DATA_NONEXISTING_CONNECTION";

  /**
   * Summary log code - send error for non-existing connection
   */
  public static final String SEND_ERROR_NONEXISTING_CONNECTION
    = "SEND_ERROR_NONEXISTING_CONNECTION";

  /**
   * Summary log code - no packet defined
   */
  public static final String NO_PACKET_DEFINED
      = "NO_PACKET_DEFINED";

  /**
   * Summary log code - cannot find packet factory 1
   */
  public static final String PACKET_FACTORY_NOT_FOUND_1
      = "PACKET_FACTORY_NOT_FOUND_1";

  /**
   * Summary log code - cannot find packet factory 2
   */
  public static final String PACKET_FACTORY_NOT_FOUND_2
      = "PACKET_FACTORY_NOT_FOUND_2";

  /**
   * Summary log code - packet version not supported 1
   */
  public static final String PACKET_VERSION_NOT_SUPPORTED_1
      = "PACKET_VERSION_NOT_SUPPORTED_1";

  /**
   * Summary log code - packet version not supported 2
   */
  public static final String PACKET_VERSION_NOT_SUPPORTED_2
      = "PACKET_VERSION_NOT_SUPPORTED_2";

  /**
   * Summary log code - packet received  an ACK
   */
  public static final String RECEIVED_ACK = "RECEIVED_ACK";

  /**
   * Summary log code -  server sent REOPEN_SERVERS packet
   */
  public static final String REOPEN_SERVERSPACKET
    = "REOPEN_SERVERSPACKET";

  /**
   * Summary log code - Invalid Packet Status
   */
  public static final String INVALID_PACKET_STATUS = "INVALID_PACKET_STATUS";

  /**
   * Summary log code.
   */
  public static final String HTTPCONNECTION_NOT_OPENED
      = "HTTPCONNECTION_NOT_OPENED";

  /**
   * Summary log code.
   */
  public static final String HTTP_PROXY_NOT_AVAILABLE
      = "HTTP_PROXY_NOT_AVAILABLE";

  /**
   * Summary log code.
   */
  public static final String INVALID_HTTP_PROXY
      = "INVALID_HTTP_PROXY";

  /**
   * Summary log code.
   */
  public static final String PROXY_FAILED_CONNECT_DIRECT
      = "PROXY_FAILED_CONNECT_DIRECT";

  /**
   * Summary log code.
   */
  public static final String CANNOT_ESTABLISH_HTTP_TUNNEL
      = "CANNOT_ESTABLISH_HTTP_TUNNEL";

  /**
   * Summary log code.
   */
  public static final String CERTIFICATE_CHAIN_NOT_AVAILABLE
      = "CERTIFICATE_CHAIN_NOT_AVAILABLE";

  /**
   * Summary log code.
   */
  public static final String INVALID_HTTP_PROXY_RESPONSE
      = "INVALID_HTTP_PROXY_RESPONSE";

  /**
   * Summary log code.
   */
  public static final String UNEXPECTED_HTTP_PROXY_RESPONSE
      = "UNEXPECTED_HTTP_PROXY_RESPONSE";

  /**
   * Summary log code.
   */
  public static final String USE_HTTP_PROXY
      = "USE_HTTP_PROXY";

  /**
   * Summary log code.
   */
  public static final String USE_HTTPS_PROXY
      = "USE_HTTPS_PROXY";

  /**
   * Summary log code.
   */
  public static final String CONNECTION_200
      = "CONNECTION_200";

  /**
   * Summary log code.
   */
  public static final String HTTPS_PROXY_NOT_BASIC
      = "HTTPS_PROXY_NOT_BASIC";

  /**
   * Summary log code.
   */
  public static final String UNEXPECTED_RESPONSE_FROM_PROXY
      = "UNEXPECTED_RESPONSE_FROM_PROXY";

  /**
   * Summary log code.
   */
  public static final String INSECURE_SSL_REQUEST
      = "INSECURE_SSL_REQUEST";

  /**
   * Summary log code
   */
  public static final String MALFORMED_INIT_HEADER
      = "MALFORMED_INIT_HEADER";

  /**
   * Summary log code
   */
  public static final String MALFORMED_ADDRESS_HEADER
      = "MALFORMED_ADDRESS_HEADER";

  /**
   * Summary log code
   */
  public static final String INVALID_DESTINATION_PORT
      = "INVALID_DESTINATION_PORT";

  /**
   * Summary log code.
   */
  public static final String MALFORMED_TRUSTALL_HEADER
      = "MALFORMED_TRUSTALL_HEADER";

  /**
   * Summary log code - initialize
   */
  public static final String PROTOCOLTAG
    = "PROTOCOLTAG";

  /**
   * Summary log code - not element class
   */
  public static final String NOT_ELEMENT_CLASS
    = "NOT_ELEMENT_CLASS";

  /**
   * Summary log code - initialize
   */
  public static final String ALREADY_CONNECTED_2
    = "ALREADY_CONNECTED_2";

  /**
   * Summary log code - no port
   */
  public static final String IPPP_PORT_MISSING
    = "IPPP_PORT_MISSING";

  /**
   * Summary error log code for calling an unimplemented method in
   * ImagingTranscoder.
   */
  public static final String TRANSCODER
      = "EV_TRANSCODER";

  /**
   * Summary log code for an invalid certificate chain length.
   */
  public static final String CERTIFICATE_CHAIN_LENGTH
      = "EV_CERTIFICATE_CHAIN_LENGTH";

  /**
   * Summary log code for userid addressing required.
   */
  public static final String USERID_ADDRESSING_REQUIRED
      = "USERID_ADDRESSING_REQUIRED";

  /**
   * Summary log code for invalid URL pattern.
   */
  public static final String INVALID_URL_PATTERN
      = "INVALID_URL_PATTERN";

  /**
   * Summary log code - no port
   */
  public static final String SMP_PORT_MISSING
    = "SMP_PORT_MISSING";

  /**
   * Summary log code - get version
   */
  public static final String SMP_VERSION
    = "SMP_VERSION";

  /**
   * Summary log code - get payload
   */
  public static final String SMP_PAYLOAD
    = "SMP_PAYLOAD";

  /**
   * Summary log code - get payload length
   */
  public static final String SMP_PAYLOAD_LEN
    = "SMP_PAYLOAD_LEN";

  /**
   * Summary log code - received from esme
   */
  public static final String RECEIVEDFROMESME
    = "RECEIVEDFROMESME";

  /**
   * Summary log code - sending to esme
   */
  public static final String SENTTOESME
    = "SENTTOESME";

  /**
   * Summary log code - no client
   */
  public static final String SMP_NO_CLIENT
      = "SMP_NO_CLIENT";

  /**
   * Summary log code - invalid packet
   */
  public static final String SMP_INVALID_PACKET
      = "SMP_INVALID_PACKET";

  /**
   * Summary log code for HTTP Proxy.
   */
  public static final String HTTPPROXY
      = "HTTPPROXY";

  /**
   * Summary log code for HTTP Proxy Manual internal method.
   */
  public static final String HTTPPROXY_MANUAL_GETPROXY
      = "HTTPPROXY_MANUAL_GETPROXY";

  /**
   * Summary log code for HTTP Proxy Auto internal method.
   */
  public static final String HTTPPROXY_AUTO_GETPROXY
      = "HTTPPROXY_AUTO_GETPROXY";

  /**
   * Summary log code for HTTP Proxy Disabled internal method.
   */
  public static final String HTTPPROXY_DISABLED_GETPROXY
      = "HTTPPROXY_DISABLED_GETPROXY";

  /**
   * Summary log code for HTTP Proxy Disabled internal method.
   */
  public static final String HTTPPROXY_DISABLING_AUTOPROXY
      = "HTTPPROXY_DISABLING_AUTOPROXY";

  /**
   * Summary log code for autoproxy support not found.
   */
  public static final String AUTOPROXY_NOT_SUPPORTED
      = "EV_AUTOPROXY_NOT_SUPPORTED";

  /**
   * Summary log code for HTTP Proxy ERROR_AUTODETECTION_FAILED internal method.
   */
  public static final String ERROR_AUTODETECTION_FAILED
      = "ERROR_AUTODETECTION_FAILED";

  /**
   * Summary log code for HTTP Proxy ERROR_BAD_AUTO_PROXY_SCRIPT internal method.
   */
  public static final String ERROR_BAD_AUTO_PROXY_SCRIPT
      = "ERROR_BAD_AUTO_PROXY_SCRIPT";

  /**
   * Summary log code for HTTP Proxy ERROR_INCORRECT_HANDLE_TYPE internal method.
   */
  public static final String ERROR_INCORRECT_HANDLE_TYPE
      = "ERROR_INCORRECT_HANDLE_TYPE";

  /**
   * Summary log code for HTTP Proxy ERROR_INVALID_URL internal method.
   */
  public static final String ERROR_INVALID_URL
      = "ERROR_INVALID_URL";

  /**
   * Summary log code for HTTP Proxy ERROR_INVALID_HOST internal method.
   */
  public static final String ERROR_INVALID_HOST
      = "ERROR_INVALID_HOST";

  /**
   * Summary log code for HTTP Proxy ERROR_INVALID_PORT internal method.
   */
  public static final String ERROR_INVALID_PORT
      = "ERROR_INVALID_PORT";

  /**
   * Summary log code for HTTP Proxy PROXY_URL_REQUIRED internal method.
   */
  public static final String PROXY_URL_REQUIRED
      = "PROXY_URL_REQUIRED";

  /**
   * Summary log code for HTTP Proxy PROXY_HOST_REQUIRED internal method.
   */
  public static final String PROXY_HOSTNAME_REQUIRED
      = "PROXY_HOSTNAME_REQUIRED";

  /**
   * Summary log code for HTTP Proxy PROXY_PORT_REQUIRED internal method.
   */
  public static final String PROXY_PORT_REQUIRED
      = "PROXY_PORT_REQUIRED";

  /**
   * Summary log code for HTTP Proxy PROXY_USERNAME_REQUIRED internal method.
   */
  public static final String PROXY_USER_REQUIRED
      = "PROXY_USER_REQUIRED";

  /**
   * Summary log code for HTTP Proxy PROXY_PASSWORD_REQUIRED internal method.
   */
  public static final String PROXY_PASSWORD_REQUIRED
      = "PROXY_PASSWORD_REQUIRED";

  /**
   * Summary log code for HTTP Proxy ERROR_LOGIN_FAILURE internal method.
   */
  public static final String ERROR_LOGIN_FAILURE
      = "ERROR_LOGIN_FAILURE";

  /**
   * Summary log code for HTTP Proxy ERROR_UNABLE_TO_DOWNLOAD_SCRIPT
   * internal method.
   */
  public static final String ERROR_UNABLE_TO_DOWNLOAD_SCRIPT
      = "ERROR_UNABLE_TO_DOWNLOAD_SCRIPT";

  /**
   * Summary log code for HTTP Proxy ERROR_UNRECOGNIZED_SCHEME
   * internal method.
   */
  public static final String ERROR_UNRECOGNIZED_SCHEME
      = "ERROR_UNRECOGNIZED_SCHEME";

  /**
   * Summary log code for HTTP Proxy ERROR_AUTOPROXY internal method.
   */
  public static final String ERROR_AUTOPROXY
      = "ERROR_AUTOPROXY";

  /**
   * Summary log code for HTTP Proxy PROXY_CONFIG_REQUIRED internal method.
   */
  public static final String PROXY_CONFIG_REQUIRED
      = "PROXY_CONFIG_REQUIRED";

  /**
   * Summary log code for autoproxy support not found.
   */
  public static final String AUTORPROXY_INIT_LINK_ERROR
      = "AUTORPROXY_INIT_LINK_ERROR";

  /**
   * Summary log code for HTTP Proxy ERROR_DUPLICATE_PORT internal method.
   */
  public static final String ERROR_DUPLICATE_PORT
      = "ERROR_DUPLICATE_PORT";

  /**
   * Summary log code for HTTPProxy PAC file being used.
   */
  public static final String PAC_FILE_USING
      = "PAC_FILE_USING";

  /**
   * Summary log code for Javascript PAC file call result.
   */
  public static final String PAC_RETURNS
      = "PAC_RETURNS";

  /**
   * Summary log code for LDAP - instance of configuration class obtained
   */
  public static final String LDAP_CONF_INSTANCE
      = "EV_LDAP_CONF_INSTANCE";

  /**
   * Summary log code for LDAP - scheme variable error.
   */
  public static final String SCHEME_ERROR
      = "EV_SCHEME_ERROR";

  /**
   * Summary log code for LDAP - URL not handled for some reason.
   */
  public static final String NOT_HANDLED
      = "EV_NOT_HANDLED";

  /**
   * Summary log code beginning the query.
   */
  public static final String STARTING_QUERY
      = "EV_STARTING_QUERY";

  /**
   * Summary log code for a lack of server value.
   */
  public static final String DEFAULT_SERVER
      = "EV_DEFAULT_SERVER";

  /**
   * Summary log code for a lack of port number value.
   */
  public static final String DEFAULT_PORT
      = "EV_DEFAULT_PORT";

  /**
   * Summary log code for a lack of query string value.
   */
  public static final String DEFAULT_QUERY
      = "EV_DEFAULT_QUERY";

  /**
   * Summary log code for a lack of authentication value.
   */
  public static final String DEFAULT_AUTHENTICATION
      = "EV_DEFAULT_AUTHENTICATION";

  /**
   * Summary log code for a lack of device authentication value.
   */
  public static final String DEVICE_AUTHENTICATION
      = "EV_DEVICE_AUTHENTICATION";

  /**
   * Summary log code for error due lack of a variable.
   */
  public static final String NEEDED_DEFAULT_VARIABLES
      = "EV_NEEDED_DEFAULT_VARIABLES";

  /**
   * Summary error log code for LDAP - URL error in regards to Scheme.
   */
  public static final String SCHEME
      = "EV_SCHEME";

  /**
   * Summary error log code for LDAP - URL error in regards to Auth.
   */
  public static final String AUTH
      = "EV_AUTH";

  /**
   * Summary error log code for LDAP - URL error in regards to Path.
   */
  public static final String PATH
      = "EV_PATH";

  /**
   * Summary error log code for LDAP - URL error in regards to Query.
   */
  public static final String QUERY
      = "EV_QUERY";

  /**
   * Summary error log code for LDAP - URL error in regards to Attributes.
   */
  public static final String ATTRIBUTES
      = "EV_ATTRIBUTES";

  /**
   * Summary error log code for LDAP - URL error in regards to Scope.
   */
  public static final String SCOPE
      = "EV_SCOPE";

  /**
   * Summary error log code for LDAP - URL error in regards to Filter.
   */
  public static final String FILTER
      = "EV_FILTER";

  /**
   * Summary error log code for LDAP - URL error in regards to Extensions.
   */
  public static final String EXTENSIONS
      = "EV_EXTENSIONS";

  /**
   * Summary error log code due to LDAP bad SCOPE statement.
   */
  public static final String BAD_SCOPE_STATEMENT
      = "EV_BAD_SCOPE_STATEMENT";

  /**
   * Summary log code for starting the query.
   */
  public static final String START_QUERY
      = "EV_START_QUERY";

  /**
   * Summary log code informing of data stream being compressed
   */
  public static final String ENABLE_DATASTREAM_COMPRESSION
      = "EV_ENABLE_DATASTREAM_COMPRESSION";

  /**
   * Summary log code informing of data stream not being compressed
   */
  public static final String DISABLE_DATASTREAM_COMPRESSION
      = "EV_DISABLE_DATASTREAM_COMPRESSION";

  /**
   * Summary log code informing device side ldap server that the query is truncated 1
   */
  public static final String QUERY_RETURNED_TRUNCATING_1
      = "EV_QUERY_RETURNED_TRUNCATING_1";

  /**
   * Summary log code informing device side ldap server that the query is truncated 2
   */
  public static final String QUERY_RETURNED_TRUNCATING_2
      = "EV_QUERY_RETURNED_TRUNCATING_2";

  /**
   * Summary log code informing device side ldap server that the query is complete 1
   */
  public static final String QUERY_COMPLETE_SENT_1
      = "EV_QUERY_COMPLETE_SENT_1";

  /**
   * Summary log code informing device side ldap server that the query is complete 2
   */
  public static final String QUERY_COMPLETE_SENT_2
      = "EV_QUERY_COMPLETE_SENT_2";

  /**
   * Summary log code for an error writing data to the device end.
   */
  public static final String ERRORS_WRITING_TO_CLIENT
      = "EV_ERRORS_WRITING_TO_CLIENT";


  /**
   * Summary log code informing of using default scope.
   */
  public static final String USING_DEFAULT_SCOPE
      = "EV_USING_DEFAULT_SCOPE";

  /**
   * Summary Log code informing of using default attributes.
   */
  public static final String USING_DEFAULT_ATTRIBUTES
      = "EV_USING_DEFAULT_ATTRIBUTES";

  /**
   * The certificate status is set to UNKNOWN.
   * This is for debugging OCSP.
   */
  public static final String CERTSTATUS_UNKNOWN
      = "EV_CERTSTATUS_UNKNOWN";

  /**
   * The certificate status is set to GOOD.
   * This is for debugging OCSP.
   */
  public static final String CERTSTATUS_GOOD
      = "EV_CERTSTATUS_GOOD";

  /**
   * The certificate status is set to REVOKED.
   * This is for debugging OCSP.
   */
  public static final String CERTSTATUS_REVOKED
      = "EV_CERTSTATUS_REVOKED";

  /**
   * The certitificate status result from the OCSP provider in regards to the Certificate.
   */
  public static final String CERTSTATUS_PROVIDER_RESULT
      = "EV_CERTSTATUS_PROVIDER_RESULT";

  /**
   * The certificate status is being used by the slipstream OCSP provider.
   */
  public static final String CERTSTATUS_USING_STATUS
      = "EV_CERTSTATUS_USING_STATUS";

  /**
   * The certificate status is not being used by the slipstream OCSP provider.
   */
  public static final String CERTSTATUS_NOT_USING_STATUS
      = "EV_CERTSTATUS_NOT_USING_STATUS";

  /**
   * The certificate status has no proxy username or password entered in the BlackBerry Configuration database.
   */
  public static final String CERTSTATUS_NO_PROXY_USERNAME_PASSWORD
      = "EV_CERTSTATUS_NO_PROXY_USERNAME_PASSWORD";

  /**
   * The certificate status is connecting via an external proxy.
   */
  public static final String CERTSTATUS_CONNECTING_VIA_PROXY
      = "EV_CERTSTATUS_CONNECTING_VIA_PROXY";

  /**
   * The certificate status HTTP connection to the OCSP certitficate failed.
   */
  public static final String CERTSTATUS_HTTP_CONNECTION_FAILED
      = "EV_CERTSTATUS_HTTP_CONNECTION_FAILED";

  /**
   * The OCSP provider is beginning the query.
   */
  public static final String BEGINNING_QUERY
      = "EV_BEGINNING_QUERY";

  /**
   * The list of providers being used.
   */
  public static final String PROVIDERS
      = "EV_PROVIDERS";

  /**
   * The status reponse threads has reached the limit.
   */
  public static final String STATUS_THREADS_CAPPED
      = "EV_STATUS_THREADS_CAPPED";

  /**
   * The number of threads to run simultaneously.
   */
  public static final String SIMULTANEOUS_THREADS
      = "EV_SIMULTANEOUS_THREADS";

  /**
   * The logging code for the version of the codes.
   */
  public static final String VERSION_CODE
      = "EV_VERSION_CODE";

  /**
   * The logging code for the minimum versions not being supported.
   */
  public static final String NOT_SUPPORTED_2
      = "EV_NOT_SUPPORTED_2";

  /*
   * Summary log code for an invalid request length.
   */
  public static final String REQUEST_LENGTH_INVALID
      = "EV_REQUEST_LENGTH_INVALID";

  /**
   * Summary log code for a malformed request.
   */
  public static final String MALFORMED_REQUEST
      = "EV_MALFORMED_REQUEST";

  /**
   * Summary log code informing of the device-side request being sent to the server.
   */
  public static final String DEVICE_REQUEST_SIZE
      = "EV_DEVICE_REQUEST_SIZE";

  /**
   * Summary log code informing there are no providers configured.
   */
  public static final String NO_PROVIDERS_CONFIGURED
      = "EV_NO_PROVIDERS_CONFIGURED";

  /**
   * Summary log code for when status cannot be retrieved from published information.
   */
  public static final String AVAILABLE_PROVIDERS_ERRORS
      = "EV_AVAILABLE_PROVIDERS_ERRORS";

  /**
   * Summary log code for the proxy response size.
   */
  public static final String PROXY_RESPONSE_SIZE
      = "EV_PROXY_RESPONSE_SIZE";

  /**
   * Summary error log code for connecting to someting.
   */
  public static final String CONNECTING_TO
      = "EV_CONNECTING_TO";

  /**
   * Summmary log code for number of bytes in request body being sent from provider.
   */
  public static final String OCSP_REQUEST_SIZE
      = "EV_OCSP_REQUEST_SIZE";

  /**
   * Summary log code for OCSP provider returing correct validity.
   */
  public static final String STATUS_REPORTED_GOOD
      = "EV_STATUS_REPORTED_GOOD";

  /**
   * Summary log code for OCSP provider returing revoked.
   */
  public static final String STATUS_REPORTED_REVOKED
      = "EV_STATUS_REPORTED_REVOKED";

  /**
   * Summary log code for not accurately returning the validity of the certificate.
   */
  public static final String STATUS_REPORTED_UNKNOWN
      = "EV_STATUS_REPORTED_UNKNOWN";

  /**
   * Summary log code for OCSP thread being killed.
   */
  public static final String OCSP_THREAD_KILLED
      = "EV_OCSP_THREAD_KILLED";

  /**
   * Summary log code for certificates in a chain.
   */
  public static final String CERTIFICATES
      = "EV_CERTIFICATES";

  /**
   * Summary log code for when the maximum number of respondersis reached.
   */
  public static final String MAX_NUM_REACHED
      = "EV_MAX_NUM_REACHED";

  /**
   * Summary log code informing that the provider has been added successfully.
   */
  public static final String SUCCESSFULLY_ADDED_PROVIDER
      = "EV_SUCCESSFULLY_ADDED_PROVIDER";

  /**
   * Summary log code informing that a status report has been produced.
   */
  public static final String PRODUCED
      = "EV_PRODUCED";

  /**
   * Summary log code for a response after it has been ranked.
   */
  public static final String RESPONSE_AFTER_RANKING
      = "EV_RESPONSE_AFTER_RANKING";

  /**
   * Summary log code for starting the status provider.
   */
  public static final String STATUS_PROVIDER_STARTED
      = "EV_STATUS_PROVIDER_STARTED";

  /**
   * Summary log code for the parsing of the query.
   */
  public static final String PARSING_QUERY
      = "EV_PARSING_QUERY";

  /**
   * Summary log code for staring to make the LDAP query.
   */
  public static final String STARTING_LDAP_QUERY
      = "EV_STARTING_LDAP_QUERY";

  /**
   * Summary log code for the parsing of an LDAP naming exception.
   */
  public static final String PARSING_LDAP_NAMING_EXCEPTION
      = "EV_PARSING_LDAP_NAMING_EXCEPTION";

  /**
   * Summary log code informing of using the status from a particular provider.
   */
  public static final String USING_STATUS_FROM
      = "EV_USING_STATUS_FROM";

  /**
   * Summary log code informing of not using the status from a particular provider.
   */
  public static final String NOT_USING_STATUS_FROM
      = "EV_NOT_USING_STATUS_FROM";

  /**
   * Summary log code informing of starting a requester thread.
   */
  public static final String REQUESTOR_THREAD_STARTED
      = "EV_REQUESTOR_THREAD_STARTED";

  /**
   * Summary log code for no OCSP status reported.
   */
  public static final String NO_RESPONSE_RECEIVED
      = "EV_NO_RESPONSE_RECEIVED";

  /**
   * Summary log code for when an thread is killed due to a Throwable.
   */
  public static final String THROWABLE_KILLED_THREAD
      = "EV_THROWABLE_KILLED_THREAD";

  /**
   * Summary log code for the certificate responder.
   */
  public static final String CERTIFICATE_RESPONDER
      = "EV_CERTIFICATE_RESPONDER";

  /**
   * Summary log code for the primary responder.
   */
  public static final String PRIMARY_RESPONDER
      = "EV_PRIMARY_RESPONDER";

  /**
   * Summary log code for the secondary responder.
   */
  public static final String SECONDARY_RESPONDER
      = "EV_SECONDARY_RESPONDER";

  /**
   * Summary log code for the device responder.
   */
  public static final String DEVICE_RESPONDER
      = "EV_DEVICE_RESPONDER";

  /**
   * Summary log code for the instance of the BESCRLConfiguration class.
   */
  public static final String CRL_CONF_INSTANCE
      = "EV_CRL_CONF_INSTANCE";

  /**
   * Summary error code for a Certificate Exception.
   */
  public static final String CRL_CERTIFICATE_EXCEPTION
      = "EV_CRL_CERTIFICATE_EXCEPTION";

  /**
   * Summary log code for the beginning of the request.
   */
  public static final String CRL_STARTING_REQUEST
      = "EV_CRL_STARTING_REQUEST";

  /**
   * Summary log code for the certificate factory not being available.
   */
  public static final String CRL_FACTORY_UNAVAILABLE
      = "EV_CRL_FACTORY_AVAILABLE";

  /**
   * Summary log code for the protocol being unsupported.
   */
  public static final String CRL_PROTOCOL_UNSUPPORTED
      = "EV_CRL_PROTOCOL_UNSUPPORTED";

  /**
   * Summary log code for naming exception parsing.
   */
  public static final String CRL_FETCH_VERIFY_NAMING_EXCEPTION
      = "EV_CRL_FETCH_VERIFY_NAMING_EXCEPTION";

  /**
   * Summary log code for certificate being revoked.
   */
  public static final String CRL_CERTIFICATE_REVOKED
      = "EV_CRL_CERTIFICATE_REVOKED";

  /**
   * Summary log code for certificate being good.
   */
  public static final String CRL_CERTIFICATE_GOOD
      = "EV_CRL_CERTIFICATE_GOOD";

  /**
   * Summary log code for status of certificate cannot be determined because the certificate is unknown.
   */
  public static final String CRL_CERTIFICATE_UNKNOWN
      = "EV_CRL_CERTIFICATE_UNKNOWN";

  /**
   * Summary log code for the list of CRLs being trimmed.
   */
  public static final String CRL_TRIMMED_LIST
      = "EV_CRL_TRIMMED_LIST";

  /**
   * Summary log code informing fetching from an HTTP address.
   */
  public static final String CRL_FETCHING_HTTP
      = "EV_CRL_FETCHING_HTTP";

  /**
   * Summary log code informing number of CRLs received from HTTP.
   */
  public static final String CRL_RECEIVED_HTTP
      = "EV_CRL_RECEIVED_HTTP";

  /**
   * Summary log code informing fetching from an LDAP address.
   */
  public static final String CRL_FETCHING_LDAP
      = "EV_CRL_FETCHING_LDAP";

  /**
   * Summary log code informing number of CRLs received from LDAP.
   */
  public static final String CRL_RECEIVED_LDAP
      = "EV_CRL_RECEIVED_LDAP";

  /**
   * Summary log code informing fetching from the issuer.
   */
  public static final String CRL_FETCHING_ISSUER
      = "EV_CRL_FETCHING_ISSUER";

  /**
   * Summary log code informing found and verified with issuer CRL.
   */
  public static final String CRL_FOUND_AND_VERIFIED_ISSUER
      = "EV_CRL_FOUND_AND_VERIFIED_ISSUER";

  /**
   * Summary log code inforiming of using the status.
   */
  public static final String CRL_USING_STATUS
      = "EV_CRL_USING_STATUS";

  /**
   * Summary log code informing of not using the status.
   */
  public static final String CRL_NOT_USING_STATUS
      = "EV_CRL_NOT_USING_STATUS";

  /**
   * Summary log code informing caching the CRLs being found.
   */
  public static final String CRL_CACHING_CRLS
      = "EV_CRL_CACHING_CRLS";

  /**
   * Summary log code informing of found cached CRLs.
   */
  public static final String CRL_FOUND_CACHED_CRLS
      = "EV_CRL_FOUND_CACHED_CRLS";

  /**
   * Summary log code informing caching certificate.
   */
  public static final String CRL_CACHING_CERTIFICATE
      = "EV_CRL_CACHING_CERTIFICATE";

  /**
   * Summary log code informing finding cached certificates.
   */
  public static final String CRL_FOUND_CACHED_CERTIFICATE
      = "EV_CRL_FOUND_CACHED_CERTIFICATE";

  /**
   * Summary log code informing fetching CRLs.
   */
  public static final String CRL_FETCHED_CRLS
      = "EV_CRL_FETCHED_CRLS";

  /**
   * Summary log code informing cache CRLs expired.
   */
  public static final String CRL_CACHED_CRLS_EXPIRED
      = "EV_CRL_CACHED_CRLS_EXPIRED";

  /**
   * Summary log code informing that the CRL issuer certificate could not be fetched from certificate store.
   */
  public static final String CRL_CANNOT_FETCH_ISSUER_CERT
      = "EV_CRL_CANNOT_FETCH_ISSUER_CERT";

  /**
   * Summary log code informing of verifying the CRL with key from certificate store.
   */
  public static final String CRL_VERIFIED_CRL_WITH_HANDHELD_KEY
      = "EV_CRL_VERIFIED_CRL_WITH_HANDHELD_KEY";

  /**
   * Summary log code informing of verifying the CRL with key from fetched issuer certificate.
   */
  public static final String CRL_VERIFIED_CRL_WITH_FETCHED_KEY
      = "EV_CRL_VERIFIED_CRL_WITH_FETCHED_KEY";

  /**
   * Summary log code informing of verifying CRL with key from the cached CRL issuer certificate.
   */
  public static final String CRL_VERIFIED_CRL_WITH_CACHED_KEY
      = "EV_CRL_VERIFIED_CRL_WITH_CACHED_KEY";

  /**
   * Summary log code informing that the CRL could not be verified with the cerificate found in the key store.
   */
  public static final String CRL_COULD_NOT_VERIFY_CRL_WITH_HANDHELD_KEY
      = "EV_CRL_COULD_NOT_VERIFY_CRL_WITH_HANDHELD_KEY";

  /**
   * Summary log code informing that the CRL could not be verified with the fetched issuer certificate.
   */
  public static final String CRL_COULD_NOT_VERIFY_CRL_WITH_FETCHED_KEY
      = "EV_CRL_COULD_NOT_VERIFY_CRL_WITH_FETCHED_KEY";

  /**
   * Summary log code informing that the CRL could not be verified with the cached CRL.
   */
  public static final String CRL_COULD_NOT_VERIFY_CRL_WITH_CACHED_KEY
      = "EV_CRL_COULD_NOT_VERIFY_CRL_WITH_CACHED_KEY";

  /**
   * Summary log code informing that unverified CRLs are allowed.
   */
  public static final String CRL_ALLOW_UNVERIFIED_CRLS
      = "EV_CRL_ALLOW_UNVERIFIED_CRLS";

  /**
   * Summary log code stating that the DNs of certificates are being compared.
   */
  public static final String CRL_COMPARING_DNS
      = "EV_CRL_COMPARING_DNS";

  /**
   *  Summary log code for CRLs comparing DNs.
   */
  public static final String CRL_COMPARING_DNS_LEGACY
      = "EV_CRL_COMPARING_DNS_LEGACY";

  /**
   * Summary log code for the DN of CRL and certificate match.
   */
  public static final String CRL_DNS_MATCH
      = "EV_CRL_DNS_MATCH";

  /**
   * Summary log code for the DN of the CRL and certificate not matching.
   */
  public static final String CRL_DNS_DO_NOT_MATCH
      = "EV_CRL_DNS_DO_NOT_MATCH";

  /**
   * Summary log code informing that the instance of the BESPGPConfiguration
   * class could not be obtained.
   */
  public static final String PGP_CONF_INSTANCE
      = "EV_PGP_CONF_INSTANCE";

  /**
   * Summary log code indicating that the PGP processing is being started.
   */
  public static final String PGP_START_REQUEST
      = "EV_PGP_START_REQUEST";

  /**
   * Summary log code indicating that the processing is from server to device.
   */
  public static final String SENDING_SERVER_TO_DEVICE
      = "EV_SENDING_SERVER_TO_DEVICE";

  /**
   * Summary log code indicating that private key processing is from device
   * to server.
   */
  public static final String SENDING_DEVICE_TO_SERVER
      = "EV_SENDING_DEVICE_TO_SERVER";

  /**
   * Summary log code for failure of socket.
   */
  public static final String SOCKET_FAILURE
      = "EV_SOCKET_FAILURE";

  /**
   * Summary log code for connection failure.
   */
  public static final String CONNECTION_FAILURE
      = "EV_CONNECTION_FAILURE";

  /**
   * Summary log code
   */
  public static final String END_OF_STREAM
      = "END_OF_STREAM";

  /**
   * The codes from END_OF_STREAM to STREAM_REACHED_END carry no prefix. ABORT_DATAGRAM, which
   * follows them, holds "EV_ABORT_DATAGRAM".
   */
  public static final String MDP_DATAGRAM_NOT_COMPLETE
      = "MDP_DATAGRAM_NOT_COMPLETE";

  /**
   * Summary log code
   */
  public static final String STREAM_REACHED_END
      = "STREAM_REACHED_END";

  /**
   * Generic function log code. Used to state an error in abstract terms.
   */
  public static final String ABORT_DATAGRAM
      = "EV_ABORT_DATAGRAM";

  /**
   * Summary log code for IMEnvironment being on the wrong Environment object.
   */
  public static final String WRONG_ENV_ON
      = "EV_WRONG_ENV_ON";

  /**
   * Summary log code for IMEnvironment being run on the wrong Environment object.
   */
  public static final String WRONG_ENV
      = "EV_WRONG_ENV";

  /**
   * Summary log code for IMEnvironment onDatagramSend when datagram does not
   * exist.
   */
  public static final String DATAGRAM_DOES_NOT_EXIST
      = "EV_DATAGRAM_DOES_NOT_EXIST";

  /**
   * Summary log code for IMEnvironment onDatagramAck when datagram does not
   * exist.
   */
  public static final String ACK_NON_EXISTING_DATAGRAM
      = "EV_ACK_NON_EXISTING_DATAGRAM";

  /**
   * Summary log code for IMEnvironment onDatagramAck when spouts does not
   * exist.
   */
  public static final String ACK_NON_SENT_PACKET
      = "EV_ACK_NON_SENT_PACKET";

  /**
   * Summary log code for IMEnvironment onOpenConnected when environment was on
   * the wrong object.
   */
  public static final String WRONG_ENV_TO_EXECUTE_ON
      = "EV_WRONG_ENV_TO_EXECUTE_ON";

  /**
   * Summary log code
   */
  public static final String ERROR_AUTH_1
      = "ERROR_AUTH_1";

  /**
   * Summary log code
   */
  public static final String ERROR_AUTH_2
      = "ERROR_AUTH_2";

  /**
   * Summary log code
   */
  public static final String ERROR_AUTH_3
      = "ERROR_AUTH_3";

  /**
   * Summary log code
   */
  public static final String ERROR_AUTH_4
      = "ERROR_AUTH_4";

  /**
   * Error message logged when using Class.forName which is not
   * the right way to create an instance of a class
   */
  public static final String CREATE_FIND_CLASS
      = "CREATE_FIND_CLASS";

  /**
   * Summary log code
   */
  public static final String BYTEARRAY_NULL
      = "BYTEARRAY_NULL";

  /**
   * Summary log code
   */
  public static final String NEWDATA_CANNOT_FIT
      = "NEWDATA_CANNOT_FIT";

  /**
   * Summary log code
   */
  public static final String NON_DEFINED_ELEMENT
      = "NON_DEFINED_ELEMENT";

  /**
   * Summary log code
   */
  public static final String INVALID_TAG
      = "INVALID_TAG";

  /**
   * Summary log code
   */
  public static final String MSRP_STRING_MISSING
      = "MSRP_STRING_MISSING";

  /**
   * Summary log code
   */
  public static final String SRP_STRING_MISSING = "SRP_STRING_MISSING";

  /**
   * Summary log code
   */
  public static final String MSRP_UID_MISSING = "MSRP_UID_MISSING";

  /**
   * Summary log code
   */
  public static final String MSRP_HOST = "MSRP_HOST";

  /**
   * Summary log code
   */
  public static final String MSRP_PORT = "MSRP_PORT";

  /**
   * Summary log code
   */
  public static final String CONF_FIELD_NOT_1 = "CONF_FIELD_NOT_1";

  /**
   * Summary log code
   */
  public static final String PACKET_TAG_NULL = "PACKET_TAG_NULL";

  /**
   * Summary log code
   */
  public static final String PACKET_NULL = "PACKET_NULL";

  /**
   * Summary log code
   */
  public static final String SRP_PORT_NULL = "SRP_PORT_NULL";

  /**
   * Summary log code
   */
  public static final String CONNECTION_DOWN_IGNORE_PACKET
      = "CONNECTION_DOWN_IGNORE_PACKET";

  /**
   * Summary log code
   */
  public static final String UNKNOWN_RETURN_REASON = "UNKNOWN_RETURN_REASON";

  /**
   * Summary log code
   */
  public static final String OUT_OF_COVERAGE = "OUT_OF_COVERAGE";

  /**
   * Summary log code
   */
  public static final String XML_ENCODING = "XML_ENCODING";

  /**
   * Summary log code
   */
  public static final String POST_BODY_LENGTH = "POST_BODY_LENGTH";

  /**
   * Summary log code
   */
  public static final String NORMALIZED_BODY = "NORMALIZED_BODY";

  /**
   * Summary log code
   */
  public static final String INVALID_SB_DATA_FORMAT_VERSION
      = "INVALID_SB_DATA_FORMAT_VERSION";

  /**
   * Summary log code
   */
  public static final String SERVICE_RECORD_SENT_TO_PIN
      = "SERVICE_RECORD_SENT_TO_PIN";

  /**
   * Summary log code
   */
  public static final String ACKNOWLEDGEMENT_RECEIVED_FROM_PIN
      = "ACKNOWLEDGEMENT_RECEIVED_FROM_PIN";

  /**
   * Summary log code
   */
  public static final String ACKNOWLEDGEMENT_SENT_FOR_PIN
      = "ACKNOWLEDGEMENT_SENT_FOR_PIN";

  /**
   * Summary log code
   */
  public static final String ACKNOWLEDGEMENT
      = "ACKNOWLEDGEMENT";

  /**
   * Summary log code
   */
  public static final String SB_TRY_DIRECT_CONNECTION
      = "SB_TRY_DIRECT_CONNECTION";
  /**
   * Summary log code
   */
  public static final String SB_NOTIFICATION_RESPONSE = "SB_NOTIFICATION_RESPONSE";

  /**
   * Summary code for error in JAAS login configuration.
   */
  public static final String MDS_LOGIN_CONF_ERROR
      = "EV_MDS_LOGIN_CONF_SECURITY";

  /**
   * Summary log code informing of failed login attempt to authenticate user.
   */
  public static final String FAILED_USER_LOGIN_ATTEMPT
      = "FAILED_USER_LOGIN_ATTEMPT";

  /**
   * Summary log code for failure to create a LoginContext.
   */
  public static final String FAILED_CREATING_LOGIN_CONTEXT
      = "FAILED_CREATING_LOGIN_CONTEXT";

  /**
   * Summary log code informing user of authentication information.
   */
  public static final String GARNER_AUTH_INFO
      = "GARNER_AUTH_INFO";

  /**
   * Summary log code informing user of having no callback handler.
   */
  public static final String NO_CALLBACKHANDLER
      = "NO_CALLBACKHANDLER";

  /**
   * Summary log code informing the method cannot be used.
   */
  public static final String EQUALS_NOT_IMPLEMENTED
      = "EQUALS_NOT_IMPLEMENTED";

  /**
   * Summary log code for parsing an authentication exception.
   */
  public static final String AUTHENTICATION_FAILED
      = "AUTHENTICATION_FAILED";

  /**
   * Summary log code for when there is no such algorithm exception.
   */
  public static final String NO_SUCH_ALGORITHM_EXCEPTION
      = "NO_SUCH_ALGORITHM_EXCEPTION";

  /**
   * Summary log code for when a no such padding exception occurs.
   */
  public static final String NO_SUCH_PADDING_EXCEPTION
      = "NO_SUCH_PADDING_EXCEPTION";

  /**
   * Summary log code for when an invalid key spec exception occurs.
   */
  public static final String INVALID_KEY_SPEC_EXCEPTION
      = "INVALID_KEY_SPEC_EXCEPTION";

  /**
   * Summary log code for when an invalid key exception occurs.
   */
  public static final String INVALID_KEY_EXCEPTION
      = "INVALID_KEY_EXCEPTION";

  /**
   * Summary log code for when a bad padding exception occurs.
   */
  public static final String BAD_PADDING_EXCEPTION
      = "BAD_PADDING_EXCEPTION";

  /**
   * Summary log code for when an illegal block size exception occurs.
   */
  public static final String  ILLEGAL_BLOCK_SIZE_EXCEPTION
      = "ILLEGAL_BLOCK_SIZE_EXCEPTION";

  /**
   * Summary log code for parsing the null pointer exception.
   */
  public static final String NULL_POINTER_EXCEPTION
      = "NULL_POINTER_EXCEPTION";

  /**
   * Summary log code for when the GSSContext exception is null.
   */
  public static final String NULL_GSS_CONTEXT
      = "NULL_GSS_CONTEXT";

  /**
   * Summary log code for when an invalid TTL is returned.
   */
  public static final String INVALID_NETWORK_CACHE_TTL
      = "INVALID_NETWORK_CACHE_TTL";

  /**
   * Summary log code for MDP on device end to pin.
   */
  public static final String MDP_LAYER_PIN
      = "MDP_LAYER_PIN";

  /**
   * Summary log code for the full class name.
   */
  public static final String FULL_CLASS_NAME
      = "FULL_CLASS_NAME";

  /**
   * Summary log code indicating class is associated to service.
   */
  public static final String CLASS_ASSOCIATED
      = "CLASS_ASSOCIATED";

  /**
   * Summary log code indicating in-server instance of a filter stream.
   */
  public static final String INSTANCE_FILTER_STREAM
      = "INSTANCE_FILTER_STREAM";

  /**
   * Summary log code indicating a specified service is not defined.
   */
  public static final String FILTERSERVICE_NOT_DEFINED
      = "FILTERSERVICE_NOT_DEFINED";

  /**
   * Summary log code indicating that a connection is not established or closed.
   */
  public static final String NOT_CONNECTED_OR_CLOSED
      = "NOT_CONNECTED_OR_CLOSED";

  /**
   * Summary log code indicating a pipe is null.
   */
  public static final String NEWSTSPOUTS_NULL
      = "NEWSTSPOUTS_NULL";

  /**
   * Summary log code indicating a pipe is already connected.
   */
  public static final String ALREADY_CONNECTED
      = "ALREADY_CONNECTED";

  /**
   * Summary log code stating VPIN is null.
   */
  public static final String VPINS_NULL
      = "VPINS_NULL";

  /**
   * Summary log code stating a pipe is not connected.
   */
  public static final String NOT_CONNECTED
      = "NOT_CONNECTED";

  /**
   * Summary log code - class does not implement Matcher 1.
   */
  public static final String CLASS_NOT_INSTANCEOF_1
      = "CLASS_NOT_INSTANCEOF_1";

  /**
   * Summary log code - class does not implement Matcher 2.
   */
  public static final String CLASS_NOT_INSTANCEOF_2
      = "CLASS_NOT_INSTANCEOF_2";

  /**
   * Summary log code - no pipe between one service and another.
   */
  public static final String PIPE_BETWEEN_SERVICE_1
      = "PIPE_BETWEEN_SERVICE_1";

  /**
   * Summary log code - no pipe between one service and another.
   */
  public static final String PIPE_BETWEEN_SERVICE_2
      = "PIPE_BETWEEN_SERVICE_2";

  /**
   * Summary log code for the IPProxyServiceBroker init() exception.
   */
  public static final String IPPROXYSERVICEBROKER_INIT_EXCEPTION
      = "IPPROXYSERVICEBROKER_INIT_EXCEPTION";

  /**
   * Service label.
   */
  public static final String SERVICE
      = "SERVICE";

  /**
   * Identifies audit entries that are informational in nature.
   */
  public static final String INFO
      = "INFO";

  /**
   * Identifies audit entries that are warnings.
   */
  public static final String WARNING
      = "WARNING";

  /**
   * Summary error log code for the Administration Service being unavailable.
   */
  public static final String ADMIN_SERVICE_UNAVAILABLE
      = "ADMIN_SERVICE_UNAVAILABLE";

  /**
   * Summary warning log code for another admin task is currently running.
   */
  public static final String ADMIN_TASK_RUNNING
    = "ADMIN_TASK_RUNNING";

  /**
   * Summary log code for an evaluation of an admin task has begun.
   */
  public static final String ADMIN_TASK_FINISH1
    = "ADMIN_TASK_FINISH1";

  /**
   * Summary log code for an evaluation of an admin task has ended.
   */
  public static final String ADMIN_TASK_FINISH2
    = "ADMIN_TASK_FINISH2";

  /**
   * Summary log code for the loading of an administrative task.
   */
  public static final String ADMIN_TASK_FINISH3
      = "ADMIN_TASK_FINISH3";

  /**
   * Summary log code for retrieving statistics from the database.
   */
  public static final String ADMIN_TASK_FINISH4
    = "ADMIN_TASK_FINISH4";

  /**
   * Summary log code for the evaluation of administrative tasks and the
   * beginning of the storing of data into the BES Statistical MVStore.
   */
  public static final String ADMIN_TASK_FINISH5
    = "ADMIN_TASK_FINISH5";

  /**
   * Summary log code for the loading of an administrative task.
   */
  public static final String ADMIN_TASK_FINISH6
    = "ADMIN_TASK_FINISH6";

  /**
   * Summary log code for the setting of an administrative task.
   */
  public static final String ADMIN_TASK_FINISH7
    = "ADMIN_TASK_FINISH7";

  /**
   * Summary log code for the return of administrative task messages.
   */
  public static final String ADMIN_TASK_FINISH
    = "ADMIN_TASK_FINISH";

  /**
   * Summary log code for another push task currently running.
   */
  public static final String PUSH_TASK_RUNNING
      = "PUSH_TASK_RUNNING";

  /**
   * Summary log code for indicating pushtask is finished.
   */
  public static final String PUSH_TASK_FINISH
      = "PUSH_TASK_FINISH";

  /**
   * The push service is not running with a database or cannot find a database connection pool service.
   */
  public static final String PUSH_SERVICE_UNAVAILABLE
      = "PUSH_SERVICE_UNAVAILABLE";

  /**
   * Summary error log code for the Push Service being unavailable.
   */
  public static final String SBPUSH_SERVICE_UNAVAILABLE
      = "SBPUSH_SERVICE_UNAVAILABLE";

  /**
   * The push service has acquired a database connection from the pool.
   */
  public static final String PUSH_DB_ACQUIRED
      = "PUSH_DB_ACQUIRED";

  /**
   * The push service is configured to use a database.
   */
  public static final String PUSH_USING_CONFIG_DB
      = "PUSH_USING_CONFIG_DB";

  /**
   * Unable to update the push table with an updated push transaction.
   */
  public static final String PUSH_UPDATE_DB_FAILED
      = "PUSH_UPDATE_DB_FAILED";

  /**
   * The push service has executed a purge of expired push messages.
   */
  public static final String PUSH_MESSAGE_PURGE
      = "PUSH_MESSAGE_PURGE";

  /**
   * The push service is not configured to use a database.
   */
  public static final String PUSH_BAD_DB
      = "PUSH_BAD_DB";

  /**
   * An error occurred while trying to check or initialize the database.
   */
  public static final String PUSH_DB_CHECK_ERROR
      = "PUSH_DB_CHECK_ERROR";

  /**
   * Summary error log code in case getConfigProp doesn't find properties.
   */
  public static final String PROP_NOT_FOUND
      = "PROP_NOT_FOUND";

  /**
   * Summary error log code in case an object cannot be created.
   */
  public static final String OBJ_NOT_CREATED
      = "OBJ_NOT_CREATED";

  /**
   * Summary log code when trying removeObject in ObjectPool and there is no
   * such object in the pool.
   */
  public static final String OBJ_NOT_IN_POOL
      = "OBJ_NOT_IN_POOL";

  /**
   * Summary log code for calling an unimplemented method.
   */
  public static final String NOT_SUPPORTED
      = "NOT_SUPPORTED";

  /**
   * Summary error log code for a SmartHashtable error.
   */
  public static final String SMARTHASHTABLE_ERROR
      = "SMARTHASHTABLE_ERROR";

  /**
   * The suffix is part of the value, so this never equals DOES_NOT_EXIST or DOES_NOT_EXIST_NO_URL.
   * Each of the three must be matched on its own.
   */
  public static final String DOES_NOT_EXIST_NO_ROLE
      = "DOES_NOT_EXIST_NO_ROLE";

  public static final String DOES_NOT_EXIST_NO_URL
      = "DOES_NOT_EXIST_NO_URL";

  /**
   * Summary error log code for a null service name in acquire.
   */
  public static final String ACQUIRE_SERVICENAME_NULL
      = "ACQUIRE_SERVICENAME_NULL";

  /**
   * Summary error log code for trying to acquire a service that doesn't exist.
   */
  public static final String ACQUIRE_SERVICE_WITH_NAME
      = "ACQUIRE_SERVICE_WITH_NAME";

  /**
   * Summary error log code for a null initialData in acquire.
   */
  public static final String ACQUIRE_INITIALDATA_NULL
      = "ACQUIRE_INITIALDATA_NULL";

  /**
   * Summary error log code for a null service name in getProperties.
   */
  public static final String GETPROPS_SERVICENAME_NULL
      = "GETPROPS_SERVICENAME_NULL";

  /**
   * Summary error log code for a null service name in publish.
   */
  public static final String PUBLISH_SERVICENAME_NULL
      = "PUBLISH_SERVICENAME_NULL";

  /**
   * Summary error log code for a null ObjectManagementPolicy in publish.
   */
  public static final String PUBLISH_OBJMANAGEPOLICY_NULL
      = "PUBLISH_OBJMANAGEPOLICY_NULL";

  /**
   * Summary error log code for a null ManagedObjectFactory in publish.
   */
  public static final String PUBLISH_MANAGEOBJFACTORY_NULL
      = "PUBLISH_MANAGEOBJFACTORY_NULL";

  /**
   * Summary error log code for a null ObjectManagementPolicy Class in publish.
   */
  public static final String PUBLISH_OBJMANAGEPOLICYCLASS_NULL
      = "PUBLISH_OBJMANAGEPOLICYCLASS_NULL";

  /**
   * Summary error log code for a null ManagedObjectFactory Class in publish.
   */
  public static final String PUBLISH_FACTORYCLASS_NULL
      = "PUBLISH_FACTORYCLASS_NULL";

  /**
   * Summary error log code for a null service name in getFactoryForService.
   */
  public static final String GETFACTORY_SERVICENAME_NULL
      = "GETFACTORY_SERVICENAME_NULL";

  /**
   * Summary error log code for a null service name in getObject.
   */
  public static final String GETOBJ_SERVICENAME_NULL
      = "GETOBJ_SERVICENAME_NULL";

  /**
   * Summary error log code testing UpdateDeviceMappingsCommand during deployment.
   */
  public static final String UPDATEDEVICEMAPPINGSCOMMAND_EXECUTE_FAILED
      = "UPDATEDEVICEMAPPINGSCOMMAND_EXECUTE_FAILED";

  /**
   * Summary error log code testing UpdateMDSConfigCommand during deployment.
   */
  public static final String UPDATEMDSCONFIGCOMMAND_EXECUTE_FAILED
      = "UPDATEMDSCONFIGCOMMAND_EXECUTE_FAILED";

  /**
   * Summary log code
   */
  public static final String AUTHORIZATIONSERVICE_CREATION
      = "AUTHORIZATIONSERVICE_CREATION";

  /**
   * Summary log code
   * Principal of the user.
   */
  public static final String PRINCIPAL
      = "PRINCIPAL";

  /**
   * Summary log code
   * user Role
   */
  public static final String ROLE
      = "ROLE";

  /**
   * Summary log code
   * /cod Pattern
   */
  public static final String PATTERN
      = "PATTERN";

  /**
   * Summary log code informing the imminent reloading of the DeviceMappings
   * because of a buget over the specified time out
   */
  public static final String REFRESH_DEVICE_MAPPINGS
      = "REFRESH_DEVICE_MAPPINGS";

  /**
   * Summary log code informing that this thread decided to wait for an object
   * to become available
   */
  public static final String OBJECTPOOL_WAITING
      = "OBJECTPOOL_WAITING";

  /**
   * Summary warning stating that this thread got notified
   */
  public static final String OBJECTPOOL_NOTIFICATION
      = "OBJECTPOOL_NOTIFICATION";

  /**
   * Summary log code for device storage refresh.
   */
  public static final String REFRESH_DEVICE_STORAGE
    = "REFRESH_DEVICE_STORAGE";


  /**
   * Summary log code for device storage removal.
   */
  public static final String REMOVE_DEVICE_STORAGE
      = "REMOVE_DEVICE_STORAGE";


  /**
   * Summary log code for device storage end of refresh.
   */
  public static final String REFRESH_DEVICE_STORAGE_END
    = "REFRESH_DEVICE_STORAGE_END";


  /**
   * Summary log code for device storage end of removal.
   */
  public static final String REMOVE_DEVICE_STORAGE_END
      = "REMOVE_DEVICE_STORAGE_END";


	/**
	 * Summary log code for loading a record from a datastore.
	 */
	public static final String LOAD_RECORD_FROM_DB
			= "LOAD_RECORD_FROM_DB";

	/**
	 * Summary log code stating a record has been loaded from a datastore.
	 */
	public static final String LOADED_RECORD_FROM_DB
			= "LOADED_RECORD_FROM_DB";


  /**
   * Summary log code
   */
  public static final String DEVICE_STORAGE_SIZE
      = "DEVICE_STORAGE_SIZE";

  /**
   * Summary log code for device storage expiry.
   */
  public static final String EXPIRE_DEVICE_STORAGE
    = "EXPIRE_DEVICE_STORAGE";

  /**
   * Summary log code for device storage end of expiry.
   */
  public static final String EXPIRE_DEVICE_STORAGE_END
    = "EXPIRE_DEVICE_STORAGE_END";

  /**
   * Summary the requested instant messaging configuration id is not known.
   */
  public static final String UNKNOWN_IM_CONFIG_ID
      = "UNKNOWN_IM_CONFIG_ID";

  /**
   * Summary log code for a null buffer.
   */
  public static final String BUFFER_NULL
      = "BUFFER_NULL";

  /**
   * Summary to indicate the number of sysbols needed to deliver that
   * this fourBytes integer has overflowed.
   */
  public static final String MOREENCODED_4BYTES
      = "MOREENCODED_4BYTES";

  /**
   * Summary log code
   */
  public static final String NEWVPOUTS_NULL = "NEWVPOUTS_NULL";

  /**
   * Summary log code
   */
  public static final String VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED
      = "VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED";

  /**
   * Summary log code
   */
  public static final String IS_CLOSED = "IS_CLOSED";

  public static final String MARK_RESET_NOT_SUPPORTED
      = "MARK_RESET_NOT_SUPPORTED";

  /**
   * IS_NOT_CONNECTED and NOT_CONNECTED hold different strings. So do IS_ALREADY_CONNECTED,
   * ALREADY_CONNECTED and ALREADY_CONNECTED_2, which are three separate values. Using one in place
   * of another changes the code that is emitted.
   */
  public static final String IS_NOT_CONNECTED
      = "IS_NOT_CONNECTED";

  public static final String IS_ALREADY_CONNECTED
      = "IS_ALREADY_CONNECTED";

  /**
   * Summary log code
   * Is not a thread that can accept space from VectorPipedInputStream.
   */
  public static final String NOT_THREAD
      = "NOT_THREAD";

  /**
   * Error message to throw if a date cannot be parsed.
   */
  public static final String UNPARSABLE_DATE
      = "UNPARSABLE_DATE";

  public static final String DEFAULT_HTTP_CODEBOOK_NOT_FOUND
      = "DEFAULT_HTTP_CODEBOOK_NOT_FOUND";

  public static final String INVALID_HTTP_CODEBOOK_FORMAT
      = "INVALID_HTTP_CODEBOOK_FORMAT";
  /**
   * Summary log code.
   */
  public static final String FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP
     = "FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP";

  /**
   * Summary log code.
   */
    public static final String UNABLE_TO_LOAD_ENTITY
        = "UNABLE_TO_LOAD_ENTITY";

  /**
   * Summary log code.
   */
    public static final String OPERATION_CANCELED
        = "OPERATION_CANCELED";

  /**
   * Summary log code.
   */
    public static final String OPERATION_SUCCEEDED
        = "OPERATION_SUCCEEDED";
  /**
   * Summary log code.
   */
    public static final String DELETED_SUCCESSFULLY
        = "DELETED_SUCCESSFULLY";
  /**
   * Summary log code.
   */
    public static final String ADDED_SUCCESSFULLY
        = "ADDED_SUCCESSFULLY";

  public static final String DUPLICATE_PIN
        = "DUPLICATE_PIN";

  public static final String ENCODED_PARAMETER_NULL
        = "ENCODED_PARAMETER_NULL";

  public static final String ENCODED_PARAMETER_EMPTY
        = "ENCODED_PARAMETER_EMPTY";

  public static final String PARAMETER_NAME_EMPTY
        = "PARAMETER_NAME_EMPTY";

  public static final String PARAMETER_VALUE_EMPTY
        = "PARAMETER_VALUE_EMPTY";

  public static final String INVALID_HTTPREQUEST
        = "INVALID_HTTPREQUEST";

  public static final String RIMREQUEST_NULL
        = "RIMREQUEST_NULL";

  public static final String NOT_IMPLEMENTED_YET
        = "NOT_IMPLEMENTED_YET";

  public static final String NOT_GET_INPUT_STREAM
        = "NOT_GET_INPUT_STREAM";

  public static final String PARAMETER_MISSING
        = "PARAMETER_MISSING";

  public static final String PARAMETERS_MISSING
  = "PARAMETERS_MISSING";

  public static final String PARAMETER_INVALID
  = "PARAMETER_INVALID";

  public static final String NOT_SUPPORTED_MDS_PROTO
  = "NOT_SUPPORTED_MDS_PROTO";

  public static final String PARSING_MESSAGE
  = "PARSING_MESSAGE";

  public static final String PUSHSERVICEFACTORY_FAILED
  = "PUSHSERVICEFACTORY_FAILED";

  public static final String COULD_NOT_MAP_EMAIL
  = "COULD_NOT_MAP_EMAIL";

  public static final String TO_VALID_PIN
  = "TO_VALID_PIN";

  public static final String COULD_NOT_MAP_DEVICE
  = "COULD_NOT_MAP_DEVICE";

  public static final String COULD_NOT_MAP_GROUP
  = "COULD_NOT_MAP_GROUP";

  public static final String TO_IPPP_HOST
  = "TO_IPPP_HOST";

  public static final String PUSHSERVICE_FAILED
  = "PUSHSERVICE_FAILED";

  public static final String PUSHSERVICE_PENDING_FAILED
  = "PUSHSERVICE_PENDING_FAILED";

  public static final String PUSHSERVICE_READY
  = "PUSHSERVICE_READY";

  public static final String PUSHSERVICE_NOTIFICATION_FAILED
  = "PUSHSERVICE_NOTIFICATION_FAILED";

  public static final String PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS
  = "PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS";

  public static final String PUSHSERVICE_NOTIFICATION_NO_CONNECTION
  = "PUSHSERVICE_NOTIFICATION_NO_CONNECTION";

  public static final String PUSHSERVICE_AUTH_FAILED
  = "PUSHSERVICE_AUTH_FAILED";

  public static final String PUSHSERVICE_COMMAND_FAILED
  = "PUSHSERVICE_COMMAND_FAILED";

  public static final String PUSHSERVICE_REDIRECT_FAILED
  = "PUSHSERVICE_REDIRECT_FAILED";

  public static final String PUSHSERVICE_NOT_SUPPORTED
  = "PUSHSERVICE_NOT_SUPPORTED";

  public static final String PUSHSERVICE_NO_DB_FOR_GROUP_NOTIFICATION
  = "PUSHSERVICE_NO_DB_FOR_GROUP_NOTIFICATION";

  public static final String WRONG_COMMAND
  = "WRONG_COMMAND";

  /**
   * The _1 and _2 forms are two separate values, as with PACKET_FACTORY_NOT_FOUND_1 and _2.
   * Neither one matches the other or a name without the suffix.
   */
  public static final String MISCALCULATED_LENGTH_1
  = "MISCALCULATED_LENGTH_1";

  public static final String MISCALCULATED_LENGTH_2
  = "MISCALCULATED_LENGTH_2";

	public static final String UPDATED_INMEMORY_CONFIG
	= "UPDATED_INMEMORY_CONFIG";

  public static final String UNSUPPORTED_HEADER_COMPRESSION
  = "UNSUPPORTED_HEADER_COMPRESSION";

  public static final String MALFORMED_COOKIE_NAME_VALUE
  = "MALFORMED_COOKIE_NAME_VALUE";

  public static final String MALFORMED_COOKIE_STRING
  = "MALFORMED_COOKIE_STRING";

  public static final String MAX_AGE_ERROR
  = "MAX_AGE_ERROR";

  public static final String COOKIE_DATE_PARSE_ERROR
  = "COOKIE_DATE_PARSE_ERROR";

  public static final String MALFORMED_VERSION_REQUIRED
  = "MALFORMED_VERSION_REQUIRED";

  /**
   * URL_NOT_ALLOWED_1 and URL_NOT_ALLOWED_2 are separate values. A check against one does not
   * match the other.
   */
  public static final String URL_NOT_ALLOWED_1
  = "URL_NOT_ALLOWED_1";

   public static final String URL_NOT_ALLOWED_2
  = "URL_NOT_ALLOWED_2";

  public static final String PUSH_SUBMIT_COMMAND_FAILED
  = "PUSH_SUBMIT_COMMAND_FAILED";

  public static final String PUSH_SUBMIT
  = "PUSH_SUBMIT";

  public static final String WRONG_PORT_HOST
  = "WRONG_PORT_HOST";

  public static final String PUSH_ACTION
  = "PUSH_ACTION";

  public static final String PAP_ACTION
  = "PAP_ACTION";

  public static final String SBPUSH_ACTION
  = "SBPUSH_ACTION";

  public static final String REQUEST_FROM_UNKNOWN
  = "REQUEST_FROM_UNKNOWN";

  public static final String BYTES
  = "BYTES";

  public static final String REQUEST_FROM
  = "REQUEST_FROM";

  public static final String PUSH_TO
  = "PUSH_TO";

  public static final String TIME_SPENT_FILTER
  = "TIME_SPENT_FILTER";

  public static final String PASS_THROUGH
  = "PASS_THROUGH";

  public static final String PUSH_UNKNOWN
  = "PUSH_UNKNOWN";

  public static final String PUSH_INTERNAL
  = "PUSH_INTERNAL";

  public static final String PUSH_NOT_AUTHORIZED
  = "PUSH_NOT_AUTHORIZED";

  public static final String PUSH_CANCEL_NOT_AUTHORIZED
  = "PUSH_CANCEL_NOT_AUTHORIZED";

  public static final String SBPUSH_EXECUTION_ERROR
  = "SBPUSH_EXECUTION_ERROR";

  public static final String SBPUSH_REQUEST_SENT
  = "SBPUSH_REQUEST_SENT";

  public static final String SBPUSH_PARAMETER_INVALID
  = "SBPUSH_PARAMETER_INVALID";

  public static final String PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED
  = "PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED";

  public static final String PURGE_STAT_CONFIG_FUTURE_DATE
  = "PURGE_STAT_CONFIG_FUTURE_DATE";

  public static final String PURGE_STAT_REQUEST_NOT_FOUND
  = "PURGE_STAT_REQUEST_NOT_FOUND";

  public static final String PURGE_STAT_EXCEPTION
  = "PURGE_STAT_EXCEPTION";

  public static final String PURGE_STAT_NONE_PURGED
  = "PURGE_STAT_NONE_PURGED";

  public static final String PURGE_STAT_RECORDS_PURGED
  = "PURGE_STAT_RECORDS_PURGED";

  public static final String STAT_CONFIG_NO_BES
  = "STAT_CONFIG_NO_BES";

  public static final String STAT_CONFIG_FUTURE_DATE
  = "STAT_CONFIG_FUTURE_DATE";

  public static final String STAT_CONFIG_NO_INTERVAL_SUPPLIED
  = "STAT_CONFIG_NO_INTERVAL_SUPPLIED";

  public static final String STAT_CONFIG_INVALID_INTERVAL
  = "STAT_CONFIG_INVALID_INTERVAL";

  public static final String STAT_CONFIG_NO_VARIABLE_SUPPLIED
  = "STAT_CONFIG_NO_VARIABLE_SUPPLIED";

  public static final String PERSISTENCE_STRATEGY_NOT_AVAILABLE_1
  = "PERSISTENCE_STRATEGY_NOT_AVAILABLE_1";

  public static final String PERSISTENCE_STRATEGY_NOT_AVAILABLE_2
  = "PERSISTENCE_STRATEGY_NOT_AVAILABLE_2";

  public static final String IS_NOT_VALID_VALUE_FOR
  = "IS_NOT_VALID_VALUE_FOR";

  public static final String NO_VALUES_CHANGED
  = "NO_VALUES_CHANGED";

  public static final String INVALID_EMAIL
  = "INVALID_EMAIL";

  public static final String INVALID_PIN
  = "INVALID_PIN";

  public static final String DEVICE_MAPPINGS_UNAVAILABLE
  = "DEVICE_MAPPINGS_UNAVAILABLE";

  public static final String NO_DEVICE_MAPPING_SELECTED
  = "NO_DEVICE_MAPPING_SELECTED";

  public static final String DEVICE_MAPPING_DELETE_EXCEPTION
  = "DEVICE_MAPPING_DELETE_EXCEPTION";

  public static final String DEVICE_MAPPING_ADD_EXCEPTION
  = "DEVICE_MAPPING_ADD_EXCEPTION";

  public static final String INVALID_ACTION
  = "INVALID_ACTION";

  public static final String INVALID_URL
  = "INVALID_URL";

  public static final String INVALID_URL_REGEXP
  = "INVALID_URL_REGEXP";

  public static final String INVALID_BESNAME
  = "INVALID_BESNAME";

  public static final String INVALID_PROXY_STRING
  = "INVALID_PROXY_STRING";

  public static final String PROXY_STRING_REQUIRED
  = "PROXY_STRING_REQUIRED";

  public static final String PROXY_EMPTY
  = "PROXY_EMPTY";

  public static final String EXCLUDE_FROM_PROXY
  = "EXCLUDE_FROM_PROXY";

  public static final String URL_REGEX_REQUIRED
  = "URL_REGEX_REQUIRED";

  public static final String INVALID_PROXY_HOST_PORT_FORM
  = "INVALID_PROXY_HOST_PORT_FORM";

  public static final String INVALID_PORT
  = "INVALID_PORT";

  public static final String INVALID_REGEX
  = "INVALID_REGEX";

  public static final String PROXY_MAPPINGS_UNAVAILABLE
  = "PROXY_MAPPINGS_UNAVAILABLE";

  public static final String PROXY_MAPPING_ADD_EXCEPTION
  = "PROXY_MAPPING_ADD_EXCEPTION";

  public static final String PROXY_MAPPING_DELETE_EXCEPTION
  = "PROXY_MAPPING_DELETE_EXCEPTION";

  public static final String PROXY_MAPPING_FLUSH_EXCEPTION
  = "PROXY_MAPPING_FLUSH_EXCEPTION";

  public static final String PROXY_MAPPING_DISPLAY_EXCEPTION
  = "PROXY_MAPPING_DISPLAY_EXCEPTION";

  public static final String PROXY_MAPPING_ERROR_LOAD_FROM_DB
  = "PROXY_MAPPING_ERROR_LOAD_FROM_DB";

  public static final String PROXY_MAPPING_ERROR_LOAD_FROM_FILE
  = "PROXY_MAPPING_ERROR_LOAD_FROM_FILE";

  public static final String NO_PROXY_MAPPING_SELECTED
  = "NO_PROXY_MAPPING_SELECTED";

  public static final String INVALID_MDS_CONFIGURATION
  = "INVALID_MDS_CONFIGURATION";

  public static final String CONFIGURATION_NAME_REQUIRED
  = "CONFIGURATION_NAME_REQUIRED";

  public static final String CONFIGURATION_SAVE_EXCEPTION
  = "CONFIGURATION_SAVE_EXCEPTION";

  public static final String CONFIGURATION_CREATE_EXCEPTION
  = "CONFIGURATION_CREATE_EXCEPTION";

  public static final String ACCESS_CONTROL_ERROR
  = "ACCESS_CONTROL_ERROR";

  public static final String ACCESS_CONTROL_PORT_ERROR
  = "ACCESS_CONTROL_PORT_ERROR";

  public static final String ACCESS_CONTROL_URI_ERROR
  = "ACCESS_CONTROL_URI_ERROR";

  public static final String ACCESS_CONTROL_URL_ERROR
  = "ACCESS_CONTROL_URL_ERROR";

  public static final String ACCESS_CONTROL_DUPLICATE_URL_ERROR
  = "ACCESS_CONTROL_DUPLICATE_URL_ERROR";

  public static final String ACCESS_CONTROL_DUPLICATE_URI_ERROR
  = "ACCESS_CONTROL_DUPLICATE_URI_ERROR";

  public static final String ACCESS_CONTROL_DUPLICATE_PORT_ERROR
  = "ACCESS_CONTROL_DUPLICATE_PORT_ERROR";

  public static final String ACCESS_CONTROL_NAME_ERROR
  = "ACCESS_CONTROL_NAME_ERROR";

  public static final String ACCESS_CONTROL_DUPLICATE_ROLE_ERROR
  = "ACCESS_CONTROL_DUPLICATE_ROLE_ERROR";

  public static final String ACCESS_CONTROL_DUPLICATE_PUSH_INITIATOR_ERROR
  = "ACCESS_CONTROL_DUPLICATE_PUSH_INITIATOR_ERROR";

  public static final String ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR
  = "ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR";

  public static final String ACCESS_CONTROL_ALLOW
  = "ACCESS_CONTROL_ALLOW";

  public static final String ACCESS_CONTROL_DENY
  = "ACCESS_CONTROL_DENY";

  public static final String ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING
  = "ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING";

  public static final String ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING
  = "ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING";

  public static final String ACCESS_CONTROL_PUSH_AUTHENTICATION_WARNING
  = "ACCESS_CONTROL_PUSH_AUTHENTICATION_WARNING";

  public static final String ACCESS_CONTROL_TOMCAT_RESTART
  = "ACCESS_CONTROL_TOMCAT_RESTART";

  public static final String CHANGE_SERVER_EXCEPTION
  = "CHANGE_SERVER_EXCEPTION";

  public static final String NULL_LOG_SERVICE
  = "NULL_LOG_SERVICE";

  public static final String NO_RB
  = "NO_RB";


  /**
   * Summary error log code for no ImagingTranscoderService.
   */
  public static final String NULL_TRANSCODER_SERVICE
      = "EV_NULL_TRANSCODER_SERVICE";

   /**
    * Summary error code when a transcoder is not found for supplied
    * parameters.
    */
   public static final String TRANSCODER_NOT_FOUND
       = "EV_TRANSCODER_NOT_FOUND";

   /**
    * Summary error code when a transcoder is not found for
    * device input parameters.
    */
   public static final String REQUEST_TRANSCODING_ERROR
       = "EV_REQUEST_TRANSCODING_ERROR";

   /**
    * Summary error code when a transcoder is not found for supplied
    * MDS output parameters.
    */
   public static final String RESPONSE_TRANSCODING_ERROR
       = "EV_RESPONSE_TRANSCODING_ERROR";

   /**
    * Summary error code for filter stream not registered with the
    * imaging transcoder service.
    */
   public static final String NOT_REGISTERED_WITH_FILTER
       = "EV_NOT_REGISTERED_WITH_FILTER";

  /**
   * Summary log code for firstVisit in TokenNode.
   */
  public static final String NULL_TOKENVALUE
      = "NULL_TOKENVALUE";

  /**
   * Summary log code for parse error.
   */
  public static final String PARSE_ERROR
      = "PARSE_ERROR";

  /**
   * Summary log code for parse error string.
   */
  public static final String PARSE_ERROR_UNEXPECTED_EOS
      = "PARSE_ERROR_UNEXPECTED_EOS";

  /**
   * Summary log code for checking existence of file
   */
  public static final String COD_FILE_NULL
      = "COD_FILE_NULL";

  /**
   * Summary log code for checking existence of file
   */
  public static final String JADFILE_NULL
      = "JADFILE_NULL";

  /**
   * Summary log code for checking existence of file
   */
  public static final String JAR_FILE_NULL
      = "JAR_FILE_NULL";

  /**
   * Summary log code for checking existence of file
   */
  public static final String NAME_NULL
      = "NAME_NULL";

  /**
   * Summary log code for logging the file being requested.
   */
  public static final String REQUESTED_FILE
      = "REQUESTED_FILE";

  /**
   * Summary log code for cache usage.
   */
  public static final String USING_CACHED_COD
      = "USING_CACHED_COD";

  /**
   * Summary log code for transcoder usage.
   */
  public static final String TRANSCODER_NOT_APPLIED
      = "TRANSCODER_NOT_APPLIED";

  /**
   * Summary log code for recording the  size of the JAD file.
   */
  public static final String JAD_FILE_SIZE
      = "JAD_FILE_SIZE";

  /**
   * Summary log code for recording the size of the COD file.
   */
  public static final String COD_FILE_SIZE
      = "COD_FILE_SIZE";

  /**
   * Summary log code for recording the name of the COD file.
   */
  public static final String COD_FILE_NAME
      = "COD_FILE_NAME";

  /**
   * Summary log code for usage of the JAR file size.
   */
  public static final String JAR_FILE_SIZE
      = "JAR_FILE_SIZE";

  /**
   * Summary log code for name of the jar file.
   */
  public static final String JAR_FILE_NAME
      = "JAR_FILE_NAME";

  /**
   * Summary log code for the jar file compiler configuration.
   */
  public static final String RAPC_CONFIG
      = "RAPC_CONFIG";

  /**
   * Summary log code for the jar file compiler not being found.
   */
  public static final String RESOURCE_NOT_FOUND
      = "RESOURCE_NOT_FOUND";

  /**
   * Summary log code for an invalid resource uri scheme.
   */
  public static final String INVALID_RESOURCE_URI_SCHEME
      = "INVALID_RESOURCE_URI_SCHEME";

  /**
   * Summary log code declaring a successful compilation.
   */
  public static final String JAR_COMPILED
      = "JAR_COMPILED";

  /**
   * Summary log code declaring a failed compilation.
   */
  public static final String JAR_NOT_COMPILED
      = "JAR_NOT_COMPILED";

  /**
   * Summary log code for a missing manifest file attribute.
   */
  public static final String MISSING_MANIFEST
      = "MISSING_MANIFEST";

  /**
   * Summary log code for an invalid JAD file being found.
   */
  public static final String INVALID_JAD_FILE
      = "INVALID_JAD_FILE";

  /**
   * Summary log code for an invalid cod file being found.
   */
  public static final String INVALID_COD_FILE
      = "INVALID_COD_FILE";

  /**
   * Summary log code for a jar file not being found.
   */
  public static final String JAR_NOT_FOUND
      = "JAR_NOT_FOUND";

  /**
   * Summary log code for a jar file size mistmatch.
   */
  public static final String JAR_SIZE_MISMATCH
      = "JAR_SIZE_MISMATCH";

  /**
   * Summary log code for a missing sibling cod file
   */
  public static final String EMPTY_SIBLING_COD
      = "EMPTY_SIBLING_COD";

  /**
   * Summary log code for a expired cache item.
   */
  public static final String CACHED_COD_EXPIRED
      = "CACHED_COD_EXPIRED";

  /**
   * Summary log code for an invalid rim cod selection
   */
  public static final String INVALID_RIM_COD_SELECTION
      = "INVALID_RIM_COD_SELECTION";

  /**
   * Summary log code for an out of bounds rim cod selection
   */
  public static final String RIM_COD_SELECTION_OUT_OF_BOUNDS
      = "RIM_COD_SELECTION_OUT_OF_BOUNDS";

  /**
   * Summary log code for a null datastream of an rim cod selection
   */
  public static final String RECORD_NULL
      = "RECORD_NULL";

  /**
   * Summary log code for an rim cod stream that has not been read yet
   */
  public static final String STREAM_NOT_READ
      = "STREAM_NOT_READ";

  /**
   * Summary log code for a null datastream of an rim cod selection
   */
  public static final String JAR_DATA_NULL
      = "JAR_DATA_NULL";

  /**
   * Summary log code.
   */
  public static final String UNKNOWN_ACTION
      = "UNKNOWN_ACTION";

  /**
   * Summary log code.
   */
  public static final String IN_STATE
      = "IN_STATE";

  /**
   * Summary log code.
   */
  public static final String ON_CHAR
      = "ON_CHAR";

  /**
   * Summary log code.
   */
  public static final String UNKNOWN_TYPE
      = "UNKNOWN_TYPE";

  /**
   * Summary log code for error in XML parsing
   */
  public static final String PARSE_ERROR_IN_ELEMENT
      = "PARSE_ERROR_IN_ELEMENT";

  /**
   * Summary log code.
   */
  public static final String INVALID_WML_TAG
      = "INVALID_WML_TAG";

  /**
   * Summary log code.
   */
  public static final String INVALID_TAG_CURRENT_VERSION
      = "INVALID_TAG_CURRENT_VERSION";

  /**
   * Summary log code for tracking specific problems relating to the
   * mismatch of file formats.
   * For example: if the user provides a DSL file as an input or output file.
   */
 public static final String FILE_FORMAT_MISTMATCH
     = "FILE_FORMAT_MISTMATCH";

 /**
  * Summary log code for tracking the address of the found instruction in a
  * stream's internal metadata.
  */
 public static final String FOUND
     = "FOUND";

 /**
 * Summary log code
 */
 public static final String ILLEGAL_CONSTANT_TYPE_STRING
     = "ILLEGAL_CONSTANT_TYPE_STRING";

 /**
  * Summary log code
 */
 public static final String ILLEGAL_CONSTANT_TYPE_INTEGER
     = "ILLEGAL_CONSTANT_TYPE_INTEGER";

 /**
  * Summary log code
  */
public static final String ILLEGAL_CONSTANT_TYPE
    = "ILLEGAL_CONSTANT_TYPE";

/**
 * Summary log code
 */
public static final String NO_INSTRUCTION_FOUND
    = "NO_INSTRUCTION_FOUND";

/**
 * Summary log code
 */
public static final String UNDEFINED_FUNCTION
    = "UNDEFINED_FUNCTION";

/**
 * Summary log code.
 */
public static final String IN_LIBRARY
    = "IN_LIBRARY";

/**
 * Summary Log Code
 */
public static final String INVALID_OPCODE
    = "INVALID_OPCODE";

/**
 * Summary log code
 */
public static final String AT_OFFSET
    = "AT_OFFSET";

/**
 * Summary log code.
 */
public static final String ILLEGAL_PRAGMA
    = "ILLEGAL_PRAGMA";

/**
 * Summary log code.
 */
public static final String BAD_STREAM_OFFSET
    = "BAD_STREAM_OFFSET";

/**
 * Summary log code.
 */
public static final String ACTUALLY_AT
    = "ACTUALLY_AT";

/**
 * Summary log code.
 */
public static final String BAD_SLACK_BYTE
    = "BAD_SLACK_BYTE";

/**
 * This is a log code for an invalid number format on an output
 * stream's 4 bytes.
 */
public static final String OUTPUT_STREAM_OFFSET_4BYTE
    = "OUTPUT_STREAM_OFFSET_4BYTE";

/**
 * This is a log code for invalid 4-byte parsing.
 */
public static final String INTEGER_PROPERTY_OFFSET_PARSING
    = "INTEGER_PROPERTY_OFFSET_PARSING";

/**
 * This is a log code for invalid 4-byte parsing.
 */
public static final String PROPERTY_OFFSET
    = "PROPERTY_OFFSET";

/**
 * This is a log code for less than count.
 */
public static final String LESS_THAN_COUNT
    = "LESS_THAN_COUNT";

/**
 * This is a log codefor the expecting bracket count.
 */
public static final String EXPECTING_BRACKET
    = "EXPECTING_BRACKET";

/**
 * This is a log code for a compile error.
 */
public static final String COMPILE_ERROR
    = "COMPILE_ERROR";

/**
 * This is the log code for a local variable.
 */
public static final String LOCAL_VARIABLE
    = "LOCAL_VARIABLE";

/**
 * Log code informing access control pragma has been specified.
 */
public static final String ACCESS_CONTROL_PRAGMA_SPECIFIED
    = "ACCESS_CONTROL_PRAGMA_SPECIFIED";

/**
 * This is a log code for a failure in creating a temp directory.
 */
public static final String TEMP_DIR_CREATION_FAILURE
    = "TEMP_DIR_CREATION_FAILURE";

/**
 * This is a log code for failure in transform.
 */
public static final String XSL_TRANSFORMATION_FAILED
    = "XSL_TRANSFORMATION_FAILED";

/**
 * This is a log code for a stylesheet that cannot be found.
 */
public static final String XSL_STYLESHEET_NOT_FOUND
    = "XSL_STYLESHEET_NOT_FOUND";

/**
 * This is a log code for an invalid stylesheet.
 */
public static final String INVALID_XSL_STYLESHEET
    = "INVALID_XSL_STYLESHEET";

public static final String NOT_WELL_FORMED_OR_VALID
    = "NOT_WELL_FORMED_OR_VALID";

	/**
  * Summary error log code for transcoder not found based on
  * request URI.
  */
 public static final String TRANSCODER_NOT_FOUND_FOR_CONTENT_LOCATION
     = "TRANSCODER_NOT_FOUND_FOR_CONTENT_LOCATION";

/**
  *  Log code when monitor service is unavailable.
  */
  public static final String MONITOR_SERVICE_UNAVAILABLE
          = "MONITOR_SERVICE_UNAVAILABLE";

  /**
   * Log code when monitor service is beginning to save statistics to database
   */
  public static final String MONITOR_SERVICE_START_SAVE_TASK
          = "MONITOR_SERVICE_START_SAVE_TASK";

  /**
   * Log code when monitor service is ending the save statistics task
   */
  public static final String MONITOR_SERVICE_END_SAVE_TASK
          = "MONITOR_SERVICE_END_SAVE_TASK";

  /**
   * Log code when monitor service cannot get a database connection to save statistic
   */
  public static final String MONITOR_SERVICE_NO_DB_CONN
           = "MONITOR_SERVICE_NO_DB_CONN";

   /**
   * Log code when user requests for loading an MVStore.
   */
  public static final String MONITOR_SERVICE_LOAD_STAT
           = "MONITOR_SERVICE_LOAD_STAT";

   /**
   * Log code when user requests for loading and evaluting statistics.
   */
  public static final String MONITOR_SERVICE_LOADANDEVAL_STAT
           = "MONITOR_SERVICE_LOADANDEVAL_STAT";

  /**
   * Log code when user requests for saving an MVStore.
   */
  public static final String MONITOR_SERVICE_SAVE_STAT
           = "MONITOR_SERVICE_SAVE_STAT";

  /**
   * Log code when user requests for purging statistics.
   */
  public static final String MONITOR_SERVICE_PURGE_STAT
           = "MONITOR_SERVICE_PURGE_STAT";

  /**
   * Log code when MDSRuntimeMonitorStore fails to initialize the database strategy during server start up
   */
  public static final String MONITOR_FAILED_INITIALIZE_DB_STRATEGY
           = "MONITOR_FAILED_INITIALIZE_DB_STRATEGY";

  /**
   * Log code when database statistics handler is not available
   */
   public static final String MONITOR_DB_STRATEGY_NOT_AVAILABLE
           = "MONITOR_DB_STRATEGY_NOT_AVAILABLE";

   /**
   * Log code when file based statistics handler is not available
   */
   public static final String MONITOR_FILE_STRATEGY_NOT_AVAILABLE
           = "MONITOR_FILE_STRATEGY_NOT_AVAILABLE";

   /**
   * Log code when MDS has no persitence strategy
   */
   public static final String MONITOR_PERSISTENCE_STRATEGY_DISABLED
           = "MONITOR_PERSISTAECE_STRATEGY_DISABLED";

  public static final String ALERT_CONFIGURATION_CACHE_ERROR
           = "ALERT_CONFIGURATION_CACHE_ERROR";

  public static final String ALERT_CONFIGURATION_LOAD_ERROR
           = "ALERT_CONFIGURATION_LOAD_ERROR";

  public static final String THRESHOLD_BAD_LOWER_LIMIT
           = "THRESHOLD_BAD_LOWER_LIMIT";

  public static final String THRESHOLD_BAD_UPPER_LIMIT
           = "THRESHOLD_BAD_UPPER_LIMIT";

  public static final String ALERT_HISTORY_LENGTH_FORMAT_ERROR
           = "ALERT_HISTORY_LENGTH_FORMAT_ERROR";

  public static final String MONITOR_JSPPAGE_TITLE
           = "MONITOR_JSPPAGE_TITLE";

  public static final String MONITOR_JSPPAGE_SUBTITLE
           = "MONITOR_JSPPAGE_SUBTITLE";

  public static final String MONITOR_JSPPAGE_BUILDNUMBER
           = "MONITOR_JSPPAGE_BUILDNUMBER";

  public static final String MONITOR_JSPPAGE_BUILDVERSION
           = "MONITOR_JSPPAGE_BUILDVERSION";

  public static final String MONITOR_JSPPAGE_BUILDDATE
           = "MONITOR_JSPPAGE_BUILDDATE";

   public static final String MONITOR_JSPPAGE_BMDSSTARTEDON
           = "MONITOR_JSPPAGE_BMDSSTARTEDON";

   public static final String MONITOR_JSPPAGE_LASTCONNECTATTEMPT
           = "MONITOR_JSPPAGE_LASTCONNECTATTEMPT";

   public static final String MONITOR_JSPPAGE_BMDSCONNECTED
           = "MONITOR_JSPPAGE_BMDSCONNECTED";

  public static final String MONITOR_JSPPAGE_MDS_NAME
           = "MONITOR_JSPPAGE_MDS_NAME";

  public static final String MONITOR_JSPPAGE_MDS_RUNNING
           = "MONITOR_JSPPAGE_MDS_RUNNING";

  public static final String MONITOR_JSPPAGE_MDS_URL
           = "MONITOR_JSPPAGE_MDS_URL";

  public static final String MONITOR_JSPPAGE_MDS_IS_CONNECTED
           = "MONITOR_JSPPAGE_MDS_IS_CONNECTED";

  public static final String MONITOR_JSPPAGE_DB_CONNECTED
           = "MONITOR_JSPPAGE_DB_CONNECTED";

  public static final String MONITOR_JSPPAGE_MVNAME
           = "MONITOR_JSPPAGE_MVNAME";

  public static final String MONITOR_JSPPAGE_DEVICECONNECTIONS
           = "MONITOR_JSPPAGE_DEVICECONNECTIONS";

  public static final String MONITOR_JSPPAGE_IMDEVICECONNECTIONS
           = "MONITOR_JSPPAGE_IMDEVICECONNECTIONS";

  public static final String MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX
           = "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX";

  public static final String MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG
           = "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG";

  public static final String MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS
           = "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS";

  public static final String MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS
           = "MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS";

  public static final String MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS
           = "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS";

  public static final String MONITOR_JSPPAGE_PUSHCONNECTIONS
           = "MONITOR_JSPPAGE_PUSHCONNECTIONS";

  public static final String MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS
           = "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS";

  public static final String MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS
           = "MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS";

  public static final String MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS
           = "MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS";

  public static final String MONITOR_JSPPAGE_RECEIVINGQUEUESIZE
           = "MONITOR_JSPPAGE_RECEIVINGQUEUESIZE";

  public static final String MONITOR_JSPPAGE_REFUSEDPACKETS
           = "MONITOR_JSPPAGE_REFUSEDPACKETS";

  public static final String MONITOR_JSPPAGE_INVALIDPACKETS
           = "MONITOR_JSPPAGE_INVALIDPACKETS";

  public static final String MONITOR_JSPPAGE_CONNECTIONSUCCESS
           = "MONITOR_JSPPAGE_CONNECTIONSUCCESS";

  public static final String MONITOR_JSPPAGE_CONNECTIONTIMEOUT
           = "MONITOR_JSPPAGE_CONNECTIONTIMEOUT";

  public static final String MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT
           = "MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT";

  public static final String MONITOR_JSPPAGE_IMCONNECTIONDROPPED
           = "MONITOR_JSPPAGE_IMCONNECTIONDROPPED";

  public static final String MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT
           = "MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT";

  public static final String MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE
           = "MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE";

  public static final String MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_INBYTES
           = "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_INBYTES";

  public static final String MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_OUTBYTES
           = "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_OUTBYTES";

  public static final String MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_PTBYTES
           = "MONITOR_JSPPAGE_SLIPSTREAM_TEXTCOMP_PTBYTES";

  public static final String MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_PROGRESSIVE_SUCCESS
           = "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_PROGRESSIVE_SUCCESS";

  public static final String MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTFUL_SUCCESS
           = "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTFUL_SUCCESS";

  public static final String MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTLESS_SUCCESS
           = "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_CLIENTLESS_SUCCESS";

  public static final String MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_FAILURE
           = "MONITOR_JSPPAGE_SLIPSTREAM_IMAGE_FAILURE";

  public static final String MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_SUCCESS
           = "MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_SUCCESS";

  public static final String MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_FAILED
           = "MONITOR_JSPPAGE_AUDIOVIDEO_TRANSCODING_FAILED";

  public static final String MONITOR_JSPPAGE_HTTP_ERRORS
           = "MONITOR_JSPPAGE_HTTP_ERRORS";

  public static final String MONITOR_JSPPAGE_CONNECTIONFAILURE
           = "MONITOR_JSPPAGE_CONNECTIONFAILURE";

  public static final String MONITOR_JSPPAGE_CONNECTIONTRUNCATED
           = "MONITOR_JSPPAGE_CONNECTIONTRUNCATED";

  public static final String MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS
           = "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS";

  public static final String MONITOR_JSPPAGE_AUTHORIZATIONFAILURE
           = "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE";

  public static final String MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION
           = "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION";

  public static final String MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE
           = "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE";

  public static final String MONITOR_JSPPAGE_XMLTRANSCODED
           = "MONITOR_JSPPAGE_XMLTRANSCODED";

  public static final String MONITOR_JSPPAGE_WMLSTRANSCODED
           = "MONITOR_JSPPAGE_WMLSTRANSCODED";

  public static final String MONITOR_JSPPAGE_INTERVAL_START
           = "MONITOR_JSPPAGE_INTERVAL_START";

  public static final String MONITOR_JSPPAGE_INTERVAL_END
           = "MONITOR_JSPPAGE_INTERVAL_END";

  public static final String MONITOR_JSPPAGE_DB_CONNECTIONS
           = "MONITOR_JSPPAGE_DB_CONNECTIONS";

  public static final String MONITOR_JSPPAGE_TOTAL_DB_CONNECTIONS
           = "MONITOR_JSPPAGE_TOTAL_DB_CONNECTIONS";

  public static final String MONITOR_JSPPAGE_UPPER_LIMIT
           = "MONITOR_JSPPAGE_UPPER_LIMIT";

  public static final String MONITOR_JSPPAGE_LOWER_LIMIT =
          "MONITOR_JSPPAGE_LOWER_LIMIT";

  public static final String JSP_HOME
           = "JSP_HOME";

  public static final String JSP_CONFIGURE_STATS
           = "JSP_CONFIGURE_STATS";

  public static final String JSP_CONFIGURE_PURGE
           = "JSP_CONFIGURE_PURGE";

  public static final String JSP_SHUTDOWN
           = "JSP_SHUTDOWN";

  public static final String JSP_ACTIVE_BES
           = "JSP_ACTIVE_BES";

  public static final String JSP_NO_DATABASE_CONNECTIONS
           = "JSP_NO_DATABASE_CONNECTIONS";

  public static final String JSP_DATABASE_CONNECTIONS
           = "JSP_DATABASE_CONNECTIONS";

  public static final String JSP_STATISTICS_TITLE
           = "JSP_STATISTICS_TITLE";

  public static final String JSP_STATUS_TITLE
           = "JSP_STATUS_TITLE";

  public static final String JSP_STATISTICS_ERROR_TITLE
           = "JSP_STATISTICS_ERROR_TITLE";

  public static final String JSP_OPTIONS
           = "JSP_OPTIONS";

  public static final String JSP_GENERAL_STATS
           = "JSP_GENERAL_STATS";

  public static final String STAT_CONFIG_SELECT_REFERENCE_TIME
           = "STAT_CONFIG_SELECT_REFERENCE_TIME";

  public static final String STAT_CONFIG_DATE
           = "STAT_CONFIG_DATE";

  public static final String STAT_CONFIG_SELECT_INTERVALS
           = "STAT_CONFIG_SELECT_INTERVALS";

  public static final String STAT_CONFIG_LAST_HOUR
           = "STAT_CONFIG_LAST_HOUR";

  public static final String STAT_CONFIG_LAST_6_HOURS
           = "STAT_CONFIG_LAST_6_HOURS";

  public static final String STAT_CONFIG_LAST_DAY
           = "STAT_CONFIG_LAST_DAY";

  public static final String STAT_CONFIG_LAST
           = "STAT_CONFIG_LAST";

  public static final String STAT_CONFIG_NEXT
           = "STAT_CONFIG_NEXT";

  public static final String STAT_CONFIG_HOURS
           = "STAT_CONFIG_HOURS";

  public static final String STAT_CONFIG_SELECT_VARIABLES
           = "STAT_CONFIG_SELECT_VARIABLES";

  public static final String STAT_CONFIG_SELECT_VARIABLES_ERR
           = "STAT_CONFIG_SELECT_VARIABLES_ERR";

  public static final String STATS_NOT_AVAILABLE
           = "STATS_NOT_AVAILABLE";

  public static final String INVALID_INDEX
           = "INVALID_INDEX";

  public static final String PURGE_STAT_CONFIG_SELECT_PURGE_TIME
           = "PURGE_STAT_CONFIG_SELECT_PURGE_TIME";

  public static final String PURGE_STAT_CONFIG_DATE
           = "PURGE_STAT_CONFIG_DATE";

  public static final String PURGE_STAT_TASK_EXECUTE
           = "PURGE_STAT_TASK_EXECUTE";

  public static final String SHUTDOWN_SUCCESSFUL
           = "SHUTDOWN_SUCCESSFUL";

  public static final String SHUTDOWN_UNSUCCESSFUL
           = "SHUTDOWN_UNSUCCESSFUL";

  public static final String SHUTDOWN
           = "SHUTDOWN";

  public static final String SHUTDOWN_NATIVE
           = "SHUTDOWN_NATIVE";

  public static final String MONITOR_JSPTAGS_IMPROPER_NESTING
           = "MONITOR_JSPTAGS_IMPROPER_NESTING";

  public static final String MONITOR_JSPTAGS_MV_ID_NOT_FOUND
           = "MONITOR_JSPTAGS_MV_ID_NOT_FOUND";

  public static final String MONITOR_JSPTAGS_MV_NOT_FOUND
           = "MONITOR_JSPTAGS_MV_NOT_FOUND";

  public static final String MONITOR_JSPTAGS_MONITOR_SERVICE_NOT_FOUND
           = "MONITOR_JSPTAGS_MONITOR_SERVICE_NOT_FOUND";

  public static final String MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX
           = "MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX";

  public static final String MONITOR_JSPTAGS_NO_MORE_INTERVALS
           = "MONITOR_JSPTAGS_NO_MORE_INTERVALS";

  /**
   * This value and the next three begin with "EV_", which their field names do not.
   * MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION below has no such prefix. Output must be searched by
   * the value with the prefix included.
   */
  public static final String MONITOR_SERVICE_SAVESTAT_EXCEPTION
           = "EV_MONITOR_SERVICE_SAVESTAT_EXCEPTION";

  public static final String MONITOR_SERVICE_LOADSTAT_EXCEPTION
           = "EV_MONITOR_SERVICE_LOADSTAT_EXCEPTION";

  public static final String MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION
           = "EV_MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION";

  public static final String MONITOR_SERVICE_PURGESTAT_EXCEPTION
           = "EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION";

  public static final String MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION
           = "MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION";

   public static final String MONITOR_SERVICE_EVENTSAVEJOB_UNKNOWNEVENT
           = "MONITOR_SERVICE_EVENTSAVEJOB_UNKNOWNEVENT";

   public static final String PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION
           = "PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION";

  public static final String MKDIR
         = "MKDIR";

  public static final String LOGFILE_CREATION_ERROR
         = "LOGFILE_CREATION_ERROR";

  public static final String MISSING
         = "MISSING";

  public static final String INVALID_ZIPFILE
         = "INVALID_ZIPFILE";

  /**
   * This value and SBPUSHSERVLET_FAILED begin with "EV_", but SBPUSH_URL_SYNTAX after them does
   * not.
   */
  public static final String PUSHSERVLET_FAILED
        = "EV_PUSHSERVLET_FAILED";

 public static final String SBPUSHSERVLET_FAILED
        = "EV_SBPUSHSERVLET_FAILED";

 public static final String SBPUSH_URL_SYNTAX
        = "SBPUSH_URL_SYNTAX";

 public static final String MINUTES
        = "MINUTES";

 public static final String FOR
        = "FOR";

 public static final String MACHINENAME_MISMATCH
        = "MACHINENAME_MISMATCH";

 /**
  * The numeric suffix of each of these names is an HTTP status code. The set covers 100 to 101,
  * 200 to 206, 300 to 307, 400 to 417 and 500 to 505, and each value equals its field name. For
  * code 404, "HTTP_STATUS_" + 404 gives "HTTP_STATUS_404", the value of HTTP_STATUS_404. For a
  * code outside these ranges, such as 418 or 429, the same concatenation gives a string that no
  * constant here holds.
  */
 public static final String HTTP_STATUS_100
        = "HTTP_STATUS_100";

 public static final String HTTP_STATUS_101
        = "HTTP_STATUS_101";

 public static final String HTTP_STATUS_200
        = "HTTP_STATUS_200";

 public static final String HTTP_STATUS_201
        = "HTTP_STATUS_201";

 public static final String HTTP_STATUS_202
        = "HTTP_STATUS_202";

 public static final String HTTP_STATUS_203
        = "HTTP_STATUS_203";

 public static final String HTTP_STATUS_204
        = "HTTP_STATUS_204";

 public static final String HTTP_STATUS_205
        = "HTTP_STATUS_205";

 public static final String HTTP_STATUS_206
        = "HTTP_STATUS_206";

 public static final String HTTP_STATUS_300
        = "HTTP_STATUS_300";

 public static final String HTTP_STATUS_301
        = "HTTP_STATUS_301";

 public static final String HTTP_STATUS_302
        = "HTTP_STATUS_302";

 public static final String HTTP_STATUS_303
        = "HTTP_STATUS_303";

 public static final String HTTP_STATUS_304
        = "HTTP_STATUS_304";

 public static final String HTTP_STATUS_305
        = "HTTP_STATUS_305";

 public static final String HTTP_STATUS_306
        = "HTTP_STATUS_306";

 public static final String HTTP_STATUS_307
        = "HTTP_STATUS_307";

 public static final String HTTP_STATUS_400
        = "HTTP_STATUS_400";

 public static final String HTTP_STATUS_401
        = "HTTP_STATUS_401";

 public static final String HTTP_STATUS_402
        = "HTTP_STATUS_402";

 public static final String HTTP_STATUS_403
        = "HTTP_STATUS_403";

 public static final String HTTP_STATUS_404
        = "HTTP_STATUS_404";

 public static final String HTTP_STATUS_405
        = "HTTP_STATUS_405";

 public static final String HTTP_STATUS_406
        = "HTTP_STATUS_406";

 public static final String HTTP_STATUS_407
        = "HTTP_STATUS_407";

 public static final String HTTP_STATUS_408
        = "HTTP_STATUS_408";

 public static final String HTTP_STATUS_409
        = "HTTP_STATUS_409";

 public static final String HTTP_STATUS_410
        = "HTTP_STATUS_410";

 public static final String HTTP_STATUS_411
        = "HTTP_STATUS_411";

 public static final String HTTP_STATUS_412
        = "HTTP_STATUS_412";

 public static final String HTTP_STATUS_413
        = "HTTP_STATUS_413";

 public static final String HTTP_STATUS_414
        = "HTTP_STATUS_414";

 public static final String HTTP_STATUS_415
        = "HTTP_STATUS_415";

 public static final String HTTP_STATUS_416
        = "HTTP_STATUS_416";

 public static final String HTTP_STATUS_417
        = "HTTP_STATUS_417";

 public static final String HTTP_STATUS_500
        = "HTTP_STATUS_500";

 public static final String HTTP_STATUS_501
        = "HTTP_STATUS_501";

 public static final String HTTP_STATUS_502
        = "HTTP_STATUS_502";

 public static final String HTTP_STATUS_503
        = "HTTP_STATUS_503";

 public static final String HTTP_STATUS_504
        = "HTTP_STATUS_504";

 public static final String HTTP_STATUS_505
        = "HTTP_STATUS_505";

 public static final String APPLICATION
        = "APPLICATION";

public static final String PROCESS_ID
        = "PROCESS_ID";

public static final String CHARSETS_SUPPORTED
        = "CHARSETS_SUPPORTED";

  public static final String WEBSERVER
        = "WEBSERVER";



  public static final String CHANNEL_CLOSED
    = "CHANNEL_CLOSED";

  public static final String CHANNEL_OPENED
        = "CHANNEL_OPENED";

  public static final String CHANNEL_NOT_ABLE_TO_CONNECT
        = "CHANNEL_NOT_ABLE_TO_CONNECT";

  public static final String CHANNEL_STARTED
       = "CHANNEL_STARTED";

  public static final String CHANNEL_STOPPED
       = "CHANNEL_STOPPED";

  public static final String CHANNEL_STOPPED_READING_FROM_SERVER
       = "CHANNEL_STOPPED_READING_FROM_SERVER";

  public static final String CHANNEL_CLEANUP
       = "CHANNEL_CLEANUP";

  public static final String SELECTOR_ERROR_KEY
       = "SELECTOR_ERROR_KEY";

  public static final String SELECTOR_ERROR
       = "SELECTOR_ERROR";

  public static final String CHANNEL_TRYING
       = "CHANNEL_TRYING";

  public static final String CHANNEL_STARTING
       = "CHANNEL_STARTING";

  public static final String CHANNEL_LOGOFF
       = "CHANNEL_LOGOFF";

  public static final String INVALID_YAHOO_PACKET
       = "INVALID_YAHOO_PACKET";

  public static final String TRUNCATED_YAHOO_PACKET
       = "TRUNCATED_YAHOO_PACKET";

  public static final String COMPLETED_YAHOO_PACKET
       = "COMPLETED_YAHOO_PACKET";

  public static final String FULL_YAHOO_PACKET
       = "FULL_YAHOO_PACKET";

  public static final String CHANNEL_SEL_EXC
       = "CHANNEL_SEL_EXC";

  public static final String CHANNEL_IO
       = "CHANNEL_IO";

  public static final String CHANNEL_EOF
       = "CHANNEL_EOF";

  public static final String GMEID
       = "GMEID";

  public static final String GMETAG
       = "GMETAG";

  public static final String NOTIFICATION_TYPE
       = "NOTIFICATION_TYPE";

  public static final String CONFIRM
       = "CONFIRM";

  public static final String CONTENT
       = "CONTENT";

  public static final String SENT_UP
       = "SENT_UP";

  public static final String SENT_DOWN
       = "SENT_DOWN";

  public static final String RECEIVED_FROM_BELOW
       = "RECEIVED_FROM_BELOW";

  public static final String RECEIVED_FROM_ABOVE
       = "RECEIVED_FROM_ABOVE";

  /**
   * TYPE is one of the generic names in this run. A same-named field from a second implemented
   * interface makes an unqualified use ambiguous and stops compilation.
   */
  public static final String TYPE
      = "TYPE";

  /**
   * Names such as TYPE, ERROR, HANDLER, TAG, STATUS, CLASS, NAME and DEBUG are generic. A class
   * might implement this interface and another interface that declares a field with the same name.
   * An unqualified use of that name in the class is then a compile error as an ambiguous
   * reference, so write LogCode.ERROR there.
   */
  public static final String ERROR
      = "ERROR";

  public static final String HANDLER
      = "HANDLER";

  public static final String CONNECTIONHANDLER
      = "CONNECTIONHANDLER";

  public static final String TAG
      = "TAG";

  public static final String CONNECTIONID
        = "CONNECTIONID";

  public static final String PINCONNECTIONKEY
        = "PINCONNECTIONKEY";

  public static final String UIDCONNECTIONKEY
        = "UIDCONNECTIONKEY";

  public static final String QUEUESIZE
        = "QUEUESIZE";

  public static final String LOGOUT
        = "LOGOUT";

  public static final String DOMAINNAME
        = "DOMAINNAME";

  public static final String FLOWCONTROLTIMEOUT
        = "FLOWCONTROLTIMEOUT";

  public static final String PROTOCOL
        = "PROTOCOL";

  public static final String PORT
        = "PORT";

  public static final String ERRORCODE
        = "ERRORCODE";

  public static final String ERRORMSG
        = "ERRORMSG";

  public static final String SEQUENCE
        = "SEQUENCE";

  public static final String DEVICEPIN
        = "DEVICEPIN";

  public static final String DETAIL
        = "DETAIL";

  public static final String USERID
        = "USERID";

  public static final String CONNECTION
        = "CONNECTION";

  public static final String CONNECTED
        = "CONNECTED";

  public static final String DISCONNECTED
        = "DISCONNECTED";

  public static final String STARTEXECUTING
        = "STARTEXECUTING";

  public static final String ENDEXECUTING
        = "ENDEXECUTING";

  public static final String CREATEDSENDQUEUE
        = "CREATEDSENDQUEUE";

  public static final String CREATEDRECVQUEUE
        = "CREATEDRECVQUEUE";

  public static final String QUEUESIZESEND
        = "QUEUESIZESEND";

  public static final String QUEUESIZERECV
        = "QUEUESIZERECV";

  public static final String CREATEDQUEUE
        = "CREATEDQUEUE";

  public static final String REMOVEDSENDQUEUE
        = "REMOVEDSENDQUEUE";

  public static final String REMOVEDRECVQUEUE
        = "REMOVEDRECVQUEUE";

  public static final String REMOVEDQUEUE
        = "REMOVEDQUEUE";

  public static final String REFUSED
        = "REFUSED";

  public static final String SENDINGQUEUE
        = "SENDINGQUEUE";

  public static final String RECVQUEUE
        = "RECVQUEUE";

  public static final String DROPPED
        = "DROPPED";

  public static final String HTTPTRANSMISSION
        = "HTTPTRANSMISSION";

  public static final String HTTP_TRANSCODER
        = "HTTP_TRANSCODER";

  public static final String RECEIVEDFROMDEVICE
        = "RECEIVEDFROMDEVICE";

  public static final String RECEIVEDFROMTRANSCODER
        = "RECEIVEDFROMTRANSCODER";

  public static final String RECEIVEDFROMSERVER
        = "RECEIVEDFROMSERVER";

  public static final String SENTTODEVICE
        = "SENTTODEVICE";

  public static final String SENTTOTRANSCODER
        = "SENTTOTRANSCODER";

  public static final String SENTTOSERVER
        = "SENTTOSERVER";

  public static final String AUTHENTICATEDWITH
        = "AUTHENTICATEDWITH";

  public static final String UNKNOWN_MDS_EXCEPTION
        = "UNKNOWN_MDS_EXCEPTION";

  public static final String CANCELLEDPACKET
        = "CANCELLEDPACKET";

  public static final String TRUNCATEDPACKET
        = "TRUNCATEDPACKET";

  public static final String EXTENDEDPACKET
        = "EXTENDEDPACKET";

  public static final String NOHEADERPACKET
        = "NOHEADERPACKET";

  public static final String YAHOOSENDING
        = "YAHOOSENDING";

  public static final String FRAGMENTATION
        = "FRAGMENTATION";

  public static final String READPACKET
        = "READPACKET";

  public static final String LOGPACKET
        = "LOGPACKET";

  public static final String CONTENTRESTORED
        = "CONTENTRESTORED";


  public static final String COMMAND
       = "COMMAND";

  public static final String REFERENCEID
       = "REFERENCEID";

  public static final String SEQUENCENUMBER
       = "SEQUENCENUMBER";

  public static final String SOURCEROUTINGPOINT
       = "SOURCEROUTINGPOINT";

  public static final String DESTINATIONROUTINGPOINT
       = "DESTINATIONROUTINGPOINT";

  public static final String MOREFLAG
       = "MOREFLAG";

  public static final String ACKREQUIRED
       = "ACKREQUIRED";

  public static final String LASTSEQUENCENUMBER
       = "LASTSEQUENCENUMBER";


  public static final String DATAGRAMACKREQUIRED
       = "DATAGRAMACKREQUIRED";

  public static final String SRPID
       = "SRPID";

  public static final String PINGTAG
       = "PINGTAG";

  public static final String PHASE
       = "PHASE";

  public static final String RESULT
       = "RESULT";

  public static final String SIZE
       = "SIZE";

  public static final String PACKET
       = "PACKET";

  public static final String AUTHENTICATION
       = "AUTHENTICATION";

  public static final String AUTHENTICATED
       = "AUTHENTICATED";

  public static final String NOTAUTHENTICATED
       = "NOTAUTHENTICATED";

  public static final String PUSHBACK
       = "PUSHBACK";

  public static final String EVENT
       = "EVENT";

  public static final String TOPSERVICE
       = "TOPSERVICE";

  public static final String LOWERSERVICE
       = "LOWERSERVICE";

  public static final String STATUS
       = "STATUS";

  public static final String EXCEPTIONCLASS
       = "EXCEPTIONCLASS";

  public static final String STACKTRACE
       = "STACKTRACE";

  public static final String METHOD
       = "METHOD";

  public static final String CLASS
       = "CLASS";

  public static final String LAYER
       = "LAYER";

  public static final String MESSAGE
       = "MESSAGE";

  public static final String VERSION
       = "VERSION";

  public static final String DESTINATION
       = "DESTINATION";

  public static final String SOURCE
       = "SOURCE";

  public static final String THREAD
       = "THREAD";

  public static final String NAME
       = "NAME";

  public static final String CONNECTSERVICES
       = "CONNECTSERVICES";

  public static final String SUCCEEDED
       = "SUCCEEDED";

  public static final String FAILED
       = "FAILED";

  public static final String DEBUG
       = "DEBUG";

  public static final String EXCEPTION
       = "EXCEPTION";

  public static final String INVALID
       = "INVALID";

  public static final String NOTIFICATION
       = "NOTIFICATION";

  public static final String STARTED
       = "STARTED";

  public static final String EXECUTE
       = "EXECUTE";

  public static final String INTERRUPTED
       = "INTERRUPTED";

  public static final String PAUSED
       = "PAUSED";

  public static final String RESUMED
       = "RESUMED";

  public static final String STOPPED
       = "STOPPED";

  public static final String INITIALIZATION
       = "INITIALIZATION";

  public static final String SENDING
       = "SENDING";

  public static final String RECEIVING
       = "RECEIVING";

  public static final String STATE
       = "STATE";

  public static final String PIN
       = "PIN";

  /**
   * These eight labels are plain strings. Nothing here gives them an order or a numeric level, so
   * any ranking of log levels has to come from the code that uses them.
   */
  public static final String NONE_LOG_LEVEL_LABEL
       = "NONE_LOG_LEVEL_LABEL";

  public static final String EVENT_LOG_LEVEL_LABEL
       = "EVENT_LOG_LEVEL_LABEL";

  public static final String ERROR_LOG_LEVEL_LABEL
       = "ERROR_LOG_LEVEL_LABEL";

  public static final String WARNING_LOG_LEVEL_LABEL
       = "WARNING_LOG_LEVEL_LABEL";

  public static final String INFO_LOG_LEVEL_LABEL
       = "INFO_LOG_LEVEL_LABEL";

  public static final String DEBUG_LOG_LEVEL_LABEL
       = "DEBUG_LOG_LEVEL_LABEL";

  public static final String DETAIL_LOG_LEVEL_LABEL
       = "DETAIL_LOG_LEVEL_LABEL";

  public static final String DEVELOPER_DEBUG_LOG_LEVEL_LABEL
      = "DEVELOPER_DEBUG_LOG_LEVEL_LABEL";

  public static final String DEFAULT_LAYOUT_LABEL
       = "DEFAULT_LAYOUT_LABEL";

  public static final String BES_LAYOUT_LABEL
       = "BES_LAYOUT_LABEL";

  public static final String HTML_LAYOUT_LABEL
       = "HTML_LAYOUT_LABEL";

  public static final String XML_LAYOUT_LABEL
       = "XML_LAYOUT_LABEL";

  public static final String DEFAULT_LOCALE_COUNTRY
       = "DEFAULT_LOCALE_COUNTRY";

  public static final String INVALID_PROPERTY_VALUE
       = "INVALID_PROPERTY_VALUE";

  public static final String IM_OUT_OF_COVERAGE
       = "IM_OUT_OF_COVERAGE";

  /**
   * Message indicating a session timed out.
   */
  public static final String IM_SESSION_IDLE
      = "IM_SESSION_IDLE";

  public static final String IM_SERVER_LOGOUT_STARTED
       = "IM_SERVER_LOGOUT_STARTED";

  public static final String IM_SERVER_LOGOUT_FINISHED
       = "IM_SERVER_LOGOUT_FINISHED";

  public static final String IM_SERVER_LOGOUT_SESSIONS
       = "IM_SERVER_LOGOUT_SESSIONS";
  public static final String IM_PROXY_SERVICE_NOT_SUPPORTED
       = "IM_PROXY_SERVICE_NOT_SUPPORTED";

  public static final String IM_CHAT_ID
       = "IM_CHAT_ID";

  public static final String IM_CHAT_NAME
       = "IM_CHAT_NAME";

  public static final String IM_INVITED_MULTI_CHAT
       = "IM_INVITED_MULTI_CHAT";

  public static final String IM_FEATURE_NOT_SUPPORTED
       = "IM_FEATURE_NOT_SUPPORTED";

  public static final String ST_LOGGED_OUT
       = "ST_LOGGED_OUT";

  public static final String ST_SESSION_INACTIVE
       = "ST_SESSION_INACTIVE";

  public static final String ST_USER_ALREDY_LOGGED_IN
       = "ST_USER_ALREDY_LOGGED_IN";

  public static final String ST_DUPLICATE_OBJECT
       = "ST_DUPLICATE_OBJECT";

  public static final String ST_SEND_SINGLE_CHAT
       = "ST_SEND_SINGLE_CHAT";

  public static final String ST_RECEIVE_SINGLE_CHAT
       = "ST_RECEIVE_SINGLE_CHAT";

  public static final String ST_SEND_MULTI_CHAT
       = "ST_SEND_MULTI_CHAT";

  public static final String ST_RECEIVE_MULTI_CHAT
       = "ST_RECEIVE_MULTI_CHAT";

  public static final String ST_MESSAGE
       = "ST_MESSAGE";

  public static final String ST_USER
       = "ST_USER";

  public static final String ST_BYUSER
       = "ST_BYUSER";

  public static final String ST_PRESENCE_1
       = "ST_PRESENCE_1";

  public static final String ST_PRESENCE_2
       = "ST_PRESENCE_2";

  public static final String ST_PRESENCE_3
       = "ST_PRESENCE_3";

  public static final String ST_PRESENCE_4
       = "ST_PRESENCE_4";

  public static final String ST_PRESENCE_5
       = "ST_PRESENCE_5";

  public static final String ST_CUR_STATUS
       = "ST_CUR_STATUS";

  public static final String ST_IM_FINISHED
       = "ST_IM_FINISHED";

  public static final String ST_GROUP_NOT_FOUND
       = "ST_GROUP_NOT_FOUND";

  public static final String ST_S_MEETING
       = "ST_S_MEETING";

  public static final String ST_CONNECION_LOGGED_IN
       = "ST_CONNECION_LOGGED_IN";

  public static final String ST_CONNECION_LOGGED_OUT
       = "ST_CONNECION_LOGGED_OUT";

  public static final String ST_CONNECION_UNABLE_LOGIN
       = "ST_CONNECION_UNABLE_LOGIN";

  public static final String ST_RESPONSE_CLEARED
       = "ST_RESPONSE_CLEARED";

  public static final String ST_RESPONSE_STARTED
       = "ST_RESPONSE_STARTED";

  public static final String ST_SW_MEETING
       = "ST_SW_MEETING";

  public static final String ST_SW_CONF
       = "ST_SW_CONF";

  public static final String ST_SW_COLAB
       = "ST_SW_COLAB";

  public static final String ST_DECLINE_MULTICHAT
       = "ST_DECLINE_MULTICHAT";

  public static final String ST_JOIN_MULTICHAT
       = "ST_JOIN_MULTICHAT";

  public static final String ST_LEFT_MULTICHAT
       = "ST_LEFT_MULTICHAT";

  public static final String ST_STATUS_CHANGED
       = "ST_STATUS_CHANGED";

  public static final String ST_ADDED_CHAT
       = "ST_ADDED_CHAT";

  public static final String ST_REMOVE_CHAT
       = "ST_REMOVE_CHAT";

  public static final String ST_CLEANUP_CHAT
       = "ST_CLEANUP_CHAT";

  public static final String  ST_ACTIVE_CHATS
         = "T_ACTIVE_CHATS";

  public static final String MSMQ_ERROR
       = "MSMQ_ERROR";

  public static final String MSMQ_OPEN_RECEIVE_QUEUE_FAILURE
       = "MSMQ_OPEN_RECEIVE_QUEUE_FAILURE";

  public static final String MSMQ_OPEN_ADMIN_QUEUE_FAILURE
      = "MSMQ_OPEN_ADMIN_QUEUE_FAILURE";

  public static final String MSMQ_OPEN_SEND_QUEUE_FAILURE
       = "MSMQ_OPEN_SEND_QUEUE_FAILURE";

  public static final String MSMQ_SEND_FAILURE
       = "MSMQ_SEND_FAILURE";

  public static final String XMPP_FAILED_REQUEST_MESSAGE_CONNECTOR
       = "XMPP_FAILED_REQUEST_MESSAGE_CONNECTOR";

  public static final String LCSCONNECTOR_INVALID_ENCRYPTION_KEY_IV
       = "LCSCONNECTOR_INVALID_ENCRYPTION_KEY_IV";

  public static final String LCSCONNECTOR_COLLABORATION_SERVICE_SHUTDOWN
       = "LCSCONNECTOR_COLLABORATION_SERVICE_SHUTDOWN";

  public static final String LCS_FAILED_REQUEST_LOGOUT
       = "LCS_FAILED_REQUEST_LOGOUT";

  public static final String LCS_FAILED_REQUEST_SET_PRESENCE
       = "LCS_FAILED_REQUEST_SET_PRESENCE";

  public static final String LCS_FAILED_REQUEST_TYPING
       = "LCS_FAILED_REQUEST_TYPING";

  public static final String LCS_FAILED_REQUEST_LEAVE_CONVERSATION
       = "LCS_FAILED_REQUEST_LEAVE_CONVERSATION";

  public static final String LCS_FAILED_REQUEST_MESSAGE_LIMIT
       = "LCS_FAILED_REQUEST_MESSAGE_LIMIT";

  public static final String CWA_FAILED_REQUEST_TYPING
       = "CWA_FAILED_REQUEST_TYPING";

  public static final String CWA_FAILED_REQUEST_LEAVE_CONVERSATION
       = "CWA_FAILED_REQUEST_LEAVE_CONVERSATION";

  public static final String CWA_FAILED_INTEGRATED_AUTHENTICATION
       = "CWA_FAILED_INTEGRATED_AUTHENTICATION";

  public static final String CWA_FAILED_KERBEROS_TICKET_EXPIRED
       = "CWA_FAILED_KERBEROS_TICKET_EXPIRED";

  public static final String CWA_CHECK_CASE_IN_KERBEROS_PRINCIPAL_NAME
       = "CWA_CHECK_CASE_IN_KERBEROS_PRINCIPAL_NAME";

  public static final String CWA_INVALID_CONTENT_TYPE
       = "CWA_INVALID_CONTENT_TYPE";

  public static final String CWA_INVALID_JSON_CONTENT
       = "CWA_INVALID_JSON_CONTENT";

  public static final String CWA_ENABLE_FORMBASED_AUTHENTICATION
       = "CWA_ENABLE_FORMBASED_AUTHENTICATION";

  public static final String GOOGLE_DEFAULT_ADD_CONTACT
       = "GOOGLE_DEFAULT_ADD_CONTACT";

  /**
   * Message informing user that no invites are to be sent to peers that are to be added
   * to contact list.
   */
  public static final String GOOGLE_NO_INVITES
      = "GOOGLE_NO_INVITES";

  /**
   * Message informing user of conversation ID being created.
   */
  public static final String CONVERSATIONID
      = "CONVERSATIONID";

  public static final String ETAG
      = "ETAG";

  public static final String SERVICEID
      = "SERVICEID";
}
