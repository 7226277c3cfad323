/*
 * Drives one HTTP request and response over a socket connection as a state machine, answering the
 * transport's callbacks with the next IoOperation. writeState adopts the handler queued by
 * setNextHandler and falls into readState. In the REQUEST state, readState builds the request,
 * lets the handler fill it and starts a request parser; onData runs that parser over outgoing
 * bytes, and once it pauses, onReadable parses the response. When the response parser pauses,
 * readState in the RESPONSE state delivers the response, clears all per-exchange fields and
 * returns to REQUEST. Parser failures or early end of input move to an error state, which
 * readState reports to the handler.
 */
package net.rim.http;

import java.io.IOException;
import java.nio.ByteBuffer;

import net.rim.http.parse.BytePayloadState;
import net.rim.http.parse.ContentLengthBodyState;
import net.rim.http.parse.ErrorState;
import net.rim.http.parse.MethodState;
import net.rim.http.parse.ParserState;
import net.rim.transport.SocketConnection2;
import net.rim.transport.IoOperation;

class HttpExchangeHandler implements Exchange
{
   /**
    * Size limit applied to every request and response built here.
    */
   private final int        maxBufferSize;
   private ResponseHandler  downstream, pendingDownstream;
   private HttpRequest2     request;
   private HttpResponse2    response;
   private ParserState      requestParser, responseParser;
   private MessageKind      state;
   private SocketConnection2 transport;

   HttpExchangeHandler(int maxBufferSize)
   {
      this.maxBufferSize = maxBufferSize;
      state = MessageKind.REQUEST;
   }

   @Override
   public void setNextHandler(ResponseHandler pending)
   {
      this.pendingDownstream = pending;
   }

   @Override
   public IoOperation onReadable(ByteBuffer readbuf, boolean eof)
   {
      IoOperation nextstate;

      // drive the parser until it pauses, fails, or the buffer is empty
      while ((readbuf.remaining() != 0) //
            && !responseParser.isPaused() //
            && !responseParser.isFailed())
      {
         responseParser = responseParser.advance(readbuf);
      }

      // End of input while a Content-Length body is being read counts as a finished parse rather
      // than an error.
      if (responseParser.isPaused() || (eof && responseParser instanceof ContentLengthBodyState))
      {
         // The interim response is dropped. A fresh response with the same limit and version
         // restarts parsing at the status line, and reading continues for the final response.
         if (response.getStatusCode() == 100) // HTTP/1.1 100 Continue
         {
            response = new HttpResponse2();
            response.setMaxSize(maxBufferSize);
            response.setHttpVersion(request.getHttpVersion());
            responseParser = new MethodState(response);
            nextstate = IoOperation.READING;
         }
         else
         {
            nextstate = IoOperation.PROCESSING;
         }
      }
      else if (responseParser.isFailed() || eof)
      {
         state = MessageKind.RESPONSE_ERROR;
         nextstate = IoOperation.PROCESSING;
      }
      else
         nextstate = IoOperation.READING;

      return nextstate;
   }

   @Override
   public IoOperation onReadFailed(ByteBuffer readbuf, IOException failure) throws IOException
   {
      // Read failures are rethrown unchanged to the caller.
      throw failure;
   }

   @Override
   public IoOperation onData(ByteBuffer writebuf)
   {
      IoOperation nextstate;

      // drive the parser until it pauses, fails, or the buffer is empty
      while ((writebuf.remaining() != 0) //
            && !requestParser.isPaused() //
            && !requestParser.isFailed())
      {
         requestParser = requestParser.advance(writebuf);
      }

      // A paused request parser means the whole request has been written, so a response parser is
      // prepared and reading begins.
      if (requestParser.isPaused())
      {
         response = new HttpResponse2();
         response.setMaxSize(maxBufferSize);
         response.setHttpVersion(request.getHttpVersion());
         responseParser = new MethodState(response);
         nextstate = IoOperation.READING;
      }
      else if (requestParser.isFailed())
      {
         state = MessageKind.REQUEST_ERROR;
         nextstate = IoOperation.PROCESSING;
      }
      else
         //writebuf buffer is empty, therefore body has not interesting data yet for
         // parser
         nextstate = IoOperation.WRITING;

      return nextstate;
   }

   @Override
   public IoOperation onOperationFailed(ByteBuffer buffer, IoOperation operation,
         IOException cause) throws IOException
   {
      throw cause;
   }

   @Override
   public IoOperation readState()
   {
      IoOperation nextstate;

      // This branch needs downstream already set, which writeState does from the pending handler.
      if (state == MessageKind.REQUEST)
      {
         try
         {
            request = new HttpRequest2();
            request.setMaxSize(maxBufferSize);
            // The request is seeded with keep-alive, HTTP/1.1 and GET before the handler's
            // onRequest runs. updateContentLength runs afterwards, so it sees whatever the handler
            // set.
            request.setKeepAlive();
            request.setHttpVersion(ProtocolVersion.HTTP_1_1);
            request.setVersion(HttpMethod2.GET);
            downstream.onRequest(request);
            request.updateContentLength();
            requestParser = new BytePayloadState(request);
            // Moving to RESPONSE now means the next readState call delivers the response.
            state = MessageKind.RESPONSE;
            nextstate = IoOperation.WRITING;
         }
         catch (Throwable t)
         {
            onError(t);
            state = MessageKind.REQUEST_ERROR;
            nextstate = IoOperation.SUSPENDED;
         }
      }
      else if (state == MessageKind.RESPONSE)
      {
         try
         {
            downstream.onResponse(response);
            // Every per-exchange field is cleared after delivery, so the next REQUEST round starts
            // empty and needs a handler queued again by setNextHandler.
            downstream = null;
            requestParser = null;
            request = null;
            responseParser = null;
            response = null;
            state = MessageKind.REQUEST;
            nextstate = IoOperation.SUSPENDED;
         }
         catch (Throwable t)
         {
            onError(t);
            nextstate = IoOperation.SUSPENDED;
            state = MessageKind.RESPONSE_ERROR;
         }
      }
      else
      {
         // we parsed too far or not far enough
         ParserState laststate =
               state == MessageKind.REQUEST_ERROR ? requestParser : responseParser;

         if ((laststate instanceof ErrorState) && (((ErrorState) laststate).getException() != null))
            onError(((ErrorState) laststate).getException());
         else
            onError(new LastStateException(laststate));
         nextstate = IoOperation.SUSPENDED;
      }
      return nextstate;
   }

   @Override
   public IoOperation writeState()
   {
      // The queued handler moves into place once. A second call without a new setNextHandler
      // leaves downstream null.
      downstream = pendingDownstream;
      pendingDownstream = null;
      return readState();
   }


   @Override
   public IoOperation completeState()
   {
      return IoOperation.SUSPENDED;
   }

   @Override
   public void onError(Throwable cause)
   {
      // Errors go to the active handler, or to the queued one if none is active. An exception
      // thrown by that handler is swallowed so it cannot replace the original cause.
      try
      {
         if (downstream != null)
            downstream.onError(cause);
         else if (pendingDownstream != null)
            pendingDownstream.onError(cause);
      }
      catch (Throwable t)
      {
         // avoid thrashing the original exception
      }
   }

   @Override
   public void setTransport(SocketConnection2 t){
	   transport = t;
   }
}
