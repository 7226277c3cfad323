/*
 * Opens the XMPP stream. The handler builds a stream header object, marshals it with XmppService's
 * JAXB marshaller and sends the bytes through the session's connector. LCS sessions address the
 * header with a from and a to value; other sessions set only to. Success moves to
 * WAIT_FOR_FEATURES without readyToTransit. A marshalling error leads to FAILED and a send error
 * to CONNECTOR_FAILED, and both failure paths call readyToTransit.
 */
package net.rim.protocol.im.service.xmpp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.bind.JAXBException;

import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.xmpp.lcs.LcsSessionLogin;
import net.rim.protocol.jabber.Streamsstream;
import net.rim.utility.statemachine.StateHandler;

class HandlerForNoStreamState extends StateHandler {

    public void handle() {

        try {
            SessionLogin sessionLogin = (SessionLogin) stateMachine.getContext();

            Streamsstream streamsstream = XmppService.objFactory.createStreamsstream();
            
            if (sessionLogin instanceof LcsSessionLogin) {
                streamsstream.setFrom(sessionLogin.userId);
                streamsstream.setTo(((LcsSessionLogin)sessionLogin).getTransportProtocol() + "://"
                        + sessionLogin.getHost() + ":" + sessionLogin.getPort());
            } else {
                streamsstream.setTo(sessionLogin.getHost());
            }
            // Built from the double 1.0, so the header carries version 1.
            streamsstream.setVersion(new BigDecimal(1.0));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole header is marshalled into memory first, so the connector gets one complete
            // byte array in a single send.
            XmppService.getMarshaller().marshal(streamsstream, out);
            sessionLogin.getConnector().send(out.toByteArray());

        } catch (JAXBException e) {
            IMLogger.logStackTraceOfThrowable(1, e);
            stateMachine.setState(ClientState.FAILED);
            stateMachine.readyToTransit();
            return;
        } catch (IOException e) {
            stateMachine.setState(ClientState.CONNECTOR_FAILED);
            stateMachine.readyToTransit();
            return;
        }

        // Reached only when marshalling and sending both succeeded.
        stateMachine.setState(ClientState.WAIT_FOR_FEATURES);
    }

    public String getName() {
        return "NO_STREAM";
    }
}
