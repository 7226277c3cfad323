package net.rim.ippp.session.state;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import javax.xml.bind.JAXBException;

import net.rim.ippp.server.core.common.fsm.ConnectionState;
import net.rim.ippp.server.core.common.fsm.Action;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.proxy.errors.ServerException;
import net.rim.ippp.im.lcs.session.ImProxySession;
import net.rim.protocol.jabber.Streamsstream;

/**
 * Sends the opening stream header, then moves to WaitForFeaturesState.
 */
public class NoStreamState extends ConnectionState implements Action{

	@Override
	public void enter() {
		try {			
			AbstractJabberSession session = (AbstractJabberSession)machine.getOwner();
			
			// ImProxySession headers are built with JAXB and sent to the remote JID. Other
			// sessions get the hand-written header from writeStreamHeader.
			if(session instanceof ImProxySession) {
				// Construct the stream header.
				Streamsstream streams = JabberSessionFactory.factory.createStreamsstream();
				streams.setFrom(session.getJid());
				streams.setTo(((ImProxySession)session).getTransport2()+"://"+session.getServerHost()+":"+session.getRetryCount());
				// 1.0 is exactly representable as a double, so this BigDecimal is exactly 1.
				streams.setVersion(new BigDecimal(1.0));
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				session.getMarshaller().marshal(streams, outStream);
				
				try {
					StreamTransport connector = session.getConnection();
					// A missing connection is treated like a failed write. The outer catch sends
					// the machine to ConnectorFailedState.
					if (connector == null)
						throw new IOException();
					connector.writeTo(session.getRemoteJid(), outStream.toByteArray());
				} catch (StreamIOException sioe) {
					try {
						session.getEventHandler().fireEvent(
								103,
								null, null, null);
					} catch (ServerException se) {
						ProxyLog.logException(1, se);
					}
				}
			}else{		
				writeStreamHeader(session, true);
			}
			// The success path sets the next state without calling step(), unlike both failure
			// paths.
			machine.setState(new WaitForFeaturesState());
			
		} catch (JAXBException e) {
			ProxyLog.logException(1, e);
			machine.setState(new FailedState());
			machine.step();
		} catch (IOException e) {
			machine.setState(new ConnectorFailedState());
			machine.step();
		}
	}
	
	@Override
	public String getName() {
		return "NO_STREAM";
	}
	
	public static void writeStreamHeader(AbstractJabberSession session, boolean decl) throws IOException {
		// Extract the domain name from the JID.
	    String jid = session.getJid();
	    String domain = jid.substring(jid.indexOf('@') + 1);
		
		// Construct the stream header.
	    String buf = "";
	    // decl prefixes the XML declaration, written before the stream element.
	    if (decl) {
	    	buf += "<?xml version='1.0' ?>";
	    }
		buf += "<stream:stream"
			+ " to='" + domain.toLowerCase() + "'"
			+ " xmlns='jabber:client'"
			+ " xmlns:stream='http://etherx.jabber.org/streams'"
			+ " version='1.0'"
			+ ">";
	    session.getConnection().write(buf.getBytes("UTF-8"));
	}

    public ConnectionState getSelf() {
        return this;
    }
}
