package net.rim.protocol.im.service.xmpp.lcs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.exception.ServerException;
import net.rim.protocol.im.logging.IMLogger;
import net.rim.protocol.im.service.xmpp.Helper;
import net.rim.protocol.im.service.xmpp.IqParam;
import net.rim.protocol.im.service.xmpp.SessionLogin;
import net.rim.protocol.im.service.xmpp.XmppService;
import net.rim.protocol.im.thread.IMPacketProcessor;
import net.rim.protocol.jabber.Authquery;
import net.rim.protocol.jabber.Clientiq;

/**
 * Logs in to an LCS server: transport and port come from properties, and the auth request goes out
 * through the shared LcsConnector.
 */
public class LcsSessionLogin extends SessionLogin
{
	// default transport protocol
	private String transportProtocol = "tls";	
	
	// default domain used to form log in ID
	private String defaultDomain;
	
	public LcsSessionLogin(String deviceIdentifier, String loginId, IMPacketProcessor packetProcessor)
	{
		super(deviceIdentifier, loginId, packetProcessor);
		
		// determine transportProtocol and port
		RimPublicProperties antxRPP = RimPublicProperties.getInstance();
		int transportProtocolValue = antxRPP.getIntProperty("improxy.transport", 1);
		// improxy.transport 2 selects tcp and 1, the default, selects tls; any other value keeps
		// the field's initial "tls".
		switch(transportProtocolValue)
		{
			case 2:
				transportProtocol = "tcp";	
				break;
			case 1:
				transportProtocol = "tls";	
				break;
		}
		// Runs after the switch because the default port depends on the protocol: 5061 for tls and
		// 5060 for tcp, unless improxy.port is set.
		port = antxRPP.getIntProperty("improxy.port",
									  transportProtocol.equals("tls") ? 
									  5061 :
									  5060);
		
		defaultDomain = RimPublicProperties.getInstance().getProperty("improxy.lcs.userdomain");
		
		// here, we assume the Xmpp connector that implements native MSMQ is LcsConnector
		connector = LcsConnector.getInstance();
		// A missing connector is only logged, so the session is still built with a null connector.
		// The MSMQ hint is added only when the error is not a library load failure.
		if (connector == null)
		{
			String errorMsg = LcsConnector.getLastError();
			IMLogger.log(1, errorMsg);
			if (errorMsg.startsWith("Can't load library") == false)
			{
				IMLogger.log(1, IMLogger.getResource("MSMQ_ERROR"));
			}
		}
	}
	
	/**
	 * Returns the String value for the given status.
	 */
	protected String getStatusString(boolean isOnline, int status)
	{
		// Codes 0 to 7 map to display names and any other code gives null; isOnline is not used.
		switch(status)
		{
			case 0:
				return "Offline";
			case 1:
				return "Online";
			case 2:
				return "Busy";
			case 3:
				return "Be Right Back";
			case 4:
				return "Away";
			case 5:
				return "On The Phone";
			case 6:
				return "Out To Lunch";
			case 7:
				return "Appear Offline";	
		}
		return null;
	}
	
	protected String convertGroup(String group)
	{		
		// replace All Contacts by '~'
		if ("All Contacts".equals(group))
		{
			group = "~";
			return group;
		}
		
		return group.trim();
	}
	
	protected boolean isGroupInvalid(String group)
	{
		// Null, blank, "~" and "All Contacts" in any letter case all count as invalid.
		if (group == null || group.trim().length() == 0 || 
			"~".equals(group) || "All Contacts".equalsIgnoreCase(group))
		{
			return true;
		}		
		
		return false;
	}
	
	/**
	 * The pin of device user is of the form of user@domain, so make sure it's not nothing but a random
	 * string, or a pin which doesn't have a domain.
	 * A supplied loginId must also contain a domain.
	 * Here we assume the pin is not null.
	 */
	protected boolean checkLoginData(String pin, String loginId) throws ServerException
	{
		// Reports 102 for a pin without '@' and 110 for a non-empty loginId without '@'. A null or
		// empty loginId passes because formLoginId builds one.
		if (pin.indexOf('@') == -1)
		{
			serverListener.onLoginResponse(102, null, "", "");			
			return false;
		}
				
		if (loginId != null && loginId.length() != 0 && loginId.indexOf('@') == -1)
		{
			serverListener.onLoginResponse(110, null, "", "");
			return false;
		}
		
		return true;
	}	
					
	protected String formLoginId(String pin, String loginId)
	{
		// use pin as login id if user didn't supply one
		if (loginId == null || loginId.trim().length() == 0)
		{
			if (defaultDomain == null)
			{
				loginId = pin;
			}
			else
			{
				// keep the user part of the pin up to and including '@' and append the default domain
				int index = pin.indexOf('@');
				loginId = pin.substring(0, index + 1) + defaultDomain;				
			}
		}		
		
		return pin + ":" + loginId;
	}
		
	protected void doAuthentication() throws IOException
	{
		if (connector == null)
		{
			throw new IOException(LcsConnector.getLastError());
		}
		try
		{
			// The IqParam with action 1 is stored under the iq id before sending, so it is in
			// place when a reply arrives. A JAXBException is only logged, while an IOException
			// from send reaches the caller.
			Authquery auth = XmppService.objFactory.createAuthquery();
			// set user name and password
			auth.setUsername(formLoginId(userId, account));
			auth.setPassword(password);
		
			Clientiq iq = XmppService.objFactory.createClientiq();
		
			String id = Helper.generateIqId();
			iq.setId(id);
			iq.setType("set");
		
			iq.setAny(auth);
			IqParam iqParam = new IqParam();
			iqParam.action = 1;
		
			// store message property according to its id
			storeIqParam(id, iqParam);

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			XmppService.getMarshaller().marshal(iq, os);
		
			connector.send(os.toByteArray());
		}
		catch(JAXBException e)
		{
			IMLogger.logStackTraceOfThrowable(1, e);
		}
	}
	
	public String getTransportProtocol()
	{
		return transportProtocol;
	}
}
