package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.logging2.AccessLogger;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.service.gateway.im.yahoo.YahooConnection;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.MdsMessagePacket;

/**
*  Yahoo IM packet carrying data that is sent before the user logs in.
* 
*/
public class PreloginDataPacket extends DevicePacket
{
	/**
	 * Constructor for PreloginDataPacket.
	 */
	public PreloginDataPacket() {
		// 'U' is the key under which OpcodeRegistry maps incoming packets to this class.
		setType('U');
	}
	
	/**
	 * this() runs first, so the type is already set when readFrom fills in the rest.
	 */
	public PreloginDataPacket(DataInputStream in) throws java.io.IOException {
		this();
		readFrom(in);
	}
	
	/**
	 * Method getOpcodeName.
	 * @return String
	 */
	@Override
	public String getOpcodeName() {
		return "OPCODE_PRELOGIN_DATA";
	}
	
    @Override
    public void send(){
        // The packet goes out before the login is recorded. The ready flag stops repeated prelogin
        // packets from logging LOGIN more than once; UserLogoffPacket clears it again.
        super.send();
        YahooConnection con = null;
        Hashtable connections = YahooSharedData.getConnections();
        // Record the login once, for a connection not yet marked ready.
        if(connections.containsKey(deviceId)){
            con = (YahooConnection)connections.get(deviceId);
            if(con != null && !con.isReady()){
                AccessLogger.getInstance().logAccess(con.getScreenName(), deviceId, "LOGIN");
                con.setReady(true);
            }
        }               
    }
    
	/**
	 * Writes this packet to the device's connection, or reports an error
	 * if the device has no connection.
	 */
	@Override
	public void recordStatistics() {
		// Hashtable holds no null values, so a null connection here means the device has none
		// registered.
		super.recordStatistics();

		Hashtable connections = YahooSharedData.getConnections();
		YahooConnection con = null;
        IOException e = null;
		try {
			if (connections.containsKey(deviceId))
				con = (YahooConnection) connections.get(deviceId);
			if (con != null) {
				// With no connection, the device gets an error message instead and nothing is
				// written.
				con.writeData(toBytes());
			}
			else { // connection does not exist...
				(new MdsMessagePacket(deviceId, new IOException(ProxyLog.localize("SEND_DATA_NONEXISTING_CONNECTION")), true)).send();
			}
		}
		catch (Throwable ex) {
            // Any failure is logged, the found connection is logged off, and the error is reported
            // to the device.
            ProxyLog.log(4, ex);
            try{
                if(con != null)
                    con.sendLogoff();
                (new MdsMessagePacket(deviceId, ex, true)).send();
            }
            catch(IOException ioe){
                ProxyLog.log(4, ioe);
            }
		}
	}
	
	    /**
	     * The body is the raw data bytes written after the header from super.writeTo; getData()
	     * must not be null.
	     */
	    @Override
	    public void writeTo(DataOutputStream out) throws IOException
	  {
	    super.writeTo(out);
	    out.write(getData());
	  }
}
