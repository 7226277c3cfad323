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

/**
 * Yahoo IM packet logging off a user.
 */
public class UserLogoffPacket extends DevicePacket
{
        /**
         * Constructor for UserLogoffPacket.
         */
        public UserLogoffPacket()
        {
                setType('\u0002');
                setSequence(0);
                byte[] footer = { 0, 0, 0, 0 };
                setFooter(footer);
                byte[] zerolength = {};
                setData(zerolength);
                setHeaderLength('\0');
        }

        public UserLogoffPacket(DataInputStream in) throws java.io.IOException
        {
                this();
                readFrom(in);
        }

        /**
         * Method getOpcodeName.
         * 
         * @return String
         */
        @Override
        public String getOpcodeName()
        {
                return "OPCODE_USER_LOGOFF";
        }
        
        @Override
        public void send(){
                super.send();
                
                // Record the logout once, for a connection still marked ready.
                if (getData().length == 0){
                        Object logAttr = null;
                        YahooConnection con = null;
                        Hashtable connections = YahooSharedData.getConnections();
                        if(connections.containsKey(deviceId)){
                                con = (YahooConnection)connections.get(deviceId);
                                if(con != null && con.isReady()){
                                        AccessLogger.getInstance().logAccess(con.getScreenName(), deviceId, "LOGOUT");
                                        con.setReady(false);
                                }
                        } 
                }
        }

        /**
         * Records the logout and writes this packet to the device's connection.
         */
        @Override
        public void recordStatistics()
        {
                super.recordStatistics();

                Hashtable connections = YahooSharedData.getConnections();
                YahooConnection con = null;
                try
                {
                        if (connections.containsKey(deviceId))
                        {

                                con = (YahooConnection) connections.get(deviceId);
                                if(con != null && con.isReady()){
                                        AccessLogger.getInstance().logAccess(con.getScreenName(), deviceId, "LOGOUT");
                                        con.setReady(false);
                                }

                                if (con != null) {
                                        con.writeData(toBytes());
                                }
                        }
                }
                catch (Throwable ex)
                {      
                        ProxyLog.log(4, ex);
                        try{
                                if(con != null)
                                        con.stop();
                        }catch(Throwable e){
                                ProxyLog.log(4, e);
                        }
                }
        }

        @Override
        public void writeTo(DataOutputStream out) throws IOException
        {
                super.writeTo(out);
                out.write(getData());
        }
}
