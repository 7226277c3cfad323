package net.rim.protocol.dftp;

import java.io.IOException;

/**
 * Handles one parsed DFTP request and sends its response.
 */
public interface RequestHandler {
    /**
     * Processes the request; a handler sends exactly one response.
     * 
     * @param request the parsed request
     * @throws IOException in case of protocol level problems
     */
    void handle(DftpRequest request) throws IOException;
}
