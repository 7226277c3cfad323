package net.rim.http;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import net.rim.transport.IoHandler2;
import net.rim.transport.IoOperation;
import net.rim.transport.SocketConnection2;
import net.rim.http.parse.ContentLengthBodyState;
import net.rim.http.parse.ParserState;
import net.rim.http.parse.RawBytesState;
import net.rim.http.parse.RequestMethodState;

/**
 * An HTTP server connection is responsible for handling a single
 * HTTP connection. it runs as a persistent state-machine which
 * parses each new request, processes it, and writes a response
 * back to the client.
 */
class HttpServerConnection implements IoHandler2 {
    // our local connection state
    SocketConnection2 socket;

    // our state
    private ParserState requestParser;
    /**
     * A writer is assigned only when a response is prepared, in prepareContinue(), readState() or
     * writeState().
     */
    private ParserState responseWriter;

    // our current objects
    private HttpRequest2 request;
    private HttpResponse2 response;

    // parser size limits
    private int maxSize;

    // the context
    private ServerContext server;

    // our handler
    private RequestHandler handler;

    // the address of the remote peer
    private InetAddress address;

    // whether the interim continue was already prepared for the current request
    private boolean continueSent;

    /**
     * Constructs a processor for the provided socket.
     *
     * @param server    the server that produced this connection
     * @param socket    the socket connection
     * @param maxSize   the maximum parser size for each request
     */
    HttpServerConnection(ServerContext server, SocketConnection2 socket, int maxSize) {
        this.server = server;
        this.socket = socket;
        this.maxSize = maxSize;
        // The remote address is read once and given to every request parsed on this socket.
        this.address = socket.getInetAddress();

        // a request object model's content to
        // the maximum size limits
        this.request = new HttpRequest2();
        // The size limit and address are set here and again for each keep-alive request in
        // onData().
        request.setMaxSize(maxSize);
        request.setRemoteAddress(address);

        // reading begins with a new request
        // and prepares to load the method
        this.requestParser = new RequestMethodState(request);

        // grab the handler for this request
        this.handler = this.server.getHandler();
    }

    /**
     * Parses received request data.
     *
     * @param data the data received from the client
     * @param last true if this is the last packet
     * @return the desired state after reception
     */
    @Override
    public IoOperation onReadable(ByteBuffer data, boolean last) {
        // advance data
        while (data.remaining() != 0 && !requestParser.isPaused() && !requestParser.isFailed()) {
            // we'll advance
            this.requestParser = this.requestParser.advance(data);

            // on our way to a continue message?
            if (requestParser instanceof ContentLengthBodyState) {
                // have start line headers
                if (request.isContinue() && !continueSent) {
                    // send this back immediately
                    prepareContinue();

                    // switch to writing
                    return IoOperation.WRITING;
                }
            }
        }

        // we might be done for now
        if (requestParser.isPaused()) {
            // processing
            return IoOperation.PROCESSING;
        } else if (last || requestParser.isFailed()) {
            // failure
            handler.onError(new LastStateException(requestParser));

            // close
            return IoOperation.COMPLETE;
        } else {
            // read more please
            return IoOperation.READING;
        }
    }

    /**
     * We fail the connection whenever reading fails.
     *
     * @param data the possibly null data buffer
     * @param e    the exception encountered
     * @return the next operation
     * @throws IOException if the operation should be reported as a failure
     */
    @Override
    public IoOperation onReadFailed(ByteBuffer data, IOException e) throws IOException {
        // don't handle read failures
        throw e;
    }

    /**
     * If we can write some more data, we'll try to advance the writer
     * and write more data as soon as possible.
     *
     * @param data the data buffer
     * @return the operation to perform
     */
    @Override
    public IoOperation onData(ByteBuffer data) {
        // advance as much as possible
        while (data.remaining() != 0 && !responseWriter.isPaused() && !responseWriter.isFailed()) {
            // The loop ends when the buffer has no room left or the writer pauses or fails. Below,
            // a pause is treated as the response being fully written.
            this.responseWriter = this.responseWriter.advance(data);
        }

        // are we paused ?
        if (responseWriter.isPaused()) {
            // have we heard a continue oracle?
            if (request.isContinue() && !requestParser.isPaused() && !requestParser.isFailed()) {
                // revert to read mode
                return IoOperation.READING;
            }

            // close?
            if (response.isKeepAlive()) {
                // A fresh request, parser and handler are set up for each keep-alive cycle, so
                // nothing from the previous exchange carries over.
                this.request = new HttpRequest2();
                this.continueSent = false;
                this.request.setMaxSize(maxSize);
                this.request.setRemoteAddress(address);

                // restart the parser cycle from the start
                this.requestParser = new RequestMethodState(request);

                // grab a new handler
                this.handler = this.server.getHandler();

                // wait for data
                return IoOperation.READING;
            } else {
                // close the connection
                return IoOperation.COMPLETE;
            }
        } else if (responseWriter.isFailed()) {
            // failure
            onError(new LastStateException(responseWriter));

            // incomplete
            return IoOperation.COMPLETE;
        } else {
            // waiting to push more data
            return IoOperation.WRITING;
        }
    }

    /**
     * When an operation fails we mark us as done.
     *
     * @param data the data buffer
     * @param op   the operation
     * @param e    the failure
     * @return the new operation to perform
     * @throws IOException when operation should be reported as fatal transport failure
     */
    @Override
    public IoOperation onOperationFailed(ByteBuffer data, IoOperation op, IOException e) throws IOException {
        // notify and mark complete
        throw e;
    }

    /**
     * Prepares a continue message for this buffer.
     */
    private void prepareContinue() {
        // return a continue
        this.response = new HttpResponse2();
        // This interim 100 response gets its own writer, while the request parser stays in its
        // body state. onData() returns to reading once the 100 is written.
        response.setMaxSize(maxSize);
        response.setDateNow();
        response.addServerHeader();
        response.updateContentLength();
        response.setHttpVersion(ProtocolVersion.HTTP_1_1);
        response.setStatusCode(100);
        response.setStatusDescription("Continue");

        // write new state
        this.responseWriter = new RawBytesState(response);
        this.continueSent = true;
    }

    /**
     * Processes a fully read request and prepares its response.
     *
     * @return the next operation
     */
    @Override
    public IoOperation readState() {
        // prepare our response
        this.response = new HttpResponse2();
        // The defaults are 200 "Ok" over HTTP/1.1, and the handler may change any of them.
        response.setMaxSize(maxSize);
        response.setDateNow();
        response.addServerHeader();
        response.updateContentLength();
        response.setHttpVersion(ProtocolVersion.HTTP_1_1);
        // setVersion copies the request's getVersion() onto the response, separate from the HTTP
        // version set just above.
        response.setVersion(request.getVersion());
        response.setStatusCode(200);
        response.setStatusDescription("Ok");

        if (request.isKeepAlive()) {
            // Keep-alive mirrors the request. onData() later checks the response's flag to choose
            // between reading the next request and closing.
            response.setKeepAlive();
        } else {
            response.setClose();
        }

        // what's the current handler state?
        CompletionGuard guard = new CompletionGuard(this);
        // The guard is attached before the handler runs, so the handler can complete the response
        // through it.
        response.setCompletionListener(guard);

        // make sure not to hang a connection
        try {
            // let the handler process the request
            this.handler.handle(request, response);

            // if after handling, we haven't marked
            // this connection complete, we need
            // to suspend it until the handler
            // completes
            if (guard.suspend()) {
                // No writer is created while suspended. writeState() builds one from this same
                // response when writing resumes.
                return IoOperation.SUSPENDED;
            }

            // start writing, we're ready
            this.responseWriter = new RawBytesState(response);

            // basically just move to a write
            return IoOperation.WRITING;
        } catch (Throwable t) {
            // notify top-level with message
            onError(t);

            // set it to a 500 error
            String message = t.getMessage();
            // The response the handler may have partly filled is reused, so any headers it set are
            // kept. Only status and body are replaced, and a null message leaves a null body.
            response.setStatusCode(500);
            response.setStatusDescription("Internal Server Error");
            response.setBody(message == null ? null : message.getBytes());

            // raw body state for transmission
            this.responseWriter = new RawBytesState(response);

            // prepare to write
            return IoOperation.WRITING;
        }
    }

    /**
     * Resumes writing the current response.
     *
     * @return the write operation
     */
    @Override
    public IoOperation writeState() {
        // reset the write state
        this.responseWriter = new RawBytesState(response);

        // write after resume
        return IoOperation.WRITING;
    }

    /**
     * When the request completes, we prepare to read again.
     *
     * @return the read state
     */
    @Override
    public IoOperation completeState() {
        // start reading again
        return IoOperation.READING;
    }

    /**
     * Passes an error to the handler, ignoring any failure
     * the handler raises.
     *
     * @param e the root exception
     */
    @Override
    public void onError(Throwable e) {
        // the handler can optionally receive an error
        try {
            // pass to the handler
            handler.onError(e);
        } catch (Throwable ignored) {
        }
    }
}
