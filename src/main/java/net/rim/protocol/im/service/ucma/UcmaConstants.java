/*
 * Compile-time constants shared by this package; an interface's fields are implicitly public,
 * static and final. MAX_MESSAGE_SIZE, 524288, bounds each message that PipeClient writes or reads.
 */
package net.rim.protocol.im.service.ucma;

/**
 * Constants shared by the UCMA service classes.
 */
public interface UcmaConstants {

    static final int STATE_ONE = 1;
    
    static final int STATE_TWO = 2;

    static final boolean BUDDY_LIST_DISABLED = false;
    
    static final boolean CONTACT_GROUP_LOADING_SUPPORTED = false;
    
    static final boolean NATIVE_USER_PROXY_SUPPORTED = true;

    static final boolean ALL_CONTACTS_SUBSCRIBED = true;

    static final int RETRY_LIMIT = 4;

    static final int MAX_RETRIES = 10;
    
    static final int MAX_QUEUE_SIZE = 100;

    static final int POOL_SIZE = 10;

    static final int SERVER_PORT = 65061;

    static final int CONNECT_TIMEOUT_SECONDS = 18;
    
    static final int READ_TIMEOUT_SECONDS = 15;
    
    static final int WRITE_TIMEOUT_SECONDS = 20;
    
    /** Maximum message size in bytes */
    static final int MAX_MESSAGE_SIZE = 512 * 1024;
    
    static final int DEFAULT_TIMEOUT_SECONDS = 600;
}
