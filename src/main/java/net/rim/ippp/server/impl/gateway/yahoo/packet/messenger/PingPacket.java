/*
 * Ping packet, created by HeloPacket through the packet factory with OPCODE_PING. Going down it
 * writes itself to the device's connection from the shared map. Write errors are only logged, and
 * the connection is disconnected only on other failures. Going up it only checks size and validity
 * and logs, forwarding nothing. The shared paneLogAttribute is reset around each use so entries
 * from one log line do not carry into the next.
 */
package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.YahooConnection;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.shared.service.log.LogService;

/**
 * Yahoo IM packet representing an IM ping.
 * 
 *
 */
public class PingPacket extends YahooPacket
{
        /**
         * Constructor for PingPacket.
         */
        public PingPacket()
        {
                // 0x12 is the key OpcodeRegistry maps to this class.
                setOpcode('\u0012');
                // Four zero bytes serve as the session ID of every ping built here.
                byte[] footer = { 0x0, 0x0, 0x0, 0x0 };
                setSessionID(footer);
        }

        /**
         * Method getName.
         *
         * @return String
         */
        @Override
        public String getName()
        {
                return "OPCODE_PING";
        }

        public void appendLogAttributes(String event)
        {
                // Fills the shared attribute with the inherited fields for the given event, logs
                // it at debug level, and resets it for the next user.
                super.appendLogAttributes(event, paneLogAttribute, 0);
                YahooLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
                paneLogAttribute.reset();
        }

        /**
         * Writes this packet to the device's connection, if there is one.
         */
        @Override
        public void sendDown()
        {
                super.sendDown();

                Hashtable connections = YahooSharedData.getConnections();
                YahooConnection con = null;
                try
                {
                        if (connections.containsKey(deviceIdentificationString)) {
                                con = (YahooConnection) connections.get(deviceIdentificationString);
                        }

                        if (con != null)
                        {
                                try
                                {
                                        // An IOException from the write is caught right here, so
                                        // the connection stays open and the outer handler runs
                                        // only for other throwables.
                                        con.write(toByteArray());
                                }
                                catch (IOException e) {
                                        YahooLogger.getResource("SEND_DATA_NONEXISTING_CONNECTION; " + deviceIdentificationString);
                                        YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
                                }
                        }
                }
                catch (Throwable ex)
                {
                        // Reached for failures other than an IOException from the write;
                        // disconnect is tried only when the lookup produced a connection.
                        try{
                                if(con != null)
                                        con.disconnect();
                        }catch(IOException e){
                                YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
                        }
                }
        }

        /**
         * Validates the packet and logs it; the ping is not sent to the device.
         */
        @Override
        public void sendUp()
        {

                try {
                        // Null data skips this check; for example with PACKET_SIZE at 1024, a
                        // 1025-byte body is rejected here and logged as dropped.
                        if(data != null && data.length > YahooSharedData.PACKET_SIZE){
                                String logMsg = "; Oversized packet " + data.length;
                                throw new IOException(YahooLogger.getResource("NUM_OF_BYTES_EXCEEDED") + logMsg);
                        }

                        // Both checks throw, so an oversized or invalid packet is logged under
                        // Value_Dropped rather than propagated.
                        if (!isValid()){
                                // The message shows the header length as an int beside the data
                                // length, or notes null data, to show why isValid failed.
                                String logMsg = data != null ? "; packet.header.length: " + (int) this.length + "; data.length: " + data.length : "; packet.header.length: " + (int) this.length + "; data is null";
                                throw new IOException(YahooLogger.getResource("INVALID_YAHOO_PACKET") + logMsg);
                        }

                        // super.sendUp() is never called, so a ping is only validated and logged
                        // here.
                        if (YahooSharedData.isPacketLogging() && data != null && data.length > 0) {
                        		// Logged only when packet logging is on and the body is non-empty;
                        		// a valid empty ping produces no log line.
                        		this.paneLogAttribute.reset();
                             	this.paneLogAttribute.append(YahooLogConstants.Attribute_LOGPACKET, "PING packet not sent to device");
                             	YahooLogger.log(LogService.LEVEL_DEBUG, this.paneLogAttribute);
                        }
                } catch (IOException e) {
                		// Reset first so the dropped entry starts empty, then filled, given the
                		// error text when there is one, logged, and reset again.
                		this.paneLogAttribute.reset();
                    	this.appendLogAttributes(YahooLogConstants.Value_Dropped, this.paneLogAttribute, 0);
                    	if(e.getMessage() != null){
                    		this.paneLogAttribute.append(YahooLogConstants.Attribute_ERRORMSG, e.getMessage());
                    	}
                    	YahooLogger.log(LogService.LEVEL_DEBUG, this.paneLogAttribute);
                    	this.paneLogAttribute.reset();	
                }
        }
}
