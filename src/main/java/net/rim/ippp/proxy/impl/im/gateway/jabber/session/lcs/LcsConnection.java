/*
 * A JabberSession whose bytes travel over the MsmqTransport queue singleton to the connector. The
 * constructor reads the transport, port and user-domain settings. connect then sends an iq "set"
 * that carries an auth query, recording it as a pending exchange under its id. The other overrides
 * translate between session values and the connector's text forms: presence numbers become
 * PresenceConstants texts, "All Contacts" becomes "~", and user names become compound "jid:domain"
 * ids.
 */
package net.rim.ippp.proxy.impl.im.gateway.jabber.session.lcs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.services.messenger.im.error.ServerException;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.jabber.session.DigestUtil;
import net.rim.ippp.jabber.session.ExchangeInfo;
import net.rim.ippp.jabber.session.JabberSession;
import net.rim.ippp.jabber.session.JabberSessionFactory;
import net.rim.protocol.jabber.Authquery;
import net.rim.protocol.jabber.Clientiq;

public class LcsConnection extends JabberSession {

    /** The transport protocol name, "tls" or "tcp". */
    private String transport2 = "tls";
    
    /**
     * Optional domain read from improxy.lcs.userdomain; createJid substitutes it when a call gives
     * no domain.
     */
    private String userDomain;
    
    /**
     * Constructor.
     */
    public LcsConnection(final String fromJid, final String toJid, final ImProcessorThread processor) {
        super(fromJid, toJid, processor);
        
        RimPublicProperties p = RimPublicProperties.getInstance();
        
        // A property value of 1 selects tls and 2 selects tcp; any other value keeps the "tls"
        // default.
        switch (p.getIntProperty("improxy.transport", 1)) {
        case 1 : 
        	transport2 = "tls"; 
        	break;
        case 2 : transport2 = "tcp"; break;
        }

        // The default port depends on the transport just chosen, 5061 for tls and 5060 otherwise,
        // so this line must follow the switch.
        port = p.getIntProperty("improxy.port", "tls".equals(transport2) ? 5061 : 5060);
        userDomain = RimPublicProperties.getInstance().getProperty("improxy.lcs.userdomain");
        // getInstance returns null once the queue layer has reported an error, and connect then
        // refuses the null transport.
        transport = MsmqTransport.getInstance();
        
        // If the MSMQ transport has reported an error, log it.
        if (transport == null) {
        	String error = MsmqTransport.getLastError();
        	LogUtil.logMessage(1, error);
        	// The extra formatted message is logged only for errors other than a library-load
        	// failure.
        	if (!error.startsWith("Can't load library")) {
                LogUtil.logMessage(1, LogUtil.formatKey("MSMQ_ERROR"));
        	}
        }
    }
    
    /**
     * Maps the show number to its presence text, so PRESENCE_AWAY (4) gives "Away". Values outside
     * 0 to 7 return null.
     */
    @Override
    public String buildStatus(boolean available, int show) {
        String status = null;
        switch (show) {
            case PresenceConstants.PRESENCE_OFFLINE : status = PresenceConstants.TEXT_OFFLINE; break;
            case PresenceConstants.PRESENCE_ONLINE : status = PresenceConstants.TEXT_ONLINE; break;
            case PresenceConstants.PRESENCE_BUSY	 : status = PresenceConstants.TEXT_BUSY; break;
            case PresenceConstants.PRESENCE_BE_RIGHT_BACK	 : status = PresenceConstants.TEXT_BE_RIGHT_BACK; break;
            case PresenceConstants.PRESENCE_AWAY	 : status = PresenceConstants.TEXT_AWAY; break;
            case PresenceConstants.PRESENCE_ON_THE_PHONE	 : status = PresenceConstants.TEXT_ON_THE_PHONE; break;
            case PresenceConstants.PRESENCE_OUT_TO_LUNCH	 : status = PresenceConstants.TEXT_OUT_TO_LUNCH; break;
            case PresenceConstants.PRESENCE_APPEAR_OFFLINE	 : status = PresenceConstants.TEXT_APPEAR_OFFLINE; break;
        }
        return status;
    }
    
    /**
     * Maps the "All Contacts" group to its placeholder; other group names
     * are returned trimmed.
     */
    @Override
    public String groupNameFor(final String groupName) {
        // The match is exact and case-sensitive: "All Contacts" becomes "~", while "all contacts "
        // is only trimmed. A null name fails at trim.
        String realName = PresenceConstants.ALL_CONTACTS.equals(groupName) ? PresenceConstants.NO_CONTACT_PLACEHOLDER : groupName.trim(); 
        return realName;
    }


    /**
     * Blocks null, blank, the "~" placeholder, and the all-contacts name in any letter case.
     */
    @Override
    public boolean isBlocked(final String imsName) {
        boolean blocked = false;
        if (imsName == null || imsName.trim().length() == 0 || PresenceConstants.NO_CONTACT_PLACEHOLDER.equals(imsName) || PresenceConstants.ALL_CONTACTS.equalsIgnoreCase(imsName)) {
            blocked = true;
        }
        
        return blocked;
    }

    
    @Override
    public boolean authenticate(final String fromJid, final String toJid) throws ServerException {
		  // fromJid must contain '@', otherwise error 102 is reported; a null fromJid throws
		  // NullPointerException here.
		  if (fromJid.indexOf('@') == -1) {
				connector.reportError(102, null, "", "");
		        return false;
		  }
		  else if (toJid != null && toJid.length() != 0 && toJid.indexOf('@') == -1) {
				// toJid is optional, but when it is non-empty it also needs an '@', otherwise
				// error 110 is reported.
				connector.reportError(110, null, "", "");
				return false;
		  }
		  else {
		      return true;
		  }
    }

    
    /**
     * Builds "jabberId:domain". A non-blank imIds is used as the domain as given; otherwise the
     * configured userDomain replaces everything after the '@'. For example, jabberId "alice@corp"
     * with blank imIds and userDomain "dom" gives "alice@corp:alice@dom".
     */
    @Override
    public String createJid(final String jabberId, final String imIds) {
    	String userDomain2 = imIds;
    	if (userDomain2 == null || userDomain2.trim().length() == 0) {
    		// With no configured domain the JID is repeated, giving "alice@corp:alice@corp".
    		if (userDomain == null) {
    			userDomain2 = jabberId;
    		}
    		else {
    	    	// Without an '@' the index is -1, so substring(0, 0) is empty and only userDomain
    	    	// remains.
    	    	int idxDomain = jabberId.indexOf('@');
    			userDomain2 = jabberId.substring(0, idxDomain + 1) + userDomain; 
    		}
    	}
    	return jabberId + PresenceConstants.SEPARATOR + userDomain2;
    }
    
    /**
     * Send the authentication query to LCS over the transport.
     */
    @Override
    public void connect() throws IOException {
        
        // A null transport means MsmqTransport could not start; its last error becomes the
        // exception message.
        if (transport == null) {
            throw new IOException(MsmqTransport.getLastError());
        }
        try {
            Authquery authQuery = JabberSessionFactory.objectFactory.createAuthquery();
            authQuery.setUsername(createJid(pendingJid, pendingPassword));
            authQuery.setResource(pendingResource);
            Clientiq iq = JabberSessionFactory.objectFactory.createClientiq();
            String msgGuid = DigestUtil.currentTimeStamp();
            iq.setId(msgGuid);
            iq.setType("set");
            iq.setQuery(authQuery);
            
            ExchangeInfo pendingExchange = new ExchangeInfo();
            pendingExchange.sequenceNumber = 1;
            // Registered under the id before the bytes are sent, because replies come back on the
            // transport's separate asynchronous receive path.
            super.addExchange(msgGuid, pendingExchange);
            
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            JabberSessionFactory.createMarshaller().marshal(iq, bos);
            transport.sendBytes(bos.toByteArray());
        }
        catch (JAXBException e) {
            // Marshalling failures are only logged; connect then returns normally without having
            // sent anything.
            LogUtil.logException(1, e);
        }
        
    }
    
    
    /**
     * Read by StreamOpenState to prefix the stream's to address.
     */
    public String getTransport2() {
    	return transport2;
    }
    
}
