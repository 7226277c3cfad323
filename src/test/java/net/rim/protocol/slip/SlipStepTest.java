/*
 * Tests engines built from a shared secret through their factories. In SLIP, one engine's request
 * is answered by a second engine, and the first engine decodes the attributes carried in that
 * answer. In STEP, a response carries a token that only a requester with the same secret can
 * recover. A SLIP message that opens with another protocol id is rejected. The Bouncy Castle
 * provider is registered once before the tests so the factories can look it up by the name "BC".
 */
package net.rim.protocol.slip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.security.Security;

import net.rim.protocol.step.StepEngine;
import net.rim.protocol.step.StepEngineFactory;
import net.rim.protocol.step.StepException;
import net.rim.protocol.stream.BinaryOutputStream;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SLIP and STEP exchanges between two engines (EC SPEKE on P-521 through the Bouncy Castle
 * provider).
 */
public class SlipStepTest {

    private static final String PROVIDER = "BC";

    @BeforeClass
    public static void addProvider() {
        // Adding the provider only when it is absent avoids registering it twice when the class
        // runs again in the same JVM.
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Test
    public void slipEnginesWithTheSameSecretAgree() throws Exception {
        byte[] secret = "shared-secret".getBytes("UTF-8");
        SlipEngine client = SlipEngineFactory.createSlipEngine(secret, PROVIDER);
        SlipEngine server = SlipEngineFactory.createSlipEngine(secret, PROVIDER);

        // The request carries no attributes; the server engine packs them into its response, and
        // the client, with the same secret, must read back the same values, including the null
        // certificates.
        byte[] request = client.generateSlipRequest();
        byte[] response = server.generateSlipResponse(request,
            new AuthenticationAttributes("alice", "pa55", null, null));
        AuthenticationAttributes received = client.getSlipAttributes(response);

        assertEquals("alice", received.getClientUsername());
        assertEquals("pa55", received.getClientPassword());
        assertNull(received.getClientCertificate());
        assertNull(received.getServerCertificate());
    }

    @Test
    public void stepTokenPassesOnlyWithTheSameSecret() throws Exception {
        StepEngine client = StepEngineFactory.createStepEngine("one".getBytes("UTF-8"), PROVIDER);
        StepEngine server = StepEngineFactory.createStepEngine("one".getBytes("UTF-8"), PROVIDER);
        byte[] token = {1, 2, 3, 4, 5};
        // The token must come back byte for byte, which can only happen when both engines derive
        // the same keys from "one".
        byte[] response = server.generateStepResponse(client.generateStepRequest(), token);
        assertArrayEquals(token, client.getSecureToken(response));

        StepEngine other = StepEngineFactory.createStepEngine("two".getBytes("UTF-8"), PROVIDER);
        // A fresh request from the same client is answered by an engine keyed with "two", so
        // recovering the token must throw StepException rather than return other bytes.
        byte[] otherResponse = other.generateStepResponse(client.generateStepRequest(), token);
        try {
            client.getSecureToken(otherResponse);
            fail("a different secret must not yield the token");
        } catch (StepException expected) {
            // the keys differ: padding or MAC check fails
        }
    }

    @Test(expected = IncompatibleSlipMessageException.class)
    public void foreignProtocolIdIsRejected() throws Exception {
        SlipEngine server = SlipEngineFactory.createSlipEngine("s".getBytes("UTF-8"), PROVIDER);
        BinaryOutputStream bos = new BinaryOutputStream();
        // The message holds nothing but a single string that differs from the id the engine
        // expects, and the test passes only if IncompatibleSlipMessageException is thrown.
        bos.writeString("STEP-other");
        server.generateSlipResponse(bos.toByteArray(),
            new AuthenticationAttributes("a", "b", null, null));
    }
}
