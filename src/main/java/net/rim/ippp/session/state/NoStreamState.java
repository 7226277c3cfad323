/*
 * First state of the stream-setup machine. On entry it sends the opening stream header to the
 * server, then moves on to WaitForFeaturesState or to a failure state. For ImProxySession contexts
 * the header is built as a JAXB Streamsstream object and marshalled. Other sessions get a literal
 * header string from writeStreamHeader. A StreamIOException on write informs the user with code
 * 103 and leads to FailedState. Other IOExceptions lead to ConnectorFailedState, and marshalling
 * errors lead to FailedState.
 */
package net.rim.ippp.session.state;

import net.rim.protocol.im.service.xmpp.jabber.JabberService;
import net.rim.protocol.im.service.xmpp.jabber.JabberImSession;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.bind.JAXBException;

import net.rim.utility.statemachine.State;
import net.rim.protocol.im.logging.Logger2;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.protocol.im.service.xmpp.lcs.ImProxySession;
import net.rim.protocol.jabber.Streamsstream;
import net.rim.shared.service.log.LogService;

public class NoStreamState extends State{

	@Override
	public void enter() {
		try {			
			// The machine context must be a JabberImSession, or this cast throws.
			JabberImSession session = (JabberImSession)machine.getContext();
			
			if(session instanceof ImProxySession) {
				// Construct the stream header.
				Streamsstream streams = JabberService.factory().createStreamsstream();
				streams.setFrom(session.getUserId());
				streams.setTo(((ImProxySession)session).getTransport2()+"://"+session.getServerHost()+":"+session.getPort());
				// The double 1.0 converts to exactly 1.
				streams.setVersion(new BigDecimal(1.0));
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				session.getMarshaller().marshal(streams, outStream);
				
				try {
					StreamTransport connector = session.getConnection();
					// A null connection raises a plain IOException, which skips the
					// StreamIOException handler and ends in ConnectorFailedState.
					if (connector == null)
						throw new IOException();
					connector.writeTo(session.getDeviceIdentificationString(), outStream.toByteArray());
				} catch (StreamIOException sioe) {
					try {
						// A failure to notify the user is only logged, so the move to FailedState
						// still happens.
						session.getServerListener().sendToUser(
								103,
								null, null, null);
					} catch (RuntimeException se) {
						Logger2.log(LogService.LEVEL_ERROR, se);
					}
					machine.transitionTo(new FailedState());
					machine.prepare();
					return;
				}
			}else{		
				// Non-proxy sessions get the header string with the XML declaration in front.
				writeStreamHeader(session, true);
			}
			// The success path sets the next state without calling prepare(), unlike the failure
			// paths.
			machine.transitionTo(new WaitForFeaturesState());
			
		} catch (JAXBException e) {
			Logger2.log(LogService.LEVEL_ERROR, e);
			machine.transitionTo(new FailedState());
			machine.prepare();
		} catch (IOException e) {
			machine.transitionTo(new ConnectorFailedState());
			machine.prepare();
		}
	}
	
	@Override
	public String getName() {
		return "NO_STREAM";
	}
	
	public static void writeStreamHeader(JabberImSession session, boolean decl) throws IOException {
		// Extract the domain name from the JID.
	    String jid = session.getUserId();
	    String domain = jid.substring(jid.indexOf('@') + 1);
		
		// Construct the stream header.
	    String buf = "";
	    if (decl) {
	    	buf += "<?xml version='1.0' ?>";
	    }
		buf += "<stream:stream"
			+ " to='" + domain.toLowerCase() + "'"
			+ " xmlns='jabber:client'"
			+ " xmlns:stream='http://etherx.jabber.org/streams'"
			+ " version='1.0'"
			+ ">";
	    // Sent with write() rather than writeTo(); a null connection throws here.
	    session.getConnection().write(buf.getBytes("UTF-8"));
	}

    public State getSelf() {
        return this;
    }
}
