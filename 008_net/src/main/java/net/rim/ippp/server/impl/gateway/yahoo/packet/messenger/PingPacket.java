package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.service.gateway.im.yahoo.YahooConnection;
import net.rim.ippp.packet.DevicePacket;

/**
 * Yahoo IM packet representing an IM ping.
 * 
 *
 */
public class PingPacket extends DevicePacket
{
        /**
         * Constructor for PingPacket.
         */
        public PingPacket()
        {
                // 0x12 equals the 18 that HeloPacket passes to PacketFactory. The footer is four
                // zero bytes.
                setType('\u0012');
                byte[] footer = { 0x0, 0x0, 0x0, 0x0 };
                setFooter(footer);
        }

        /**
         * Method getOpcodeName.
         *
         * @return String
         */
        @Override
        public String getOpcodeName()
        {
                return "OPCODE_PING";
        }

        /**
         * Uses the shared logAttribute and clears it afterwards, so the next entry starts empty.
         */
        public void logPing(String event)
        {
                super.fillLogAttribute(event, logAttribute, 0);
                ProxyLog.log(4, logAttribute);
                logAttribute.reset();
        }

        /**
         * Writes this packet to the device's connection, if there is one.
         */
        @Override
        public void recordStatistics()
        {
                // Unlike the other packets, a missing connection is silently skipped. A write
                // IOException is only logged and the connection kept. Other failures stop it.
                super.recordStatistics();

                Hashtable connections = YahooSharedData.getConnections();
                YahooConnection con = null;
                try
                {
                        if (connections.containsKey(deviceId)) {
                                con = (YahooConnection) connections.get(deviceId);
                        }

                        if (con != null)
                        {
                                try
                                {
                                        con.writeData(toBytes());
                                }
                                catch (IOException e) {
                                        ProxyLog.localize("SEND_DATA_NONEXISTING_CONNECTION; " + deviceId);
                                        ProxyLog.log(4, e);
                                }
                        }
                }
                catch (Throwable ex)
                {
                        try{
                                if(con != null)
                                        con.stop();
                        }catch(IOException e){
                                ProxyLog.log(4, e);
                        }
                }
        }

        /**
         * Validates the packet and logs it; the ping is not sent to the device.
         */
        @Override
        public void send()
        {

                try {
                        // Null data passes this size check and is left to isValid().
                        if(data != null && data.length > YahooSharedData.maxPacketBytes){
                                String logMsg = "; Oversized packet " + data.length;
                                throw new IOException(ProxyLog.localize("NUM_OF_BYTES_EXCEEDED") + logMsg);
                        }

                        // Both checks throw, so an oversized or invalid packet is logged under
                        // LogKeys.dropped rather than propagated.
                        if (!isValid()){
                                String logMsg = data != null ? "; packet.header.length: " + (int) this.headerLength + "; data.length: " + data.length : "; packet.header.length: " + (int) this.headerLength + "; data is null";
                                throw new IOException(ProxyLog.localize("INVALID_YAHOO_PACKET") + logMsg);
                        }

                        // super.send() is never called, so a ping is only validated and logged
                        // here.
                        if (YahooSharedData.isVerbose() && data != null && data.length > 0) {
                        		this.logAttribute.reset();
                             	this.logAttribute.append(LogKeys.logPacket, "PING packet not sent to device");
                             	ProxyLog.log(4, this.logAttribute);
                        }
                } catch (IOException e) {
                		// Cleared before filling so earlier attributes do not leak into this
                		// entry, and cleared again after logging.
                		this.logAttribute.reset();
                    	this.fillLogAttribute(LogKeys.dropped, this.logAttribute, 0);
                    	if(e.getMessage() != null){
                    		this.logAttribute.append(LogKeys.errorMsg, e.getMessage());
                    	}
                    	ProxyLog.log(4, this.logAttribute);
                    	this.logAttribute.reset();	
                }
        }
}
