/*
 * Opens an XMPP stream when this state is entered: it builds a stream element, marshals it with
 * JAXB into bytes and sends them over the owning session's transport. The shared state context
 * then moves to waiting for features, or to a failure state if marshalling or sending throws.
 * LcsConnection sessions also get a from address and a transport-qualified target.
 */
package net.rim.ippp.jabber.session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.bind.JAXBException;

import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.proxy.impl.im.gateway.jabber.session.lcs.LcsConnection;
import net.rim.ippp.util.state.StateHandler;
import net.rim.protocol.jabber.Streamsstream;

public class StreamOpenState extends StateHandler {
    @Override
    public String getStateName() {
        return "NO_STREAM";
    }

    @Override
    public void onEnter() {
        try {
            JabberSession session = (JabberSession)context.getOwner();
            Streamsstream streamsstream = JabberSessionFactory.objectFactory.createStreamsstream();
            if (session instanceof LcsConnection) {
                streamsstream.setFrom(session.pendingJid);
                LcsConnection lcs = (LcsConnection)session;
                streamsstream.setTo(lcs.getTransport2() + "://" + session.getHost() + ":" + session.getPort());
            } else {
                streamsstream.setTo(session.getHost());
            }
            streamsstream.setVersion(new BigDecimal(1.0));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            JabberSessionFactory.createMarshaller().marshal(streamsstream, bos);
            session.getTransport().sendBytes(bos.toByteArray());
        }
        catch (JAXBException e) {
            LogUtil.logException(1, e);
            context.setState(ConnectionState.FAILED);
            context.advance();
            // Returning keeps the failure state from being overwritten by WAIT_FOR_FEATURES.
            return;
        } catch (IOException e) {
            // Send failures map to CONNECTOR_FAILED and, unlike marshalling errors, are not
            // logged.
            context.setState(ConnectionState.CONNECTOR_FAILED);
            context.advance();
            return;
        }
        // Unlike the failure paths, this only sets the state and does not call advance().
        context.setState(ConnectionState.WAIT_FOR_FEATURES);
    }
}
