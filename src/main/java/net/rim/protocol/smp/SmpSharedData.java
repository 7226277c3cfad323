package net.rim.protocol.smp;

import org.smpp.smscsim.util.Record;

import java.util.Properties;

import net.rim.protocol.smp.queue.SmpSendingQueueManager;
import net.rim.protocol.smp.thread.DatagramPacketSender;

/**
 * SMPP shared data.
 */
public class SmpSharedData {
    
    /** the main protocol is used for accessing the SMP Protocol Layer services   */
    private static SmpProtocol _protocol;
    
    private static DatagramPacketSender datagramPacketSender;
    
    private static SmpSendingQueueManager sendingQueueManager;
    
    private static Properties properties;
    
    private static boolean loggingOn;
    
    private static boolean layerStopping;
    
    /**
     * Holds short code, system id, password and login flag; it is read and written through
     * synchronized methods.
     */
    private static Record record = new Record();
    
    private static SmpPDUProcessor processor = null;
    
    public static final String DEFAULT_SMP_PORT = "2775";
    
    public static final String DEFAULT_SYSTEM_ID = "RIM SMPP GW";
    
    public static final byte DEFAULT_ADDRESS_TON = 5;
    
    public static final byte DEFAULT_ADDRESS_NPI = 9;
    
    public static final String SYSTEM_ID_ATTR = "name";
    
    public static final String PASSWORD_ATTR = "password";
    
    public static final String SHORTCODE_ATTR = "shortcode";
    
    private static final String LOGIN_ATTR = "isLogin";
    
    /**
     * DEFAULT_MAX_LEN_PAYLOAD_LOGGED is a compile-time constant, so this forward reference still
     * yields 12.
     */
    public static int maxLenPayloadLogged = SmpSharedData.DEFAULT_MAX_LEN_PAYLOAD_LOGGED;
    
    private static final int DEFAULT_MAX_LEN_PAYLOAD_LOGGED = 12;

    /**
     * Sets the Protocol.
     * @param protocol the protocol to set.
     */
    public static void setProtocol(SmpProtocol protocol) {
        _protocol = protocol;
    }
    
    /**
     * Gets the Protocol.
     * @return the protocol.
     */
    public static SmpProtocol getProtocol() {
        return _protocol;
    }

    /**
     * @return Returns the datagramPacketSender.
     */
    public static DatagramPacketSender getDatagramPacketSender() {
        return datagramPacketSender;
    }

    /**
     * @return Returns the properties.
     */
    public static Properties getProperties() {
        return properties;
    }

    /**
     * @return Returns the sendingQueueManager.
     */
    public static SmpSendingQueueManager getSendingQueueManager() {
        return sendingQueueManager;
    }

    /**
     * @return Returns the layerStopping.
     */
    public static boolean isLayerStopping() {
        return layerStopping;
    }
    
    /**
     * @return Returns the loggingOn.
     */
    public static boolean isLoggingOn() {
        return loggingOn;
    }

    /**
     * @param datagramPacketSender the datagramPacketSender to set.
     */
    public synchronized static void setDatagramPacketSender(DatagramPacketSender datagramPacketSender) {
        SmpSharedData.datagramPacketSender = datagramPacketSender;
    }

    /**
     * @param layerStopping the layerStopping to set.
     */
    public static void setLayerStopping(boolean layerStopping) {
        SmpSharedData.layerStopping = layerStopping;
    }
    
    /**
     * @param loggingOn the loggingOn to set.
     */
    public static void setLoggingOn(boolean loggingOn) {
        SmpSharedData.loggingOn = loggingOn;
    }

    /**
     * @param properties the properties to set.
     */
    public static void setProperties(Properties properties) {
        SmpSharedData.properties = properties;
        
        // SMP.authentication must have exactly three comma-separated fields, shortcode, system id
        // and password, each trimmed; "1234, gw, pw" stores 1234, gw and pw. Any other field count
        // leaves the record unchanged.
        String authString = SmpSharedData.properties.getProperty("SMP.authentication");
        if (authString != null) {
            String [] shortCodeString = authString.split(",");
            if (shortCodeString != null && shortCodeString.length == 3) {
                record.set(SHORTCODE_ATTR, shortCodeString[0].trim());
                record.set(SYSTEM_ID_ATTR, shortCodeString[1].trim());
                record.set(PASSWORD_ATTR, shortCodeString[2].trim());
                record.set(LOGIN_ATTR, "false");
            }
        }
        
        // handle the user preference for the log length
        try {
            String len = SmpSharedData.properties.getProperty("SMP.logging.msglen");
            // The parsed value is assigned inside the test. Values below 12, a missing value or a
            // non-number all fall back to 12; "8" gives 12 and "40" gives 40.
            if (len == null || (maxLenPayloadLogged = Integer.parseInt(len)) < DEFAULT_MAX_LEN_PAYLOAD_LOGGED) {
                maxLenPayloadLogged = DEFAULT_MAX_LEN_PAYLOAD_LOGGED;
            }
        } catch (NumberFormatException e) {
            maxLenPayloadLogged = DEFAULT_MAX_LEN_PAYLOAD_LOGGED;
        }
    }

    /**
     * @param sendingQueueManager the sendingQueueManager to set.
     */
    public static void setSendingQueueManager(SmpSendingQueueManager sendingQueueManager) {
        SmpSharedData.sendingQueueManager = sendingQueueManager;
    }

    /**
     * Returns the value of the isLogin field of the Record.
     * 
     * @return the value of the isLogin field of the Record.
     */
    public synchronized static boolean hasLogin() {
        if (record != null) {
            // A missing login flag parses as false.
            return Boolean.valueOf(record.getValue(LOGIN_ATTR)).booleanValue();
        } else {
            return false;
        }                               
    } 
    
    /**
     * Clears the login and the bound processor.
     */
    public synchronized static void unbind() {
        // The login flag and processor are cleared together so hasLogin and getProcessor agree.
        record.set(LOGIN_ATTR, Boolean.toString(false));
        processor = null;
    }  
    
    /**
     * bind this smpProcessor.
     * @param user the short code to store, or null to keep the current one
     * @param processor the bound processor
     */
    public synchronized static void setLogin(String user, SmpPDUProcessor processor) {
        // A null user keeps the configured short code.
        record.set(LOGIN_ATTR, Boolean.toString(true));
        if (user != null) {
            record.set(SHORTCODE_ATTR, user);
        }
        SmpSharedData.processor = processor;
    }
    
    public synchronized static SmpPDUProcessor getProcessor() {
        return processor;
    }
    
    public synchronized static String getUser() {
        return record.getValue(SYSTEM_ID_ATTR);
    }
    
    public synchronized static String getPassword() {
        return record.getValue(PASSWORD_ATTR);
    }

    public synchronized static String getShortCode() {
        return record.getValue(SHORTCODE_ATTR);
    }
    
}//public class SmpSharedData
