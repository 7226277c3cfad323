package net.rim.shared;

/**
 * This interface is used to hold constants used across different classes.
 *
 */
public interface LogCode
{
    // NULL_OBJECT
    public final static String NULL_OBJECT = "NULL_OBJECT";

    /**
     * This key has no template text beside it. Like the other keys here, its value is the
     * constant's own name. Interface fields are compile-time constants, so classes that use them
     * copy the string in when they are compiled; a changed value reaches those classes only once
     * they are recompiled.
     */
    public final static String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    /**
     * Key with no template text beside it. Its value is the same as its name.
     */
    public final static String CASTING_ERROR = "CASTING_ERROR";

    // ''{0}'' requires a ManagedObjectFactory, but none was found''
    public final static String NO_FACTORY = "A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy"; //$NON-NLS-1$
    // ''{0}'' requires an ObjectPool, but none was found''
    public final static String NO_OBJECT_POOL = "AnObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy";//$NON-NLS-1$

    // ''The BlackBerry Mobile Data Service is starting.''
    public final static String MDS_START = "MDS_START"; //$NON-NLS-1$
    // ''The BlackBerry Mobile Data Service has stopped.''
    public final static String MDS_STOPPED = "MDS_STOPPED"; //$NON-NLS-1$
    // ''Connected to the BlackBerry Enterprise Server''
    public final static String MDS_CONN_BES = "MDS_CONN_BES"; //$NON-NLS-1$
    // ''Disconnected from the BlackBerry Enterprise Server''
    public final static String MDS_DISC_BES = "MDS_DISC_BES"; //$NON-NLS-1$
    // ''The name of the connected BlackBerry Enterprise Server cannot be resolved''
    public final static String MDS_BES_NAME_NULL = "MDS_BES_NAME_NULL"; //$NON-NLS-1$
    // ''Connected to the JDBC database at URL \"{0}\''
    public final static String MDS_CONN_DB = "MDS_CONN_DB"; //$NON-NLS-1$
    // ''Disconnected from the JDBC database at URL \"{0}\''
    public final static String MDS_DISC_DB = "MDS_DISC_DB"; //$NON-NLS-1$
    // ''The BlackBerry Mobile Data Service home directory is \"{0}\''
    public final static String MDS_HOME = "MDS_HOME"; //$NON-NLS-1$
    // ''Stopping the service manager because an NT service-stop request has been received''
    public final static String MDS_NTEVENT = "MDS_NTEVENT"; //$NON-NLS-1$

    // ''Connected to the database {0}.''
    public final static String JDBC_CONN = "JDBC_CONN"; //$NON-NLS-1$
    // ''Caught an SQLException with error code {0} and SQLState {1}:''
    public final static String JDBC_EXCEPTION = "JDBC_EXCEPTION"; //$NON-NLS-1$
    // ''Could not load the JDBC driver {0}: class not defined, driver not found, driver initialization failed.''
    public final static String JDBC_DRIVER_NOT_DEFINED = "JDBC_DRIVER_NOT_DEFINED"; //$NON-NLS-1$
    // ''Closed database connection for {0}.''
    public final static String JDBC_CONN_CLOSE = "JDBC_CONN_CLOSE"; //$NON-NLS-1$
    // ''Retrieving all {0} configurations from the database''
    public final static String JDBC_CONF_RETRIEVAL = "JDBC_CONF_RETRIEVAL"; //$NON-NLS-1$
    // ''No ''{0}'' configurations in the JDBC database\"{1}''
    public final static String JDBC_CONF_RETRIEVAL_EMPTY = "JDBC_CONF_RETRIEVAL_EMPTY"; //$NON-NLS-1$
    // '' Use the memory image instead.''
    public final static String JDBC_CONF_RETRIEVAL_USE_CACHE = "JDBC_CONF_RETRIEVAL_USE_CACHE"; //$NON-NLS-1$
    // '' No memory image is available to use.''
    public final static String JDBC_CONF_RETRIEVAL_NO_CACHE = "JDBC_CONF_RETRIEVAL_NO_CACHE"; //$NON-NLS-1$
    // ''Updating the database for {0}''
    public final static String JDBC_CONF_UPDATE = "JDBC_CONF_UPDATE"; //$NON-NLS-1$
    // ''Received a null SQL statement string''
    public final static String JDBC_NULL_SQL_STRING = "JDBC_NULL_SQL_STRING"; //$NON-NLS-1$
    // ''Job {0} exceeds the JDBC queue limit of {1}, dropping it''
    public final static String JDBC_JOB_QUEUE_EXCEEDED_LIMIT = "JDBC_JOB_QUEUE_EXCEEDED_LIMIT"; //$NON-NLS-1$

    // ''Request URI not defined''
    public final static String REQUEST_URI_NOT_DEFINED = "REQUEST_URI_NOT_DEFINED"; //$NON-NLS-1$

    // ''Wrong parameter type''
    public final static String WRONG_PARAMETER = "WRONG_PARAMETER"; //$NON-NLS-1$

    // ''Received a data message shorter than the internal header, ignoring it''
    public final static String DATA_MSG_SHORT = "DATA_MSG_SHORT"; //$NON-NLS-1$

    // ''Source and destination PINs and application IDs match''
    public final static String SOURCE_DESTINATION_MISMATCH = "SOURCE_DESTINATION_MISMATCH"; //$NON-NLS-1$

    // ''Missing transaction identifier''
    public final static String MISSING_TRANSACTION_IDENTIFIER = "MISSING_TRANSACTION_IDENTIFIER"; //$NON-NLS-1$

    // ''The confirmed mode requiresspecification of which destinations to confirm''
    public final static String INVALID_CONFIRMED_DESTINATIONS = "INVALID_CONFIRMED_DESTINATIONS"; //$NON-NLS-1$

    // ''Expected OTA version \"{0}\"''
    public final static String EXPECTED_VERSION = "EXPECTED_VERSION"; //$NON-NLS-1$
    // ''received OTA version {0}''
    public final static String RECEIVED_VERSION = "RECEIVED_VERSION"; //$NON-NLS-1$
    // ''expected \"{0}\"''
    public final static String EXPECTED = "EXPECTED"; //$NON-NLS-1$
    // ''received \"{0}\"''
    public final static String RECEIVED = "RECEIVED"; //$NON-NLS-1$
    // ''received message missing required Transaction ID''
    public final static String MISSING_TRANSACTIONID = "MISSING_TRANSACTIONID"; //$NON-NLS-1$
    // ''received message missing required Error Code''
    public final static String MISSING_ERRORCODE = "MISSING_ERRORCODE"; //$NON-NLS-1$

    // ''received message missing optional Error Message''
    public final static String MISSING_OPTIONAL_ERROR_MSG = "MISSING_OPTIONAL_ERROR_MSG"; //$NON-NLS-1$

    // ''this JVM does not allow 4 byte integers to be read or written''
    public final static String DOES_NOT_SUPPORT_4BYTES = "DOES_NOT_SUPPORT_4BYTES"; //$NON-NLS-1$

    // ''Trying to access a stream after it was closed.''
    public final static String STREAM_CLOSED = "STREAM_CLOSED"; //$NON-NLS-1$

    // ''Trying to allocate an array of size {0}''
    public final static String BOGUS_SIZE = "BOGUS_SIZE"; //$NON-NLS-1$

    // ''An error occured caused some dangling chunks in the tunneled stream''
    public final static String TUNNEL_ERROR = "TUNNEL_ERROR"; //$NON-NLS-1$

    /**
     * Key with no template text beside it. Its value is the same as its name.
     */
    public final static String INSTANCEHOSTNAME_NULL = "INSTANCEHOSTNAME_NULL"; //$NON-NLS-1$

    /**
     * Key with no template text beside it. Its value is the same as its name.
     */
    public final static String NUM_OF_HOST_REDIRECTIONS = "NUM_OF_HOST_REDIRECTIONS"; //$NON-NLS-1$

    /**
     * This key and the four ILLEGAL_REDIRECTION keys below it all have different values. Each one
     * therefore selects its own message.
     */
    public final static String REDIRECTION_CONNECTION = "REDIRECTION_CONNECTION"; //$NON-NLS-1$
    /**
     * The general key for a rejected redirection. The three keys after it have their own values,
     * so a caller can name the rejected part (header, location or URL) instead of using this one.
     */
    public final static String ILLEGAL_REDIRECTION = "ILLEGAL_REDIRECTION"; //$NON-NLS-1$
    /**
     * The key for a redirection rejected because of its header. Its value differs from
     * ILLEGAL_REDIRECTION.
     */
    public final static String ILLEGAL_REDIRECTION_HEADER = "ILLEGAL_REDIRECTION_HEADER"; //$NON-NLS-1$
    /**
     * The key for a redirection rejected because of its location. Its value differs from
     * ILLEGAL_REDIRECTION.
     */
    public final static String ILLEGAL_REDIRECTION_LOCATION = "ILLEGAL_REDIRECTION_LOCATION"; //$NON-NLS-1$
    /**
     * The key for a redirection rejected because of its URL. Its value differs from
     * ILLEGAL_REDIRECTION.
     */
    public final static String ILLEGAL_REDIRECTION_URL = "ILLEGAL_REDIRECTION_URL"; //$NON-NLS-1$

    /**
     * Key with no template text beside it. Its value is the same as its name.
     */
    public final static String NEWREQUEST_NULL = "NEWREQUEST_NULL"; //$NON-NLS-1$

    /**
     * A separate value from INVALID_RESPONSE below.
     */
    public final static String INVALID_RESPONSE_CODE = "INVALID_RESPONSE_CODE"; //$NON-NLS-1$

    /**
     * A separate value from DOES_NOT_EXIST_NO_ROLE and DOES_NOT_EXIST_NO_URL. Those two templates
     * add a field after "~2~" that this key does not have.
     */
    public final static String DOES_NOT_EXIST = "DOES_NOT_EXIST"; //$NON-NLS-1$
    /**
     * A separate value from UNKNOWN_HOST_EXCEPTION, even though both names refer to an unknown
     * host.
     */
    public final static String UNKNOWN_HOST = "UNKNOWN_HOST"; //$NON-NLS-1$
    /**
     * Key with no template text beside it. Its value is the same as its name.
     */
    public final static String NOT_AUTHORIZED = "NOT_AUTHORIZED"; //$NON-NLS-1$
    /**
     * A separate value from TRANSCODER_NOT_FOUND and DEFAULT_TRANSCODER_NOT_FOUND further down.
     * Both of those templates take the transcoder name as {0}.
     */
    public final static String TRANSCODER_DOES_NOT_EXIST = "TRANSCODER_DOES_NOT_EXIST"; //$NON-NLS-1$
    /**
     * Key with no template text beside it. Its value is the same as its name.
     */
    public final static String BAD_REQUEST_BB = "BAD_REQUEST_BB"; //$NON-NLS-1$
    /**
     * Key with no template text beside it. Its value is the same as its name.
     */
    public final static String REQUEST_DISCARDED = "REQUEST_DISCARDED"; //$NON-NLS-1$

    /**
     * A separate value from NOT_SUPPORTED_MDS_PROTO and NOT_SUPPORTED further down.
     */
    public final static String MDS_DOES_NOT_SUPPORT = "MDS_DOES_NOT_SUPPORT"; //$NON-NLS-1$

    /**
     * INVALID_RESPONSE, NULL_RESPONSE and BAD_RESPONSE are three separate values, so each needs
     * its own message text.
     */
    public final static String INVALID_RESPONSE = "INVALID_RESPONSE"; //$NON-NLS-1$
    /**
     * Key for a null response. Its value differs from INVALID_RESPONSE and BAD_RESPONSE.
     */
    public final static String NULL_RESPONSE = "NULL_RESPONSE"; //$NON-NLS-1$
    /**
     * Key for a bad response. Its value differs from INVALID_RESPONSE and NULL_RESPONSE.
     */
    public final static String BAD_RESPONSE = "BAD_RESPONSE"; //$NON-NLS-1$

    /**
     * Key named after java.net.UnknownHostException. It is a separate value from UNKNOWN_HOST, so
     * a lookup by one never finds the text of the other.
     */
    public final static String UNKNOWN_HOST_EXCEPTION = "UNKNOWN_HOST_EXCEPTION";
    /**
     * Key named after java.net.SocketException. Like the other keys, its value is its own name.
     */
    public final static String SOCKET_EXCEPTION = "SOCKET_EXCEPTION";

    // ''Accepting content encoded with an unknown algorithm, \"{0}\"''
    public final static String ACCEPT_CONTENT = "ACCEPT_CONTENT"; //$NON-NLS-1$

    // ''Received content encoded with an unknown algorithm, \"{0}\"''
    public final static String RECEIVE_CONTENT = "RECEIVE_CONTENT"; //$NON-NLS-1$

    // ''Unrecognized content type, cannot load it.''
    public final static String CANNOT_LOAD = "CANNOT_LOAD"; //$NON-NLS-1$

    // ''CALLBACK''
    public final static String UNRECOGNIZED_CALLBACK = "CALLBACK"; //$NON-NLS-1$

    // ''Content discarded. No Publisher matched the content type \"{0}\"''
    public final static String PUSH_CONTENT_DISCARDED = "PUSH_CONTENT_DISCARDED"; //$NON-NLS-1$

    // ''Time - IPPP:''
    public final static String TIME_IPPP = "TIME_IPPP"; //$NON-NLS-1$

    // ''ConnectionHandler does not exist''
    public final static String CONNECTION_HANDLER_DOES_NOT_EXIST = "CONNECTION_HANDLER_DOES_NOT_EXIST"; //$NON-NLS-1$

    // ''Maximum number of bytes exceeded''
    public final static String NUM_OF_BYTES_EXCEEDED = "NUM_OF_BYTES_EXCEEDED"; //$NON-NLS-1$

    // ''Connection timed out''
    public final static String CONNECTION_TIMED_OUT = "CONNECTION_TIMED_OUT"; //$NON-NLS-1$

    /**
     * A separate value from PUSH_CONTENT_DISCARDED. That key's template takes the content type as
     * {0}; this key has no template text beside it.
     */
    public final static String PUSH_CONTENT_DISCARDED_TRANS = "PUSH_CONTENT_DISCARDED_TRANS"; //$NON-NLS-1$

    /**
     * Key with no template text beside it. Its value is the same as its name.
     */
    public final static String LISTEN4NEWSOCKETS_SINGLETON = "LISTEN4NEWSOCKETS_SINGLETON"; //$NON-NLS-1$

    // ''PersistentServerSocket was interrupted while being initialized''
    public final static String PERSISTENT_SERVER_SOCKET_INTERRUPTED = "PERSISTENT_SERVER_SOCKET_INTERRUPTED"; //$NON-NLS-1$

    // ''Unsupported version {0}, supported version is {1, time, long}''
    public final static String VERSION_NOT_SUPPORTED = "VERSION_NOT_SUPPORTED"; //$NON-NLS-1$

    // ''Attempted to open a socket to attach to existing connection {0}''
    public final static String OPEN_EXISTING_CONNECTION = "OPEN_EXISTING_CONNECTION"; //$NON-NLS-1$

    // ''Trying to deliver a packet to non existing connection {0}''
    public final static String SEND_DATA_NONEXISTING_CONNECTION = "SEND_DATA_NONEXISTING_CONNECTION"; //$NON-NLS-1$

    // ''Trying to deliver an error condition for non existing transaction {0}''
    public final static String SEND_ERROR_NONEXISTING_CONNECTION = "SEND_ERROR_NONEXISTING_CONNECTION"; //$NON-NLS-1$

    // ''NOPACKET''
    public final static String NO_PACKET_DEFINED = "NO_PACKET_DEFINED"; //$NON-NLS-1$

    // ''Packet factory {0} not found''
    public final static String PACKET_FACTORY_NOT_FOUND_1 = "PACKET_FACTORY_NOT_FOUND_1"; //$NON-NLS-1$

    // ''Additionally, the default factory {0} not found''
    public final static String PACKET_FACTORY_NOT_FOUND_2 = "PACKET_FACTORY_NOT_FOUND_2"; //$NON-NLS-1$

    // ''Version {0} not supported for packet type {1}''
    public final static String PACKET_VERSION_NOT_SUPPORTED_1 = "PACKET_VERSION_NOT_SUPPORTED_1"; //$NON-NLS-1$

    // ''default is {0}''
    public final static String PACKET_VERSION_NOT_SUPPORTED_2 = "PACKET_VERSION_NOT_SUPPORTED_2"; //$NON-NLS-1$

    // ''Received Data3AckPacket, rtt = {0, time, secs}, srtt = {1, time, secs}''
    public final static String RECEIVED_ACK = "RECEIVED_ACK"; //$NON-NLS-1$

    // ''Trying to reopen an already existing ServersPacket.''
    public final static String REOPEN_SERVERSPACKET = "REOPEN_SERVERSPACKET"; //$NON-NLS-1$

    // ''Illegal packet status''
    public final static String INVALID_PACKET_STATUS = "INVALID_PACKET_STATUS"; //$NON-NLS-1$

    // ''HttpConnection not opened''
    public final static String HTTPCONNECTION_NOT_OPENED = "HTTPCONNECTION_NOT_OPENED"; //$NON-NLS-1$

    // ''If you need to use an HTTP proxy, an HTTP tunnel, for accessing the destination is not available''
    public final static String HTTP_PROXY_NOT_AVAILABLE = "HTTP_PROXY_NOT_AVAILABLE"; //$NON-NLS-1$

    // ''An HTTP tunnel for proxy A to B could not be established: {0} repsonse''
    public final static String CANNOT_ESTABLISH_HTTP_TUNNEL = "CANNOT_ESTABLISH_HTTP_TUNNEL"; //$NON-NLS-1$

    // ''The server''s certificate chain not available''
    public final static String CERTIFICATE_CHAIN_NOT_AVAILABLE = "CERTIFICATE_CHAIN_NOT_AVAILABLE"; //$NON-NLS-1$

    // ''Invalid HTTP proxy A, the proxies of B are {0}''
    public final static String INVALID_HTTP_PROXY = "INVALID_HTTP_PROXY"; //$NON-NLS-1$

    /**
     * A separate value from INVALID_HTTP_PROXY above, whose template takes the list of proxies as
     * {0}.
     */
    public final static String UNEXPECTED_HTTP_PROXY = "UNEXPECTED_HTTP_PROXY"; //$NON-NLS-1$

    // ''Connected to {0} via tunneling through A, using the CONNECT method''
    public final static String CONNECTION_200 = "CONNECTION_200"; //$NON-NLS-1$

    // ''A secure connection was requested for an insecure destination''
    public final static String INSECURE_SSL_REQUEST = "INSECURE_SSL_REQUEST"; //$NON-NLS-1$

    // ''The MDS header received from the device service process is malformed''
    public final static String MALFORMED_INIT_HEADER = "MALFORMED_INIT_HEADER"; //$NON-NLS-1$

    // ''Could not parse the destination address''
    public final static String MALFORMED_ADDRESS_HEADER = "MALFORMED_ADDRESS_HEADER"; //$NON-NLS-1$

    // ''The destination port MUST not be zero''
    public final static String INVALID_DESTINATION_PORT = "INVALID_DESTINATION_PORT"; //$NON-NLS-1$

    // ''The value of the HTTp Trust All Certificate header should be either \"1\" or \"0\"''
    public final static String MALFORMED_TRUSTALL_HEADER = "MALFORMED_TRUSTALL_HEADER"; //$NON-NLS-1$

    // ''Failed the authentication for {0} proxies B''
    public final static String ERROR_AUTH_1 = "ERROR_AUTH_1"; //$NON-NLS-1$
    // ''Authentication failed for A''
    public final static String ERROR_AUTH_2 = "ERROR_AUTH_2"; //$NON-NLS-1$
    // ''Failed the certicate chain''
    public final static String ERROR_AUTH_3 = "ERROR_AUTH_3"; //$NON-NLS-1$
    // ''Could not establish a connection with another process''
    public final static String ERROR_AUTH_4 = "ERROR_AUTH_4"; //$NON-NLS-1$

    //  ''Classname: {0}, Error Message: {1}, Cause:  {2}''
    public final static String CREATE_FIND_CLASS = "CREATE_FIND_CLASS"; //$NON-NLS-1$

    // ''Input byte array is null''
    public final static String BYTEARRAY_NULL = "BYTEARRAY_NULL"; //$NON-NLS-1$

    // ''The new data cannot fit in byte array B''
    public final static String NEWDATA_CANNOT_FIT = "NEWDATA_CANNOT_FIT"; //$NON-NLS-1$

    // ''''{0}'' is a non defined XML configuration element for ''{1}''''
    public final static String NON_DEFINED_ELEMENT = "NON_DEFINED_ELEMENT"; //$NON-NLS-1$

    // ''Invalid tag \"{0}''
    public final static String INVALID_TAG = "INVALID_TAG"; //$NON-NLS-1$

    // ''The MSRP string doesn''t start with ...''
    public final static String MSRP_STRING_MISSING = "MSRP_STRING_MISSING"; //$NON-NLS-1$

    // ''The SRP string should be at the end of the MSRP string''
    public final static String SRP_STRING_MISSING = "SRP_STRING_MISSING"; //$NON-NLS-1$

    // ''The MSRP string missed the essential UID of the application''
    public final static String MSRP_UID_MISSING = "MSRP_UID_MISSING"; //$NON-NLS-1$

    // ''Encoding OCT special character, garnering index, noting authentication info''
    public final static String GARNER_AUTH_INFO = "GARNER_AUTH_INFO"; //$NON-NLS-1$

    // ''No callback handler specified for BasicAuthenticationFilter''
    public final static String NO_CALLBACKHANDLER = "NO_CALLBACKHANDLER"; //$NON-NLS-1$

    // ''equals() function not implemented''
    public final static String EQUALS_NOT_IMPLEMENTED = "EQUALS_NOT_IMPLEMENTED"; //$NON-NLS-1$

    // ''Login attempt for username {0} failed.''
    public final static String FAILED_USER_LOGIN_ATTEMPT = "FAILED_USER_LOGIN_ATTEMPT"; //$NON-NLS-1$

    // ''Login attempt failed while creating login context.''
    public final static String FAILED_CREATING_LOGIN_CONTEXT = "FAILED_CREATING_LOGIN_CONTEXT"; //$NON-NLS-1$

    // ''No default domain selected, cannot extract user''s domain''s dsn''
    public final static String NO_DEFAULT_DOMAIN = "NO_DEFAULT_DOMAIN"; //$NON-NLS-1$

    // ''The MDP layer received invalid PIN {0}''
    public final static String MDP_LAYER_PIN = "MDP_LAYER_PIN"; //$NON-NLS-1$

    // ''The full class name should be specified''
    public final static String FULL_CLASS_NAME = "FULL_CLASS_NAME"; //$NON-NLS-1$

    // ''The {0} object is not associated with any class;illegal use of ''register().class'' method''
    public final static String CLASS_ASSOCIATED = "CLASS_ASSOCIATED"; //$NON-NLS-1$

    // ''Instantiating the {0} class from a chunked input stream''
    public final static String INSTANCE_FILTER_STREAM = "INSTANCE_FILTER_STREAM"; //$NON-NLS-1$

    // ''FilterService can''t be found due to application not defined''
    public final static String FILTERSERVICE_NOT_DEFINED = "FILTERSERVICE_NOT_DEFINED"; //$NON-NLS-1$

    // ''Not connected or channel already closed''
    public final static String NOT_CONNECTED_OR_CLOSED = "NOT_CONNECTED_OR_CLOSED"; //$NON-NLS-1$

    // ''The new STTpouds list cannot be null''
    public final static String NEWSTSPOUTS_NULL = "NEWSTSPOUTS_NULL"; //$NON-NLS-1$

    // ''Output stream list AB is already connected with buffer list CD''
    public final static String ALREADY_CONNECTED = "ALREADY_CONNECTED"; //$NON-NLS-1$

    // ''The Vector of VPInterface cannot be null''
    public final static String VPINS_NULL = "VPINS_NULL"; //$NON-NLS-1$

    // ''Not connected to a buffer list''
    public final static String NOT_CONNECTED = "NOT_CONNECTED"; //$NON-NLS-1$

    // ''The passed class {0} is not an instance of {1}''
    public final static String CLASS_NOT_INSTANCEOF_1 = "CLASS_NOT_INSTANCEOF_1"; //$NON-NLS-1$

    // ''The classes can be instantiated''
    public final static String CLASS_NOT_INSTANCEOF_2 = "CLASS_NOT_INSTANCEOF_2"; //$NON-NLS-1$

    // ''Can''t create a pipe between STTNames because service {0} doesn''t implement {1}''
    public final static String PIPE_BETWEEN_SERVICE_1 = "PIPE_BETWEEN_SERVICE_1"; //$NON-NLS-1$

    // ''It doesn''t support the required read and write methods''
    public final static String PIPE_BETWEEN_SERVICE_2 = "PIPE_BETWEEN_SERVICE_2"; //$NON-NLS-1$

    // ''Property key= {0} value= {1}''
    public final static String PROP_NOT_FOUND = "PROP_NOT_FOUND"; //$NON-NLS-1$

    // ''{0} was not created.''
    public final static String OBJ_NOT_CREATED = "OBJ_NOT_CREATED"; //$NON-NLS-1$

    // ''{0} is not part of the pool.''
    public final static String OBJ_NOT_IN_POOL = "OBJ_NOT_IN_POOL"; //$NON-NLS-1$

    // ''This operation is not supported for this instance of PooledObjectBasicImpl''
    public final static String NOT_SUPPORTED = "NOT_SUPPORTED"; //$NON-NLS-1$

    // ''PropType {0} conflicts with the one already specified for domain {1} and property {2}''
    public final static String SMARTHASHTABLE_ERROR = "SMARTHASHTABLE_ERROR"; //$NON-NLS-1$

    // ''{0} does not exist.~2~authorization_role=''
    public final static String DOES_NOT_EXIST_NO_ROLE = "DOES_NOT_EXIST_NO_ROLE"; //$NON-NLS-1$

    // ''{0} does not exist.~2~authorization_url=''
    public final static String DOES_NOT_EXIST_NO_URL = "DOES_NOT_EXIST_NO_URL"; //$NON-NLS-1$

    // ''The service name is null''
    public final static String ACQUIRE_SERVICENAME_NULL = "ACQUIRE_SERVICENAME_NULL"; //$NON-NLS-1$

    // ''Acquired service {0} with properties {1}''
    public final static String ACQUIRE_SERVICE_WITH_NAME = "ACQUIRE_SERVICE_WITH_NAME"; //$NON-NLS-1$

    // ''The initial data field is null~1~initial_data=''
    public final static String ACQUIRE_INITIALDATA_NULL = "ACQUIRE_INITIALDATA_NULL"; //$NON-NLS-1$

    // ''Failed trying to retrieve the properties of service {0} with null name''
    public final static String GETPROPS_SERVICENAME_NULL = "GETPROPS_SERVICENAME_NULL"; //$NON-NLS-1$

    // ''The service name to publish is null''
    public final static String PUBLISH_SERVICENAME_NULL = "PUBLISH_SERVICENAME_NULL"; //$NON-NLS-1$

    // ''The ObjectManagementPolicy class is null for service {0}''
    public final static String PUBLISH_OBJMANAGEPOLICY_NULL = "PUBLISH_OBJMANAGEPOLICY_NULL"; //$NON-NLS-1$

    // ''The ManagedObjectFactory class is null for service {0}''
    public final static String PUBLISH_MANAGEOBJFACTORY_NULL = "PUBLISH_MANAGEOBJFACTORY_NULL"; //$NON-NLS-1$

    // ''Cannot find specified ObjectManagementPolicyClass {0} for service {1}''
    public final static String PUBLISH_OBJMANAGEPOLICYCLASS_NULL = "PUBLISH_OBJMANAGEPOLICYCLASS_NULL"; //$NON-NLS-1$

    // ''Cannot find specified ManagedObjectFactoryClass {0} for service {1}''
    public final static String PUBLISH_FACTORYCLASS_NULL = "PUBLISH_FACTORYCLASS_NULL"; //$NON-NLS-1$
    // ''Failed trying to retrieve the ManagedObjectFactory of service {0} with null name''
    public final static String GETFACTORY_SERVICENAME_NULL = "GETFACTORY_SERVICENAME_NULL"; //$NON-NLS-1$
    // ''Failed trying to retrieve instances of service {0} with null name''
    public final static String GETOBJ_SERVICENAME_NULL = "GETOBJ_SERVICENAME_NULL"; //$NON-NLS-1$

    // ''The initial buffer is null''
    public final static String BUFFER_NULL = "BUFFER_NULL"; //$NON-NLS-1$

    // ''More than 4 bytes were encoded''
    public final static String MOREENCODED_4BYTES = "MOREENCODED_4BYTES"; //$NON-NLS-1$

    // ''The new VPouts List cannot be null''
    public final static String NEWVPOUTS_NULL = "NEWVPOUTS_NULL"; //$NON-NLS-1$

    // ''This InputStream is already connected to an OutputStream''
    public final static String VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED = "VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED"; //$NON-NLS-1$

    // ''This Stream is closed''
    public final static String IS_CLOSED = "IS_CLOSED"; //$NON-NLS-1$

    // ''Mark ()/reset() not supported in StreamBuffers''
    public final static String MARK_RESET_NOT_SUPPORTED = "MARK_RESET_NOT_SUPPORTED"; //$NON-NLS-1$

    // ''Not connected to a source''
    public final static String IS_NOT_CONNECTED = "IS_NOT_CONNECTED"; //$NON-NLS-1$

    // ''Component is already connected to a source''
    public final static String IS_ALREADY_CONNECTED = "IS_ALREADY_CONNECTED"; //$NON-NLS-1$

    // ''Not a thread''
    public final static String NOT_THREAD = "NOT_THREAD"; //$NON-NLS-1$

    // ''The encoded parameter is NULL''
    public final static String ENCODED_PARAMETER_NULL = "ENCODED_PARAMETER_NULL"; //$NON-NLS-1$
    // ''The parameter list is empty''
    public final static String ENCODED_PARAMETER_EMPTY = "ENCODED_PARAMETER_EMPTY"; //$NON-NLS-1$
    // ''The parameter name is NULL or empty''
    public final static String PARAMETER_NAME_EMPTY = "PARAMETER_NAME_EMPTY"; //$NON-NLS-1$
    // ''The parameter value is NULL or empty''
    public final static String PARAMETER_VALUE_EMPTY = "PARAMETER_VALUE_EMPTY"; //$NON-NLS-1$

    // ''Invalid HTTP/WSP request''
    public final static String INVALID_HTTPREQUEST = "INVALID_HTTPREQUEST"; //$NON-NLS-1$

    // ''The RIMRequest is null''
    public final static String RIMREQUEST_NULL = "RIMREQUEST_NULL"; //$NON-NLS-1$

    // ''Not fully implemented yet''
    public final static String NOT_IMPLEMENTED_YET = "NOT_IMPLEMENTED_YET"; //$NON-NLS-1$

    // ''Could not get an InputStream from this Connection''
    public final static String NOT_GET_INPUT_STREAM = "NOT_GET_INPUT_STREAM";

    // ''There must be at least one non empty parameter''
    public final static String PARAMETER_MISSING = "PARAMETER_MISSING";

    // ''At least a parameter required''
    public final static String PARAMETERS_MISSING = "PARAMETERS_MISSING";

    // ''Invalid parameter~3~parameterName''
    public final static String PARAMETER_INVALID = "PARAMETER_INVALID";

    // ''Not supported MDS protocol''
    public final static String NOT_SUPPORTED_MDS_PROTO = "NOT_SUPPORTED_MDS_PROTO";

    // ''Failed while parsing the message ''
    public final static String PARSING_MESSAGE = "PARSING_MESSAGE";
    // ''UnhandledException''
    public final static String PUSHSERVICEFACTORY_FAILED = "PUSHSERVICEFACTORY_FAILED";

    // ''Could not map email {0} to BES''
    public final static String COULD_NOT_MAP_EMAIL = "COULD_NOT_MAP_EMAIL";

    // ''The mapped value of {0} is not valid or missing.''
    public final static String TO_VALID_PIN = "TO_VALID_PIN";

    // ''Could not map device {0} to its IPPPS device Server''
    public final static String COULD_NOT_MAP_DEVICE = "COULD_NOT_MAP_DEVICE";

    // ''The mapped value of {0} is not valid or missing.''
    public final static String TO_IPPP_HOST = "TO_IPPP_HOST";

    // ''UnhandledException''
    public final static String PUSHSERVICE_FAILED = "PUSHSERVICE_FAILED";

    // ''Wrong command~2~command=''
    public final static String WRONG_COMMAND = "WRONG_COMMAND";

    // ''The calculated value is {0}, the expected value is {1}.''
    public final static String MISCALCULATED_LENGTH_1 = "MISCALCULATED_LENGTH_1"; //$NON-NLS-1$
    // ''The calculated length does not match the expected length ''
    public final static String MISCALCULATED_LENGTH_2 = "MISCALCULATED_LENGTH_2"; //$NON-NLS-1$

    // ''Null instance of ''{0}'', logging dropped''
    public final static String NULL_LOG_SERVICE = "NULL_LOG_SERVICE";

    // ''Null instance of ''{0}'', transcoding dropped''
    public final static String NULL_TRANSCODER_SERVICE = "NULL_TRANSCODER_SERVICE";

    // ''No transcoder matched the request ''{0} {1}''~2~user=''
    public final static String NO_TRANSCODER_MATCHED = "NO_TRANSCODER_MATCHED";

    // ''The default transcoder ''{0}'' could not be found''
    public final static String DEFAULT_TRANSCODER_NOT_FOUND = "DEFAULT_TRANSCODER_NOT_FOUND";

    // ''The transcoder ''{0}'' could not be found''
    public final static String TRANSCODER_NOT_FOUND = "TRANSCODER_NOT_FOUND";

    // ''Error during transcoding of request: {0}''
    public final static String REQUEST_TRANSCODING_ERROR = "REQUEST_TRANSCODING_ERROR";

    // ''Error during transcoding of response : {0}''
    public final static String RESPONSE_TRANSCODING_ERROR = "RESPONSE_TRANSCODING_ERROR";

    // ''When parsing WBXML ''{0}''''
    public final static String WBXML_PARSING_ERROR = "WBXML_PARSING_ERROR";

    // ''When converting WBXML ''{0}'' to XML''
    public final static String WBXML_TO_XML_CONVERSION_ERROR = "WBXML_TO_XML_CONVERSION_ERROR";

    // ''When parsing XML document: ''''{0}''''''
    public final static String XML_PARSING_ERROR = "XML_PARSING_ERROR";

    // ''When converting XML document to WBXML: ''{0}''''
    public final static String XML_TO_WBXML_CONVERSION_ERROR = "XML_TO_WBXML_CONVERSION_ERROR";

    // ''{0} is not registered with this WBXMLParser''
    public final static String NOT_REGISTERED_WITH_FILTER = "NOT_REGISTERED_WITH_FILTER"; //$NON-NLS-1$
    // ''Attempt to set null Tokenvalue for {0} count {1}''
    public final static String NULL_TOKENVALUE = "NULL_TOKENVALUE"; //$NON-NLS-1$
    // ''{0} at line {1} col {2} of {3}''
    public final static String PARSE_ERROR = "PARSE_ERROR"; //$NON-NLS-1$
    // ''unexpected EOS before or at line: {0} col {1} of {2}''
    public final static String PARSE_ERROR_UNEXPECTED_EOS = "PARSE_ERROR_UNEXPECTED_EOS"; //$NON-NLS-1$

    // ''CODFile object is null''
    public final static String COD_FILE_NULL = "COD_FILE_NULL"; //$NON-NLS-1$

    // ''JAD file object is null''
    public final static String JADFILE_NULL = "JADFILE_NULL"; //$NON-NLS-1$

    // ''JAR file object is null''
    public final static String JAR_FILE_NULL = "JAR_FILE_NULL"; //$NON-NLS-1$

    // ''Module name is null''
    public final static String NAME_NULL = "NAME_NULL"; //$NON-NLS-1$

    // ''Invalid JAD file: ''
    public final static String INVALID_JAD_FILE = "INVALID_JAD_FILE"; //$NON-NLS-1$

    // ''JarFileEntry {0} not found''
    public final static String JAR_NOT_FOUND = "JAR_NOT_FOUND"; //$NON-NLS-1$

    // ''Record is null.''
    public final static String RECORD_NULL = "RECORD_NULL"; //$NON-NLS-1$

    // ''Stream not read properly.''
    public final static String STREAM_NOT_READ = "STREAM_NOT_READ"; //$NON-NLS-1$

    // ''JAR file data is null''
    public final static String JAR_DATA_NULL = "JAR_DATA_NULL"; //$NON-NLS-1$

    // ''Unknown action''
    public final static String UNKNOWN_ACTION = "UNKNOWN_ACTION";

    // ''in state''
    public final static String IN_STATE = "IN_STATE";

    // ''on char''
    public final static String ON_CHAR = "ON_CHAR";

    // ''Unknown type''
    public final static String UNKNOWN_TYPE = "UNKNOWN_TYPE";

    // ''Parse error in element''
    public final static String PARSE_ERROR_IN_ELEMENT = "PARSE_ERROR_IN_ELEMENT";

    // ''Invalid WML Tag.''
    public final static String INVALID_WML_TAG = "INVALID_WML_TAG";

    // ''FILE ACCESS FAILED, INVALID TAG..''
    public final static String INVALID_TAG_CURRENT_VERSION = "INVALID_TAG_CURRENT_VERSION";

    // ''FILE FORMAT MISTMATCH''
    public final static String FILE_FORMAT_MISTMATCH = "FILE_FORMAT_MISTMATCH";

    // ''found ''
    public final static String FOUND = "FOUND";

    // ''Illegal constant type [expected string] for pseudoattribute ''
    public final static String ILLEGAL_CONSTANT_TYPE_STRING = "ILLEGAL_CONSTANT_TYPE_STRING";

    // ''Illegal constant type [expected integer] for pseudoattribute ''
    public final static String ILLEGAL_CONSTANT_TYPE_INTEGER = "ILLEGAL_CONSTANT_TYPE_INTEGER";

    // ''Illegal constant type''
    public final static String ILLEGAL_CONSTANT_TYPE = "ILLEGAL_CONSTANT_TYPE";

    // ''Expected to find a constant instruction''
    public final static String NO_INSTRUCTION_FOUND = "NO_INSTRUCTION_FOUND";

    // ''Undefined function: ''
    public final static String UNDEFINED_FUNCTION = "UNDEFINED_FUNCTION";

    // '' in library ''
    public final static String IN_LIBRARY = "IN_LIBRARY";

    // ''Invalid opcode ''
    public final static String INVALID_OPCODE = "INVALID_OPCODE";

    // '' at offset ''
    public final static String AT_OFFSET = "AT_OFFSET";

    // ''Illegal pragma ''
    public final static String ILLEGAL_PRAGMA = "ILLEGAL_PRAGMA";

    // ''Bad string data offset ''
    public final static String BAD_STREAM_OFFSET = "BAD_STREAM_OFFSET";

    // ''Actually at ''
    public final static String ACTUALLY_AT = "ACTUALLY_AT";

    // ''Bad slack byte ''
    public final static String BAD_SLACK_BYTE = "BAD_SLACK_BYTE";

    // ''Output stream offset is not 4-byte aligned''
    public final static String OUTPUT_STREAM_OFFSET_4BYTE = "OUTPUT_STREAM_OFFSET_4BYTE";

    // ''Integer property offset must be a string tag pointing to string data''
    public final static String INTEGER_PROPERTY_OFFSET_PARSING = "INTEGER_PROPERTY_OFFSET_PARSING";

    // ''Property offset must be a string tag pointing to string data,\n int tag, or float tag.''
    public final static String PROPERTY_OFFSET = "PROPERTY_OFFSET";

    // ''Don't use the less-than symbol; use the (&lt;) entity instead.''
    public final static String LESS_THAN_COUNT = "LESS_THAN_COUNT";

    // ''Expecting ''(''''
    public final static String EXPECTING_BRACKET = "EXPECTING_BRACKET";

    // ''Compile error''
    public final static String COMPILE_ERROR = "COMPILE_ERROR";

    // "local variable."
    public final static String LOCAL_VARIABLE = "LOCAL_VARIABLE";

    // ''Access control pragma specified, ''
    public final static String ACCESS_CONTROL_PRAGMA_SPECIFIED = "ACCESS_CONTROL_PRAGMA_SPECIFIED";

    // ''Network Monitoring for Mobile Devices''
    public final static String MONITOR_JSPPAGE_TITLE = "MONITOR_JSPPAGE_TITLE";

    // ''Transcoder Service''
    public final static String MONITOR_JSPPAGE_SUBTITLE = "MONITOR_JSPPAGE_SUBTITLE";

    // ''Build Number''
    public final static String MONITOR_JSPPAGE_BUILDNUMBER = "MONITOR_JSPPAGE_BUILDNUMBER";

    // ''Build Version''
    public final static String MONITOR_JSPPAGE_BUILDVERSION = "MONITOR_JSPPAGE_BUILDVERSION";

    // ''Build Date''
    public final static String MONITOR_JSPPAGE_BUILDDATE = "MONITOR_JSPPAGE_BUILDDATE";

    // ''This Mobile Data Server started on''
    public final static String MONITOR_JSPPAGE_BMDSSTARTEDON = "MONITOR_JSPPAGE_BMDSSTARTEDON";

    // ''Last attempt to connect to BES''
    public final static String MONITOR_JSPPAGE_LASTCONNECTATTEMPT = "MONITOR_JSPPAGE_LASTCONNECTATTEMPT";

    // ''Connected to BES''
    public final static String MONITOR_JSPPAGE_BMDSCONNECTED = "MONITOR_JSPPAGE_BMDSCONNECTED";

    // ''Mobile Version''
    public final static String MONITOR_JSPPAGE_MVNAME = "MONITOR_JSPPAGE_MVNAME";

    // ''Open Device Connections''
    public final static String MONITOR_JSPPAGE_DEVICECONNECTIONS = "MONITOR_JSPPAGE_DEVICECONNECTIONS";

    // ''Total Packet Size of Device Connections''
    public final static String MONITOR_JSPPAGE_TOTALPACKETSIZEOFDEVICECONNECTIONS = "MONITOR_JSPPAGE_TOTALPACKETSIZEOFDEVICECONNECTIONS";

    // ''Maximum Packet Size of Device Connections''
    public final static String MONITOR_JSPPAGE_MAXPACKETSIZEOFDEVICECONNECTIONS = "MONITOR_JSPPAGE_MAXPACKETSIZEOFDEVICECONNECTIONS";

    // ''Average Packet Size of Device Connections''
    public final static String MONITOR_JSPPAGE_AVGPACKETSIZEOFDEVICECONNECTIONS = "MONITOR_JSPPAGE_AVGPACKETSIZEOFDEVICECONNECTIONS";

    // ''Open Push Connections''
    public final static String MONITOR_JSPPAGE_PUSHCONNECTIONS = "MONITOR_JSPPAGE_PUSHCONNECTIONS";

    // ''Total Packet Size of Push Connections''
    public final static String MONITOR_JSPPAGE_TOTALPACKETSIZEOFPUSHCONNECTIONS = "MONITOR_JSPPAGE_TOTALPACKETSIZEOFPUSHCONNECTIONS";

    // ''Maximum Packet Size of Push Connections''
    public final static String MONITOR_JSPPAGE_MAXPACKETSIZEOFPUSHCONNECTIONS = "MONITOR_JSPPAGE_MAXPACKETSIZEOFPUSHCONNECTIONS";

    // ''Average Packet Size of Push Connections''
    public final static String MONITOR_JSPPAGE_AVGPACKETSIZEOFPUSHCONNECTIONS = "MONITOR_JSPPAGE_AVGPACKETSIZEOFPUSHCONNECTIONS";

    // ''Refused Packets''
    public final static String MONITOR_JSPPAGE_REFUSEDPACKETS = "MONITOR_JSPPAGE_REFUSEDPACKETS";

    // ''Invalid Packets''
    public final static String MONITOR_JSPPAGE_INVALIDPACKETS = "MONITOR_JSPPAGE_INVALIDPACKETS";

    // ''Successful attempts to open a connection''
    public final static String MONITOR_JSPPAGE_CONNECTIONSUCCESS = "MONITOR_JSPPAGE_CONNECTIONSUCCESS";

    // ''Failed attempts to open a connection''
    public final static String MONITOR_JSPPAGE_CONNECTIONFAILURE = "MONITOR_JSPPAGE_CONNECTIONFAILURE";

    // ''Truncated Connections''
    public final static String MONITOR_JSPPAGE_CONNECTIONTRUNCATED = "MONITOR_JSPPAGE_CONNECTIONTRUNCATED";

    // ''Successful Authorizations''
    public final static String MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS = "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS";

    // ''Failed Authorizations''
    public final static String MONITOR_JSPPAGE_AUTHORIZATIONFAILURE = "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE";

    // ''Authorization Exceptions''
    public final static String MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION = "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION";

    // ''Device Authentication Failures''
    public final static String MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE = "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE";

    // ''XML Responses Transcoded''
    public final static String MONITOR_JSPPAGE_XMLTRANSCODED = "MONITOR_JSPPAGE_XMLTRANSCODED";

    // ''WBXML Responses Transcoded''
    public final static String MONITOR_JSPPAGE_WMLSTRANSCODED = "MONITOR_JSPPAGE_WMLSTRANSCODED";

    // ''Interval Start Time''
    public final static String MONITOR_JSPPAGE_INTERVAL_START = "MONITOR_JSPPAGE_INTERVAL_START";

    // ''Interval End Time''
    public final static String MONITOR_JSPPAGE_INTERVAL_END = "MONITOR_JSPPAGE_INTERVAL_END";

    // ''Tags have been nested improperly!''
    public final static String MONITOR_JSPTAGS_IMPROPER_NESTING = "MONITOR_JSPTAGS_IMPROPER_NESTING";

    // ''The mv id was not found''
    public final static String MONITOR_JSPTAGS_MV_ID_NOT_FOUND = "MONITOR_JSPTAGS_MV_ID_NOT_FOUND";

    // ''No mobile version was found''
    public final static String MONITOR_JSPTAGS_MV_NOT_FOUND = "MONITOR_JSPTAGS_MV_NOT_FOUND";

    // ''No device fragmentation monitor service was found''
    public final static String MONITOR_JSPTAGS_MONITOR_SERVICE_NOT_FOUND = "MONITOR_JSPTAGS_MONITOR_SERVICE_NOT_FOUND";

    // ''Invalid interval index''
    public final static String MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX = "MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX";

    // ''No more intervals to fetch''
    public final static String MONITOR_JSPTAGS_NO_MORE_INTERVALS = "MONITOR_JSPTAGS_NO_MORE_INTERVALS";

    // ''Sleep interrupted, may cause delay in test data for the new mobile version.\nMessage :{0}''
    public final static String SLEEPING = "SLEEPING";

    // ''Address/Port refused by RIM server''
    public final static String SRPINETADDRESS_MISMATCH = "SRPINETADDRESS_MISMATCH";

    // ''mkdirs failed to create all the directories on the path {0}''
    public final static String MKDIR = "MKDIR";

    // ''Missing JAD file or ZIP file submitted''
    public final static String MISSING = "MISSING";

    // ''Invalid zip file: {0}''
    public final static String INVALID_ZIPFILE = "INVALID_ZIPFILE";
}
