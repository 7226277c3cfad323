/*
 * Packet class for data whose opcode has no dedicated class; OpcodeRegistry returns it as the
 * default. It keeps the inherited header and writes its raw data bytes after it. Sending down
 * looks up the device's YahooConnection in the shared map from YahooSharedData by
 * deviceIdentificationString and writes the serialized packet there. A missing connection is
 * reported upward as a YahooError; any failure during the write logs the connection out before
 * reporting.
 */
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
import net.rim.shared.service.log.LogService;

/**
 * Yahoo IM packet of unknown type.
 * 
 */
public class DataPacket extends YahooPacket {
	/**
	 * Constructor for DataPacket.
	 */
	public DataPacket() {
		// The header length starts at zero for a packet built without a stream.
		setLength('\0');
	}
	
	public DataPacket(DataInputStream in) throws java.io.IOException {
		this();
		readFromStream(in);
	}

	/**
	 * Method getName.
	 * @return String
	 */
	@Override
	public String getName() {
		return "OPCODE_DATA";
	}


	/**
	 * Writes this packet to the device's connection, or reports an error
	 * if the device has no connection.
	 */
	@Override
	public void sendDown() {
		super.sendDown();

		Hashtable connections = YahooSharedData.getConnections();
		YahooConnection con = null;
        IOException e = null;
         try {
             // containsKey guards the lookup, so an unknown device leaves con null and takes the
             // error branch below.
             if (connections.containsKey(deviceIdentificationString))
                 con = (YahooConnection) connections.get(deviceIdentificationString);
             if (con != null) {
                 con.write(toByteArray());
             }
             else { // connection does not exist...
                 YahooError error = new YahooError(deviceIdentificationString, new IOException(YahooLogger.getResource("SEND_DATA_NONEXISTING_CONNECTION")), true);
                 error.setLowerLayerId(getLowerLayerId());
                 error.sendUp();
             }
         }
         catch (Throwable ex) {
             // Any Throwable from the lookup or the write ends here; logout is tried only when the
             // lookup produced a connection.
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

	@Override
	public void writeToStream(DataOutputStream out) throws IOException
	{
	  super.writeToStream(out);
	  // The body follows the header unchanged; getData() must not be null here.
	  out.write(getData());
	}
}
