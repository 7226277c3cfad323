package net.rim.ssl;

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

import net.rim.security.trust.TrustFailure;
import net.rim.security.tls.TlsContexts;
import net.rim.transport.IoHandler2;
import net.rim.transport.IoOperation;

/**
 * An SSL engine that can process encrypted data. The engine is designed to wrap
 * any handler wishing to communicate over a secure channel in which encryption
 * SSL is used.
 * 
 */
public class SslEngineHandler implements IoHandler2 {
    private final IoHandler2 delegate;
    private final SSLEngine engine;
    private final TrustManager trustManager;

    /**
     * appOut and appIn hold plaintext to and from the delegate, while netOut and netIn hold TLS
     * records to and from the socket. Between operations each stays in write mode, where position
     * equals the bytes held.
     */
    private final ByteBuffer appOut, netOut, appIn, netIn;
    private boolean inputClosed;
    private final String protocol;

    /** Data handler's last transmitted requested state. */
    private IoOperation state;

    /**
     * @param delegate
     *            The handler which will process the data being delivered by its
     *            connection.
     * @param verifyPeer
     *            Whether the peer should be verified.
     */
    public SslEngineHandler(String host, int port, IoHandler2 delegate,
            SslConfig params, boolean clientUse, boolean verifyPeer)
            throws KeyManagementException, NoSuchAlgorithmException,
            SSLException {
        this.delegate = delegate;
        // Seeded from the delegate directly. PROCESSING makes the first readState pass ask the
        // delegate for its read state.
        this.state = delegate.completeState();

        // Determine what the parameters should be.
        if (params == null) {
            try {
                // A null config falls back to TlsContexts defaults. Any failure there surfaces as
                // SSLException, one of the declared exception types.
                params = TlsContexts.createSslParameters();
            } catch (Exception ex) {
                throw new SSLException(
                        "Failed to initialize firefly SSL configuration", ex);
            }
        }

        this.protocol = params.getProtocol();
        KeyManager km = params.getKeyManagerFactory().createKeyManager(host,
                port);
        // Absent managers become null arrays rather than empty ones, so SSLContext.init uses its
        // own defaults for them.
        KeyManager[] kmm = (km == null) ? null : new KeyManager[] { km };
        trustManager = params.getTrustManagerFactory().createTrustManager(host,
                port, verifyPeer);
        TrustManager[] tmm = (trustManager == null) ? null
                : new TrustManager[] { trustManager };
        SecureRandom secureRandom = params.getSecureRandom();
        boolean wantClientAuth = params.isWantClientAuth();
        boolean needClientAuth = params.isNeedClientAuth();

        // Start the SSL context.
        final SSLContext context = SSLContext.getInstance(protocol);
        context.init(kmm, tmm, secureRandom);
        this.engine = context.createSSLEngine(host, port);
        engine.setUseClientMode(clientUse);
        engine.setWantClientAuth(wantClientAuth);
        if (needClientAuth) {
            engine.setNeedClientAuth(true);
        }

        final SSLSession session = engine.getSession();
        // Sized from the initial session. Application buffers hold the largest plaintext payload,
        // and network buffers hold one full TLS packet.
        int amount = session.getApplicationBufferSize();
        int total = session.getPacketBufferSize();

        // Initialize buffers.
        appOut = ByteBuffer.allocate(amount);
        netOut = ByteBuffer.allocate(total);
        appIn = ByteBuffer.allocate(amount);
        netIn = ByteBuffer.allocate(total);

        // Begin the handshake.
        engine.beginHandshake();
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.transport.IoHandler2#onReadable(java.nio.ByteBuffer,
     * boolean)
     */
    @Override
    public IoOperation onReadable(ByteBuffer ina, boolean connectionClosed) {
        // Copies only what fits in netIn. Bytes that do not fit stay in ina, and PROCESSING lets
        // readState unwrap what arrived.
        transfer(ina, netIn);
        // Recorded so the delegate learns of closure on its next delivery, even when no plaintext
        // remains.
        this.inputClosed = connectionClosed;
        return IoOperation.PROCESSING;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.rim.transport.IoHandler2#onReadFailed(java.nio.ByteBuffer,
     * java.io.IOException)
     */
    @Override
    public IoOperation onReadFailed(ByteBuffer ina, IOException ex)
            throws IOException {
        return delegate.onReadFailed(ina, ex);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.transport.IoHandler2#onData(java.nio.ByteBuffer)
     */
    @Override
    public IoOperation onData(ByteBuffer ina) {
        // netOut is in read mode here, because readState flipped it. It is cleared back to write
        // mode only once fully sent; until then WRITING requests another send.
        transfer(netOut, ina);
        IoOperation state;
        if (netOut.remaining() == 0) {
            netOut.clear();
            state = IoOperation.PROCESSING;
        } else {
            state = IoOperation.WRITING;
        }
        return state;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * net.rim.transport.IoHandler2#onOperationFailed(java.nio.ByteBuffer,
     * net.rim.transport.IoOperation, java.io.IOException)
     */
    @Override
    public IoOperation onOperationFailed(ByteBuffer ina,
            IoOperation lastOperation, IOException ex) throws IOException {
        return delegate.onOperationFailed(ina, lastOperation, ex);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.transport.IoHandler2#readState()
     */
    @Override
    public IoOperation readState() {
        // Drives engine and delegate until socket I/O is needed (READING or WRITING) or the
        // delegate pauses or ends. Branch order is the priority: delegate state, pending network
        // output, handshake reads and tasks, delivery, wrap, then unwrap.
        try {
            SSLEngineResult.HandshakeStatus status;
            SSLEngineResult result;
            for (;;) {
                status = engine.getHandshakeStatus();

                if (state == IoOperation.PROCESSING) {
                    // The delegate is not waiting; resume control.
                    state = delegate.readState();

                } else if (state == IoOperation.SUSPENDED
                        || state == IoOperation.SUSPENDED_READING
                        || state == IoOperation.SUSPENDED_WRITING) {
                    // Let the delegate report its write state.
                    state = delegate.writeState();

                } else if (netOut.position() > 0) {
                    // Network output is ready.
                    netOut.flip();
                    // After the flip, position is 0, so this branch stays inactive until onData
                    // has sent everything and cleared netOut.
                    return IoOperation.WRITING;

                } else if (netIn.position() == 0
                        && status == SSLEngineResult.HandshakeStatus.NEED_UNWRAP) {
                    // SSL requires more data to complete its processing.
                    return IoOperation.READING;

                } else if (status == SSLEngineResult.HandshakeStatus.NEED_TASK) {
                    // Perform pending task.
                    engine.getDelegatedTask().run();

                } else if ((appIn.position() > 0 || inputClosed)
                        && state == IoOperation.READING) {
                    /*
                     * Delegate is blocking for a read, but unwrapping resulted in data.
                     */
                    deliverInput();

                } else if (appOut.position() > 0
                        || status == SSLEngineResult.HandshakeStatus.NEED_WRAP) {
                    // Flipped only for the wrap and compacted right after, so unconsumed plaintext
                    // moves to the front in write mode. With NEED_WRAP and nothing queued, wrap
                    // still emits handshake records.
                    appOut.flip();
                    result = engine.wrap(appOut, netOut);
                    appOut.compact();
                    // netOut has no room left, so it must reach the socket before more can be
                    // wrapped.
                    if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                        /*
                         * Report that the network output should be flushed.
                         */
                        netOut.flip();
                        return IoOperation.WRITING;
                    }

                    else if (result
                            .getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                        // Ask the delegate for more application output.
                        deliverOutput();
                    }

                    else if (result.getStatus() == SSLEngineResult.Status.CLOSED
                            && result.bytesProduced() == 0) {
                        // The engine is closed and can send nothing more, so the handler ends.
                        state = IoOperation.COMPLETE;
                    }
                } else if (netIn.position() > 0) {
                    // Same flip and compact pattern: an incomplete record stays at the front of
                    // netIn for the next unwrap.
                    netIn.flip();
                    result = engine.unwrap(netIn, appIn);
                    netIn.compact();

                    // The next pass with a READING delegate hands this closure over through
                    // deliverInput, even with appIn empty.
                    if (result.getStatus() == SSLEngineResult.Status.CLOSED) {
                        // The connection was closed; communicate this with the
                        // delegate.
                        inputClosed = true;
                    }

                    else if (result.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW) {
                        // Overflowing the application input buffer is not expected.
                        assert false;
                    }

                    else if (result.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW) {
                        // Communicate that more data is required.
                        return IoOperation.READING;
                    }
                } else if (netIn.position() == 0 && state == IoOperation.READING) {
                    /*
                     * The handler is blocking on reads; inform it that more
                     * data is needed, before data can be delivered.
                     */
                    return IoOperation.READING;
                } else if (appOut.position() == 0 && state == IoOperation.WRITING) {
                    /*
                     * No transmission pending and the delegate is blocking.
                     * Allow it to wrap some data for a subsequent transmission.
                     */
                    deliverOutput();
                }

                // Only these delegate states end the loop. PROCESSING, READING and WRITING keep it
                // running unless a branch returned.
                if (state == IoOperation.SUSPENDED
                        || state == IoOperation.SUSPENDED_READING
                        || state == IoOperation.SUSPENDED_WRITING
                        || state == IoOperation.COMPLETE) {
                    return state;
                }
            }
        } catch (final SSLException ex) {
            // A server-side trust result replaces the raw SSLException as the reported cause. The
            // handler then ends with COMPLETE after onError.
            Exception cause = ex;
            if (trustManager instanceof VerifyingTrustManager) {
                final TrustFailure trustFailure = ((VerifyingTrustManager) trustManager)
                        .getTrustResult();
                if (trustFailure != null && trustFailure.isServerSide()) {
                    cause = trustFailure;
                }
            }
            onError(cause);
            return IoOperation.COMPLETE;
        }
    }

    @Override
    public IoOperation writeState() {
        // Reads and writes share one state machine, so both entry points run the same loop.
        return readState();
    }

    /**
     * Pass data being currently held in response to a previously-set read
     * operation.
     */
    private void deliverInput() {
        // appIn is flipped for the delegate and compacted afterwards, so plaintext the delegate
        // leaves unread is kept for the next delivery.
        assert (state == IoOperation.READING);

        appIn.flip();
        state = delegate.onReadable(appIn, inputClosed);
        appIn.compact();
    }

    /**
     * Let the delegate fill the application output buffer.
     */
    private void deliverOutput() {
        assert (state == IoOperation.WRITING);

        // The delegate writes straight into appOut, which is in write mode, and its answer becomes
        // the new state.
        state = delegate.onData(appOut);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.transport.IoHandler2#completeState()
     */
    @Override
    public IoOperation completeState() {
        // Only SUSPENDED and COMPLETE pass through. Anything else becomes PROCESSING, so readState
        // asks the delegate again.
        final IoOperation state = delegate.completeState();
        final IoOperation completeState;
        if (state == IoOperation.SUSPENDED) {
            completeState = IoOperation.SUSPENDED;
        } else if (state == IoOperation.COMPLETE) {
            completeState = IoOperation.COMPLETE;
        } else {
            completeState = IoOperation.PROCESSING;
        }
        return completeState;
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.transport.IoHandler2#onError(java.lang.Throwable)
     */
    @Override
    public void onError(Throwable error) {
        delegate.onError(error);
    }

    /**
     * Transfer the data within the source buffer to the destination.
     * 
     * @param src
     *            The source of the data.
     * @param dst
     *            The destination for the data.
     */
    private void transfer(ByteBuffer src, ByteBuffer dst) {
        // Moves as many bytes as the smaller remainder allows. Neither buffer is flipped or
        // compacted here; callers handle the buffer modes.
        while (src.hasRemaining() && dst.hasRemaining()) {
            dst.put(src.get());
        }
    }

    /**
     * Certificates come only from a VerifyingTrustManager whose result is server-side; otherwise
     * the result is null.
     */
    public X509Certificate[] getPeerCertificates() {
        X509Certificate[] certs = null;

        if (trustManager instanceof VerifyingTrustManager) {
            final TrustFailure trustFailure = ((VerifyingTrustManager) trustManager)
                    .getTrustResult();
            if (trustFailure != null && trustFailure.isServerSide()) {
                certs = trustFailure.getCertificateChain();
            }
        }

        return certs;
    }

    /**
     * Same source as getPeerCertificates; otherwise the result is null.
     */
    public String getAuthType() {
        String type = null;

        if (trustManager instanceof VerifyingTrustManager) {
            final TrustFailure trustFailure = ((VerifyingTrustManager) trustManager)
                    .getTrustResult();
            if (trustFailure != null && trustFailure.isServerSide()) {
                type = trustFailure.getAuthType();
            }
        }

        return type;
    }

    /**
     * @return the protocol
     */
    public String getProtocol() {
        return protocol;
    }
}
