package net.rim.ippp.keynego2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.keynego.KeyNegoConfig;
import net.rim.ippp.crypto.handshake.KeyExchange;
import net.rim.web.retrieval.protocol.AuthSSLProtocolSocketFactory;
import net.rim.web.utilities.base64.Base64;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * Sends the three SERX messages to an HTTP signing service instead of signing them with a local
 * key.
 */
public class HsmKeyNegoThread extends KeyNegoSigningThread {
    private static HttpClient httpClient;

    static {
        /**
         * set up a shared MultiThreadedHttpConnectionManager
         */
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        HttpConnectionManagerParams connectionParams = connectionManager.getParams();
        // Up to 5 connections per host and 10 in total; a request waits up to 30000 ms for a
        // pooled connection.
        connectionParams.setDefaultMaxConnectionsPerHost(5);
        connectionParams.setMaxTotalConnections(10);
        httpClient = new HttpClient(connectionManager);
        httpClient.getParams().setConnectionManagerTimeout(30000);

        /**
         * register AuthSSLProtocolSocketFactory
         */
        RimPublicProperties props = RimPublicProperties.getInstance();
        String hsmTrustPath = props.getProperty("KeyNego.HsmTrust.Keystore.Path", "hsmssltrust.keystore");
        String hsmTrustPassword = props.getProperty("KeyNego.HsmTrust.Keystore.Password", "keystore-password");
        String cltTrustPath = props.getProperty("KeyNego.CltTrust.Keystore.Path", "cltssltrust.keystore");
        String cltTrustPassword = props.getProperty("KeyNego.CltTrust.Keystore.Password", "keystore-password");
        // Only whether the HSM trust store exists decides whether both paths get the "../../"
        // prefix.
        if (!new File(hsmTrustPath).exists()) {
            hsmTrustPath = "../../" + hsmTrustPath;
            cltTrustPath = "../../" + cltTrustPath;
        }
        // A store still missing is passed as a null path and password.
        if (!new File(hsmTrustPath).exists()) {
            hsmTrustPath = null;
            hsmTrustPassword = null;
        }
        if (!new File(cltTrustPath).exists()) {
            cltTrustPath = null;
            cltTrustPassword = null;
        }
        // This replaces the "https" scheme for every commons-httpclient user in the JVM, with 443
        // as its default port.
        Protocol.registerProtocol("https", new Protocol("https", (ProtocolSocketFactory)new AuthSSLProtocolSocketFactory(cltTrustPath, cltTrustPassword, hsmTrustPath, hsmTrustPassword), 443));
    }

    public HsmKeyNegoThread(String threadName, boolean twoKeys) {
        super(threadName, twoKeys);
    }

    /**
     * This method signs a previously generated packet. In this case, we're
     * passing the unsigned SERX packet to the HSM signature servlet. We pass
     * signing commands as a POST request and recieve the signed bytes in the
     * response header. The response's HTTP status reflects whether the
     * operation was successful.
     * 
     * @param packet
     *            The packet whose messages are signed.
     */
    @Override
    public void signPacket(KeyExchange packet)
    throws IOException, CertificateEncodingException, NoSuchAlgorithmException, InvalidKeyException, SignatureException {

        /**
         * URL for the signature servlet
         */
        String urlstring = RimPublicProperties.getInstance().getProperty("KeyNego.HSM.Sign.URL",
                "https://localhost:8443/hsm/SignatureServlet");
        URL url = new URL(urlstring);
        HostConfiguration host = new HostConfiguration();
        host.setHost(url.getHost(), url.getPort(), url.getProtocol());

        /**
         * Retreive the PostMethod used to send commands and recieve responses
         */
        PostMethod signRequest = new PostMethod(url.toExternalForm());

        /**
         * The number of items we are going to sign
         */
        signRequest.addParameter("NumberToSign", "3");

        /**
         * Add each message to be signed individually
         */
        for (int i = 0; i < 3; i++) {
            // Parameters DataToSign0..2 carry each message in Base64.
            signRequest.addParameter("DataToSign" + i, new String(Base64.encode(packet.getMessage(i))));
        }

        /**
         * Execute POST request and get signatures in response header.
         */
        httpClient.executeMethod(host, signRequest);
        // The body is read and discarded; only response headers carry signatures.
        signRequest.getResponseBodyAsString();

        // On any other status an IOException is thrown and the messages are left unsigned.
        if (signRequest.getStatusCode() == 200) {
            for (int i = 0; i < 3; i++) {
                byte[] msg = packet.getMessage(i);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                baos.write(msg);
                // A missing SignedData header throws a NullPointerException here.
                byte[] signature = Base64.decode(signRequest.getResponseHeader("SignedData" + i).getValue().toCharArray());
                KeyNegoConfig.writeVarInt(baos, signature.length);
                baos.write(signature);
                packet.setMessage(baos.toByteArray(), i);
            }
        } else {
            int status = signRequest.getStatusCode();
            signRequest.releaseConnection();
            throw new IOException("Signing service returned HTTP status " + status);
        }
        // Returns the connection to the shared pool.
        signRequest.releaseConnection();
    }
    
    @Override
    public void loadSigningKey() {
        // A local key is needed only for line 1, which appendSignatures signs directly.
        if (twoKeys) {
            super.loadSigningKey();
        }
    }

}
