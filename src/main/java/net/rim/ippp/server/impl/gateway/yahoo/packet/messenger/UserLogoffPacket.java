package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.YahooConnection;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.shared.service.log.AccessLoggerFactory;
import net.rim.shared.service.log.LogService;

/**
 * Yahoo IM packet logging off a user.
 */
public class UserLogoffPacket extends YahooPacket
{
        /**
         * Constructor for UserLogoffPacket.
         */
        public UserLogoffPacket()
        {
                setOpcode('\u0002');
                setStatus(0);
                byte[] footer = { 0, 0, 0, 0 };
                setSessionID(footer);
                byte[] zerolength = {};
                setData(zerolength);
                setLength('\0');
        }

        public UserLogoffPacket(DataInputStream in) throws java.io.IOException
        {
                this();
                readFromStream(in);
        }

        /**
         * Method getName.
         * 
         * @return String
         */
        @Override
        public String getName()
        {
                return "OPCODE_USER_LOGOFF";
        }
        
        @Override
        public void sendUp(){
                super.sendUp();
                
                // Record the logout once, for a connection still marked logged in.
                if (getData().length == 0){
                        Object logAttr = null;
                        YahooConnection con = null;
                        Hashtable connections = YahooSharedData.getConnections();
                        if(connections.containsKey(deviceIdentificationString)){
                                con = (YahooConnection)connections.get(deviceIdentificationString);
                                if(con != null && con.isLoggedIn()){
                                        AccessLoggerFactory.getLogger().logAccess(con.getUserId(), deviceIdentificationString, "LOGOUT");
                                        con.setLoggedIn(false);
                                }
                        } 
                }
        }

        /**
         * Records the logout and writes this packet to the device's connection.
         */
        @Override
        public void sendDown()
        {
                super.sendDown();

                Hashtable connections = YahooSharedData.getConnections();
                YahooConnection con = null;
                try
                {
                        if (connections.containsKey(deviceIdentificationString))
                        {

                                con = (YahooConnection) connections.get(deviceIdentificationString);
                                if(con != null && con.isLoggedIn()){
                                        AccessLoggerFactory.getLogger().logAccess(con.getUserId(), deviceIdentificationString, "LOGOUT");
                                        con.setLoggedIn(false);
                                }

                                if (con != null) {
                                        con.write(toByteArray());
                                }
                        }
                }
                catch (Throwable ex)
                {      
                        YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, ex);
                        try{
                                if(con != null)
                                        con.disconnect();
                        }catch(Throwable e){
                                YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
                        }
                }
        }

        @Override
        public void writeToStream(DataOutputStream out) throws IOException
        {
                super.writeToStream(out);
                out.write(getData());
        }
}
