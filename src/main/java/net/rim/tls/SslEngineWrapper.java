/*
 * Puts an SSLEngine between the socket and a delegate ConnectionHandler. onRead stores encrypted
 * bytes, process unwraps them and hands plaintext to the delegate, and it wraps the delegate's
 * plaintext into records that onWrite copies out to the socket. The state field holds the
 * delegate's last status and steers process: READY runs the delegate, closing statuses run its
 * processClose, and other statuses move data. process returns NEED_READ or NEED_WRITE whenever
 * socket I/O is needed, and the caller must then call onRead or onWrite before calling process
 * again.
 */
package net.rim.tls;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;

import net.rim.transport.ConnectionHandler;
import net.rim.transport.HandlerStatus;

public class SslEngineWrapper implements ConnectionHandler
{
   /**
    * Used whenever the constructor receives a null config.
    */
   private static final SslConfig DEFAULT_CONFIG;
   static
   {
      DEFAULT_CONFIG = new SslConfig();
   }
   private final ConnectionHandler delegate;
   private final SSLEngine sslEngine;
   private final TrustManager trustManager;
   /**
    * outboundApp holds the delegate's plaintext, outboundNet encrypted records for the socket,
    * inboundNet encrypted bytes from the socket, and inboundApp decrypted plaintext. Each buffer
    * stays in write mode between steps and is flipped for reading, then compacted; outboundNet
    * instead stays flipped from the NEED_WRITE return until onWrite drains and clears it.
    */
   private final ByteBuffer outboundApp;
   private final ByteBuffer outboundNet;
   private final ByteBuffer inboundApp;
   private final ByteBuffer inboundNet;
   /**
    * Set from onRead's flag or by a CLOSED unwrap; lets deliverInbound run even without plaintext
    * so the delegate learns the input has ended.
    */
   private boolean inputClosed;
   private HandlerStatus state;
   public SslEngineWrapper(String host, int port, ConnectionHandler engine, SslConfig config, boolean clientMode, boolean trustAll) throws KeyManagementException,
       NoSuchAlgorithmException, SSLException
   {
      this.delegate = engine;
      // Starts from the delegate's own initial status, not the mapped value from getInitialStatus.
      this.state = engine.getInitialStatus();

      if (config == null)
      {
         config = DEFAULT_CONFIG;
      }

      String protocol = config.getProtocol();
      KeyManager keyManager = config.getKeyManagerProvider().createKeyManager(host, port);
      TrustManager trustManager = this.trustManager = config.createTrustManagerProvider(trustAll).createTrustManager(host, port);
      SecureRandom secureRandom = config.getSecureRandom();
      boolean wantClientAuth = config.isWantClientAuth();
      boolean needClientAuth = config.isNeedClientAuth();

      // A null manager becomes a null array, leaving SSLContext.init to use its defaults.
      KeyManager[] keyManagers = (keyManager != null ? new KeyManager[] {keyManager} : null);
      TrustManager[] trustManagers = (trustManager != null ? new TrustManager[] {trustManager} : null);

      SSLContext context = SSLContext.getInstance(protocol);
      context.init(keyManagers, trustManagers, secureRandom);
      this.sslEngine = context.createSSLEngine(host, port);
      sslEngine.setUseClientMode(clientMode);
      sslEngine.setWantClientAuth(wantClientAuth);
      // setNeedClientAuth(false) would also clear the want setting made just above, so it is only
      // called to turn the requirement on.
      if (needClientAuth)
      {
         sslEngine.setNeedClientAuth(true);
      }

      SSLSession session = sslEngine.getSession();
      // The buffers are sized from the session so one full TLS record, or its plaintext, fits.
      int appBuffSize = session.getApplicationBufferSize();
      int packBuffSize = session.getPacketBufferSize();
      outboundApp = ByteBuffer.allocate(appBuffSize);
      outboundNet = ByteBuffer.allocate(packBuffSize);
      inboundApp = ByteBuffer.allocate(appBuffSize);
      inboundNet = ByteBuffer.allocate(packBuffSize);
      // Starting the handshake here means the first process calls already wrap or unwrap handshake
      // records.
      sslEngine.beginHandshake();
   }
   @Override
   public HandlerStatus onRead(ByteBuffer buf, boolean inputClosed)
   {
      // Copies only what fits in inboundNet, leaving the rest in buf; decryption happens later in
      // process.
      transfer(buf, inboundNet);
      this.inputClosed = inputClosed;
      return HandlerStatus.READY;
   }

   @Override
   public HandlerStatus onReadError(ByteBuffer buf, IOException e) throws IOException
   {
      return delegate.onReadError(buf, e);
   }
   @Override
   public HandlerStatus onWrite(ByteBuffer buf)
   {
      // Once outboundNet is drained it is cleared back to write mode; otherwise the rest waits for
      // the next onWrite call.
      transfer(outboundNet, buf);
      HandlerStatus result;
      if (outboundNet.remaining() == 0)
      {
         outboundNet.clear();
         result = HandlerStatus.READY;
      }
      else
      {
         result = HandlerStatus.NEED_WRITE;
      }
      return result;
   }

   @Override
   public HandlerStatus onWriteError(ByteBuffer buf, HandlerStatus state, IOException e) throws IOException
   {
      return delegate.onWriteError(buf, state, e);
   }

   @Override
   public HandlerStatus process()
   {
      try
      {
         SSLEngineResult.HandshakeStatus status;
         do
         {
            status = sslEngine.getHandshakeStatus();
            // READY hands control to the delegate, and its returned status decides the next pass.
            if (state == HandlerStatus.READY)
            {
                 state = delegate.process();
            }
            else if (state == HandlerStatus.CLOSED || state == HandlerStatus.CLOSING || state == HandlerStatus.SHUTDOWN)
            {
               state = delegate.processClose();
            }
            else
            {
               // Pending encrypted output is flushed before any other work, so records leave in
               // the order they were produced.
               if (outboundNet.position() > 0)
               {
                  outboundNet.flip();
                  return HandlerStatus.NEED_WRITE;
               }

               // The handshake is waiting for the peer and no bytes are buffered, so there is
               // nothing to unwrap.
               if (inboundNet.position() == 0 && status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP)
               {
                  return HandlerStatus.NEED_READ;
               }

               if (status == SSLEngineResult.HandshakeStatus.NEED_TASK)
               {
                  // Runs the engine's delegated task synchronously on this thread.
                  sslEngine.getDelegatedTask().run();
               }
               else if ((inboundApp.position() > 0 || inputClosed) && state == HandlerStatus.NEED_READ)
               {
                  // Also runs with no plaintext once input is closed, so the delegate sees the end
                  // of the stream.
                  deliverInbound();
               }
               else if (outboundApp.position() > 0 || status == SSLEngineResult.HandshakeStatus.NEED_WRAP)
               {
                  outboundApp.flip();
                  SSLEngineResult result = sslEngine.wrap(outboundApp, outboundNet);
                  outboundApp.compact();
                  // BUFFER_OVERFLOW means outboundNet is full, so it is handed to the socket
                  // first.
                  if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW)
                  {
                     outboundNet.flip();
                     return HandlerStatus.NEED_WRITE;
                  }
                  else if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)
                  {
                     // BUFFER_UNDERFLOW leads to asking the delegate for more plaintext.
                     sendOutbound();
                  }
                  else if (result.getStatus() == SSLEngineResult.Status.CLOSED && result.bytesProduced() == 0)
                  {
                     // A closed engine with nothing left to send ends the loop.
                     state = HandlerStatus.CLOSED;
                  }
               }
               else if (inboundNet.position() > 0)
               {
                  inboundNet.flip();
                  SSLEngineResult result = sslEngine.unwrap(inboundNet, inboundApp);
                  inboundNet.compact();
                  if (result.getStatus() == SSLEngineResult.Status.CLOSED)
                  {
                     // Marks input closed so the delegate is told on its next delivery.
                     inputClosed = true;
                  }
                  else if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW)
                  {
                     assert false;
                  }
                  else if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW)
                  {
                     // BUFFER_UNDERFLOW means inboundNet holds only part of a record, so more
                     // socket bytes are needed.
                     return HandlerStatus.NEED_READ;
                  }
               }
               else if (inboundNet.position() == 0 && state == HandlerStatus.NEED_READ)
               {
                  return HandlerStatus.NEED_READ;
               }
               else if (outboundApp.position() == 0 && state == HandlerStatus.NEED_WRITE)
               {
                  // The delegate wants to write and outboundApp is empty, so the delegate is asked
                  // to fill it.
                  sendOutbound();
               }
            }
         }
         while (state != HandlerStatus.CLOSED && state != HandlerStatus.CLOSING && state != HandlerStatus.SHUTDOWN && state != HandlerStatus.FAILED);
         return state;
      }
      catch (SSLException e)
      {
         SSLException sslException = e;
         // When the trust manager recorded a failed server check, the generic exception is
         // replaced by one carrying the server chain, peer host, port and mismatch flag.
         if (trustManager != null && trustManager instanceof HostnameVerifyingTrustManager)
         {
            HostnameVerifyingTrustManager tm = (HostnameVerifyingTrustManager) trustManager;
            if (tm.isServerCheckFailed()) {
               X509Certificate[] chain = tm.getServerCertificates();
               sslException = new CertificateValidationException(chain, sslEngine.getPeerHost(), sslEngine.getPeerPort(), tm.isHostnameMismatch());
            }
         }
         // The delegate learns of the failure through onError before FAILED is returned.
         onError(sslException);
         return HandlerStatus.FAILED;
      }
   }
   @Override
   public HandlerStatus processClose()
   {
      // Closing reuses process, which calls delegate.processClose while the state is CLOSED,
      // CLOSING or SHUTDOWN.
      return process();
   }
   private void deliverInbound()
   {
      assert state == HandlerStatus.NEED_READ;
      inboundApp.flip();
      // The delegate reads inboundApp in read mode; compacting afterwards keeps any unread
      // plaintext for the next delivery.
      state = delegate.onRead(inboundApp, inputClosed);
      inboundApp.compact();
   }
   private void sendOutbound()
   {
      assert state == HandlerStatus.NEED_WRITE;
      // The delegate fills outboundApp; a later pass of the loop wraps it.
      state = delegate.onWrite(outboundApp);
   }

   @Override
   public HandlerStatus getInitialStatus()
   {
      // Any delegate status other than CLOSED or FAILED maps to READY.
      HandlerStatus delegateState = delegate.getInitialStatus();
      HandlerStatus newState;
      if (delegateState == HandlerStatus.CLOSED)
      {
         newState = HandlerStatus.CLOSED;
      }
      else if (delegateState == HandlerStatus.FAILED)
      {
         newState = HandlerStatus.FAILED;
      }
      else
      {
         newState = HandlerStatus.READY;
      }
      return newState;
   }
   @Override
   public void onError(Throwable error)
   {
      delegate.onError(error);
   }
   private void transfer(ByteBuffer src, ByteBuffer dst)
   {
      // Copies byte by byte until src is empty or dst is full; moving 10 bytes into 4 free bytes
      // leaves 6 in src.
      while (src.hasRemaining() && dst.hasRemaining())
      {
         dst.put(src.get());
      }
   }
}
