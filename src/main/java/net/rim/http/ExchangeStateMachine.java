/*
 * Drives one HTTP exchange over a socket connection as a state machine: the I/O layer runs it
 * through writeState and readState, feeds request bytes through onData and received response bytes
 * through onReadable, and each of these returns an IoOperation telling the caller to write, read,
 * suspend, keep processing or finish. Request and response parsing use chains of ParserState
 * objects, where advance returns the next parser and the paused, failed and done flags decide the
 * next exchange state in advanceRequest and advanceResponse. The handler given to setNextHandler
 * is copied into next by writeState; it fills in the request and receives the response and errors.
 * Data for a secure response body is held back by onReadable and parsed later in readState under
 * the response buffer's lock.
 */
package net.rim.http;

import static net.rim.http.ExchangeState.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;

import net.rim.http.parse.BodyState;
import net.rim.http.parse.ContentLengthBodyState;
import net.rim.http.parse.ErrorState;
import net.rim.http.parse.HeaderEndState;
import net.rim.http.parse.MethodState;
import net.rim.http.parse.ParserState;
import net.rim.http.parse.RawBytesWriteState;
import net.rim.transport.IoOperation;
import net.rim.transport.SocketConnection2;
import net.rim.utility.buffer2.DataTransfer;
import net.rim.utility.jobpool.JobThread;

public class ExchangeStateMachine implements Exchange {

   /**
    * Handler that fills in requests and receives responses and errors; it is copied from
    * initialHandler on each writeState, so it stays null until the first writeState.
    */
   ResponseHandler  next;
   BasicRequest     request;
   BasicResponse    response;
   ParserState      requestState;
   ParserState      responseState;
   ExchangeState    state;
   SocketConnection2 securityInfo;
   /**
    * Size limit given to every request and response this machine creates.
    */
   private final int        maxSize;
   private boolean          chunked;
   final int readBufferSize;
   final int        writeBufferSize;
   /**
    * Duplicate of held-back response data; it is non-null only between onReadable and the
    * RESPONSE_XFER step that parses it.
    */
   ByteBuffer       pendingBuffer;
   /**
    * The eof flag that came with pendingBuffer, passed to advanceResponse once the held-back data
    * has been parsed.
    */
   boolean          deferred;
   /**
    * Set once the RawBytesWriteState reports its bytes written; the next onData call then sets
    * requestEnded.
    */
   boolean          lastChunk;
   /**
    * Lets onOperationFailed switch to consuming the body instead of rethrowing the failure.
    */
   boolean          requestEnded;
   /**
    * Once true, REQUEST_XFER goes back to REQUEST_CONSUME_BODY instead of REQUEST_BODY.
    */
   boolean          bodyConsumed;
   /**
    * Scratch buffer of 8192 bytes, allocated on first use in REQUEST_CONSUME_BODY and reused
    * afterwards.
    */
   ByteBuffer       consumeBuffer;
   private ResponseHandler initialHandler;

   /**
    * Starts in REQUEST_CONTROL so the first readState builds a request; chunked is passed to each
    * RawBytesWriteState it creates.
    */
   ExchangeStateMachine(int maxSize, int readBufferSize, int writeBufferSize, boolean chunked) {
   
      this.maxSize = maxSize;
      this.readBufferSize = readBufferSize;
      this.writeBufferSize = writeBufferSize;
      this.chunked = chunked;

      state = REQUEST_CONTROL;
   }

   @Override
   public void setNextHandler(ResponseHandler fHandler) {
      initialHandler = fHandler;
   }

   @Override
   public IoOperation onReadable(ByteBuffer buf, boolean eof) {

      // Response bytes are accepted only in RESPONSE_BODY or RESPONSE_CONTROL; in any other state
      // the exchange moves to RESPONSE_ERROR below.
      if (state == RESPONSE_BODY || state == RESPONSE_CONTROL) {
         // Fancy stuff--try to get all the data at once
         while (buf.remaining() != 0 && !responseState.isPaused() && !responseState.isFailed() && !responseState.isDone()) {
            // Need to do something special if we've hit the body
            if (responseState instanceof BodyState && state == RESPONSE_CONTROL) {
               // The loop stops at the start of the body with the rest of buf unparsed, so
               // readState can hand the response to the handler in RESPONSE_NOTIFY before any body
               // bytes are parsed.
               try {
                  state = RESPONSE_NOTIFY;
                  return IoOperation.PROCESSING;
               }
               catch (final Throwable ex) {
                  state = RESPONSE_ERROR;
                  return IoOperation.PROCESSING;
               }
            }
            // A secure body is not parsed on the I/O thread. The rest of buf is kept in
            // pendingBuffer and parsed later in readState(), in state RESPONSE_XFER, under the
            // response buffer's lock. Only one deferred buffer may be outstanding, so a second one
            // turns into RESPONSE_ERROR.
            if (responseState instanceof BodyState && response.isSecure()) {
               if (pendingBuffer != null) {// Already have a pending buffer
                  state = RESPONSE_ERROR;
                  return IoOperation.PROCESSING;
               }
               state = RESPONSE_XFER;
               // The duplicate shares the content but has its own position, so moving buf to its
               // limit tells the caller all data was consumed while pendingBuffer still reads from
               // the old position.
               pendingBuffer = buf.duplicate();
               buf.position(buf.limit()); // Consumes all remaining data here
               deferred = eof;
               return IoOperation.PROCESSING;
            }
            // advance consumes bytes from buf and returns the parser for what follows; the loop
            // ends when buf is empty or the parser pauses, fails or finishes.
            responseState = responseState.advance(buf);
         }
         return advanceResponse(eof);
      }
      state = RESPONSE_ERROR;
      return IoOperation.PROCESSING;
   }

   @Override
   public IoOperation onReadFailed(ByteBuffer buffer, IOException fex) throws IOException {
      // A failed read is tolerated only while a content-length body is being parsed, and then
      // reading continues; with no response parser or any other parser the exception is rethrown.
      if (responseState == null || !(responseState instanceof ContentLengthBodyState)) {
         throw fex;
      }
      return IoOperation.READING;
   }

   @Override
   public IoOperation onData(ByteBuffer buf) {
      // lastChunk left from the previous call means the request bytes were already all written, so
      // this call marks the request as ended.
      if (lastChunk) {
         requestEnded = true;
      }
      // Only request-side states accept data here; any other state becomes RESPONSE_ERROR.
      if (state == REQUEST_BODY || state == REQUEST_CONSUME_BODY || state == REQUEST_CONTROL) {
         // Fancy stuff--try to get all the data at once
         while (buf.remaining() != 0
            && !requestState.isPaused()
            && !requestState.isFailed()
            && !requestState.isDone()) {
            requestState = requestState.advance(buf);
            if (requestState instanceof RawBytesWriteState) {
               lastChunk = ((RawBytesWriteState)requestState).isWritten();
            }
         }
         return advanceRequest();
      }
      state = RESPONSE_ERROR;
      return IoOperation.PROCESSING;
   }

   @Override
   public IoOperation onOperationFailed(ByteBuffer fBuffer, IoOperation fResult, IOException fex)
      throws IOException {
      // With the request parser paused the failure is ignored and the intended result is returned
      // unchanged.
      if (requestState != null && requestState.isPaused()) {
         return fResult;
      }
      else if (requestEnded) {
         // After the request has ended, a failed operation switches to consuming the remaining
         // body, and bodyConsumed keeps later REQUEST_XFER steps in that mode.
         bodyConsumed = true;
         state = REQUEST_CONSUME_BODY;
         return IoOperation.PROCESSING;
      }
      throw fex;
   }

   /**
    * Runs the exchange state machine until an I/O operation is needed.
    */
   @Override
   public IoOperation readState() {
      IoOperation myResult;

      // Renames the thread before running; while request is null the name is left as it is.
      tagThreadWithRequest();

      // Steps that move to an error, DONE or another internal state return PROCESSING, so this
      // loop runs the next step at once and only leaves when an I/O operation or completion is
      // due.
      do {
         if (state == REQUEST_CONTROL) {
            try {
               // Builds a keep-alive HTTP/1.1 GET request with the size limit, then lets next fill
               // it in; any exception from the handler moves to REQUEST_ERROR.
               request = new BasicRequest();
               request.setMaxSize(maxSize);
               request.setKeepAlive();
               request.setHttpVersion(ProtocolVersion.HTTP_1_1);
               request.setVersion(HttpMethod2.GET);
               next.onRequest(request);
               // The RawBytesWriteState writes the request, and the RequestBodyTask built over the
               // request buffer is set as its listener.
               requestState = new RawBytesWriteState(request, this.chunked);
               RequestBodyTask bodyTask =
                  new RequestBodyTask(this, request.getBuffer(), (RawBytesWriteState)requestState);
               ((RawBytesWriteState)requestState).setListener(bodyTask);
               state = REQUEST_BODY;
               myResult = IoOperation.WRITING;
            }
            catch (Throwable ex) {
               myResult = IoOperation.PROCESSING;
               state = REQUEST_ERROR;
            }
         }
         else if (state == REQUEST_BODY) {
            myResult = IoOperation.WRITING;
         }
         else if (state == REQUEST_CONSUME_BODY) {
            // Each pass clears the buffer, so onData sees all 8192 bytes remaining and hands them
            // to the request parser; the passes repeat while onData asks for WRITING.
            if (consumeBuffer == null) {
               consumeBuffer = ByteBuffer.allocate(8192);
            }
            do {
               consumeBuffer.clear();
               myResult = onData(consumeBuffer);
               consumeBuffer.flip();
            }while (myResult == IoOperation.WRITING);
         }
         else if (state == REQUEST_XFER) {
            // Reached when the request parser is done: writing is suspended, resumeRead is called
            // on the request buffer, and the state goes back to writing or consuming the body.
            if (!bodyConsumed) {
               state = REQUEST_BODY;
            }
            else {
               state = REQUEST_CONSUME_BODY;
            }
            myResult = IoOperation.SUSPENDED_WRITING;
            request.getBuffer().resumeRead();
         }
         else if (state == RESPONSE_CONTROL) {
            try {
               // Clears the parsers, request and response, then waits for reads in RESPONSE_BODY.
               requestState = null;
               request = null;
               responseState = null;
               response = null;
               state = RESPONSE_BODY;
               myResult = IoOperation.READING;
            }
            catch (Throwable ex) {
               myResult = IoOperation.PROCESSING;
               state = RESPONSE_ERROR;
            }
         }
         else if (state == RESPONSE_NOTIFY) {
            // securityInfo must have been set through setTransport before any response reaches
            // this state. The TLS headers are added only when a peer certificate string exists.
            try {
               // The response gets a DataTransfer whose writer is a ResponseParseTask over the
               // current body parser, so the body is delivered through that buffer after the
               // handler sees the response.
               DataTransfer dt = new DataTransfer();
               dt.setWriter(new ResponseParseTask(this, (BodyState)responseState));
               response.setBuffer(dt);
               final String certificateString = securityInfo.getPeerCertificateString();
               if (certificateString != null) {
                  response.addHeader("x-rim-ssl-certificate", certificateString);
                  response.addHeader("x-rim-ssl-ciphersuite", securityInfo.getAuthType());
                  response.addHeader("x-rim-ssl-protocol", securityInfo.getProtocol());
               }
               // Any exception here, from the certificate lookup or the handler, moves to
               // RESPONSE_ERROR.
               next.onResponse(response);

               state = RESPONSE_BODY;
               myResult = IoOperation.READING;
            }
            catch (final Throwable ex) {
               myResult = IoOperation.PROCESSING;
               state = RESPONSE_ERROR;
            }
         }
         else if (state == RESPONSE_BODY) {
            myResult = IoOperation.READING;
         }
         else if (state == RESPONSE_XFER) {
            // Parse the deferred data while holding the response buffer's lock
            Lock lk = response.getBuffer().getLock();
            lk.lock();
            try {
               // Same parse loop as onReadable, but over the held-back buffer.
               while (pendingBuffer.remaining() != 0 && !responseState.isPaused() && !responseState.isFailed() && !responseState.isDone()) {
                  responseState = responseState.advance(pendingBuffer);
               }
               pendingBuffer = null;
               state = RESPONSE_BODY;
               // The saved eof flag decides completion or error as if the data had just arrived.
               myResult = advanceResponse(deferred);
            }
            catch (final Throwable ex) {
               myResult = IoOperation.PROCESSING;
               state = RESPONSE_ERROR;
            }
            finally {
               // Released in finally so a failing parse still frees the lock.
               lk.unlock();
            }
         }
         else if (state == DONE) {
            try {
               // A response that already has a buffer is finished through it; one without a buffer
               // is handed to the handler here. Then the machine returns to REQUEST_CONTROL and
               // suspends until the next exchange.
               DataTransfer dt = response.getBuffer();
               if (dt != null) {
                  dt.finish();
               }
               else {
                  next.onResponse(response);
               }

               response.setBuffer(null);
               requestState = null;
               request = null;
               state = REQUEST_CONTROL;
               myResult = IoOperation.SUSPENDED;
            }
            catch (final Throwable ex) {
               myResult = IoOperation.PROCESSING;
               state = RESPONSE_ERROR;
            }
         }
         else {
            // Time to error out;
            Throwable ex;
            try {
               // REQUEST_ERROR reports the request parser, every other unmatched state the
               // response parser; an ErrorState's own exception is preferred, else a
               // LastStateException wraps the last parser.
               ParserState curState = state == REQUEST_ERROR ? requestState : responseState;
               if (curState instanceof ErrorState && ((ErrorState)curState).getException() != null) {
                  ex = ((ErrorState)curState).getException();
               }
               else {
                  ex = new LastStateException(curState);
               }
               onError(ex);
            }
            finally {
               // COMPLETE is set in finally, so the loop ends even if building or reporting the
               // error throws.
               myResult = IoOperation.COMPLETE;
            }
         }

      }while (myResult == IoOperation.PROCESSING);

      return myResult;
   }

   @Override
   public IoOperation writeState() {
      // A handler set via setNextHandler takes effect only at the next writeState.
      next = initialHandler;
      return readState();
   }

   @Override
   public IoOperation completeState() {
      // Only the deferred-read data is cleared. Parser states, the request and the response are
      // replaced during the next readState().
      deferred = false;
      // Only the held-back read data is cleared; parsers, request and response are replaced by the
      // next readState.
      pendingBuffer = null;
      state = REQUEST_CONTROL;
      return IoOperation.SUSPENDED;
   }

   @Override
   public void onError(final Throwable fx) {
      tagThreadWithRequest();
      try {
         // Falls back to initialHandler while next is still null before the first writeState.
         if (next != null) {
            next.onError(fx);
         }
         else if (initialHandler != null) {
            initialHandler.onError(fx);
         }
      }
      catch (final Throwable ex) {
         // Errors thrown by the handlers are ignored
         return;
      }
   }

   @Override
   public void setTransport(final SocketConnection2 fInfo) {
      securityInfo = fInfo;
   }

   /* Privates */
   private IoOperation advanceRequest() {
      IoOperation myResult;
      // A paused request parser means the request has gone out, so a response is created carrying
      // the request's method and parsing starts at the method state.
      if (requestState.isPaused()) {
         response = new BasicResponse();
         response.setMaxSize(maxSize);
         response.setVersion(request.getVersion());
         responseState = new MethodState(response);
         state = RESPONSE_CONTROL;
         myResult = IoOperation.READING;
      }
      else if (requestState.isFailed()) {
         state = REQUEST_ERROR;
         myResult = IoOperation.PROCESSING;
      }
      else if (requestState.isDone()) {
         // A finished request parser goes through REQUEST_XFER, which resumes the request buffer.
         state = REQUEST_XFER;
         myResult = IoOperation.PROCESSING;
      }
      else {
         myResult = IoOperation.WRITING;
      }
      return myResult;
   }

   private IoOperation advanceResponse(boolean fEof) {
      IoOperation myResult;
      // The && binds tighter than ||, so eof counts as success only inside a content-length body
      // or at the header end; for example, a close right after the headers completes the response.
      if (responseState.isPaused()
         || fEof
            && (responseState instanceof ContentLengthBodyState || responseState instanceof HeaderEndState)) {
         // A 100 Continue is dropped: a fresh response with the same method is parsed while the
         // state stays unchanged.
         if (response.getStatusCode() != 100) {
            state = DONE;
            myResult = IoOperation.PROCESSING;
         }
         else {
            // 100 Continue: start parsing a fresh response
            response = new BasicResponse();
            response.setMaxSize(maxSize);
            response.setVersion(request.getVersion());
            responseState = new MethodState(response);
            myResult = IoOperation.READING;
         }
      }
      else if (responseState.isFailed() || fEof) {
         // Any other eof, or a failed parser, is an error.
         state = RESPONSE_ERROR;
         myResult = IoOperation.PROCESSING;
      }
      else if (responseState.isDone()) {
         // A parser that is done without pausing ends the operation with COMPLETE.
         myResult = IoOperation.COMPLETE;
      }
      else {
         myResult = IoOperation.READING;
      }
      return myResult;
   }

   /**
    * Names the current job thread after the request line of this exchange.
    */
   public void tagThreadWithRequest() {
      Thread poolThread = Thread.currentThread();
      // Only job pool threads are renamed, and only while a request exists; for method GET, host
      // "h" and URI "/a" the name is "GET h/a", as no separator goes between host and URI.
      if (poolThread instanceof JobThread && request != null) {
         final JobThread wurkThread = (JobThread)poolThread;
         StringBuilder name = new StringBuilder();
         name.append(request.getVersion());
         name.append(' ');
         name.append(request.getHost());
         name.append(request.getRequestUri());
         wurkThread.setJobName(name.toString());
      }
   }
}
