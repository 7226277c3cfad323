package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.Standby;
import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.shared.service.admin.MdsConnectionRegistry;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.utility.jobpool.DelayedJobPool;
import net.rim.web.server.service.push.PendingPushLoader;
import net.rim.shared.service.log.LogService;

/**
 * The SRP CONFIG command
 */
public class ConfigCommand extends Command2
{
    private static Command2 instance;

    /***************************************************************************/

    public static final int HEADER_TYPE = 0x82;     // byte 0 of header
    public static final int HEADER_SUBTYPE = 1;   // byte 1 of header

    public static final int VERSION_FLAG = 1;       // expected value of the feature byte
    public static final int FEATURE_INDEX = 6;      // feature byte in srp header (byte 6 of packet data)
    public static final int ACTIVE_STATE = (byte) 1;   // state byte in SRP header
    public static final int STANDBY_STATE = (byte) 2;   // state byte in SRP header
    public static final int STATE_INDEX = 14;       // state byte in SRP header (byte 14 of packet data)
    public static final int INSTANCE_ID_INDEX = 20; // Instance ID index in SRP header (byte 20 of packet data)

    // Minimum length of CONFIG packet ACTIVATE packet
    public static final int MIN_LENGTH = 15;

    // Length of a STANDBY packet that carries the active instance id;
    // shorter STANDBY packets above STANDBY_LENGTH are incomplete
    public static final int MAX_LENGTH = 28;

    public static final int STANDBY_LENGTH = 15;     // Length of a STANDBY packet without instance id
    /***************************************************************************/

    /**
     * @see net.rim.protocol.srp.command.Command2#process
     */
    @Override
    public void process (SRPSession session)
    {

        // Logs the session's user, host and peer before anything is checked, so even dropped
        // CONFIG packets leave a trace.
        SrpLogger.log(
            LogService.LEVEL_ALL,
            SrpLogger.getResource("EXEC_CONFIG_CMD")
                + " "
                + session.getUserName()
                + "["
                + session.getHostAddress()
                + ":"
                + session.getPeerName()
                + "]");

        SrpPacket packet = getPacket();
        // The length checks below use this value, not data.length. A data length of 20 gives 15,
        // which is both MIN_LENGTH and STANDBY_LENGTH.
        int ipDataLength = packet.getDataLength() - 5;// Used to determine the CONFIG type.
        int myLength = 0;                       // Used to determine if a STANDBY is incomplete.
        int currentMultiMDSID = 0;
        byte data[] = new byte[ipDataLength];   // Used to get the packet's data.

        try
        {
            if (packet != null)
            {
                // The header bytes are read from element 1. Index reads beyond its end throw, and
                // the outer catch only logs that.
                data =
                    ((ByteArrayElement) packet
                        .getElement(1))
                        .getData();

                // Masking with 0xFF compares the bytes as unsigned values. Unmasked, 0x82 reads as
                // -126 and never equals HEADER_TYPE.
                if ( ((0xFF & data[0]) != HEADER_TYPE) ||
            		(0xFF & data[1]) != HEADER_SUBTYPE)
                {
                    SrpLogger.log(
                        LogService.LEVEL_WARN,
                        "[Not8201ForCONFIG]"
                            + SrpLogger.getResource("PACKET_NULL"));
                    // A wrong header leaves the session, registry and monitor untouched.
                    return; // throw away the packet
                }

                // A packet that is too short and a packet with another feature byte both end in
                // the LenNotOK branch below.
                if ((ipDataLength >= MIN_LENGTH) &&
                    ((0xFF & data[FEATURE_INDEX]) == VERSION_FLAG))
                {
                    // This id is used only in the log lines.
                    currentMultiMDSID = session.getConnectionId();

                    // If CONFIG request contains STATE field set to ACTIVATE
                    if ((0xFF & data[STATE_INDEX]) == ACTIVE_STATE)
                    {
                        // The session is activated before the registry and monitor are told. Those
                        // later steps do not undo it if they fail.
                        session.activate();

                        SrpLogger.log(
                            LogService.LEVEL_FATAL,
                            "Setting "
                                + session.getUserName()
                                + "["
                                + session.getHostAddress()
                                + ":"
                                + session.getPeerName()
                                + "] ID"
                                + currentMultiMDSID
                                + " instance to [ACTIVE]");

                        // Marks this connection active in the registry under the session's own
                        // identity.
                        MdsConnectionRegistry.getInstance().setConnectionActive(session.getUserName(),
                                                                                session.getConnectionId(),
                                                                                true, session.getIdentity());
                        
                        // update the monitor's session statistics
                        try {
                        // Monitor failures are swallowed, so activation still goes on to the push
                        // check. Statistic 1 is the same value as ACTIVE_STATE.
                        MonitorService monitor = (MonitorService)IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
                        monitor.enableStatistic(session.getIdentity(), 1);
                        } catch (Throwable throwable){
                        	// ignore throwable
                        }

                        // check for pending data messages for this user
                        if (Features.hasFeature("push") || Features.hasFeature("pap")) {
                            // Pending push loading is handed to the delayed job pool rather than
                            // run on this thread. It is done only when push or pap is enabled.
                            DelayedJobPool.getDefault2()
                                    .submit(new PendingPushLoader(
                                                                                         session.getUserName()));
                        }

                    }//CONFIG request containing STATE field set to ACTIVATE

                    // If CONFIG request contains STATE field set to STANDBY
                    else if ((0xFF & data[STATE_INDEX]) == STANDBY_STATE)
                    {
                        myLength = ipDataLength;
                        // Lengths 16 to 27 are rejected before any state changes. A length of
                        // exactly 15 means there is no instance id. A length of 28 or more is read
                        // as carrying one.
                        if ((myLength > STANDBY_LENGTH) &&
                            (myLength < MAX_LENGTH))
                        {
                            // Error if the packet is between STANDBY_LENGTH and
                            // MAX_LENGTH
                            SrpLogger.log(
                                LogService.LEVEL_WARN,
                                "[IncompleteSTANDBY] "
                                    + SrpLogger
                                        .getResource("NON_DEFINED_ELEMENT"));
                            return;
                        }

                        // Deactivation happens only after the length check. An incomplete STANDBY
                        // therefore keeps the session in its current state.
                        session.deactivate();
						MdsConnectionRegistry.getInstance().setConnectionActive(session.getUserName(),
																		session.getConnectionId(),
																		false, session.getIdentity());
                        
                        // update the monitor's session statistics
                        try {
                        MonitorService monitor = (MonitorService)IPProxyServiceApplication.getServiceBroker().acquireService("Monitor");
                        // Statistic 2 is the same value as STANDBY_STATE. As with activation,
                        // failures here are ignored.
                        monitor.enableStatistic(session.getIdentity(), 2);
                        } catch (Throwable throwable){
                        	// ignore throwable
                        }

                        // Only an exact STANDBY_LENGTH takes this branch. Every other accepted
                        // length reads an instance id.
                        if (myLength == STANDBY_LENGTH)
                        {
                            // No other instance is active for this srp id.

                            SrpLogger.log(
                                LogService.LEVEL_FATAL,
                                "Setting "
                                    + session.getUserName()
                                    + "["
                                    + session.getHostAddress()
                                    + ":"
                                    + session.getPeerName()
                                    + "] ID"
                                    + currentMultiMDSID
                                    + " instance to [STANDBY]. There is no other connection that is ACTIVE for this srp id");
                        }
                        else // get the other instance Id.
                        {
                            // The id is the eight bytes at indexes 20 to 27. The slot ends at
                            // index 27, exactly where a 28-byte packet ends.
                            int i = INSTANCE_ID_INDEX;
                            byte[] tempBytes = new byte[8];
                            tempBytes[0] = data[i++];
                            tempBytes[1] = data[i++];
                            tempBytes[2] = data[i++];
                            tempBytes[3] = data[i++];
                            tempBytes[4] = data[i++];
                            tempBytes[5] = data[i++];
                            tempBytes[6] = data[i++];
                            tempBytes[7] = data[i++];

                            // The result is masked to 32 bits, so the int cast below keeps every
                            // bit. An id of 0xFFFFFFFF becomes -1 for the registry, while the log
                            // shows 4294967295.
                            long otherInstanceId = bytesToLong(tempBytes);
                            // the registry takes an int connection id
                            int otherConnectionId = (int) otherInstanceId;

                            SrpLogger.log(
                                LogService.LEVEL_FATAL,
                                "Setting "
                                    + session.getUserName()
                                    + "["
                                    + session.getHostAddress()
                                    + ":"
                                    + session.getPeerName()
                                    + "] ID"
                                    + currentMultiMDSID
                                    + " instance to [STANDBY]. Active instance for this is ["
                                    + Long.toString(otherInstanceId)
                                    + "]");
                            // Mark the other instance as ACTIVE; hence the true
                            // in the parameters.
                            MdsConnectionRegistry.getInstance().setConnectionActive(session.getUserName(),
                                                                                    otherConnectionId,
                                                                                    true, null);
                        }

                        // Put the user into standby when the session count is zero
                        if (SRPSession.countStandbySessions(session.getUserName())==0) {
                            // Runs after this session has been deactivated and the other instance
                            // marked active.
                            Standby.standby(session.getUserName());
                        }

                    }// CONFIG packet contains STATE field set to STANDBY

                    else
                    {// CONFIG packet contains an undefined Active or Passive
                        // field.

                        SrpLogger.log(
                            LogService.LEVEL_WARN,
                            "[NotActNorPas]"
                                + SrpLogger
                                    .getResource("NON_DEFINED_ELEMENT"));

                        // An unknown state byte is dropped with no change to the session.
                        return;
                    }

                }//Config packet is shorter than MIN_LENGTH or has an unexpected feature byte.
                else
                {
                    SrpLogger.log(
                        LogService.LEVEL_WARN,
                        "[LenNotOK]"
                            + SrpLogger.getResource("NON_DEFINED_ELEMENT"));
                    return;

                }

            }//Config packet is not null.
            else
            {
                SrpLogger.log(
                    LogService.LEVEL_DEBUG,
                    SrpLogger.getResource("PACKET_NULL"));
            }
        }
        catch (Throwable t)
        {
            // Any throwable, including an index error from short data, is logged at level 4 and
            // not rethrown.
            SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
        }
    }

    @Override
    public String getName ()
    {
        return "CONFIG";
    }

    /**
     * Returns one shared instance, created on first call. createFromTag makes a new instance per
     * call instead.
     */
    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new ConfigCommand();
        }

        return instance;
    }

    @Override
    public byte getTag ()
    {
        // -14 is the byte 0xF2. After masking with 0xFF it matches the 0xf2 key in Command2's
        // registry.
        return -14; // 0xF2 (Tag identifier)
    }

    @Override
    public boolean isValid ()
    {
        return true;
    }

    @Override
    public int getMode ()
    {
        return 1;
    }

    /**
     * Reads nothing. process works only from the packet given through setPacket.
     */
    @Override
    public void readFromStream (InputStream is)
    {
    }

}

// ConfigCommand class
