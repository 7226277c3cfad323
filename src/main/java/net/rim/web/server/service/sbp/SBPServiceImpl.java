package net.rim.web.server.service.sbp;

import java.util.Properties;
import java.util.Vector;

import net.rim.protocol.servicebookpusher.logging.SBPusherLogger;
import net.rim.protocol.servicebookpusher.packet.SBpacket;
import net.rim.protocol.servicebookpusher.runnable.SBPProtocolNotifyClients;
import net.rim.protocol.servicebookpusher.runnable.SBPProtocolSession;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.command.Command;
import net.rim.shared.command.CommandProxy;
import net.rim.shared.command.CommandResult;
import net.rim.shared.service.ServiceBroker;
import net.rim.utility.StampGenerator;
import net.rim.utility.formatting.FormatByteArray;
import net.rim.web.server.service.sbp.command.SBPCommand;
import net.rim.web.server.service.sbp.command.ServiceBookCommand;

/**
 *  <p> Implementation of the Service Book Push service.
 *
 */
class SBPServiceImpl extends SBPProtocolSession implements SBPService, CommandProxy {

    private ServiceBroker serviceBroker;
    private Properties properties;

    /**
     * Either argument may be null when the factory found no lower layer.
     */
    SBPServiceImpl(ServicePipes servicePipes, SBPProtocolNotifyClients notifier) {

        super(servicePipes, notifier);

    }

    /**
     * Receives the status of the datagram with the given gmeTag.
     * @param gmeTag the tag of the datagram
     * @param status the status of the datagram sent to the client
     */
    @Override
    public void datagramStatus(Integer gmeTag, Byte status) {
        // Remove this message from PIN list;
        getPinNumbersList().remove(gmeTag);
    }

    /**
     * Executes the given command.
     *
     * @param command the command to execute
     * @param sync <code>true</code> if the given command is to be
     *        executed synchronously; <code>false</code> if the
     *        command is to be executed asynchronously
     */
    public synchronized CommandResult execute(Command command, boolean sync) {

        // This method is synchronized, so sends through one session happen one at a time. Any
        // Throwable is logged and a new CommandResult is still returned. Null comes back only for
        // command types other than the two handled here.
        try {
            // The pipe is fetched before the type check, so if no carrier pipe was set, this
            // throws and the catch handles it for any command type.
            ServiceToServiceFilterOutputStream pipe = getCarrierServicePipes().getServiceToServiceFilterOutputStream();

            if (command instanceof SBPCommand) {

                SBPCommand sbCommand = (SBPCommand)command;

                // Get the SBP packet out of command
                SBpacket sbPacket = createSBPacket(sbCommand.getCid(), sbCommand.getServiceBookProperties());

                // If createSBPacket returns null, nothing is sent or registered, and the caller
                // still gets a CommandResult.
                if (sbPacket != null) {
                    // Attach the message stamp to the packet
                    Integer msgStamp = new Integer(StampGenerator.getStamp());
                    String pin = sbCommand.getPin();

                    // The log labels this stamp GMETAG. datagramStatus removes the PIN entry by
                    // that same tag.
                    sbPacket.setDeviceIdentificationString(pin);
                    sbPacket.setID(msgStamp);
                    // Add the PIN to the list
                    getPinNumbersList().put(msgStamp, pin);

                    // Register this session with the notifier for this stamp.
                    getNotifier().addSession(msgStamp, this);

                    // The PIN entry and notifier registration are made before the write, so a
                    // status that arrives right after sending finds both.
                    pipe.writePacket(sbPacket);

                    // Write log entry
                    StringBuffer logString = new StringBuffer();

                    logString.append(SharedLogger.getResource("SBPUSH_ACTION"));
                    logString.append(' ');
                    logString.append(SharedLogger.getResource("SERVICE_RECORD_SENT_TO_PIN"));
                    logString.append(' ');
                    logString.append(pin);
                    logString.append(' ');
                    logString.append(SharedLogger.getResource("GMETAG"));
                    logString.append(' ');
                    logString.append(msgStamp);
                    logString.append(" [");
                    // The hex dump covers the whole packet as sent, with the PIN and stamp already
                    // set, and is logged at level 4.
                    logString.append(FormatByteArray.toHexString(sbPacket.asByteArray()));
                    logString.append(']');
                    SharedLogger.log(LogService.LEVEL_DEBUG, logString.toString());
                }
            }
            else if (command instanceof ServiceBookCommand) {

                ServiceBookCommand sbCommand = (ServiceBookCommand)command;

                // Get the SBP packet list out of command
                Vector sbPackets = sbCommand.getPackets();

                // Each element must be a byte[]. Every packet goes to the same PIN, and each one
                // gets its own stamp.
                for (int i = 0; i < sbPackets.size(); i++) {

                    // Get the SBP packet info
                    byte[] sbpData = (byte[])sbPackets.elementAt(i);
                    SBpacket sbPacket = new SBpacket(sbpData);

                    // Attach the message stamp to the packet
                    Integer msgStamp = new Integer(StampGenerator.getStamp());
                    String pin = sbCommand.getPin();

                    sbPacket.setDeviceIdentificationString(pin);
                    sbPacket.setID(msgStamp);
                    // Add the PIN to the list
                    getPinNumbersList().put(msgStamp, pin);

                    // Add this notifyingUrl to the list
                    String notifyUrl = sbCommand.getNotifyingUrl();

                    // This entry is keyed by PIN rather than by stamp, so every packet of this
                    // command stores its notify info under the same key.
                    if (notifyUrl != null) {
                        SBPMessageInfo messageInfo = new SBPMessageInfo();

                        messageInfo.setNotifyUrl(notifyUrl);
                        messageInfo.setDestination(pin);
                        messageInfo.setPushId(sbCommand.getPushId());
                        getNotifyingUrlsList().put(pin, messageInfo);
                    }

                    // Register this session with the notifier for this stamp.
                    getNotifier().addSession(msgStamp, this);

                    // As above, the stamp is mapped and registered before the write so that an
                    // early status finds them.
                    pipe.writePacket(sbPacket);

                    // Write log entry
                    StringBuffer logString = new StringBuffer();

                    logString.append(SharedLogger.getResource("SBPUSH_ACTION"));
                    logString.append(' ');
                    logString.append(SharedLogger.getResource("SERVICE_RECORD_SENT_TO_PIN"));
                    logString.append(' ');
                    logString.append(pin);
                    logString.append(' ');
                    logString.append(SharedLogger.getResource("GMETAG"));
                    logString.append(' ');
                    logString.append(msgStamp);
                    logString.append(" [");
                    // This logs the bytes as supplied, not the packet after the PIN and ID were
                    // set on it.
                    logString.append(FormatByteArray.toHexString(sbpData));
                    logString.append(']');
                    SharedLogger.log(LogService.LEVEL_DEBUG, logString.toString());
                }
            }
            else {
                return null;

            }

        }
        catch (Throwable t) {
            SBPusherLogger.logStackTraceOfThrowable(t);
        }

        return new CommandResult();
    }

    public void setServiceBroker(ServiceBroker serviceBroker) {
        this.serviceBroker = serviceBroker;
    }

    public ServiceBroker getServiceBroker() {
        return this.serviceBroker;
    }

    /**
     * Stores the given properties.
     *
     * @param props the set of properties for this service
     */
    public void initialize(Properties props) {
        // This keeps the given reference, not a copy, and setProperties replaces the same field.
        properties = props;
    }

    /**
     * Does nothing.
     *
     * @param props a set of properties to update
     */
    public void reconfigure(Properties props) {
    }

    /**
     * Does nothing, as {@link #reconfigure(Properties)}.
     *
     * @param props a set of properties to update
     */
    public void updateProperties(Properties props) {
    }

    /**
     * Does nothing.
     */
    public void start() {
    }

    /**
     * Always returns <code>true</code>.
     *
     * @return <code>true</code>
     */
    public boolean started() {
        // This is always true, since start() does nothing.
        return true;
    }

    /**
     * Does nothing.
     */
    public void stop() {
    }

    /**
     * Returns the name for this service
     *
     * @return serviceName the name of the service
     */
    public String getServiceName() {
        // This returns the SBPService constant, not an instance field.
        return serviceName;
    }

    /**
     * Finalizes this object.
     */
    public void dispose() {
    }

    /**
     * {@inheritDoc}
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * {@inheritDoc}
     */
    public Properties getProperties() {
        return this.properties;
    }

}
