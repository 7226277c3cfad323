package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.YahooConnection;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooError;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.shared.service.log.AccessLoggerFactory;
import net.rim.shared.service.log.LogService;

/**
*  Yahoo IM packet carrying data that is sent before the user logs in.
* 
*/
public class PreloginDataPacket extends YahooPacket
{
	/**
	 * Constructor for PreloginDataPacket.
	 */
	public PreloginDataPacket() {
		// 'U' is the key under which OpcodeRegistry maps incoming packets to this class.
		setOpcode('U');
	}
	
	/**
	 * this() runs first, so the opcode is already set when readFromStream fills in the rest.
	 */
	public PreloginDataPacket(DataInputStream in) throws java.io.IOException {
		this();
		readFromStream(in);
	}
	
	/**
	 * Method getName.
	 * @return String
	 */
	@Override
	public String getName() {
		return "OPCODE_PRELOGIN_DATA";
	}
	
    @Override
    public void sendUp(){
        // The packet goes out before the login is recorded. The logged-in flag stops repeated prelogin
        // packets from logging LOGIN more than once; UserLogoffPacket clears it again.
        super.sendUp();
        YahooConnection con = null;
        Hashtable connections = YahooSharedData.getConnections();
        // Record the login once, for a connection not yet marked logged in.
        if(connections.containsKey(deviceIdentificationString)){
            con = (YahooConnection)connections.get(deviceIdentificationString);
            if(con != null && !con.isLoggedIn()){
                AccessLoggerFactory.getLogger().logAccess(con.getUserId(), deviceIdentificationString, "LOGIN");
                con.setLoggedIn(true);
            }
        }               
    }
    
	/**
	 * Writes this packet to the device's connection, or reports an error
	 * if the device has no connection.
	 */
	@Override
	public void sendDown() {
		// Hashtable holds no null values, so a null connection here means the device has none
		// registered.
		super.sendDown();

		Hashtable connections = YahooSharedData.getConnections();
		YahooConnection con = null;
        IOException e = null;
		try {
			if (connections.containsKey(deviceIdentificationString))
				con = (YahooConnection) connections.get(deviceIdentificationString);
			if (con != null) {
				// With no connection, the device gets an error message instead and nothing is
				// written.
				con.write(toByteArray());
			}
			else { // connection does not exist...
				YahooError error = new YahooError(deviceIdentificationString, new IOException(YahooLogger.getResource("SEND_DATA_NONEXISTING_CONNECTION")), true);
				error.setLowerLayerId(getLowerLayerId());
				error.sendUp();
			}
		}
		catch (Throwable ex) {
            // Any failure is logged, the found connection is logged off, and the error is reported
            // to the device.
            YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ex);
            try{
                if(con != null)
                    con.logout();
                YahooError error = new YahooError(deviceIdentificationString, ex, true);
                error.setLowerLayerId(getLowerLayerId());
                error.sendUp();
            }
            catch(IOException ioe){
                YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ioe);
            }
		}
	}
	
	    /**
	     * The body is the raw data bytes written after the header from super.writeToStream; getData()
	     * must not be null.
	     */
	    @Override
	    public void writeToStream(DataOutputStream out) throws IOException
	  {
	    super.writeToStream(out);
	    out.write(getData());
	  }
}
