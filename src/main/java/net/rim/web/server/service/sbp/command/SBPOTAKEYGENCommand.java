/*
 * Builds the OTAKEYGEN service book push and can add one host routing table entry. The constructor
 * adds, on top of the SBPCommand defaults, a UID read from SRP.UID alone and a default
 * ServiceName. mapRequest runs the base store-and-check step and copies ServiceName and
 * ServiceDesc when they are sent. It then turns UseSpecificHRT into
 * servicebook.HostRoutingInformation properties with a 0x30 registration protocol version, in the
 * same way as SBPIPPPCommand and SBPSMPCommand.
 */
package net.rim.web.server.service.sbp.command;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.command.CommandException;

public class SBPOTAKEYGENCommand extends SBPCommand {

    /**
     * Constructor. Sets the UID and the public defaults.
     */
    public SBPOTAKEYGENCommand() {
        super();
        // Unlike SBPIPPPCommand, no SRP.GUID lookup is made; the UID comes from SRP.UID only.
        serviceBookProperties.setProperty("UID", RimPublicProperties.getInstance().getProperty("SRP.UID", ""));
        publicDefaults();
    }

    /**
     * Set up public service defaults.
     */
    private void publicDefaults() {
        // ServiceDesc gets no default here or in SBPCommand, so it is set only when the request
        // sends it.
        serviceBookProperties.setProperty("ServiceName", "OTAKEYGEN");
    }

    /**
     * Map incoming request params to service book properties and build host routing info.
     * 
     * @param request
     *            the incoming HttpServletRequest
     * @throws net.rim.shared.command.CommandException
     *             a Registration Server Interface generated CommandException
     * @throws java.io.IOException
     *             a IOException
     */
    @Override
    public void mapRequest(final HttpServletRequest request) throws CommandException, IOException {
        // Base checks run first; ServiceName and ServiceDesc are stored afterwards with no
        // allowed-value check.
        super.mapRequest(request);
        storeParameter(request, "ServiceName");
        storeParameter(request, "ServiceDesc");
        final String specificHrt = request.getParameter("UseSpecificHRT");

        if (specificHrt != null) {
            // The servlet has already decoded the parameter, so this second decode turns '+' into
            // a space, and a malformed percent sequence throws IllegalArgumentException.
            final String relay = URLDecoder.decode(specificHrt, "UTF-8");

            // These fields are written for every UseSpecificHRT value, even one that later sets
            // NumberOfHRT to 0.
            serviceBookProperties.setProperty("RegistrationProtocol.Version", "0x30");
            serviceBookProperties.setProperty("servicebook.HostRoutingInformation.NumberOfHRT", "1");
            serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkPorviderCode", "0x30");
            serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].WirelessNetwork", "0x03");
            serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.APN", "blackberry.net");
            serviceBookProperties
                    .setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.QualityOfService", "0,0,0,0,0");

            // The named relays match case-insensitively and carry fixed network names, addresses
            // and port pairs.
            if (relay.equalsIgnoreCase("RogersTestRelay")) {
                serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkName",
                        "Carrier A Test Relay");
                serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList",
                        "203.0.113.195");
                serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList",
                        "19761,19760");
            } else if (relay.equalsIgnoreCase("MicrocellTestRelay")) {
                serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkName",
                        "Carrier B Test Relay");
                serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList",
                        "203.0.113.195");
                serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList",
                        "19771,19770");
            } else {
                // expect address:ports, otherwise no routing table entry
                serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkName",
                        "Test Relay");
                // A colon or a comma can separate the parts, and the value splits at the first
                // one. Example: host:200:201 gives address host and ports 200,201.
                final String relayCommas = relay.replace(':', ',');
                final int indexOf = relayCommas.indexOf(',');
                if (indexOf != -1) {

                    final String address = relayCommas.substring(0, indexOf);
                    final String ports = relayCommas.substring(indexOf + 1);
                    // address before the first separator, the ports list after it
                    serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList",
                            address);
                    serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList",
                            ports);
                } else {
                    // With no separator the table count becomes 0, while the Table[1] entries set
                    // above remain.
                    serviceBookProperties.setProperty("servicebook.HostRoutingInformation.NumberOfHRT", "0");
                }
            }
        }
    }
}
