/*
 * Builds the property set for registering the SMP service. The constructor fills UID from the
 * SRP.UID public property and sets fixed name and description values. applyParameters then lets
 * the base class and selected request parameters act on those properties. When a UseSpecificHRT
 * parameter is present, it writes one host routing table entry at index 1, taking the network
 * name, IPv4 address list and UDP ports from one of two named presets or from a host and port
 * value the caller supplies. All values go into the inherited serviceProperties.
 */
package torbeto.mirrim.database;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.command.CommandException;

public class SrpRegistrationHandler extends ServiceConfigBase {
    //
    // ServiceConfigBase Implementation
    //

    public SrpRegistrationHandler() {
        RimPublicProperties rProperties = RimPublicProperties
                                                             .getInstance();

        // A missing SRP.UID falls back to the empty string, so the UID key is always present after
        // construction.
        this.serviceProperties.setProperty("UID", rProperties
                                                             .getProperty(
                                                                          "SRP.UID",
                                                                          ""));
        initServiceProperties();
    }

    private void initServiceProperties() {
    	// These are only starting values; applyParameters may replace them through copyParameter.
    	serviceProperties.setProperty("ServiceName", "SMP");
        serviceProperties.setProperty("ServiceDesc", "RIM SMP");
    }

    public void applyParameters(HttpServletRequest srcRequest)
                                                              throws CommandException,
                                                              IOException {
        // The base class acts first, so any HRT key written below replaces a same-named value the
        // base set.
        super.applyParameters(srcRequest);

        copyParameter(srcRequest, "ServiceName");
        copyParameter(srcRequest, "ServiceDesc");
        // IMUID and Priority get no default in this class, so they come only from the request.
        copyParameter(srcRequest, "IMUID");
        copyParameter(srcRequest, "Priority");

        // Presence alone enters the branch. An empty value decodes to an empty string, matches no
        // preset, finds no comma and ends with NumberOfHRT set to 0.
        String specificHRT = srcRequest
                                                   .getParameter("UseSpecificHRT");
        if (specificHRT != null) {
            // Decoding turns %3A into a colon and + into a space before any comparison; a
            // malformed percent escape throws IllegalArgumentException out of this method.
            String decHRT = URLDecoder
                                          .decode(specificHRT, "UTF-8");

            // These keys are written for every UseSpecificHRT value, so entry 1 always gets the
            // protocol version, provider code, wireless network, APN and quality of service,
            // whichever branch follows.
            this.serviceProperties.setProperty(
                                               "RegistrationProtocol.Version",
                                               "0x30");
            this.serviceProperties.setProperty(
                                               "servicebook.HostRoutingInformation.NumberOfHRT",
                                               "1");
            this.serviceProperties
                                  .setProperty(
                                               "servicebook.HostRoutingInformation.Table[1].NetworkPorviderCode",
                                               "0x30");
            this.serviceProperties
                                  .setProperty(
                                               "servicebook.HostRoutingInformation.Table[1].WirelessNetwork",
                                               "0x03");
            this.serviceProperties.setProperty(
                                               "servicebook.HostRoutingInformation.Table[1].Gprs.APN",
                                               "blackberry.net");
            this.serviceProperties
                                  .setProperty(
                                               "servicebook.HostRoutingInformation.Table[1].Gprs.QualityOfService",
                                               "0,0,0,0,0");

            // Preset names match case-insensitively, so an all-lowercase spelling selects this
            // branch too.
            if (decHRT
                            .equalsIgnoreCase("RogersTestRelay")) {
                this.serviceProperties
                                      .setProperty(
                                                   "servicebook.HostRoutingInformation.Table[1].NetworkName",
                                                   "Primary Test Relay");
                this.serviceProperties
                                      .setProperty(
                                                   "servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList",
                                                   "203.0.113.10");
                this.serviceProperties
                                      .setProperty(
                                                   "servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList",
                                                   "19761,19760");
            } else if (decHRT
                                  .equalsIgnoreCase("MicrocellTestRelay")) {
                // The second preset uses the same address as the first and differs only in its
                // network name and ports.
                this.serviceProperties
                                      .setProperty(
                                                   "servicebook.HostRoutingInformation.Table[1].NetworkName",
                                                   "Secondary Test Relay");
                this.serviceProperties
                                      .setProperty(
                                                   "servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList",
                                                   "203.0.113.10");
                this.serviceProperties
                                      .setProperty(
                                                   "servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList",
                                                   "19771,19770");
            } else {
                // Any value that is not a preset is treated as a custom address and gets this
                // generic name, even when the parsing below finds no address.
                this.serviceProperties
                                      .setProperty(
                                                   "servicebook.HostRoutingInformation.Table[1].NetworkName",
                                                   "Test Relay");
                // Colons become commas so host:port and host,port are read alike. For example,
                // a:1:2 becomes a,1,2, giving the address a and the ports list 1,2.
                String modHRT = decHRT
                                       .replace(':', ',');
                // 44 is the character code of the comma produced by the replace above, and only
                // the first comma splits the value.
                int index = modHRT.indexOf(44);

                if (index != -1) {
                    String srcAddressIPAddress = modHRT
                                                                    .substring(
                                                                               0,
                                                                               index);
                    // Everything after the first comma becomes the ports list, so a value of a:
                    // leaves the list empty.
                    String srcAddressPorts = modHRT
                                                              .substring(index + 1);
                    this.serviceProperties
                                          .setProperty(
                                                       "servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList",
                                                       srcAddressIPAddress);
                    this.serviceProperties
                                          .setProperty(
                                                       "servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList",
                                                       srcAddressPorts);
                } else {
                    // Without a separator, no address or ports are written, and the count drops to
                    // 0 while the Table[1] keys set above stay in the properties.
                    this.serviceProperties
                                          .setProperty(
                                                       "servicebook.HostRoutingInformation.NumberOfHRT",
                                                       "0");
                }
            }
        }
    }
}
