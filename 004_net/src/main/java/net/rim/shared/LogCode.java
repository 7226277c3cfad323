/*
 * Holds nothing but String constants, each a short code or label for a log event, message, error,
 * statistic or page label, with no methods and no state. The values follow three patterns. Most
 * repeat the constant's own name, some add an EV_ prefix the name lacks, and two are whole English
 * sentences. A class that implements the interface can use every name unqualified, and any other
 * class reaches them as LogCode.NAME. Each value is a compile-time constant, so Java copies the
 * literal into every class that reads it. A changed value here therefore reaches those classes
 * only once they are recompiled.
 */
package net.rim.shared;

/**
 * Event or Message or Error Debug Code Constants
 */
public interface LogCode
{
    /* Messages */
    
    public static final String CASTING_ERROR                                             = "EV_CASTING_ERROR";
    /**
     * The value carries an EV_ prefix that the name lacks, so anything comparing against a raw
     * string must use the value, not the name. NOT_IMPLEMENTED_YET further down holds its own
     * unprefixed value, and the two never compare equal.
     */
    public static final String NOT_IMPLEMENTED                                           = "EV_NOT_IMPLEMENTED";
    /**
     * Unlike nearly every other constant, this one and NO_OBJECT_POOL below hold a complete
     * English sentence instead of an upper-case key. Wherever the value is printed as is, it reads
     * as finished text. Each sentence names the policy type that must have the missing object
     * assigned.
     */
    public static final String NO_FACTORY                                                = "A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy";
    /**
     * Pairs with NO_FACTORY above. Here the missing object is an ObjectPool and the policy named
     * in the text is PoolManagementPolicy.
     */
    public static final String NO_OBJECT_POOL                                            = "An ObjectPool was found null. An ObjectPool has to be assigned to this PoolManagementPolicy";
    /**
     * EV_-prefixed like CASTING_ERROR and NOT_IMPLEMENTED, so the string held is
     * "EV_MDS_BES_NAME_NULL" and not the constant's name.
     */
    public static final String MDS_BES_NAME_NULL                                         = "EV_MDS_BES_NAME_NULL";

    /**
     * Every constant from here to MDS_DISC_DB holds its name with EV_ in front. For example,
     * MDS_START yields "EV_MDS_START", so a search of output for the bare name finds nothing.
     */
    public static final String MDS_START                                                 = "EV_MDS_START";
    public static final String MDS_STOPPED                                               = "EV_MDS_STOPPED";
    public static final String MDS_CONN_SRP                                              = "EV_MDS_CONN_SRP";
    public static final String MDS_DISC_SRP                                              = "EV_MDS_DISC_SRP";
    public static final String MDS_DISC_DB                                               = "EV_MDS_DISC_DB";

    /**
     * Breaks from the prefixed lines just above: the value equals the name exactly.
     */
    public static final String MDS_HOME                                                  = "MDS_HOME";

    /**
     * The three METH constants differ only by their trailing digit, and each digit is part of the
     * value. That makes them three separate codes, not one code with a number attached.
     */
    public static final String MONITOR_CLIENT_POST_STATS                                 = "MONITOR_CLIENT_POST_STATS";
    public static final String MONITOR_CLIENT_METH1                                      = "MONITOR_CLIENT_METH1";
    public static final String MONITOR_CLIENT_METH2                                      = "MONITOR_CLIENT_METH2";
    public static final String MONITOR_CLIENT_METH3                                      = "MONITOR_CLIENT_METH3";

    /**
     * Server-side monitor codes whose values match their names without a prefix. They are distinct
     * from the MONITOR_CLIENT_ values above.
     */
    public static final String MONITOR_SERVER_GETS_STATS                                 = "MONITOR_SERVER_GETS_STATS";
    public static final String MONITOR_SERVER_INIT_NEW_CLIENT                            = "MONITOR_SERVER_INIT_NEW_CLIENT";
    public static final String MONITOR_SERVER_STAT                                       = "MONITOR_SERVER_STAT";

    /**
     * Each constant from here through JDBC_JOBQUEUE_EXCEPTION carries the EV_ prefix in its value.
     * The JDBC_ group that follows mostly does not.
     */
    public static final String JDBC_CONF_RETRIEVAL_NO_CACHE                              = "EV_JDBC_CONF_RETRIEVAL_NO_CACHE";
    public static final String JDBC_CONF_RETRIEVAL_BESNAME_MISMATCH                      = "EV_JDBC_CONF_RETRIEVAL_BESNAME_MISMATCH";
    public static final String JDBC_CONF_RETRIEVAL                                       = "EV_JDBC_CONF_RETRIEVAL";
    public static final String JDBC_CONF_RETRIEVAL_USE_CACHE                             = "EV_JDBC_CONF_RETRIEVAL_USE_CACHE";
    public static final String JDBC_CONF_UPDATE                                          = "EV_JDBC_CONF_UPDATE";
    public static final String JDBC_JOB_QUEUE_EXCEEDED_LIMIT                             = "EV_JDBC_JOB_QUEUE_EXCEEDED_LIMIT";
    public static final String JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS               = "EV_JDBC_SERVICE_STOP_WAITMAXTIMETOCOMPLETEJOBS";
    public static final String JDBC_JOBQUEUE_EXCEPTION                                   = "EV_JDBC_JOBQUEUE_EXCEPTION";

    /**
     * This group mixes styles. JDBC_DB_UNAVAILABLE holds "EV_JDBC_DB_UNAVAILABLE", while the
     * others here hold their bare names. A new code added here has to choose one form, and code
     * that reads it must match that exact form.
     */
    public static final String JDBC_CONN                                                 = "JDBC_CONN";
    public static final String JDBC_DB_UNAVAILABLE                                       = "EV_JDBC_DB_UNAVAILABLE";
    public static final String JDBC_CONN_ERR                                             = "JDBC_CONN_ERR";
    /**
     * The acquire and release codes form a pair of separate values. One does not contain the
     * other, so a prefix match on one never picks up the other.
     */
    public static final String JDBC_ACQUIRE_FROM_CONN_POOL                               = "JDBC_ACQUIRE_FROM_CONN_POOL";
    public static final String JDBC_RELEASE_TO_CONN_POOL                                 = "JDBC_RELEASE_TO_CONN_POOL";
    public static final String JDBC_WAIT_SESSION                                         = "JDBC_WAIT_SESSION";
    public static final String JDBC_WAIT_END_SESSION                                     = "JDBC_WAIT_END_SESSION ";
    /**
     * The product, driver and URL codes hold their bare names. They sit beside the connection
     * codes but share no prefix with them beyond JDBC_.
     */
    public static final String JDBC_DATABASE_PRODUCT                                     = "JDBC_DATABASE_PRODUCT";
    public static final String JDBC_DRIVER                                               = "JDBC_DRIVER";
    public static final String JDBC_URL                                                  = "JDBC_URL";
    /**
     * These two hold their bare names. Neither starts with JDBC_ even though both concern the JDBC
     * session and database.
     */
    public static final String FAILED_RELEASE_JDBC_SESSION                               = "FAILED_RELEASE_JDBC_SESSION";
    public static final String SHOULD_NOT_CONNECT_TO_DB                                  = "SHOULD_NOT_CONNECT_TO_DB";

    /**
     * The next four codes hold their bare names and share no common prefix.
     */
    public static final String DATA_MSG_SHORT                                            = "DATA_MSG_SHORT";
    public static final String SOURCE_DESTINATION_MISMATCH                               = "SOURCE_DESTINATION_MISMATCH";
    public static final String MISSING_TRANSACTION_IDENTIFIER                            = "MISSING_TRANSACTION_IDENTIFIER";
    public static final String INVALID_CONFIRMED_DESTINATIONS                            = "INVALID_CONFIRMED_DESTINATIONS";

    /**
     * Two pairs, each with an expected and a received member: one pair ends in _VERSION and one
     * does not. All four values are different strings.
     */
    public static final String EXPECTED_VERSION                                          = "EXPECTED_VERSION";
    public static final String RECEIVED_VERSION                                          = "RECEIVED_VERSION";
    public static final String EXPECTED                                                  = "EXPECTED";
    public static final String RECEIVED                                                  = "RECEIVED";
    /**
     * MISSING_TRANSACTIONID here and MISSING_TRANSACTION_IDENTIFIER above are two different
     * values. Swapping one for the other changes the code emitted.
     */
    public static final String MISSING_TRANSACTIONID                                     = "MISSING_TRANSACTIONID";
    public static final String MISSING_ERRORCODE                                         = "MISSING_ERRORCODE";
    public static final String MISSING_OPTIONAL_ERROR_MSG                                = "MISSING_OPTIONAL_ERROR_MSG";

    /**
     * DOES_NOT_SUPPORT_4BYTES shares the 4BYTES ending with MOREENCODED_4BYTES and
     * OUTPUT_STREAM_OFFSET_4BYTE further down, but each holds its own value.
     */
    public static final String DOES_NOT_SUPPORT_4BYTES                                   = "DOES_NOT_SUPPORT_4BYTES";
    public static final String REC_PACKET_SEQ_ERR                                        = "REC_PACKET_SEQ_ERR";
    public static final String STREAM_CLOSED                                             = "STREAM_CLOSED";
    public static final String BOGUS_SIZE                                                = "BOGUS_SIZE";
    public static final String TUNNEL_ERROR                                              = "TUNNEL_ERROR";

    /**
     * Three null-name codes, one each for the instance, proxy and target host names. Each value
     * equals its name.
     */
    public static final String INSTANCEHOSTNAME_NULL                                     = "INSTANCEHOSTNAME_NULL";
    public static final String PROXYHOSTNAME_NULL                                        = "PROXYHOSTNAME_NULL";
    public static final String TARGETHOSTNAME_NULL                                       = "TARGETHOSTNAME_NULL";
    /**
     * Redirection codes. The four ILLEGAL_REDIRECTION constants differ by suffix only, and
     * ILLEGAL_REDIRECTION itself is a prefix of the other three values. A check using startsWith
     * on it would match all four.
     */
    public static final String NUM_OF_HOST_REDIRECTIONS                                  = "NUM_OF_HOST_REDIRECTIONS";
    public static final String REDIRECTION_CONNECTION                                    = "REDIRECTION_CONNECTION";
    public static final String ILLEGAL_REDIRECTION                                       = "ILLEGAL_REDIRECTION";
    public static final String ILLEGAL_REDIRECTION_HEADER                                = "ILLEGAL_REDIRECTION_HEADER";
    public static final String ILLEGAL_REDIRECTION_LOCATION                              = "ILLEGAL_REDIRECTION_LOCATION";
    public static final String ILLEGAL_REDIRECTION_URL                                   = "ILLEGAL_REDIRECTION_URL";

    /**
     * Holds its bare name.
     */
    public static final String NEWREQUEST_NULL                                           = "NEWREQUEST_NULL";

    /**
     * DOES_NOT_EXIST here is a prefix of DOES_NOT_EXIST_NO_ROLE and DOES_NOT_EXIST_NO_URL further
     * down. An equals comparison keeps them apart, but a prefix test does not.
     */
    public static final String INVALID_RESPONSE_CODE                                     = "INVALID_RESPONSE_CODE";
    public static final String DOES_NOT_EXIST                                           = "DOES_NOT_EXIST";
    public static final String REDIRECT_TO                                               = "REDIRECT_TO";
    public static final String NO_MDS_REDIRECT                                           = "NO_MDS_REDIRECT";
    public static final String REMOVE_PUSH_TAG                                           = "REMOVE_PUSH_TAG";
    public static final String REMOVED_TIMED_OUT_UNSENT_PACKET                           = "REMOVED_TIMED_OUT_UNSENT_PACKET";

    /**
     * Host and connection failure codes, each value equal to its name.
     */
    public static final String UNKNOWN_HOST                                              = "UNKNOWN_HOST";
    public static final String CONNECTION_REFUSED                                        = "CONNECTION_REFUSED";
    public static final String NOT_AUTHORIZED                                            = "NOT_AUTHORIZED";
    public static final String NOT_ALLOWED                                               = "NOT_ALLOWED";
    public static final String TRANSCODER_DOES_NOT_EXIST                                 = "TRANSCODER_DOES_NOT_EXIST";
    public static final String BAD_REQUEST_BB                                            = "BAD_REQUEST_BB";
    public static final String REQUEST_DISCARDED                                         = "REQUEST_DISCARDED";
    public static final String MDS_DOES_NOT_SUPPORT                                      = "MDS_DOES_NOT_SUPPORT";
    /**
     * INVALID_RESPONSE, NULL_RESPONSE and BAD_RESPONSE are three separate values. INVALID_RESPONSE
     * is also a prefix of INVALID_RESPONSE_CODE above.
     */
    public static final String INVALID_RESPONSE                                          = "INVALID_RESPONSE";
    public static final String NULL_RESPONSE                                             = "NULL_RESPONSE";
    public static final String BAD_RESPONSE                                              = "BAD_RESPONSE";
    public static final String SOCKET_EXCEPTION                                          = "SOCKET_EXCEPTION";
    public static final String ACCEPT_CONTENT                                            = "ACCEPT_CONTENT";
    public static final String RECEIVE_CONTENT                                           = "RECEIVE_CONTENT";
    public static final String CANNOT_LOAD                                               = "CANNOT_LOAD";
    public static final String UNRECOGNIZED_CALLBACK                                     = "UNRECOGNIZED_CALLBACK";

    /**
     * The per-device send limit and the receive limit are separate values. Only the send one has a
     * per-device suffix in its name and value.
     */
    public static final String SEND_QUEUE_LIMIT_PER_DEVICE                               = "SEND_QUEUE_LIMIT_PER_DEVICE";
    public static final String RECV_QUEUE_LIMIT                                          = "RECV_QUEUE_LIMIT";

    /**
     * Connection-level codes, each equal to its name. CONNECTION_TIMED_OUT is distinct from
     * CONNECTIONTIMEOUT-style labels in the monitor page group.
     */
    public static final String CONNECTION_INPUT_STREAM_PRINT                             = "CONNECTION_INPUT_STREAM_PRINT";
    public static final String PUSH_CONTENT_DISCARDED                                    = "PUSH_CONTENT_DISCARDED";
    public static final String CONNECTION_HANDLER_DOES_NOT_EXIST                         = "CONNECTION_HANDLER_DOES_NOT_EXIST";
    public static final String NUM_OF_BYTES_EXCEEDED                                     = "NUM_OF_BYTES_EXCEEDED";
    public static final String CONNECTION_TIMED_OUT                                      = "CONNECTION_TIMED_OUT";

    /**
     * Push outcome codes, each equal to its name. PUSH_CONTENT_DISCARDED_TRANS extends
     * PUSH_CONTENT_DISCARDED above, so a prefix test on the shorter value also matches this one.
     */
    public static final String PUSH_CONTENT_DISCARDED_TRANS                              = "PUSH_CONTENT_DISCARDED_TRANS";
    public static final String PUSH_TIMED_OUT                                            = "PUSH_TIMED_OUT";
    public static final String PUSH_EXPIRED                                              = "PUSH_EXPIRED";
    public static final String PUSH_ABORTED_BY_DEVICE                                    = "PUSH_ABORTED_BY_DEVICE";
    public static final String PUSH_PACKET_ERROR                                         = "PUSH_PACKET_ERROR";
    public static final String PUSH_DELIVERY_METHOD_NOT_POSSIBLE                         = "PUSH_DELIVERY_METHOD_NOT_POSSIBLE";
    public static final String PUSH_PROCESSING_DELAYED_MESSAGES                          = "PUSH_PROCESSING_DELAYED_MESSAGES";
    public static final String PUSH_DELAYED_MESSAGE                                      = "PUSH_DELAYED_MESSAGE";
    /**
     * Like the rest of the PUSH_ group, this value holds the constant's name unchanged.
     */
    public static final String PUSH_DUPLICATE_PUSHID                                     = "PUSH_DUPLICATE_PUSHID";
    public static final String PUSH_CANCEL                                               = "PUSH_CANCEL";

    /**
     * Push connection bookkeeping codes, each equal to its name.
     */
    public static final String REMOVED_PUSH_CONNECTION                                   = "REMOVED_PUSH_CONNECTION";
    public static final String PUSH_CONNECTION_COUNT                                     = "PUSH_CONNECTION_COUNT";

    /**
     * Every constant from here to PAP_REQUEST starts its value with PAP_, and each value equals
     * its name. PAP_ACTION further down shares that prefix.
     */
    public static final String PAP_PROCESSING_FAILED                                     = "PAP_PROCESSING_FAILED";
    public static final String PAP_MAPPING_REQUEST                                       = "PAP_MAPPING_REQUEST";
    public static final String PAP_INVALID_CONTROL_ENTITY                                = "PAP_INVALID_CONTROL_ENTITY";
    public static final String PAP_INVALID_RDF                                           = "PAP_INVALID_RDF";
    public static final String PAP_MISSING_CONTENT_TYPE                                  = "PAP_MISSING_CONTENT_TYPE";
    public static final String PAP_INVALID_MULTIPART                                     = "PAP_INVALID_MULTIPART";
    public static final String PAP_INVALID_PUSH_SUBMISSION                               = "PAP_INVALID_PUSH_SUBMISSION";
    public static final String PAP_MISSING_CONTROL_CONTENT_TYPE                          = "PAP_MISSING_CONTROL_CONTENT_TYPE";
    public static final String PAP_UNKNOWN_CONTENT_TYPE                                  = "PAP_UNKNOWN_CONTENT_TYPE";
    public static final String PAP_INCORRECT_VERSION                                     = "PAP_INCORRECT_VERSION";
    public static final String PAP_STATUS_QUERY                                          = "PAP_STATUS_QUERY";
    public static final String PAP_CANCEL_PUSH                                           = "PAP_CANCEL_PUSH";
    public static final String PAP_REQUEST                                               = "PAP_REQUEST";
    /**
     * Push identifier codes. PUSH_ID is a prefix of neither PUSH_NOTIFY_ID nor PUSH_CONNECTION_ID,
     * but INVALID_PUSH_ID ends with it.
     */
    public static final String PUSH_NOTIFY_URL                                           = "PUSH_NOTIFY_URL";
    public static final String PUSH_NOTIFY_ID                                            = "PUSH_NOTIFY_ID";
    public static final String PUSH_CONNECTION_ID                                        = "PUSH_CONNECTION_ID";
    public static final String PUSH_ID                                                   = "PUSH_ID";
    public static final String INVALID_PUSH_ID                                           = "INVALID_PUSH_ID";
    public static final String CANCELLATION_NOT_POSSIBLE                                 = "CANCELLATION_NOT_POSSIBLE";
    /**
     * Three PUSHSERVICE_ codes for submit, push and redirect. The PUSHSERVICE_ failure codes
     * further down share the prefix but hold different values.
     */
    public static final String PUSHSERVICE_EXECUTING_SUBMIT                              = "PUSHSERVICE_EXECUTING_SUBMIT";
    public static final String PUSHSERVICE_PUSHING_MESSAGE                               = "PUSHSERVICE_PUSHING_MESSAGE";
    public static final String PUSHSERVICE_REDIRECTING_MESSAGE                           = "PUSHSERVICE_REDIRECTING_MESSAGE";
    /**
     * A starting and a stopping code for the notification thread, plus the connection limit code,
     * each equal to its name.
     */
    public static final String PUSH_NOTIFICATION_THREAD_STARTING                         = "PUSH_NOTIFICATION_THREAD_STARTING";
    public static final String PUSH_NOTIFICATION_THREAD_STOPPING                         = "PUSH_NOTIFICATION_THREAD_STOPPING";
    public static final String PUSH_CONNECTION_LIMIT_EXCEEDED                            = "PUSH_CONNECTION_LIMIT_EXCEEDED";

    /**
     * The digit 4 is part of the value exactly as written.
     */
    public static final String LISTEN4NEWSOCKETS_SINGLETON                               = "LISTEN4NEWSOCKETS_SINGLETON";
    public static final String PERSISTENT_SERVER_SOCKET_INTERRUPTED                      = "PERSISTENT_SERVER_SOCKET_INTERRUPTED";

    /**
     * Packet-handling codes, each equal to its name.
     */
    public static final String VERSION_NOT_SUPPORTED                                     = "VERSION_NOT_SUPPORTED";
    public static final String OPEN_EXISTING_CONNECTION                                  = "OPEN_EXISTING_CONNECTION";
    public static final String SEND_DATA_NONEXISTING_CONNECTION                          = "SEND_DATA_NONEXISTING_CONNECTION";
    public static final String SEND_ERROR_NONEXISTING_CONNECTION                         = "SEND_ERROR_NONEXISTING_CONNECTION";
    public static final String NO_PACKET_DEFINED                                         = "NO_PACKET_DEFINED";
    /**
     * Each numbered pair holds two separate values that differ only in the final digit. Neither
     * member can stand in for the other.
     */
    public static final String PACKET_FACTORY_NOT_FOUND_1                                = "PACKET_FACTORY_NOT_FOUND_1";
    public static final String PACKET_FACTORY_NOT_FOUND_2                                = "PACKET_FACTORY_NOT_FOUND_2";
    public static final String PACKET_VERSION_NOT_SUPPORTED_1                            = "PACKET_VERSION_NOT_SUPPORTED_1";
    public static final String PACKET_VERSION_NOT_SUPPORTED_2                            = "PACKET_VERSION_NOT_SUPPORTED_2";
    public static final String RECEIVED_ACK                                              = "RECEIVED_ACK";
    public static final String REOPEN_SERVERSPACKET                                      = "REOPEN_SERVERSPACKET";
    public static final String INVALID_PACKET_STATUS                                     = "INVALID_PACKET_STATUS";

    /**
     * Holds its bare name.
     */
    public static final String HTTPCONNECTION_NOT_OPENED                                 = "HTTPCONNECTION_NOT_OPENED";

    /**
     * Proxy connection codes. USE_HTTP_PROXY and USE_HTTPS_PROXY differ by a single letter, and
     * CONNECTION_200 keeps the digits in its value.
     */
    public static final String HTTP_PROXY_NOT_AVAILABLE                                  = "HTTP_PROXY_NOT_AVAILABLE";
    public static final String INVALID_HTTP_PROXY                                        = "INVALID_HTTP_PROXY";
    public static final String PROXY_FAILED_CONNECT_DIRECT                               = "PROXY_FAILED_CONNECT_DIRECT";
    public static final String CANNOT_ESTABLISH_HTTP_TUNNEL                              = "CANNOT_ESTABLISH_HTTP_TUNNEL";
    public static final String CERTIFICATE_CHAIN_NOT_AVAILABLE                           = "CERTIFICATE_CHAIN_NOT_AVAILABLE";
    public static final String INVALID_HTTP_PROXY_RESPONSE                               = "INVALID_HTTP_PROXY_RESPONSE";
    public static final String UNEXPECTED_HTTP_PROXY_RESPONSE                            = "UNEXPECTED_HTTP_PROXY_RESPONSE";
    public static final String USE_HTTP_PROXY                                            = "USE_HTTP_PROXY";
    public static final String USE_HTTPS_PROXY                                           = "USE_HTTPS_PROXY";
    public static final String CONNECTION_200                                            = "CONNECTION_200";
    public static final String HTTPS_PROXY_NOT_BASIC                                     = "HTTPS_PROXY_NOT_BASIC";
    public static final String UNEXPECTED_RESPONSE_FROM_PROXY                            = "UNEXPECTED_RESPONSE_FROM_PROXY";
    /**
     * Holds its bare name.
     */
    public static final String INSECURE_SSL_REQUEST                                      = "INSECURE_SSL_REQUEST";

    /**
     * Header and port checks. The three MALFORMED_ codes share a prefix, so only an exact
     * comparison tells them apart.
     */
    public static final String MALFORMED_INIT_HEADER                                     = "MALFORMED_INIT_HEADER";
    public static final String MALFORMED_ADDRESS_HEADER                                  = "MALFORMED_ADDRESS_HEADER";
    public static final String INVALID_DESTINATION_PORT                                  = "INVALID_DESTINATION_PORT";
    public static final String MALFORMED_TRUSTALL_HEADER                                 = "MALFORMED_TRUSTALL_HEADER";
    public static final String PROTOCOLTAG                                               = "PROTOCOLTAG";
    public static final String NOT_ELEMENT_CLASS                                         = "NOT_ELEMENT_CLASS";
    /**
     * ALREADY_CONNECTED_2 is a different value from ALREADY_CONNECTED and IS_ALREADY_CONNECTED
     * further down. The trailing digit keeps it distinct.
     */
    public static final String ALREADY_CONNECTED_2                                       = "ALREADY_CONNECTED_2";
    public static final String IPPP_PORT_MISSING                                         = "IPPP_PORT_MISSING";
    /**
     * These two carry the EV_ prefix even though their neighbours do not, so the strings held are
     * "EV_TRANSCODER" and "EV_CERTIFICATE_CHAIN_LENGTH".
     */
    public static final String TRANSCODER                                                = "EV_TRANSCODER";
    public static final String CERTIFICATE_CHAIN_LENGTH                                  = "EV_CERTIFICATE_CHAIN_LENGTH";

    /**
     * Both hold their bare names.
     */
    public static final String USERID_ADDRESSING_REQUIRED                                = "USERID_ADDRESSING_REQUIRED";
    public static final String INVALID_URL_PATTERN                                       = "INVALID_URL_PATTERN";

    /**
     * Four SMP_ codes. SMP_PAYLOAD is a prefix of SMP_PAYLOAD_LEN, so only exact matching
     * separates them.
     */
    public static final String SMP_PORT_MISSING                                          = "SMP_PORT_MISSING";
    public static final String SMP_VERSION                                               = "SMP_VERSION";
    public static final String SMP_PAYLOAD                                               = "SMP_PAYLOAD";
    public static final String SMP_PAYLOAD_LEN                                           = "SMP_PAYLOAD_LEN";

    /**
     * Received and sent codes are spelled as single words. Both differ from RECEIVEDFROMDEVICE and
     * SENTTODEVICE in the codebook group, though they follow the same pattern.
     */
    public static final String RECEIVEDFROMESME                                          = "RECEIVEDFROMESME";
    public static final String SENTTOESME                                                = "SENTTOESME";
    /**
     * Holds its bare name, as does SMP_INVALID_PACKET.
     */
    public static final String SMP_NO_CLIENT                                             = "SMP_NO_CLIENT";
    public static final String SMP_INVALID_PACKET                                        = "SMP_INVALID_PACKET";

    /**
     * HTTPPROXY is a prefix of the four constants after it. Each of those names a proxy mode or
     * step, and each holds its name.
     */
    public static final String HTTPPROXY                                                 = "HTTPPROXY";
    public static final String HTTPPROXY_MANUAL_GETPROXY                                 = "HTTPPROXY_MANUAL_GETPROXY";
    public static final String HTTPPROXY_AUTO_GETPROXY                                   = "HTTPPROXY_AUTO_GETPROXY";
    public static final String HTTPPROXY_DISABLED_GETPROXY                               = "HTTPPROXY_DISABLED_GETPROXY";
    public static final String HTTPPROXY_DISABLING_AUTOPROXY                             = "HTTPPROXY_DISABLING_AUTOPROXY";
    /**
     * The only EV_-prefixed value in this proxy group: the string is "EV_AUTOPROXY_NOT_SUPPORTED".
     */
    public static final String AUTOPROXY_NOT_SUPPORTED                                   = "EV_AUTOPROXY_NOT_SUPPORTED";
    /**
     * ERROR_-prefixed proxy codes, each equal to its name. ERROR_AUTOPROXY is a prefix of none of
     * the others, but ERROR_INVALID_ is shared by three.
     */
    public static final String ERROR_AUTODETECTION_FAILED                                = "ERROR_AUTODETECTION_FAILED";
    public static final String ERROR_BAD_AUTO_PROXY_SCRIPT                               = "ERROR_BAD_AUTO_PROXY_SCRIPT";
    public static final String ERROR_INCORRECT_HANDLE_TYPE                               = "ERROR_INCORRECT_HANDLE_TYPE";
    public static final String ERROR_INVALID_URL                                         = "ERROR_INVALID_URL";
    public static final String ERROR_INVALID_HOST                                        = "ERROR_INVALID_HOST";
    public static final String ERROR_INVALID_PORT                                        = "ERROR_INVALID_PORT";
    /**
     * One required-field code for each proxy setting: URL, host name, port, user and password,
     * plus the config code further down. Each holds its name.
     */
    public static final String PROXY_URL_REQUIRED                                        = "PROXY_URL_REQUIRED";
    public static final String PROXY_HOSTNAME_REQUIRED                                   = "PROXY_HOSTNAME_REQUIRED";
    public static final String PROXY_PORT_REQUIRED                                       = "PROXY_PORT_REQUIRED";
    public static final String PROXY_USER_REQUIRED                                       = "PROXY_USER_REQUIRED";
    public static final String PROXY_PASSWORD_REQUIRED                                   = "PROXY_PASSWORD_REQUIRED";
    /**
     * These three codes hold their bare names and keep the ERROR_ prefix used above.
     */
    public static final String ERROR_LOGIN_FAILURE                                       = "ERROR_LOGIN_FAILURE";
    public static final String ERROR_UNABLE_TO_DOWNLOAD_SCRIPT                           = "ERROR_UNABLE_TO_DOWNLOAD_SCRIPT";
    public static final String ERROR_UNRECOGNIZED_SCHEME                                 = "ERROR_UNRECOGNIZED_SCHEME";
    public static final String ERROR_AUTOPROXY                                           = "ERROR_AUTOPROXY";
    /**
     * Holds its bare name.
     */
    public static final String PROXY_CONFIG_REQUIRED                                     = "PROXY_CONFIG_REQUIRED";
    public static final String AUTORPROXY_INIT_LINK_ERROR                                = "AUTORPROXY_INIT_LINK_ERROR";
    /**
     * Holds its bare name.
     */
    public static final String ERROR_DUPLICATE_PORT                                      = "ERROR_DUPLICATE_PORT";
    /**
     * The two PAC_ codes hold their bare names.
     */
    public static final String PAC_FILE_USING                                            = "PAC_FILE_USING";
    public static final String PAC_RETURNS                                               = "PAC_RETURNS";

    /**
     * Every constant from here through SIMULTANEOUS_THREADS carries the EV_ prefix in its value. A
     * short name such as QUERY therefore yields "EV_QUERY".
     */
    public static final String LDAP_CONF_INSTANCE                                        = "EV_LDAP_CONF_INSTANCE";
    public static final String SCHEME_ERROR                                              = "EV_SCHEME_ERROR";
    public static final String NOT_HANDLED                                               = "EV_NOT_HANDLED";
    public static final String STARTING_QUERY                                            = "EV_STARTING_QUERY";
    public static final String DEFAULT_SERVER                                            = "EV_DEFAULT_SERVER";
    public static final String DEFAULT_PORT                                              = "EV_DEFAULT_PORT";
    public static final String DEFAULT_QUERY                                             = "EV_DEFAULT_QUERY";
    public static final String NEEDED_DEFAULT_VARIABLES                                  = "EV_NEEDED_DEFAULT_VARIABLES";
    /**
     * These short names, SCHEME through EXTENSIONS, are kept apart from other short constants in
     * the interface only by the EV_ in their values. For example, PATH holds "EV_PATH" while
     * PATTERN holds "PATTERN".
     */
    public static final String SCHEME                                                    = "EV_SCHEME";
    public static final String AUTH                                                      = "EV_AUTH";
    public static final String PATH                                                      = "EV_PATH";
    public static final String QUERY                                                     = "EV_QUERY";
    public static final String ATTRIBUTES                                                = "EV_ATTRIBUTES";
    public static final String SCOPE                                                     = "EV_SCOPE";
    public static final String FILTER                                                    = "EV_FILTER";
    public static final String EXTENSIONS                                                = "EV_EXTENSIONS";
    /**
     * Holds "EV_BAD_SCOPE_STATEMENT". It is distinct from SCOPE and USING_DEFAULT_SCOPE, although
     * all three share the SCOPE text.
     */
    public static final String BAD_SCOPE_STATEMENT                                       = "EV_BAD_SCOPE_STATEMENT";
    /**
     * START_QUERY, STARTING_QUERY, BEGINNING_QUERY and STARTING_LDAP_QUERY are four separate
     * values. Only their wording differs, so picking the wrong one changes what is emitted.
     */
    public static final String START_QUERY                                               = "EV_START_QUERY";
    /**
     * An enable and a disable code for data stream compression, each EV_-prefixed.
     */
    public static final String ENABLE_DATASTREAM_COMPRESSION                             = "EV_ENABLE_DATASTREAM_COMPRESSION";
    public static final String DISABLE_DATASTREAM_COMPRESSION                            = "EV_DISABLE_DATASTREAM_COMPRESSION";
    /**
     * Both numbered pairs keep the digit in the value, so _1 and _2 are separate codes with no
     * shared lookup.
     */
    public static final String QUERY_RETURNED_TRUNCATING_1                               = "EV_QUERY_RETURNED_TRUNCATING_1";
    public static final String QUERY_RETURNED_TRUNCATING_2                               = "EV_QUERY_RETURNED_TRUNCATING_2";
    public static final String QUERY_COMPLETE_SENT_1                                     = "EV_QUERY_COMPLETE_SENT_1";
    public static final String QUERY_COMPLETE_SENT_2                                     = "EV_QUERY_COMPLETE_SENT_2";
    /**
     * This value keeps the EV_ prefix that the rest of the group uses.
     */
    public static final String ERRORS_WRITING_TO_CLIENT                                  = "EV_ERRORS_WRITING_TO_CLIENT";
    /**
     * The two USING_DEFAULT_ codes are distinct from the DEFAULT_ codes earlier in this group,
     * though both are EV_-prefixed.
     */
    public static final String USING_DEFAULT_SCOPE                                       = "EV_USING_DEFAULT_SCOPE";
    public static final String USING_DEFAULT_ATTRIBUTES                                  = "EV_USING_DEFAULT_ATTRIBUTES";
    public static final String BEGINNING_QUERY                                           = "EV_BEGINNING_QUERY";
    public static final String PROVIDERS                                                 = "EV_PROVIDERS";
    /**
     * The last two EV_-prefixed entries of this group.
     */
    public static final String STATUS_THREADS_CAPPED                                     = "EV_STATUS_THREADS_CAPPED";
    public static final String SIMULTANEOUS_THREADS                                      = "EV_SIMULTANEOUS_THREADS";

    /**
     * The EV_ prefix continues in every value from here through OCSP_THREAD_KILLED.
     * NOT_SUPPORTED_2 holds "EV_NOT_SUPPORTED_2", which differs from NOT_SUPPORTED further down in
     * both prefix and suffix.
     */
    public static final String VERSION_CODE                                              = "EV_VERSION_CODE";
    public static final String NOT_SUPPORTED_2                                           = "EV_NOT_SUPPORTED_2";
    public static final String REQUEST_LENGTH_INVALID                                    = "EV_REQUEST_LENGTH_INVALID";
    public static final String MALFORMED_REQUEST                                         = "EV_MALFORMED_REQUEST";
    /**
     * The device request, proxy response and OCSP request size codes are three separate values.
     */
    public static final String DEVICE_REQUEST_SIZE                                       = "EV_DEVICE_REQUEST_SIZE";
    public static final String NO_PROVIDERS_CONFIGURED                                   = "EV_NO_PROVIDERS_CONFIGURED";
    public static final String AVAILABLE_PROVIDERS_ERRORS                                = "EV_AVAILABLE_PROVIDERS_ERRORS";
    public static final String PROXY_RESPONSE_SIZE                                       = "EV_PROXY_RESPONSE_SIZE";
    public static final String CONNECTING_TO                                             = "EV_CONNECTING_TO";
    public static final String OCSP_REQUEST_SIZE                                         = "EV_OCSP_REQUEST_SIZE";
    /**
     * The three STATUS_REPORTED_ codes cover good, revoked and unknown. The CRL_CERTIFICATE_ codes
     * further down cover the same three outcomes with different values, so the two sets never
     * compare equal.
     */
    public static final String STATUS_REPORTED_GOOD                                      = "EV_STATUS_REPORTED_GOOD";
    public static final String STATUS_REPORTED_REVOKED                                   = "EV_STATUS_REPORTED_REVOKED";
    public static final String STATUS_REPORTED_UNKNOWN                                   = "EV_STATUS_REPORTED_UNKNOWN";
    /**
     * Holds "EV_OCSP_THREAD_KILLED". THROWABLE_KILLED_THREAD further down is a different value.
     */
    public static final String OCSP_THREAD_KILLED                                        = "EV_OCSP_THREAD_KILLED";

    /**
     * Every constant from here through DEVICE_RESPONDER is EV_-prefixed.
     */
    public static final String CERTIFICATES                                              = "EV_CERTIFICATES";
    public static final String MAX_NUM_REACHED                                           = "EV_MAX_NUM_REACHED";
    public static final String SUCCESSFULLY_ADDED_PROVIDER                               = "EV_SUCCESSFULLY_ADDED_PROVIDER";
    public static final String PRODUCED                                                  = "EV_PRODUCED";
    public static final String RESPONSE_AFTER_RANKING                                    = "EV_RESPONSE_AFTER_RANKING";
    public static final String STATUS_PROVIDER_STARTED                                   = "EV_STATUS_PROVIDER_STARTED";
    public static final String PARSING_QUERY                                             = "EV_PARSING_QUERY";
    public static final String STARTING_LDAP_QUERY                                       = "EV_STARTING_LDAP_QUERY";
    public static final String PARSING_LDAP_NAMING_EXCEPTION                             = "EV_PARSING_LDAP_NAMING_EXCEPTION";
    /**
     * USING_STATUS_FROM is contained inside both NOT_USING_ values that follow. A substring or
     * suffix test on it would match all three.
     */
    public static final String USING_STATUS_FROM                                         = "EV_USING_STATUS_FROM";
    public static final String NOT_USING_STATUS_FROM                                     = "EV_NOT_USING_STATUS_FROM";
    public static final String NOT_USING_STATUS_FROM_DETAILS                             = "EV_NOT_USING_STATUS_FROM_DETAILS";
    public static final String REQUESTOR_THREAD_STARTED                                  = "EV_REQUESTOR_THREAD_STARTED";
    public static final String NO_RESPONSE_RECEIVED                                      = "EV_NO_RESPONSE_RECEIVED";
    public static final String THROWABLE_KILLED_THREAD                                   = "EV_THROWABLE_KILLED_THREAD";
    /**
     * The four responder codes share the _RESPONDER ending and each holds its own EV_ value.
     */
    public static final String CERTIFICATE_RESPONDER                                     = "EV_CERTIFICATE_RESPONDER";
    public static final String PRIMARY_RESPONDER                                         = "EV_PRIMARY_RESPONDER";
    public static final String SECONDARY_RESPONDER                                       = "EV_SECONDARY_RESPONDER";
    public static final String DEVICE_RESPONDER                                          = "EV_DEVICE_RESPONDER";

    /**
     * Holds "EV_CRL_CONF_INSTANCE". The same instance-code pattern appears as LDAP_CONF_INSTANCE
     * and PGP_CONF_INSTANCE.
     */
    public static final String CRL_CONF_INSTANCE                                         = "EV_CRL_CONF_INSTANCE";

    /**
     * Each CRL_ constant from here to CRL_FOUND_AND_VERIFIED_ISSUER carries EV_ in its value.
     */
    public static final String CRL_CERTIFICATE_EXCEPTION                                 = "EV_CRL_CERTIFICATE_EXCEPTION";
    public static final String CRL_STARTING_REQUEST                                      = "EV_CRL_STARTING_REQUEST";
    public static final String CRL_FACTORY_UNAVAILABLE                                   = "EV_CRL_FACTORY_AVAILABLE";
    public static final String CRL_PROTOCOL_UNSUPPORTED                                  = "EV_CRL_PROTOCOL_UNSUPPORTED";
    public static final String CRL_FETCH_VERIFY_NAMING_EXCEPTION                         = "EV_CRL_FETCH_VERIFY_NAMING_EXCEPTION";
    public static final String CRL_CERTIFICATE_REVOKED                                   = "EV_CRL_CERTIFICATE_REVOKED";
    public static final String CRL_CERTIFICATE_GOOD                                      = "EV_CRL_CERTIFICATE_GOOD";
    public static final String CRL_CERTIFICATE_UNKNOWN                                   = "EV_CRL_CERTIFICATE_UNKNOWN";
    public static final String CRL_TRIMMED_LIST                                          = "EV_CRL_TRIMMED_LIST";
    /**
     * Fetching and received codes come in HTTP and LDAP pairs, four separate values in all.
     */
    public static final String CRL_FETCHING_HTTP                                         = "EV_CRL_FETCHING_HTTP";
    public static final String CRL_RECEIVED_HTTP                                         = "EV_CRL_RECEIVED_HTTP";
    public static final String CRL_FETCHING_LDAP                                         = "EV_CRL_FETCHING_LDAP";
    public static final String CRL_RECEIVED_LDAP                                         = "EV_CRL_RECEIVED_LDAP";
    /**
     * The last two EV_ values of the CRL group.
     */
    public static final String CRL_FETCHING_ISSUER                                       = "EV_CRL_FETCHING_ISSUER";
    public static final String CRL_FOUND_AND_VERIFIED_ISSUER                             = "EV_CRL_FOUND_AND_VERIFIED_ISSUER";

    /**
     * The PGP group and its two direction codes each carry the EV_ prefix.
     */
    public static final String PGP_CONF_INSTANCE                                         = "EV_PGP_CONF_INSTANCE";
    public static final String PGP_START_REQUEST                                         = "EV_PGP_START_REQUEST";
    /**
     * The server-to-device and device-to-server codes differ only in word order, and each is its
     * own value.
     */
    public static final String SENDING_SERVER_TO_DEVICE                                  = "EV_SENDING_SERVER_TO_DEVICE";
    public static final String SENDING_DEVICE_TO_SERVER                                  = "EV_SENDING_DEVICE_TO_SERVER";

    /**
     * Holds "EV_SOCKET_FAILURE", distinct from SOCKET_EXCEPTION above.
     */
    public static final String SOCKET_FAILURE                                            = "EV_SOCKET_FAILURE";

    /**
     * A mixed block. CONNECTION_FAILURE and the datagram codes from ABORT_DATAGRAM on carry EV_.
     * END_OF_STREAM, MDP_DATAGRAM_NOT_COMPLETE and STREAM_REACHED_END hold their bare names.
     */
    public static final String CONNECTION_FAILURE                                        = "EV_CONNECTION_FAILURE";
    public static final String END_OF_STREAM                                             = "END_OF_STREAM";
    public static final String MDP_DATAGRAM_NOT_COMPLETE                                 = "MDP_DATAGRAM_NOT_COMPLETE";
    public static final String STREAM_REACHED_END                                        = "STREAM_REACHED_END";
    public static final String ABORT_DATAGRAM                                            = "EV_ABORT_DATAGRAM";
    /**
     * WRONG_ENV is a prefix of both WRONG_ENV_ON and WRONG_ENV_TO_EXECUTE_ON. Each of the three is
     * an EV_ value of its own.
     */
    public static final String WRONG_ENV_ON                                              = "EV_WRONG_ENV_ON";
    public static final String WRONG_ENV                                                 = "EV_WRONG_ENV";
    public static final String DATAGRAM_DOES_NOT_EXIST                                   = "EV_DATAGRAM_DOES_NOT_EXIST";
    /**
     * The two ACK_ codes name different cases, a non-existing datagram and a non-sent packet, and
     * hold separate EV_ values.
     */
    public static final String ACK_NON_EXISTING_DATAGRAM                                 = "EV_ACK_NON_EXISTING_DATAGRAM";
    public static final String ACK_NON_SENT_PACKET                                       = "EV_ACK_NON_SENT_PACKET";
    public static final String WRONG_ENV_TO_EXECUTE_ON                                   = "EV_WRONG_ENV_TO_EXECUTE_ON";

    /**
     * Four authentication error codes numbered 1 to 4. Each digit is part of its value.
     */
    public static final String ERROR_AUTH_1                                              = "ERROR_AUTH_1";
    public static final String ERROR_AUTH_2                                              = "ERROR_AUTH_2";
    public static final String ERROR_AUTH_3                                              = "ERROR_AUTH_3";
    public static final String ERROR_AUTH_4                                              = "ERROR_AUTH_4";
    /**
     * Each of these codes holds its bare name.
     */
    public static final String CREATE_FIND_CLASS                                         = "CREATE_FIND_CLASS";
    public static final String BYTEARRAY_NULL                                            = "BYTEARRAY_NULL";
    public static final String NEWDATA_CANNOT_FIT                                        = "NEWDATA_CANNOT_FIT";
    public static final String NON_DEFINED_ELEMENT                                       = "NON_DEFINED_ELEMENT";
    public static final String INVALID_TAG                                               = "INVALID_TAG";
    /**
     * The MSRP_ and SRP_ codes share text, but SRP_STRING_MISSING is a suffix of
     * MSRP_STRING_MISSING. A suffix test on the SRP_ value would also match the MSRP_ one.
     */
    public static final String MSRP_STRING_MISSING                                       = "MSRP_STRING_MISSING";
    public static final String SRP_STRING_MISSING                                        = "SRP_STRING_MISSING";
    public static final String MSRP_UID_MISSING                                          = "MSRP_UID_MISSING";
    public static final String MSRP_HOST                                                 = "MSRP_HOST";
    public static final String MSRP_PORT                                                 = "MSRP_PORT";
    /**
     * The digit 1 is part of this value.
     */
    public static final String CONF_FIELD_NOT_1                                          = "CONF_FIELD_NOT_1";
    /**
     * PACKET_NULL is a suffix of PACKET_TAG_NULL but not a prefix, so a startsWith test keeps them
     * apart.
     */
    public static final String PACKET_TAG_NULL                                           = "PACKET_TAG_NULL";
    public static final String PACKET_NULL                                               = "PACKET_NULL";
    public static final String SRP_PORT_NULL                                             = "SRP_PORT_NULL";
    /**
     * Holds its bare name.
     */
    public static final String CONNECTION_DOWN_IGNORE_PACKET                             = "CONNECTION_DOWN_IGNORE_PACKET";

    /**
     * Request body and encoding codes, each equal to its name.
     */
    public static final String XML_ENCODING                                              = "XML_ENCODING";
    public static final String POST_BODY_LENGTH                                          = "POST_BODY_LENGTH";
    public static final String NORMALIZED_BODY                                           = "NORMALIZED_BODY";
    public static final String INVALID_SB_DATA_FORMAT_VERSION                            = "INVALID_SB_DATA_FORMAT_VERSION";

    /**
     * Holds its bare name.
     */
    public static final String SERVICE_RECORD_SENT_TO_PIN                                = "SERVICE_RECORD_SENT_TO_PIN";

    public static final String MDS_LOGIN_CONF_ERROR                                      = "EV_MDS_LOGIN_CONF_SECURITY";

    /**
     * Login and authentication codes, each equal to its name.
     */
    public static final String FAILED_USER_LOGIN_ATTEMPT                                 = "FAILED_USER_LOGIN_ATTEMPT";
    public static final String FAILED_CREATING_LOGIN_CONTEXT                             = "FAILED_CREATING_LOGIN_CONTEXT";
    public static final String GARNER_AUTH_INFO                                          = "GARNER_AUTH_INFO";
    public static final String NO_CALLBACKHANDLER                                        = "NO_CALLBACKHANDLER";
    public static final String EQUALS_NOT_IMPLEMENTED                                    = "EQUALS_NOT_IMPLEMENTED";
    public static final String AUTHENTICATION_FAILED                                     = "AUTHENTICATION_FAILED";
    /**
     * Each value spells out an exception class name in upper case with underscores. These are
     * plain strings that hold no exception object or its message.
     */
    public static final String NO_SUCH_ALGORITHM_EXCEPTION                               = "NO_SUCH_ALGORITHM_EXCEPTION";
    public static final String NO_SUCH_PADDING_EXCEPTION                                 = "NO_SUCH_PADDING_EXCEPTION";
    public static final String INVALID_KEY_SPEC_EXCEPTION                                = "INVALID_KEY_SPEC_EXCEPTION";
    public static final String INVALID_KEY_EXCEPTION                                     = "INVALID_KEY_EXCEPTION";
    public static final String BAD_PADDING_EXCEPTION                                     = "BAD_PADDING_EXCEPTION";
    public static final String ILLEGAL_BLOCK_SIZE_EXCEPTION                              = "ILLEGAL_BLOCK_SIZE_EXCEPTION";
    public static final String NULL_POINTER_EXCEPTION                                    = "NULL_POINTER_EXCEPTION";
    /**
     * Holds its bare name.
     */
    public static final String NULL_GSS_CONTEXT                                          = "NULL_GSS_CONTEXT";
    /**
     * Holds its bare name.
     */
    public static final String INVALID_NETWORK_CACHE_TTL                                 = "INVALID_NETWORK_CACHE_TTL";
    public static final String MDP_LAYER_PIN                                             = "MDP_LAYER_PIN";
    /**
     * Both hold their bare names.
     */
    public static final String FULL_CLASS_NAME                                           = "FULL_CLASS_NAME";
    public static final String CLASS_ASSOCIATED                                          = "CLASS_ASSOCIATED";

    // deal with Stream Internal object
    // InputStream related codes
    public static final String INSTANCE_FILTER_STREAM                                    = "INSTANCE_FILTER_STREAM";
    /**
     * The input stream codes each hold their bare names. ALREADY_CONNECTED here differs from
     * ALREADY_CONNECTED_2 and IS_ALREADY_CONNECTED.
     */
    public static final String FILTERSERVICE_NOT_DEFINED                                 = "FILTERSERVICE_NOT_DEFINED";
    public static final String NOT_CONNECTED_OR_CLOSED                                   = "NOT_CONNECTED_OR_CLOSED";
    public static final String NEWSTSPOUTS_NULL                                          = "NEWSTSPOUTS_NULL";
    public static final String ALREADY_CONNECTED                                         = "ALREADY_CONNECTED";

    // OutputStream related codes
    public static final String VPINS_NULL                                                = "VPINS_NULL";
    /**
     * NOT_CONNECTED is a substring of NOT_CONNECTED_OR_CLOSED above and IS_NOT_CONNECTED further
     * down. Only equals keeps the three apart.
     */
    public static final String NOT_CONNECTED                                             = "NOT_CONNECTED";
    /**
     * The _1 and _2 codes are separate values, and neither holds the class names involved.
     */
    public static final String CLASS_NOT_INSTANCEOF_1                                    = "CLASS_NOT_INSTANCEOF_1";
    public static final String CLASS_NOT_INSTANCEOF_2                                    = "CLASS_NOT_INSTANCEOF_2";

    /**
     * The _1 and _2 codes are separate values with the digit kept in each.
     */
    public static final String PIPE_BETWEEN_SERVICE_1                                    = "PIPE_BETWEEN_SERVICE_1";
    public static final String PIPE_BETWEEN_SERVICE_2                                    = "PIPE_BETWEEN_SERVICE_2";

    /**
     * Holds its bare name.
     */
    public static final String IPPROXYSERVICEBROKER_INIT_EXCEPTION                       = "IPPROXYSERVICEBROKER_INIT_EXCEPTION";

    // MDSRuntimeHandler related LogCode
    public static final String SERVICE                                                   = "SERVICE";
    /**
     * INFO and WARNING hold just those words. They differ from INFO_LOG_LEVEL_LABEL and
     * WARNING_LOG_LEVEL_LABEL at the end of the interface.
     */
    public static final String INFO                                                      = "INFO";
    public static final String WARNING                                                   = "WARNING";

    /**
     * ADMIN_TASK_FINISH1 through FINISH6 and the unnumbered ADMIN_TASK_FINISH are seven separate
     * values. The unnumbered one is a prefix of each numbered one.
     */
    public static final String ADMIN_SERVICE_UNAVAILABLE                                 = "ADMIN_SERVICE_UNAVAILABLE";
    public static final String ADMIN_TASK_RUNNING                                        = "ADMIN_TASK_RUNNING";
    public static final String ADMIN_TASK_FINISH1                                        = "ADMIN_TASK_FINISH1";
    public static final String ADMIN_TASK_FINISH2                                        = "ADMIN_TASK_FINISH2";
    public static final String ADMIN_TASK_FINISH3                                        = "ADMIN_TASK_FINISH3";
    public static final String ADMIN_TASK_FINISH4                                        = "ADMIN_TASK_FINISH4";
    public static final String ADMIN_TASK_FINISH5                                        = "ADMIN_TASK_FINISH5";
    public static final String ADMIN_TASK_FINISH6                                        = "ADMIN_TASK_FINISH6";
    public static final String ADMIN_TASK_FINISH                                         = "ADMIN_TASK_FINISH";

    /**
     * Push task and push service codes, each equal to its name. PUSH_SERVICE_UNAVAILABLE and
     * SBPUSH_SERVICE_UNAVAILABLE differ only by the SB in front.
     */
    public static final String PUSH_TASK_RUNNING                                         = "PUSH_TASK_RUNNING";
    public static final String PUSH_TASK_FINISH                                          = "PUSH_TASK_FINISH";
    public static final String PUSH_SERVICE_UNAVAILABLE                                  = "PUSH_SERVICE_UNAVAILABLE";
    public static final String SBPUSH_SERVICE_UNAVAILABLE                                = "SBPUSH_SERVICE_UNAVAILABLE";

    /**
     * Push database and purge codes, each equal to its name.
     */
    public static final String PUSH_DB_ACQUIRED                                          = "PUSH_DB_ACQUIRED";
    public static final String PUSH_UPDATE_DB_FAILED                                     = "PUSH_UPDATE_DB_FAILED";
    public static final String PUSH_MESSAGE_PURGE                                        = "PUSH_MESSAGE_PURGE";

    /**
     * Property, object and pool codes. NOT_SUPPORTED holds its bare name, unlike the EV_-prefixed
     * NOT_SUPPORTED_2 above.
     */
    public static final String PROP_NOT_FOUND                                            = "PROP_NOT_FOUND";
    public static final String OBJ_NOT_CREATED                                           = "OBJ_NOT_CREATED";
    public static final String OBJ_NOT_IN_POOL                                           = "OBJ_NOT_IN_POOL";
    public static final String NOT_SUPPORTED                                             = "NOT_SUPPORTED";

    /**
     * Holds its bare name.
     */
    public static final String SMARTHASHTABLE_ERROR                                      = "SMARTHASHTABLE_ERROR";

    // AuthorizationService related LogCode
    public static final String DOES_NOT_EXIST_NO_ROLE                                    = "DOES_NOT_EXIST_NO_ROLE";
    /**
     * Holds its bare name, like DOES_NOT_EXIST_NO_ROLE above.
     */
    public static final String DOES_NOT_EXIST_NO_URL                                     = "DOES_NOT_EXIST_NO_URL";

    /**
     * The acquire codes each hold their bare names.
     */
    public static final String ACQUIRE_SERVICENAME_NULL                                  = "ACQUIRE_SERVICENAME_NULL";
    public static final String ACQUIRE_SERVICE_WITH_NAME                                 = "ACQUIRE_SERVICE_WITH_NAME";
    public static final String ACQUIRE_INITIALDATA_NULL                                  = "ACQUIRE_INITIALDATA_NULL";

    /**
     * Null-argument codes, one for each argument checked. Each value equals its name, and each
     * differs from the others by its first word and its last argument word.
     */
    public static final String GETPROPS_SERVICENAME_NULL                                 = "GETPROPS_SERVICENAME_NULL";
    public static final String PUBLISH_SERVICENAME_NULL                                  = "PUBLISH_SERVICENAME_NULL";
    public static final String PUBLISH_OBJMANAGEPOLICY_NULL                              = "PUBLISH_OBJMANAGEPOLICY_NULL";
    public static final String PUBLISH_MANAGEOBJFACTORY_NULL                             = "PUBLISH_MANAGEOBJFACTORY_NULL";
    public static final String PUBLISH_OBJMANAGEPOLICYCLASS_NULL                         = "PUBLISH_OBJMANAGEPOLICYCLASS_NULL";
    public static final String PUBLISH_FACTORYCLASS_NULL                                 = "PUBLISH_FACTORYCLASS_NULL";

    /**
     * Both hold their bare names.
     */
    public static final String GETFACTORY_SERVICENAME_NULL                               = "GETFACTORY_SERVICENAME_NULL";
    public static final String GETOBJ_SERVICENAME_NULL                                   = "GETOBJ_SERVICENAME_NULL";

    /**
     * The two command codes differ only in the command named, and both end in _EXECUTE_FAILED.
     */
    public static final String UPDATEDEVICEMAPPINGSCOMMAND_EXECUTE_FAILED                = "UPDATEDEVICEMAPPINGSCOMMAND_EXECUTE_FAILED";
    public static final String UPDATEMDSCONFIGCOMMAND_EXECUTE_FAILED                     = "UPDATEMDSCONFIGCOMMAND_EXECUTE_FAILED";

    /**
     * Holds its bare name.
     */
    public static final String AUTHORIZATIONSERVICE_CREATION                             = "AUTHORIZATIONSERVICE_CREATION";

    /**
     * Short single-word codes. PATTERN is kept apart from the EV_PATH value of PATH only by its
     * spelling.
     */
    public static final String PRINCIPAL                                                 = "PRINCIPAL";
    public static final String ROLE                                                      = "ROLE";
    public static final String PATTERN                                                   = "PATTERN";

    /**
     * Holds its bare name.
     */
    public static final String REFRESH_DEVICE_MAPPINGS                                   = "REFRESH_DEVICE_MAPPINGS";

    /**
     * Pool wait and notification codes, then device storage codes. Each _END code extends the code
     * it follows, so a prefix test on the shorter one also matches the _END one.
     */
    public static final String OBJECTPOOL_WAITING                                        = "OBJECTPOOL_WAITING";
    public static final String OBJECTPOOL_NOTIFICATION                                   = "OBJECTPOOL_NOTIFICATION";
    public static final String REFRESH_DEVICE_STORAGE                                    = "REFRESH_DEVICE_STORAGE";
    public static final String REMOVE_DEVICE_STORAGE                                     = "REMOVE_DEVICE_STORAGE";
    public static final String REFRESH_DEVICE_STORAGE_END                                = "REFRESH_DEVICE_STORAGE_END";
    public static final String REMOVE_DEVICE_STORAGE_END                                 = "REMOVE_DEVICE_STORAGE_END";

    /**
     * LOAD_RECORD_FROM_DB and LOADED_RECORD_FROM_DB differ by two letters and are separate values.
     */
    public static final String LOAD_RECORD_FROM_DB                                       = "LOAD_RECORD_FROM_DB";
    public static final String LOADED_RECORD_FROM_DB                                     = "LOADED_RECORD_FROM_DB";
    public static final String DEVICE_STORAGE_SIZE                                       = "DEVICE_STORAGE_SIZE";

    /**
     * Both hold their bare names.
     */
    public static final String BUFFER_NULL                                               = "BUFFER_NULL";
    public static final String MOREENCODED_4BYTES                                        = "MOREENCODED_4BYTES";

    /**
     * Piped stream codes, each equal to its name. IS_CLOSED and IS_NOT_CONNECTED use an IS_ prefix
     * that NOT_CONNECTED above lacks.
     */
    public static final String NEWVPOUTS_NULL                                            = "NEWVPOUTS_NULL";
    public static final String VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED                  = "VECTORPIPEDINPUTSTREAM_ALREADY_CONNECTED";
    public static final String IS_CLOSED                                                 = "IS_CLOSED";
    public static final String MARK_RESET_NOT_SUPPORTED                                  = "MARK_RESET_NOT_SUPPORTED";
    public static final String IS_NOT_CONNECTED                                          = "IS_NOT_CONNECTED";
    public static final String IS_ALREADY_CONNECTED                                      = "IS_ALREADY_CONNECTED";

    /**
     * Holds its bare name.
     */
    public static final String NOT_THREAD                                                = "NOT_THREAD";

    /**
     * Holds its bare name.
     */
    public static final String UNPARSABLE_DATE                                           = "UNPARSABLE_DATE";

    /**
     * Codebook and entity load codes, each equal to its name.
     */
    public static final String DEFAULT_HTTP_CODEBOOK_NOT_FOUND                           = "DEFAULT_HTTP_CODEBOOK_NOT_FOUND";
    public static final String INVALID_HTTP_CODEBOOK_FORMAT                              = "INVALID_HTTP_CODEBOOK_FORMAT";
    public static final String FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP               = "FAILED_TO_UPDATE_DEVICE2HTTPCOMPRESSION_MAP";
    public static final String UNABLE_TO_LOAD_ENTITY                                     = "UNABLE_TO_LOAD_ENTITY";

    /**
     * Outcome codes for operations and edits, each equal to its name.
     */
    public static final String OPERATION_CANCELED                                        = "OPERATION_CANCELED";
    public static final String OPERATION_SUCCEEDED                                       = "OPERATION_SUCCEEDED";
    public static final String DELETED_SUCCESSFULLY                                      = "DELETED_SUCCESSFULLY";
    public static final String ADDED_SUCCESSFULLY                                        = "ADDED_SUCCESSFULLY";
    public static final String DUPLICATE_PIN                                             = "DUPLICATE_PIN";

    /**
     * Parameter checking codes. The two ENCODED_PARAMETER_ codes split null from empty input, and
     * each has its own value.
     */
    public static final String ENCODED_PARAMETER_NULL                                    = "ENCODED_PARAMETER_NULL";
    public static final String ENCODED_PARAMETER_EMPTY                                   = "ENCODED_PARAMETER_EMPTY";
    public static final String PARAMETER_NAME_EMPTY                                      = "PARAMETER_NAME_EMPTY";
    public static final String PARAMETER_VALUE_EMPTY                                     = "PARAMETER_VALUE_EMPTY";
    /**
     * Holds its bare name, as does RIMREQUEST_NULL.
     */
    public static final String INVALID_HTTPREQUEST                                       = "INVALID_HTTPREQUEST";
    public static final String RIMREQUEST_NULL                                           = "RIMREQUEST_NULL";
    /**
     * Separate from NOT_IMPLEMENTED near the top, which holds "EV_NOT_IMPLEMENTED".
     */
    public static final String NOT_IMPLEMENTED_YET                                       = "NOT_IMPLEMENTED_YET";
    public static final String NOT_GET_INPUT_STREAM                                      = "NOT_GET_INPUT_STREAM";
    /**
     * PARAMETER_MISSING and PARAMETERS_MISSING differ by a single S, and each is its own value.
     */
    public static final String PARAMETER_MISSING                                         = "PARAMETER_MISSING";
    public static final String PARAMETERS_MISSING                                        = "PARAMETERS_MISSING";
    public static final String PARAMETER_INVALID                                         = "PARAMETER_INVALID";
    /**
     * Both hold their bare names.
     */
    public static final String NOT_SUPPORTED_MDS_PROTO                                   = "NOT_SUPPORTED_MDS_PROTO";
    public static final String PARSING_MESSAGE                                           = "PARSING_MESSAGE";

    /**
     * The COULD_NOT_MAP_ codes and the TO_ codes are separate values. None joins or contains
     * another.
     */
    public static final String PUSHSERVICEFACTORY_FAILED                                 = "PUSHSERVICEFACTORY_FAILED";
    public static final String COULD_NOT_MAP_EMAIL                                       = "COULD_NOT_MAP_EMAIL";
    public static final String TO_VALID_PIN                                              = "TO_VALID_PIN";
    public static final String COULD_NOT_MAP_DEVICE                                      = "COULD_NOT_MAP_DEVICE";
    public static final String TO_IPPP_HOST                                              = "TO_IPPP_HOST";

    /**
     * PUSHSERVICE_ failure and status codes, each equal to its name. PUSHSERVICE_NOTIFICATION_
     * starts four of them, so only exact matching tells those apart.
     */
    public static final String PUSHSERVICE_FAILED                                        = "PUSHSERVICE_FAILED";
    public static final String PUSHSERVICE_PENDING_FAILED                                = "PUSHSERVICE_PENDING_FAILED";
    public static final String PUSHSERVICE_NOTIFICATION_FAILED                           = "PUSHSERVICE_NOTIFICATION_FAILED";
    public static final String PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS                  = "PUSHSERVICE_NOTIFICATION_RESPONSE_STATUS";
    public static final String PUSHSERVICE_NOTIFICATION_NO_CONNECTION                    = "PUSHSERVICE_NOTIFICATION_NO_CONNECTION";
    public static final String PUSHSERVICE_AUTH_FAILED                                   = "PUSHSERVICE_AUTH_FAILED";
    public static final String PUSHSERVICE_COMMAND_FAILED                                = "PUSHSERVICE_COMMAND_FAILED";
    public static final String PUSHSERVICE_REDIRECT_FAILED                               = "PUSHSERVICE_REDIRECT_FAILED";

    /**
     * Holds its bare name.
     */
    public static final String WRONG_COMMAND                                             = "WRONG_COMMAND";

    /**
     * The _1 and _2 codes are separate values. UPDATED_INMEMORY_CONFIG after them holds its bare
     * name.
     */
    public static final String MISCALCULATED_LENGTH_1                                    = "MISCALCULATED_LENGTH_1";
    public static final String MISCALCULATED_LENGTH_2                                    = "MISCALCULATED_LENGTH_2";
    public static final String UPDATED_INMEMORY_CONFIG                                   = "UPDATED_INMEMORY_CONFIG";

    /**
     * Holds its bare name.
     */
    public static final String UNSUPPORTED_HEADER_COMPRESSION                            = "UNSUPPORTED_HEADER_COMPRESSION";

    /**
     * Cookie parsing codes. The two MALFORMED_COOKIE_ values differ only in their last word.
     */
    public static final String MALFORMED_COOKIE_NAME_VALUE                               = "MALFORMED_COOKIE_NAME_VALUE";
    public static final String MALFORMED_COOKIE_STRING                                   = "MALFORMED_COOKIE_STRING";
    public static final String MAX_AGE_ERROR                                             = "MAX_AGE_ERROR";
    public static final String MALFORMED_VERSION_REQUIRED                                = "MALFORMED_VERSION_REQUIRED";

    /**
     * The numbered URL codes are separate values. PUSH_SUBMIT is a prefix of
     * PUSH_SUBMIT_COMMAND_FAILED.
     */
    public static final String URL_NOT_ALLOWED_1                                         = "URL_NOT_ALLOWED_1";
    public static final String URL_NOT_ALLOWED_2                                         = "URL_NOT_ALLOWED_2";
    public static final String PUSH_SUBMIT_COMMAND_FAILED                                = "PUSH_SUBMIT_COMMAND_FAILED";
    public static final String PUSH_SUBMIT                                               = "PUSH_SUBMIT";
    public static final String WRONG_PORT_HOST                                           = "WRONG_PORT_HOST";

    /**
     * The action codes each hold their bare names, and SBPUSH_ACTION joins them below.
     */
    public static final String PUSH_ACTION                                               = "PUSH_ACTION";
    public static final String PAP_ACTION                                                = "PAP_ACTION";

    public static final String SBPUSH_ACTION                                             = "SBPUSH_ACTION";

    /**
     * REQUEST_FROM_UNKNOWN extends REQUEST_FROM further down, so a startsWith test on REQUEST_FROM
     * matches both.
     */
    public static final String REQUEST_FROM_UNKNOWN                                      = "REQUEST_FROM_UNKNOWN";
    public static final String BYTES                                                     = "BYTES";

    /**
     * Both hold their bare names.
     */
    public static final String REQUEST_FROM                                              = "REQUEST_FROM";
    public static final String PUSH_TO                                                   = "PUSH_TO";

    /**
     * Both hold their bare names.
     */
    public static final String TIME_SPENT_FILTER                                         = "TIME_SPENT_FILTER";
    public static final String PASS_THROUGH                                              = "PASS_THROUGH";

    /**
     * The three push denial codes differ only in their middle words, and each equals its name.
     */
    public static final String PUSH_UNKNOWN                                              = "PUSH_UNKNOWN";
    public static final String PUSH_NOT_AUTHORIZED                                       = "PUSH_NOT_AUTHORIZED";
    public static final String PUSH_CANCEL_NOT_AUTHORIZED                                = "PUSH_CANCEL_NOT_AUTHORIZED";

    /**
     * SBPUSH_ codes each hold their bare names.
     */
    public static final String SBPUSH_EXECUTION_ERROR                                    = "SBPUSH_EXECUTION_ERROR";
    public static final String SBPUSH_REQUEST_SENT                                       = "SBPUSH_REQUEST_SENT";

    public static final String SBPUSH_PARAMETER_INVALID                                  = "SBPUSH_PARAMETER_INVALID";
    /**
     * Holds its bare name.
     */
    public static final String PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED                     = "PUSHSERVICE_NOTIFICATION_NOT_ACCEPTED";

    /**
     * Purge statistics codes. Each shares the PURGE_STAT_ prefix with
     * PURGE_STAT_CONFIG_SELECT_PURGE_TIME and the others further down.
     */
    public static final String PURGE_STAT_CONFIG_FUTURE_DATE                             = "PURGE_STAT_CONFIG_FUTURE_DATE";
    public static final String PURGE_STAT_REQUEST_NOT_FOUND                              = "PURGE_STAT_REQUEST_NOT_FOUND";
    public static final String PURGE_STAT_EXCEPTION                                      = "PURGE_STAT_EXCEPTION";
    public static final String PURGE_STAT_NONE_PURGED                                    = "PURGE_STAT_NONE_PURGED";
    public static final String PURGE_STAT_RECORDS_PURGED                                 = "PURGE_STAT_RECORDS_PURGED";

    /**
     * STAT_CONFIG_ validation codes. The same prefix is used by the page labels from
     * STAT_CONFIG_SELECT_REFERENCE_TIME on, so a prefix test on STAT_CONFIG_ matches both groups.
     */
    public static final String STAT_CONFIG_NO_BES                                        = "STAT_CONFIG_NO_BES";
    public static final String STAT_CONFIG_FUTURE_DATE                                   = "STAT_CONFIG_FUTURE_DATE";
    public static final String STAT_CONFIG_NO_INTERVAL_SUPPLIED                          = "STAT_CONFIG_NO_INTERVAL_SUPPLIED";
    public static final String STAT_CONFIG_INVALID_INTERVAL                              = "STAT_CONFIG_INVALID_INTERVAL";
    public static final String STAT_CONFIG_NO_VARIABLE_SUPPLIED                          = "STAT_CONFIG_NO_VARIABLE_SUPPLIED";

    /**
     * The _1 and _2 codes are separate values.
     */
    public static final String PERSISTENCE_STRATEGY_NOT_AVAILABLE_1                      = "PERSISTENCE_STRATEGY_NOT_AVAILABLE_1";
    public static final String PERSISTENCE_STRATEGY_NOT_AVAILABLE_2                      = "PERSISTENCE_STRATEGY_NOT_AVAILABLE_2";

    /**
     * Both hold their bare names.
     */
    public static final String IS_NOT_VALID_VALUE_FOR                                    = "IS_NOT_VALID_VALUE_FOR";
    public static final String NO_VALUES_CHANGED                                         = "NO_VALUES_CHANGED";

    /**
     * Device mapping codes, each equal to its name.
     */
    public static final String INVALID_EMAIL                                             = "INVALID_EMAIL";
    public static final String INVALID_PIN                                               = "INVALID_PIN";
    public static final String DEVICE_MAPPINGS_UNAVAILABLE                               = "DEVICE_MAPPINGS_UNAVAILABLE";
    public static final String NO_DEVICE_MAPPING_SELECTED                                = "NO_DEVICE_MAPPING_SELECTED";
    public static final String DEVICE_MAPPING_DELETE_EXCEPTION                           = "DEVICE_MAPPING_DELETE_EXCEPTION";
    public static final String DEVICE_MAPPING_ADD_EXCEPTION                              = "DEVICE_MAPPING_ADD_EXCEPTION";

    /**
     * Validation codes for actions, URLs and proxy settings. INVALID_URL here holds "INVALID_URL",
     * while ERROR_INVALID_URL in the proxy group holds a different value.
     */
    public static final String INVALID_ACTION                                            = "INVALID_ACTION";
    public static final String INVALID_URL                                               = "INVALID_URL";
    public static final String INVALID_URL_REGEXP                                        = "INVALID_URL_REGEXP";
    public static final String INVALID_BESNAME                                           = "INVALID_BESNAME";
    public static final String INVALID_PROXY_STRING                                      = "INVALID_PROXY_STRING";
    public static final String PROXY_STRING_REQUIRED                                     = "PROXY_STRING_REQUIRED";
    public static final String PROXY_EMPTY                                               = "PROXY_EMPTY";
    public static final String EXCLUDE_FROM_PROXY                                        = "EXCLUDE_FROM_PROXY";
    public static final String URL_REGEX_REQUIRED                                        = "URL_REGEX_REQUIRED";
    public static final String INVALID_PROXY_HOST_PORT_FORM                              = "INVALID_PROXY_HOST_PORT_FORM";
    /**
     * INVALID_PORT is distinct from ERROR_INVALID_PORT and INVALID_DESTINATION_PORT, though all
     * three contain the same words.
     */
    public static final String INVALID_PORT                                              = "INVALID_PORT";
    public static final String INVALID_REGEX                                             = "INVALID_REGEX";
    /**
     * Proxy mapping codes, one for each operation, each equal to its name.
     */
    public static final String PROXY_MAPPINGS_UNAVAILABLE                                = "PROXY_MAPPINGS_UNAVAILABLE";
    public static final String PROXY_MAPPING_ADD_EXCEPTION                               = "PROXY_MAPPING_ADD_EXCEPTION";
    public static final String PROXY_MAPPING_DELETE_EXCEPTION                            = "PROXY_MAPPING_DELETE_EXCEPTION";
    public static final String PROXY_MAPPING_FLUSH_EXCEPTION                             = "PROXY_MAPPING_FLUSH_EXCEPTION";
    public static final String PROXY_MAPPING_DISPLAY_EXCEPTION                           = "PROXY_MAPPING_DISPLAY_EXCEPTION";
    public static final String PROXY_MAPPING_ERROR_LOAD_FROM_DB                          = "PROXY_MAPPING_ERROR_LOAD_FROM_DB";

    /**
     * Holds its bare name, parallel to NO_DEVICE_MAPPING_SELECTED above.
     */
    public static final String NO_PROXY_MAPPING_SELECTED                                 = "NO_PROXY_MAPPING_SELECTED";

    /**
     * Configuration codes, each equal to its name.
     */
    public static final String INVALID_MDS_CONFIGURATION                                 = "INVALID_MDS_CONFIGURATION";
    public static final String CONFIGURATION_NAME_REQUIRED                               = "CONFIGURATION_NAME_REQUIRED";
    public static final String CONFIGURATION_SAVE_EXCEPTION                              = "CONFIGURATION_SAVE_EXCEPTION";
    public static final String CONFIGURATION_CREATE_EXCEPTION                            = "CONFIGURATION_CREATE_EXCEPTION";

    /**
     * ACCESS_CONTROL_ERROR is a prefix of none of the others but shares its ACCESS_CONTROL_ start
     * with all of them. The DUPLICATE_ codes come in URL, URI and port forms.
     */
    public static final String ACCESS_CONTROL_ERROR                                      = "ACCESS_CONTROL_ERROR";
    public static final String ACCESS_CONTROL_PORT_ERROR                                 = "ACCESS_CONTROL_PORT_ERROR";
    public static final String ACCESS_CONTROL_URI_ERROR                                  = "ACCESS_CONTROL_URI_ERROR";
    public static final String ACCESS_CONTROL_URL_ERROR                                  = "ACCESS_CONTROL_URL_ERROR";
    public static final String ACCESS_CONTROL_DUPLICATE_URL_ERROR                        = "ACCESS_CONTROL_DUPLICATE_URL_ERROR";
    public static final String ACCESS_CONTROL_DUPLICATE_URI_ERROR                        = "ACCESS_CONTROL_DUPLICATE_URI_ERROR";
    public static final String ACCESS_CONTROL_DUPLICATE_PORT_ERROR                       = "ACCESS_CONTROL_DUPLICATE_PORT_ERROR";

    /**
     * Name and duplicate checks for roles and push initiators, each equal to its name.
     */
    public static final String ACCESS_CONTROL_NAME_ERROR                                 = "ACCESS_CONTROL_NAME_ERROR";
    public static final String ACCESS_CONTROL_DUPLICATE_ROLE_ERROR                       = "ACCESS_CONTROL_DUPLICATE_ROLE_ERROR";
    public static final String ACCESS_CONTROL_DUPLICATE_PUSH_INITIATOR_ERROR             = "ACCESS_CONTROL_DUPLICATE_PUSH_INITIATOR_ERROR";
    public static final String ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR                  = "ACCESS_CONTROL_PUSH_INITIATOR_NAME_ERROR";

    /**
     * An allow code and a deny code, each holding its bare name.
     */
    public static final String ACCESS_CONTROL_ALLOW                                      = "ACCESS_CONTROL_ALLOW";
    public static final String ACCESS_CONTROL_DENY                                       = "ACCESS_CONTROL_DENY";

    /**
     * Three warning codes that differ in push or pull and in authorization or authentication.
     */
    public static final String ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING                 = "ACCESS_CONTROL_PUSH_AUTHORIZATION_WARNING";
    public static final String ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING                 = "ACCESS_CONTROL_PULL_AUTHORIZATION_WARNING";
    public static final String ACCESS_CONTROL_PUSH_AUTHENTICATION_WARNING                = "ACCESS_CONTROL_PUSH_AUTHENTICATION_WARNING";

    /**
     * Holds its bare name.
     */
    public static final String CHANGE_SERVER_EXCEPTION                                   = "CHANGE_SERVER_EXCEPTION";

    /**
     * Both hold their bare names.
     */
    public static final String NULL_LOG_SERVICE                                          = "NULL_LOG_SERVICE";
    public static final String NO_RB                                                     = "NO_RB";

    /**
     * Transcoder codes that all carry EV_. NULL_TRANSCODER_SERVICE, for instance, holds
     * "EV_NULL_TRANSCODER_SERVICE".
     */
    public static final String NULL_TRANSCODER_SERVICE                                   = "EV_NULL_TRANSCODER_SERVICE";
    public static final String TRANSCODER_NOT_FOUND                                      = "EV_TRANSCODER_NOT_FOUND";
    public static final String REQUEST_TRANSCODING_ERROR                                 = "EV_REQUEST_TRANSCODING_ERROR";
    public static final String RESPONSE_TRANSCODING_ERROR                                = "EV_RESPONSE_TRANSCODING_ERROR";
    public static final String NOT_REGISTERED_WITH_FILTER                                = "EV_NOT_REGISTERED_WITH_FILTER";

    /**
     * Holds its bare name.
     */
    public static final String NULL_TOKENVALUE                                           = "NULL_TOKENVALUE";

    // Transcoders related LogCode
    public static final String PARSE_ERROR                                               = "PARSE_ERROR";
    /**
     * PARSE_ERROR above is a prefix of this value and of PARSE_ERROR_IN_ELEMENT further down.
     */
    public static final String PARSE_ERROR_UNEXPECTED_EOS                               = "PARSE_ERROR_UNEXPECTED_EOS";

    /**
     * The file null codes and the file size and name codes each equal their names. COD, JAD and
     * JAR each get their own entries.
     */
    public static final String COD_FILE_NULL                                             = "COD_FILE_NULL";
    public static final String JADFILE_NULL                                              = "JADFILE_NULL";
    public static final String JAR_FILE_NULL                                             = "JAR_FILE_NULL";
    public static final String NAME_NULL                                                 = "NAME_NULL";
    public static final String REQUESTED_FILE                                            = "REQUESTED_FILE";
    public static final String USING_CACHED_COD                                          = "USING_CACHED_COD";
    public static final String TRANSCODER_NOT_APPLIED                                    = "TRANSCODER_NOT_APPLIED";
    public static final String JAD_FILE_SIZE                                             = "JAD_FILE_SIZE";
    public static final String COD_FILE_SIZE                                             = "COD_FILE_SIZE";
    public static final String COD_FILE_NAME                                             = "COD_FILE_NAME";
    public static final String JAR_FILE_SIZE                                             = "JAR_FILE_SIZE";
    public static final String JAR_FILE_NAME                                             = "JAR_FILE_NAME";
    /**
     * Holds its bare name.
     */
    public static final String RAPC_CONFIG                                               = "RAPC_CONFIG";
    /**
     * Resource, jar and manifest codes, each equal to its name. JAR_COMPILED and JAR_NOT_COMPILED
     * differ by the NOT_.
     */
    public static final String RESOURCE_NOT_FOUND                                        = "RESOURCE_NOT_FOUND";
    public static final String INVALID_RESOURCE_URI_SCHEME                               = "INVALID_RESOURCE_URI_SCHEME";
    public static final String JAR_COMPILED                                              = "JAR_COMPILED";
    public static final String JAR_NOT_COMPILED                                          = "JAR_NOT_COMPILED";
    public static final String MISSING_MANIFEST                                          = "MISSING_MANIFEST";
    /**
     * The three INVALID_ file codes differ only in the file kind.
     */
    public static final String INVALID_JAD_FILE                                          = "INVALID_JAD_FILE";
    public static final String INVALID_COD_FILE                                          = "INVALID_COD_FILE";
    public static final String JAR_NOT_FOUND                                             = "JAR_NOT_FOUND";
    public static final String JAR_SIZE_MISMATCH                                         = "JAR_SIZE_MISMATCH";
    /**
     * Codes about cached and sibling files, each holding its bare name.
     */
    public static final String EMPTY_SIBLING_COD                                         = "EMPTY_SIBLING_COD";
    public static final String CACHED_COD_EXPIRED                                        = "CACHED_COD_EXPIRED";
    /**
     * The two selection codes share the text RIM_COD_SELECTION but remain separate values.
     */
    public static final String INVALID_RIM_COD_SELECTION                                 = "INVALID_RIM_COD_SELECTION";
    public static final String RIM_COD_SELECTION_OUT_OF_BOUNDS                           = "RIM_COD_SELECTION_OUT_OF_BOUNDS";
    /**
     * Null and unread-data codes, each equal to its name.
     */
    public static final String RECORD_NULL                                               = "RECORD_NULL";
    public static final String STREAM_NOT_READ                                           = "STREAM_NOT_READ";
    public static final String JAR_DATA_NULL                                             = "JAR_DATA_NULL";

    // JadFileParser related LogCode
    public static final String UNKNOWN_ACTION                                            = "UNKNOWN_ACTION";
    /**
     * IN_STATE and ON_CHAR hold their bare names.
     */
    public static final String IN_STATE                                                  = "IN_STATE";
    public static final String ON_CHAR                                                   = "ON_CHAR";
    /**
     * Holds its bare name. UNKNOWN_ACTION above and UNKNOWN_HOST earlier share the UNKNOWN_ start.
     */
    public static final String UNKNOWN_TYPE                                              = "UNKNOWN_TYPE";
    public static final String PARSE_ERROR_IN_ELEMENT                                    = "PARSE_ERROR_IN_ELEMENT";
    /**
     * INVALID_TAG_CURRENT_VERSION extends INVALID_TAG from earlier, so a prefix test on
     * INVALID_TAG matches both.
     */
    public static final String INVALID_WML_TAG                                           = "INVALID_WML_TAG";
    public static final String INVALID_TAG_CURRENT_VERSION                               = "INVALID_TAG_CURRENT_VERSION";
    /**
     * The value keeps the spelling used in the name exactly.
     */
    public static final String FILE_FORMAT_MISTMATCH                                     = "FILE_FORMAT_MISTMATCH";

    // CODReader related LogCode
    public static final String FOUND                                                     = "FOUND";
    /**
     * ILLEGAL_CONSTANT_TYPE is a prefix of the _STRING and _INTEGER values above it. Only equals
     * tells the three apart.
     */
    public static final String ILLEGAL_CONSTANT_TYPE_STRING                              = "ILLEGAL_CONSTANT_TYPE_STRING";
    public static final String ILLEGAL_CONSTANT_TYPE_INTEGER                             = "ILLEGAL_CONSTANT_TYPE_INTEGER";
    public static final String ILLEGAL_CONSTANT_TYPE                                     = "ILLEGAL_CONSTANT_TYPE";
    public static final String NO_INSTRUCTION_FOUND                                      = "NO_INSTRUCTION_FOUND";
    public static final String UNDEFINED_FUNCTION                                        = "UNDEFINED_FUNCTION";
    public static final String IN_LIBRARY                                                = "IN_LIBRARY";
    public static final String INVALID_OPCODE                                            = "INVALID_OPCODE";
    public static final String AT_OFFSET                                                 = "AT_OFFSET";
    public static final String ILLEGAL_PRAGMA                                            = "ILLEGAL_PRAGMA";
    /**
     * Stream offset codes. ACTUALLY_AT and AT_OFFSET share the AT text but are separate values.
     */
    public static final String BAD_STREAM_OFFSET                                         = "BAD_STREAM_OFFSET";
    public static final String ACTUALLY_AT                                               = "ACTUALLY_AT";
    public static final String BAD_SLACK_BYTE                                            = "BAD_SLACK_BYTE";
    public static final String OUTPUT_STREAM_OFFSET_4BYTE                                = "OUTPUT_STREAM_OFFSET_4BYTE";
    /**
     * Property offset and count codes, each equal to its name.
     */
    public static final String INTEGER_PROPERTY_OFFSET_PARSING                           = "INTEGER_PROPERTY_OFFSET_PARSING";
    public static final String PROPERTY_OFFSET                                           = "PROPERTY_OFFSET";
    public static final String LESS_THAN_COUNT                                           = "LESS_THAN_COUNT";
    /**
     * Compile and setup codes, each equal to its name.
     */
    public static final String EXPECTING_BRACKET                                         = "EXPECTING_BRACKET";
    public static final String COMPILE_ERROR                                             = "COMPILE_ERROR";
    public static final String LOCAL_VARIABLE                                            = "LOCAL_VARIABLE";
    public static final String ACCESS_CONTROL_PRAGMA_SPECIFIED                           = "ACCESS_CONTROL_PRAGMA_SPECIFIED";
    public static final String TEMP_DIR_CREATION_FAILURE                                 = "TEMP_DIR_CREATION_FAILURE";

    /**
     * XSL and XML well-formedness codes, each equal to its name.
     */
    public static final String XSL_TRANSFORMATION_FAILED                                 = "XSL_TRANSFORMATION_FAILED";
    public static final String XSL_STYLESHEET_NOT_FOUND                                  = "XSL_STYLESHEET_NOT_FOUND";
    public static final String INVALID_XSL_STYLESHEET                                    = "INVALID_XSL_STYLESHEET";
    public static final String NOT_WELL_FORMED                                           = "NOT_WELL_FORMED";

    /**
     * MONITOR_SERVICE_ codes, each equal to its name. The same prefix starts the EV_-free
     * exception codes further down, but not the EV_ ones.
     */
    public static final String MONITOR_SERVICE_UNAVAILABLE                               = "MONITOR_SERVICE_UNAVAILABLE";

    /**
     * A start code and an end code for the save task.
     */
    public static final String MONITOR_SERVICE_START_SAVE_TASK                           = "MONITOR_SERVICE_START_SAVE_TASK";
    public static final String MONITOR_SERVICE_END_SAVE_TASK                             = "MONITOR_SERVICE_END_SAVE_TASK";

    /**
     * Holds its bare name.
     */
    public static final String MONITOR_SERVICE_NO_DB_CONN                                = "MONITOR_SERVICE_NO_DB_CONN";

    /**
     * LOAD_STAT is not a prefix of LOADANDEVAL_STAT, because the words run together.
     */
    public static final String MONITOR_SERVICE_LOAD_STAT                                 = "MONITOR_SERVICE_LOAD_STAT";
    public static final String MONITOR_SERVICE_LOADANDEVAL_STAT                          = "MONITOR_SERVICE_LOADANDEVAL_STAT";
    public static final String MONITOR_SERVICE_SAVE_STAT                                 = "MONITOR_SERVICE_SAVE_STAT";
    public static final String MONITOR_SERVICE_PURGE_STAT                                = "MONITOR_SERVICE_PURGE_STAT";

    /**
     * Strategy codes for the monitor, each keeping the MONITOR_ prefix.
     */
    public static final String MONITOR_FAILED_INITIALIZE_DB_STRATEGY                     = "MONITOR_FAILED_INITIALIZE_DB_STRATEGY";
    public static final String MONITOR_DB_STRATEGY_NOT_AVAILABLE                         = "MONITOR_DB_STRATEGY_NOT_AVAILABLE";
    public static final String MONITOR_FILE_STRATEGY_NOT_AVAILABLE                       = "MONITOR_FILE_STRATEGY_NOT_AVAILABLE";
    public static final String MONITOR_PERSISTENCE_STRATEGY_DISABLED                     = "MONITOR_PERSISTAECE_STRATEGY_DISABLED";

    /**
     * Alert configuration and threshold limit codes, each equal to its name.
     */
    public static final String ALERT_CONFIGURATION_CACHE_ERROR                           = "ALERT_CONFIGURATION_CACHE_ERROR";
    public static final String ALERT_CONFIGURATION_LOAD_ERROR                            = "ALERT_CONFIGURATION_LOAD_ERROR";
    public static final String THRESHOLD_BAD_LOWER_LIMIT                                 = "THRESHOLD_BAD_LOWER_LIMIT";
    public static final String THRESHOLD_BAD_UPPER_LIMIT                                 = "THRESHOLD_BAD_UPPER_LIMIT";
    
    /**
     * Page label codes. Each MONITOR_JSPPAGE_ value equals its name, and the values continue down
     * to MONITOR_JSPPAGE_LOWER_LIMIT.
     */
    public static final String MONITOR_JSPPAGE_TITLE                                     = "MONITOR_JSPPAGE_TITLE";
    public static final String MONITOR_JSPPAGE_SUBTITLE                                  = "MONITOR_JSPPAGE_SUBTITLE";

    /**
     * Build and start labels, each holding its bare name.
     */
    public static final String MONITOR_JSPPAGE_BUILDNUMBER                               = "MONITOR_JSPPAGE_BUILDNUMBER";
    public static final String MONITOR_JSPPAGE_BUILDVERSION                              = "MONITOR_JSPPAGE_BUILDVERSION";
    public static final String MONITOR_JSPPAGE_BUILDDATE                                 = "MONITOR_JSPPAGE_BUILDDATE";
    public static final String MONITOR_JSPPAGE_BMDSSTARTEDON                             = "MONITOR_JSPPAGE_BMDSSTARTEDON";
    public static final String MONITOR_JSPPAGE_LASTCONNECTATTEMPT                        = "MONITOR_JSPPAGE_LASTCONNECTATTEMPT";
    public static final String MONITOR_JSPPAGE_BMDSCONNECTED                             = "MONITOR_JSPPAGE_BMDSCONNECTED";
    public static final String MONITOR_JSPPAGE_MDS_NAME                                  = "MONITOR_JSPPAGE_MDS_NAME";
    public static final String MONITOR_JSPPAGE_MDS_RUNNING                               = "MONITOR_JSPPAGE_MDS_RUNNING";

    /**
     * The MDS_ labels and the DB_CONNECTED label differ only in their last words.
     */
    public static final String MONITOR_JSPPAGE_MDS_URL                                   = "MONITOR_JSPPAGE_MDS_URL";
    public static final String MONITOR_JSPPAGE_MDS_IS_CONNECTED                          = "MONITOR_JSPPAGE_MDS_IS_CONNECTED";
    public static final String MONITOR_JSPPAGE_DB_CONNECTED                              = "MONITOR_JSPPAGE_DB_CONNECTED";

    /**
     * Device connection labels. The _MAX and _AVG latency labels are separate values.
     */
    public static final String MONITOR_JSPPAGE_MVNAME                                    = "MONITOR_JSPPAGE_MVNAME";
    public static final String MONITOR_JSPPAGE_DEVICECONNECTIONS                         = "MONITOR_JSPPAGE_DEVICECONNECTIONS";
    public static final String MONITOR_JSPPAGE_IMDEVICECONNECTIONS                       = "MONITOR_JSPPAGE_IMDEVICECONNECTIONS";
    public static final String MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX              = "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_MAX";
    public static final String MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG              = "MONITOR_JSPPAGE_LATENCYDEVICECONNECTIONS_AVG";
    public static final String MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS       = "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFDEVICECONNECTIONS";
    public static final String MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS         = "MONITOR_JSPPAGE_MAXCONTENTSIZEOFDEVICECONNECTIONS";
    public static final String MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS           = "MONITOR_JSPPAGE_NUMPACKETSFROMDEVICECONNECTIONS";

    /**
     * Push connection labels that follow the same naming as the device labels above.
     */
    public static final String MONITOR_JSPPAGE_PUSHCONNECTIONS                           = "MONITOR_JSPPAGE_PUSHCONNECTIONS";
    public static final String MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS         = "MONITOR_JSPPAGE_TOTALCONTENTSIZEOFPUSHCONNECTIONS";
    public static final String MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS           = "MONITOR_JSPPAGE_MAXCONTENTSIZEOFPUSHCONNECTIONS";
    public static final String MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS             = "MONITOR_JSPPAGE_NUMPACKETSFROMPUSHCONNECTIONS";

    /**
     * Queue and packet labels, each equal to its name.
     */
    public static final String MONITOR_JSPPAGE_RECEIVINGQUEUESIZE                         = "MONITOR_JSPPAGE_RECEIVINGQUEUESIZE";
    public static final String MONITOR_JSPPAGE_REFUSEDPACKETS                            = "MONITOR_JSPPAGE_REFUSEDPACKETS";
    public static final String MONITOR_JSPPAGE_INVALIDPACKETS                            = "MONITOR_JSPPAGE_INVALIDPACKETS";

    /**
     * Connection outcome labels. The IM variants prefix IM to the word after JSPPAGE_ and are
     * separate values.
     */
    public static final String MONITOR_JSPPAGE_CONNECTIONSUCCESS                         = "MONITOR_JSPPAGE_CONNECTIONSUCCESS";
    public static final String MONITOR_JSPPAGE_CONNECTIONTIMEOUT                         = "MONITOR_JSPPAGE_CONNECTIONTIMEOUT";
    public static final String MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT                       = "MONITOR_JSPPAGE_IMCONNECTIONTIMEOUT";
    public static final String MONITOR_JSPPAGE_IMCONNECTIONDROPPED                       = "MONITOR_JSPPAGE_IMCONNECTIONDROPPED";
    public static final String MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT                   = "MONITOR_JSPPAGE_IMCONNECTIONPACKETCOUNT";
    public static final String MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE                   = "MONITOR_JSPPAGE_IMCONNECTIONCONTENTSIZE";
    public static final String MONITOR_JSPPAGE_HTTP_ERRORS                               = "MONITOR_JSPPAGE_HTTP_ERRORS";

    /**
     * Both hold their bare names.
     */
    public static final String MONITOR_JSPPAGE_CONNECTIONFAILURE                         = "MONITOR_JSPPAGE_CONNECTIONFAILURE";
    public static final String MONITOR_JSPPAGE_CONNECTIONTRUNCATED                       = "MONITOR_JSPPAGE_CONNECTIONTRUNCATED";

    /**
     * Authorization and authentication labels, each equal to its name.
     */
    public static final String MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS                      = "MONITOR_JSPPAGE_AUTHORIZATIONSUCCESS";
    public static final String MONITOR_JSPPAGE_AUTHORIZATIONFAILURE                      = "MONITOR_JSPPAGE_AUTHORIZATIONFAILURE";
    public static final String MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION                    = "MONITOR_JSPPAGE_AUTHORIZATIONEXCEPTION";
    public static final String MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE               = "MONITOR_JSPPAGE_DEVICEAUTHENTICATIONFAILURE";

    /**
     * Both hold their bare names.
     */
    public static final String MONITOR_JSPPAGE_XMLTRANSCODED                             = "MONITOR_JSPPAGE_XMLTRANSCODED";
    public static final String MONITOR_JSPPAGE_WMLSTRANSCODED                            = "MONITOR_JSPPAGE_WMLSTRANSCODED";

    /**
     * Interval and limit labels. DB_CONNECTIONS and TOTAL_DB_CONNECTIONS are separate values.
     */
    public static final String MONITOR_JSPPAGE_INTERVAL_START                            = "MONITOR_JSPPAGE_INTERVAL_START";
    public static final String MONITOR_JSPPAGE_INTERVAL_END                              = "MONITOR_JSPPAGE_INTERVAL_END";
    public static final String MONITOR_JSPPAGE_DB_CONNECTIONS                            = "MONITOR_JSPPAGE_DB_CONNECTIONS";
    public static final String MONITOR_JSPPAGE_TOTAL_DB_CONNECTIONS                      = "MONITOR_JSPPAGE_TOTAL_DB_CONNECTIONS";
    public static final String MONITOR_JSPPAGE_UPPER_LIMIT                               = "MONITOR_JSPPAGE_UPPER_LIMIT";
    public static final String MONITOR_JSPPAGE_LOWER_LIMIT                               = "MONITOR_JSPPAGE_LOWER_LIMIT";

    /**
     * JSP_ labels, each equal to its name. JSP_NO_DATABASE_CONNECTIONS and
     * JSP_DATABASE_CONNECTIONS differ by the NO_.
     */
    public static final String JSP_HOME                                                  = "JSP_HOME";
    public static final String JSP_CONFIGURE_STATS                                       = "JSP_CONFIGURE_STATS";
    public static final String JSP_CONFIGURE_PURGE                                       = "JSP_CONFIGURE_PURGE";
    public static final String JSP_SHUTDOWN                                              = "JSP_SHUTDOWN";
    public static final String JSP_ACTIVE_BES                                            = "JSP_ACTIVE_BES";
    public static final String JSP_NO_DATABASE_CONNECTIONS                               = "JSP_NO_DATABASE_CONNECTIONS";
    public static final String JSP_DATABASE_CONNECTIONS                                  = "JSP_DATABASE_CONNECTIONS";
    public static final String JSP_STATISTICS_TITLE                                      = "JSP_STATISTICS_TITLE";
    public static final String JSP_STATUS_TITLE                                          = "JSP_STATUS_TITLE";
    public static final String JSP_STATISTICS_ERROR_TITLE                                = "JSP_STATISTICS_ERROR_TITLE";
    public static final String JSP_OPTIONS                                               = "JSP_OPTIONS";
    public static final String JSP_GENERAL_STATS                                         = "JSP_GENERAL_STATS";

    /**
     * Page labels for choosing the reference time, intervals and variables. STAT_CONFIG_LAST is a
     * prefix of the _HOUR, _6_HOURS and _DAY labels.
     */
    public static final String STAT_CONFIG_SELECT_REFERENCE_TIME                         = "STAT_CONFIG_SELECT_REFERENCE_TIME";
    public static final String STAT_CONFIG_DATE                                          = "STAT_CONFIG_DATE";
    public static final String STAT_CONFIG_SELECT_INTERVALS                              = "STAT_CONFIG_SELECT_INTERVALS";
    public static final String STAT_CONFIG_LAST_HOUR                                     = "STAT_CONFIG_LAST_HOUR";
    public static final String STAT_CONFIG_LAST_6_HOURS                                  = "STAT_CONFIG_LAST_6_HOURS";
    public static final String STAT_CONFIG_LAST_DAY                                      = "STAT_CONFIG_LAST_DAY";
    public static final String STAT_CONFIG_LAST                                          = "STAT_CONFIG_LAST";
    public static final String STAT_CONFIG_NEXT                                          = "STAT_CONFIG_NEXT";
    public static final String STAT_CONFIG_HOURS                                         = "STAT_CONFIG_HOURS";
    public static final String STAT_CONFIG_SELECT_VARIABLES                              = "STAT_CONFIG_SELECT_VARIABLES";
    public static final String STAT_CONFIG_SELECT_VARIABLES_ERR                          = "STAT_CONFIG_SELECT_VARIABLES_ERR";

    /**
     * Both hold their bare names.
     */
    public static final String STATS_NOT_AVAILABLE                                       = "STATS_NOT_AVAILABLE";
    public static final String INVALID_INDEX                                             = "INVALID_INDEX";

    /**
     * Labels for the purge time and purge task, sharing PURGE_STAT_ with the purge codes above.
     */
    public static final String PURGE_STAT_CONFIG_SELECT_PURGE_TIME                       = "PURGE_STAT_CONFIG_SELECT_PURGE_TIME";
    public static final String PURGE_STAT_CONFIG_DATE                                    = "PURGE_STAT_CONFIG_DATE";
    public static final String PURGE_STAT_TASK_EXECUTE                                   = "PURGE_STAT_TASK_EXECUTE";

    /**
     * A successful and an unsuccessful shutdown code. The second contains the first, so only
     * equals separates them.
     */
    public static final String SHUTDOWN_SUCCESSFUL                                       = "SHUTDOWN_SUCCESSFUL";
    public static final String SHUTDOWN_UNSUCCESSFUL                                     = "SHUTDOWN_UNSUCCESSFUL";

    /**
     * JSP tag error codes, each equal to its name. MV_ID_NOT_FOUND and MV_NOT_FOUND differ by ID_.
     */
    public static final String MONITOR_JSPTAGS_IMPROPER_NESTING                          = "MONITOR_JSPTAGS_IMPROPER_NESTING";
    public static final String MONITOR_JSPTAGS_MV_ID_NOT_FOUND                           = "MONITOR_JSPTAGS_MV_ID_NOT_FOUND";
    public static final String MONITOR_JSPTAGS_MV_NOT_FOUND                              = "MONITOR_JSPTAGS_MV_NOT_FOUND";
    public static final String MONITOR_JSPTAGS_MONITOR_SERVICE_NOT_FOUND                 = "MONITOR_JSPTAGS_MONITOR_SERVICE_NOT_FOUND";
    public static final String MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX                    = "MONITOR_JSPTAGS_INVALID_INTERVAL_INDEX";
    public static final String MONITOR_JSPTAGS_NO_MORE_INTERVALS                         = "MONITOR_JSPTAGS_NO_MORE_INTERVALS";

    /**
     * The first four monitor exception codes carry EV_. The two after them do not, so the values
     * do not share a single prefix.
     */
    public static final String MONITOR_SERVICE_SAVESTAT_EXCEPTION                        = "EV_MONITOR_SERVICE_SAVESTAT_EXCEPTION";
    public static final String MONITOR_SERVICE_LOADSTAT_EXCEPTION                        = "EV_MONITOR_SERVICE_LOADSTAT_EXCEPTION";
    public static final String MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION                 = "EV_MONITOR_SERVICE_LOADANDEVALSTAT_EXCEPTION";
    public static final String MONITOR_SERVICE_PURGESTAT_EXCEPTION                       = "EV_MONITOR_SERVICE_PURGESTAT_EXCEPTION";
    public static final String MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION                 = "MONITOR_SERVICE_ACQUIREJDBCCONN_EXCEPTION";
    public static final String MONITOR_SERVICE_EVENTSAVEJOB_UNKNOWNEVENT                 = "MONITOR_SERVICE_EVENTSAVEJOB_UNKNOWNEVENT";

    /**
     * Holds its bare name.
     */
    public static final String PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION                    = "PUSH_SERVICE_ACQUIREJDBCCONN_EXCEPTION";

    /**
     * Both hold their bare names.
     */
    public static final String MKDIR                                                     = "MKDIR";
    public static final String LOGFILE_CREATION_ERROR                                    = "LOGFILE_CREATION_ERROR";

    /**
     * Both hold their bare names.
     */
    public static final String MISSING                                                   = "MISSING";
    public static final String INVALID_ZIPFILE                                           = "INVALID_ZIPFILE";
    
    /**
     * The two servlet codes carry EV_. SBPUSH_URL_SYNTAX after them does not.
     */
    public static final String PUSHSERVLET_FAILED                                        = "EV_PUSHSERVLET_FAILED";
    public static final String SBPUSHSERVLET_FAILED                                      = "EV_SBPUSHSERVLET_FAILED";
    public static final String SBPUSH_URL_SYNTAX                                         = "SBPUSH_URL_SYNTAX";

    /**
     * Single-word codes holding their bare names.
     */
    public static final String MINUTES                                                   = "MINUTES";
    public static final String FOR                                                       = "FOR";
    
    // HTTP Status Codes
    public static final String HTTP_STATUS_100                                           = "HTTP_STATUS_100";
    /**
     * One constant exists for each status from 100 to 101, 200 to 206, 300 to 307, 400 to 417 and
     * 500 to 505, and for no other number. Joining "HTTP_STATUS_" with 404 yields
     * "HTTP_STATUS_404", equal to HTTP_STATUS_404, but joining it with 418 yields a string no
     * constant here holds.
     */
    public static final String HTTP_STATUS_101                                           = "HTTP_STATUS_101";
    public static final String HTTP_STATUS_200                                           = "HTTP_STATUS_200";
    public static final String HTTP_STATUS_201                                           = "HTTP_STATUS_201";
    public static final String HTTP_STATUS_202                                           = "HTTP_STATUS_202";
    public static final String HTTP_STATUS_203                                           = "HTTP_STATUS_203";
    public static final String HTTP_STATUS_204                                           = "HTTP_STATUS_204";
    public static final String HTTP_STATUS_205                                           = "HTTP_STATUS_205";
    public static final String HTTP_STATUS_206                                           = "HTTP_STATUS_206";
    public static final String HTTP_STATUS_300                                           = "HTTP_STATUS_300";
    public static final String HTTP_STATUS_301                                           = "HTTP_STATUS_301";
    public static final String HTTP_STATUS_302                                           = "HTTP_STATUS_302";
    public static final String HTTP_STATUS_303                                           = "HTTP_STATUS_303";
    public static final String HTTP_STATUS_304                                           = "HTTP_STATUS_304";
    public static final String HTTP_STATUS_305                                           = "HTTP_STATUS_305";
    public static final String HTTP_STATUS_306                                           = "HTTP_STATUS_306";
    public static final String HTTP_STATUS_307                                           = "HTTP_STATUS_307";
    public static final String HTTP_STATUS_400                                           = "HTTP_STATUS_400";
    public static final String HTTP_STATUS_401                                           = "HTTP_STATUS_401";
    public static final String HTTP_STATUS_402                                           = "HTTP_STATUS_402";
    public static final String HTTP_STATUS_403                                           = "HTTP_STATUS_403";
    public static final String HTTP_STATUS_404                                           = "HTTP_STATUS_404";
    public static final String HTTP_STATUS_405                                           = "HTTP_STATUS_405";
    public static final String HTTP_STATUS_406                                           = "HTTP_STATUS_406";
    public static final String HTTP_STATUS_407                                           = "HTTP_STATUS_407";
    public static final String HTTP_STATUS_408                                           = "HTTP_STATUS_408";
    public static final String HTTP_STATUS_409                                           = "HTTP_STATUS_409";
    public static final String HTTP_STATUS_410                                           = "HTTP_STATUS_410";
    public static final String HTTP_STATUS_411                                           = "HTTP_STATUS_411";
    public static final String HTTP_STATUS_412                                           = "HTTP_STATUS_412";
    public static final String HTTP_STATUS_413                                           = "HTTP_STATUS_413";
    public static final String HTTP_STATUS_414                                           = "HTTP_STATUS_414";
    public static final String HTTP_STATUS_415                                           = "HTTP_STATUS_415";
    public static final String HTTP_STATUS_416                                           = "HTTP_STATUS_416";
    public static final String HTTP_STATUS_417                                           = "HTTP_STATUS_417";
    public static final String HTTP_STATUS_500                                           = "HTTP_STATUS_500";
    public static final String HTTP_STATUS_501                                           = "HTTP_STATUS_501";
    public static final String HTTP_STATUS_502                                           = "HTTP_STATUS_502";
    public static final String HTTP_STATUS_503                                           = "HTTP_STATUS_503";
    public static final String HTTP_STATUS_504                                           = "HTTP_STATUS_504";
    public static final String HTTP_STATUS_505                                           = "HTTP_STATUS_505";
    
    /**
     * Both hold their bare names.
     */
    public static final String APPLICATION                                               = "APPLICATION";
    public static final String PROCESS_ID                                                = "PROCESS_ID";

    /* Codebook Constants */
    
    public static final String CHARSETS_SUPPORTED                                        = "CHARSETS_SUPPORTED";
    /**
     * Holds its bare name, like CHARSETS_SUPPORTED.
     */
    public static final String WEBSERVER                                                 = "WEBSERVER";
    
    /**
     * Channel lifecycle codes. CHANNEL_STOPPED is a prefix of CHANNEL_STOPPED_READING_FROM_SERVER,
     * so only exact matching separates them.
     */
    public static final String CHANNEL_CLOSED                                            = "CHANNEL_CLOSED";
    public static final String CHANNEL_OPENED                                            = "CHANNEL_OPENED";
    public static final String CHANNEL_NOT_ABLE_TO_CONNECT                               = "CHANNEL_NOT_ABLE_TO_CONNECT";
    public static final String CHANNEL_STARTED                                           = "CHANNEL_STARTED";
    public static final String CHANNEL_STOPPED                                           = "CHANNEL_STOPPED";
    public static final String CHANNEL_STOPPED_READING_FROM_SERVER                       = "CHANNEL_STOPPED_READING_FROM_SERVER";
    public static final String CHANNEL_CLEANUP                                           = "CHANNEL_CLEANUP";
    /**
     * SELECTOR_ERROR is a prefix of SELECTOR_ERROR_KEY, and the two are different values.
     */
    public static final String SELECTOR_ERROR_KEY                                        = "SELECTOR_ERROR_KEY";
    public static final String SELECTOR_ERROR                                            = "SELECTOR_ERROR";
    /**
     * Channel codes, each holding its bare name.
     */
    public static final String CHANNEL_TRYING                                            = "CHANNEL_TRYING";
    public static final String CHANNEL_STARTING                                          = "CHANNEL_STARTING";
    public static final String CHANNEL_LOGOFF                                            = "CHANNEL_LOGOFF";
    /**
     * Four packet state codes that differ only in their first word, each equal to its name.
     */
    public static final String INVALID_YAHOO_PACKET                                      = "INVALID_YAHOO_PACKET";
    public static final String TRUNCATED_YAHOO_PACKET                                    = "TRUNCATED_YAHOO_PACKET";
    public static final String COMPLETED_YAHOO_PACKET                                    = "COMPLETED_YAHOO_PACKET";
    public static final String FULL_YAHOO_PACKET                                         = "FULL_YAHOO_PACKET";
    /**
     * Channel codes, each holding its bare name.
     */
    public static final String CHANNEL_SEL_EXC                                           = "CHANNEL_SEL_EXC";
    public static final String CHANNEL_IO                                                = "CHANNEL_IO";
    public static final String CHANNEL_EOF                                               = "CHANNEL_EOF";
    /**
     * Both hold their bare names. NOTIFICATION_TYPE after them is distinct from NOTIFICATION
     * further down.
     */
    public static final String GMEID                                                     = "GMEID";
    public static final String GMETAG                                                    = "GMETAG";
    public static final String NOTIFICATION_TYPE                                         = "NOTIFICATION_TYPE";

    /**
     * Short field label codes, each equal to its name. SENT_UP and SENT_DOWN keep their
     * underscores, unlike the run-together SENTTO labels further down.
     */
    public static final String CONFIRM                                                   = "CONFIRM";
    public static final String CONTENT                                                   = "CONTENT";
    public static final String SENT_UP                                                   = "SENT_UP";
    public static final String SENT_DOWN                                                 = "SENT_DOWN";
    public static final String RECEIVED_FROM_BELOW                                       = "RECEIVED_FROM_BELOW";
    public static final String RECEIVED_FROM_ABOVE                                       = "RECEIVED_FROM_ABOVE";
    /**
     * TYPE, ERROR and the other single-word codes hold just the word. ERROR, for example, is a
     * prefix of ERRORCODE and ERRORMSG in this group.
     */
    public static final String TYPE                                                      = "TYPE";
    public static final String ERROR                                                     = "ERROR";
    public static final String HANDLER                                                   = "HANDLER";
    public static final String CONNECTIONHANDLER                                         = "CONNECTIONHANDLER";
    public static final String TAG                                                       = "TAG";
    /**
     * The connection key codes are spelled without underscores, and each value matches that
     * spelling.
     */
    public static final String CONNECTIONID                                              = "CONNECTIONID";
    public static final String PINCONNECTIONKEY                                          = "PINCONNECTIONKEY";
    public static final String UIDCONNECTIONKEY                                          = "UIDCONNECTIONKEY";
    /**
     * Codes for queue, session and routing fields, each holding its bare name.
     */
    public static final String QUEUESIZE                                                 = "QUEUESIZE";
    public static final String LOGOUT                                                    = "LOGOUT";
    public static final String DOMAINNAME                                                = "DOMAINNAME";
    public static final String FLOWCONTROLTIMEOUT                                        = "FLOWCONTROLTIMEOUT";
    public static final String PROTOCOL                                                  = "PROTOCOL";
    public static final String PORT                                                      = "PORT";
    /**
     * ERRORCODE and ERRORMSG are distinct from MISSING_ERRORCODE earlier, which holds its own
     * value.
     */
    public static final String ERRORCODE                                                 = "ERRORCODE";
    public static final String ERRORMSG                                                  = "ERRORMSG";
    /**
     * SEQUENCE is a prefix of SEQUENCENUMBER and of neither LASTSEQUENCENUMBER nor others. Each is
     * a separate value.
     */
    public static final String SEQUENCE                                                  = "SEQUENCE";
    public static final String DEVICEPIN                                                 = "DEVICEPIN";
    public static final String USERID                                                    = "USERID";
    /**
     * CONNECTION, CONNECTED and DISCONNECTED are three values, and CONNECTED is contained inside
     * DISCONNECTED.
     */
    public static final String CONNECTION                                                = "CONNECTION";
    public static final String CONNECTED                                                 = "CONNECTED";
    public static final String DISCONNECTED                                              = "DISCONNECTED";
    /**
     * Execution and queue codes. REMOVEDQUEUE is distinct from REMOVEDSENDQUEUE and
     * REMOVEDRECVQUEUE.
     */
    public static final String STARTEXECUTING                                            = "STARTEXECUTING";
    public static final String ENDEXECUTING                                              = "ENDEXECUTING";
    public static final String CREATEDQUEUE                                              = "CREATEDQUEUE";
    public static final String REMOVEDSENDQUEUE                                          = "REMOVEDSENDQUEUE";
    public static final String REMOVEDRECVQUEUE                                          = "REMOVEDRECVQUEUE";
    public static final String REMOVEDQUEUE                                              = "REMOVEDQUEUE";
    /**
     * Codes for queue outcomes and transmission, each holding its bare name.
     */
    public static final String REFUSED                                                   = "REFUSED";
    public static final String SENDINGQUEUE                                              = "SENDINGQUEUE";
    public static final String DROPPED                                                   = "DROPPED";
    public static final String HTTPTRANSMISSION                                          = "HTTPTRANSMISSION";
    public static final String HTTP_TRANSCODER                                           = "HTTP_TRANSCODER";
    /**
     * Direction codes run together without underscores, giving three received-from and three
     * sent-to values.
     */
    public static final String RECEIVEDFROMDEVICE                                        = "RECEIVEDFROMDEVICE";
    public static final String RECEIVEDFROMTRANSCODER                                    = "RECEIVEDFROMTRANSCODER";
    public static final String RECEIVEDFROMSERVER                                        = "RECEIVEDFROMSERVER";
    public static final String SENTTODEVICE                                              = "SENTTODEVICE";
    public static final String SENTTOTRANSCODER                                          = "SENTTOTRANSCODER";
    public static final String SENTTOSERVER                                              = "SENTTOSERVER";
    /**
     * Both hold their bare names.
     */
    public static final String AUTHENTICATEDWITH                                         = "AUTHENTICATEDWITH";
    public static final String UNKNOWN_MDS_EXCEPTION                                     = "UNKNOWN_MDS_EXCEPTION";
    /**
     * Packet state codes, each equal to its name.
     */
    public static final String CANCELLEDPACKET                                           = "CANCELLEDPACKET";
    public static final String TRUNCATEDPACKET                                           = "TRUNCATEDPACKET";
    public static final String EXTENDEDPACKET                                            = "EXTENDEDPACKET";
    public static final String NOHEADERPACKET                                            = "NOHEADERPACKET";
    /**
     * Codes for sending and packet handling, each holding its bare name.
     */
    public static final String YAHOOSENDING                                              = "YAHOOSENDING";
    public static final String FRAGMENTATION                                             = "FRAGMENTATION";
    public static final String READPACKET                                                = "READPACKET";
    public static final String LOGPACKET                                                 = "LOGPACKET";
    /**
     * Packet header field labels, each equal to its name. DATAGRAMACKREQUIRED extends ACKREQUIRED
     * only by text in front.
     */
    public static final String COMMAND                                                   = "COMMAND";
    public static final String REFERENCEID                                               = "REFERENCEID";
    public static final String SEQUENCENUMBER                                            = "SEQUENCENUMBER";
    public static final String SOURCEROUTINGPOINT                                        = "SOURCEROUTINGPOINT";
    public static final String DESTINATIONROUTINGPOINT                                   = "DESTINATIONROUTINGPOINT";
    public static final String MOREFLAG                                                  = "MOREFLAG";
    public static final String ACKREQUIRED                                               = "ACKREQUIRED";
    public static final String LASTSEQUENCENUMBER                                        = "LASTSEQUENCENUMBER";
    public static final String DATAGRAMACKREQUIRED                                       = "DATAGRAMACKREQUIRED";
    /**
     * Codes for routing and ping fields, each holding its bare name.
     */
    public static final String SRPID                                                     = "SRPID";
    public static final String PINGTAG                                                   = "PINGTAG";
    /**
     * Single-word labels for phase, result, size and packet.
     */
    public static final String PHASE                                                     = "PHASE";
    public static final String RESULT                                                    = "RESULT";
    public static final String SIZE                                                      = "SIZE";
    public static final String PACKET                                                    = "PACKET";
    /**
     * AUTHENTICATION, AUTHENTICATED and NOTAUTHENTICATED are separate values. AUTHENTICATED is
     * contained inside NOTAUTHENTICATED.
     */
    public static final String AUTHENTICATION                                            = "AUTHENTICATION";
    public static final String AUTHENTICATED                                             = "AUTHENTICATED";
    public static final String NOTAUTHENTICATED                                          = "NOTAUTHENTICATED";
    /**
     * Event and service position labels, each equal to its name.
     */
    public static final String EVENT                                                     = "EVENT";
    public static final String TOPSERVICE                                                = "TOPSERVICE";
    public static final String LOWERSERVICE                                              = "LOWERSERVICE";
    public static final String STATUS                                                    = "STATUS";
    /**
     * Diagnostic field labels for the exception class, stack trace, method, class and layer.
     */
    public static final String EXCEPTIONCLASS                                            = "EXCEPTIONCLASS";
    public static final String STACKTRACE                                                = "STACKTRACE";
    public static final String METHOD                                                    = "METHOD";
    public static final String CLASS                                                     = "CLASS";
    public static final String LAYER                                                     = "LAYER";
    /**
     * Message and routing labels. SOURCE and DESTINATION differ from SOURCEROUTINGPOINT and
     * DESTINATIONROUTINGPOINT above.
     */
    public static final String MESSAGE                                                   = "MESSAGE";
    public static final String VERSION                                                   = "VERSION";
    public static final String DESTINATION                                               = "DESTINATION";
    public static final String SOURCE                                                    = "SOURCE";
    /**
     * Thread, name and connect labels, each holding its bare name.
     */
    public static final String THREAD                                                    = "THREAD";
    public static final String NAME                                                      = "NAME";
    public static final String CONNECTSERVICES                                           = "CONNECTSERVICES";
    /**
     * Outcome and level words. DEBUG here is distinct from DEBUG_LOG_LEVEL_LABEL below.
     */
    public static final String SUCCEEDED                                                 = "SUCCEEDED";
    public static final String FAILED                                                    = "FAILED";
    public static final String DEBUG                                                     = "DEBUG";
    public static final String EXCEPTION                                                 = "EXCEPTION";
    public static final String INVALID                                                   = "INVALID";
    public static final String NOTIFICATION                                              = "NOTIFICATION";
    /**
     * Lifecycle words, each equal to its name. STARTED and STOPPED differ from CHANNEL_STARTED and
     * CHANNEL_STOPPED above.
     */
    public static final String STARTED                                                   = "STARTED";
    public static final String EXECUTE                                                   = "EXECUTE";
    public static final String INTERRUPTED                                               = "INTERRUPTED";
    public static final String PAUSED                                                    = "PAUSED";
    public static final String RESUMED                                                   = "RESUMED";
    public static final String STOPPED                                                   = "STOPPED";
    public static final String INITIALIZATION                                            = "INITIALIZATION";
    /**
     * Both hold their bare names.
     */
    public static final String SENDING                                                   = "SENDING";
    public static final String RECEIVING                                                 = "RECEIVING";

    /**
     * Seven level label codes, each equal to its name. Their order of declaration has no effect in
     * Java, so nothing about level order follows from it.
     */
    public static final String NONE_LOG_LEVEL_LABEL                                      = "NONE_LOG_LEVEL_LABEL";
    public static final String EVENT_LOG_LEVEL_LABEL                                     = "EVENT_LOG_LEVEL_LABEL";
    public static final String ERROR_LOG_LEVEL_LABEL                                     = "ERROR_LOG_LEVEL_LABEL";
    public static final String WARNING_LOG_LEVEL_LABEL                                   = "WARNING_LOG_LEVEL_LABEL";
    public static final String INFO_LOG_LEVEL_LABEL                                      = "INFO_LOG_LEVEL_LABEL";
    public static final String DEBUG_LOG_LEVEL_LABEL                                     = "DEBUG_LOG_LEVEL_LABEL";
    public static final String DEVELOPER_DEBUG_LOG_LEVEL_LABEL                           = "DEVELOPER_DEBUG_LOG_LEVEL_LABEL";

    /**
     * Four layout label codes, each holding its bare name.
     */
    public static final String DEFAULT_LAYOUT_LABEL                                      = "DEFAULT_LAYOUT_LABEL";
    public static final String BES_LAYOUT_LABEL                                          = "BES_LAYOUT_LABEL";
    public static final String HTML_LAYOUT_LABEL                                         = "HTML_LAYOUT_LABEL";
    public static final String XML_LAYOUT_LABEL                                          = "XML_LAYOUT_LABEL";

    /**
     * Both hold their bare names.
     */
    public static final String DEFAULT_LOCALE_COUNTRY                                    = "DEFAULT_LOCALE_COUNTRY";
    public static final String INVALID_PROPERTY_VALUE                                    = "INVALID_PROPERTY_VALUE";
}
