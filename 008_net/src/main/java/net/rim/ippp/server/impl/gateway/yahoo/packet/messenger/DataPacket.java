package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.service.gateway.im.yahoo.YahooConnection;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.MdsMessagePacket;

/**
 * Yahoo IM packet of unknown type.
 * 
 */
public class DataPacket extends DevicePacket {
	/**
	 * Constructor for DataPacket.
	 */
	public DataPacket() {
		// No type is set here, because OpcodeRegistry hands out this class only as the default for
		// opcodes it has not registered.
		setHeaderLength('\0');
	}
	
	public DataPacket(DataInputStream in) throws java.io.IOException {
		this();
		readFrom(in);
	}

	/**
	 * Method getOpcodeName.
	 * @return String
	 */
	@Override
	public String getOpcodeName() {
		return "OPCODE_DATA";
	}


	/**
	 * Writes this packet to the device's connection, or reports an error
	 * if the device has no connection.
	 */
	@Override
	public void recordStatistics() {
		super.recordStatistics();

		// A missing connection is reported to the device; nothing is written.
		Hashtable connections = YahooSharedData.getConnections();
		YahooConnection con = null;
        IOException e = null;
         try {
             if (connections.containsKey(deviceId))
                 con = (YahooConnection) connections.get(deviceId);
             if (con != null) {
                 con.writeData(toBytes());
             }
             else { // connection does not exist...
                 (new MdsMessagePacket(deviceId, new IOException(ProxyLog.localize("SEND_DATA_NONEXISTING_CONNECTION")), true)).send();
             }
         }
         catch (Throwable ex) {
             // On any failure the connection, if one was found, is logged off and the device is
             // told.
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
	 * The payload follows the header unchanged; getData() must not be null.
	 */
	@Override
	public void writeTo(DataOutputStream out) throws IOException
	{
	  super.writeTo(out);
	  out.write(getData());
	}
}
