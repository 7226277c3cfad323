/*
 * Builds the IPPP service book push, public by default and corporate on request, and can add one
 * host routing table entry. The constructor runs the SBPCommand defaults, sets the UID and applies
 * publicDefaults. mapRequest runs the base store-and-check step, switches to corporateDefaults for
 * IPPPType 0, and lets explicit request values overwrite the names. Last, it turns UseSpecificHRT
 * into servicebook.HostRoutingInformation properties with a 0x30 registration protocol version.
 */
package net.rim.web.server.service.sbp.command;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.command.CommandException;

public class SBPIPPPCommand extends SBPCommand {

    /**
     * Constructor. Sets the UID and the public defaults.
     */
    public SBPIPPPCommand() {
        super();
        final RimPublicProperties rpp = RimPublicProperties.getInstance();
        // prefer the SRP GUID, fall back to the SRP UID
        serviceBookProperties.setProperty("UID", rpp.getProperty("SRP.GUID", rpp.getProperty("SRP.UID", "")));
        publicDefaults();
    }

    /**
     * Set up public service defaults.
     */
    private void publicDefaults() {
        serviceBookProperties.setProperty("ServiceName", "Internet");
        serviceBookProperties.setProperty("ServiceDesc", "Internet-Browser");
        serviceBookProperties.setProperty("IPPPType", Integer.toString(1));
    }

    /**
     * Set up corporate service defaults.
     */
    private void corporateDefaults() {
        serviceBookProperties.setProperty("ServiceName", "Corporate");
        serviceBookProperties.setProperty("ServiceDesc", "Corporate-MDS");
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

        // Runs first, so a missing PIN or a bad CompressionMode, EncryptionMode or Network throws
        // before any IPPP property is touched.
        super.mapRequest(request);

        // public v. corporate -- we translate for it here
        // 0 = corporate

        final String ipppTypeValue = request.getParameter("IPPPType");

        if (ipppTypeValue != null) {
            try {
                // Only a value that parses to 0 switches to the corporate names; any other number,
                // or text that fails to parse, keeps the public names. IPPPType itself is never
                // checked, so the raw value is still stored below.
                if (Integer.parseInt(ipppTypeValue) == 0) { // corporate = 0
                    corporateDefaults();
                }
            } catch (final NumberFormatException e) {

            }
        }

        // Stored after the corporate switch so that explicit names win. Example:
        // IPPPType=0&ServiceName=X ends with ServiceName X, ServiceDesc Corporate-MDS and IPPPType
        // 0.
        storeParameter(request, "ServiceName");
        storeParameter(request, "ServiceDesc");
        storeParameter(request, "IPPPType");

        final String specificHrt = request.getParameter("UseSpecificHRT");

        if (specificHrt != null) {
            // getParameter has already decoded the value once, so this second decode turns a '+'
            // into a space, and a malformed percent sequence throws IllegalArgumentException.
            final String relay = URLDecoder.decode(specificHrt, "UTF-8");

            // The version and these table fields are written for every UseSpecificHRT value,
            // including one that later drops NumberOfHRT to 0.
            serviceBookProperties.setProperty("RegistrationProtocol.Version", "0x30");
            serviceBookProperties.setProperty("servicebook.HostRoutingInformation.NumberOfHRT", "1");
            serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkPorviderCode", "0x30");
            serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].WirelessNetwork", "0x03");
            serviceBookProperties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.APN", "blackberry.net");
            serviceBookProperties
                    .setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.QualityOfService", "0,0,0,0,0");

            // The two named test relays match case-insensitively and get fixed network names,
            // addresses and port pairs.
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
                // Turning colons into commas lets either character act as the separator, and the
                // value splits at its first one. Example: host:100:101 becomes address host and
                // ports 100,101.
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
                    // With no separator the table count becomes 0, but the Table[1] fields written
                    // above, NetworkName included, stay in the properties.
                    serviceBookProperties.setProperty("servicebook.HostRoutingInformation.NumberOfHRT", "0");
                }
            }
        }
    }

}
