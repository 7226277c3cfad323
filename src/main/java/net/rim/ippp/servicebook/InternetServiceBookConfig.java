/*
 * Sets up the Internet or corporate IPPP service book push on top of ServiceBookConfig. The
 * constructor sets UID from SRP.GUID, else SRP.UID, and applies the Internet naming with IPPPType
 * 1. prepare switches to the corporate names when the request's IPPPType parses to 0, and request
 * values for ServiceName, ServiceDesc and IPPPType then override these. An optional UseSpecificHRT
 * parameter fills one host routing table entry, either from a named relay or from an address and
 * port list.
 */
package net.rim.ippp.servicebook;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.command.CommandException;

/**
   Command that pushes the Internet browser (IPPP) service book.
   <p>
   Parameters, besides those of the superclass:
   <dl>
   <dt><code>ServiceName</code></dt>
     <dd>default is "Internet", or "Corporate" for IPPPType 0</dd>
   <dt><code>ServiceDesc</code></dt>
     <dd>default is "Internet-Browser", or "Corporate-MDS" for IPPPType 0</dd>
   <dt><code>IPPPType</code></dt>
     <dd>default is "1"</dd>
   <dt><code>UseSpecificHRT</code></dt>
     <dd>a named test relay, or an address and UDP ports separated by ':' or ','</dd>
   </dl>
   </p>
 */
public class InternetServiceBookConfig extends ServiceBookConfig
{
    /**
       Create an instance.
     */
    public InternetServiceBookConfig()
    {
        // This sets the base defaults, including RegistrationProtocol.Version 0x20, which prepare
        // raises to 0x30 when UseSpecificHRT is given.
        super();

        RimPublicProperties config = RimPublicProperties.getInstance();

        // use the GUID if configured, otherwise the UID
        properties.setProperty("UID", config.getProperty("SRP.GUID", config.getProperty("SRP.UID", "")));

        setInternetDefaults();
    } //// <init>

    private void setInternetDefaults() {
        properties.setProperty("ServiceName", "Internet");
        properties.setProperty("ServiceDesc", "Internet-Browser");

        // Internet Browser has an IPPP Type of 1
        properties.setProperty("IPPPType", Integer.toString(1));
    }

    /**
     * Only the names change here; IPPPType stays "1" unless the request supplies its own value.
     */
    private void setCorporateDefaults() {
        properties.setProperty("ServiceName", "Corporate");
        properties.setProperty("ServiceDesc", "Corporate-MDS");
    }

    /**
       Initialize the fields.
     */
    @Override
    public void prepare(HttpServletRequest request) throws CommandException, IOException
    {
        super.prepare(request);

        // IPPPType is read raw here so the corporate names are in place before readParameter runs
        // below; an explicit ServiceName or ServiceDesc in the request still wins.
        String ipppType = request.getParameter("IPPPType");
        if(ipppType != null)
        {
            // A non-numeric IPPPType such as "abc" is ignored here, which leaves the Internet
            // names, yet readParameter below still stores "abc" unchecked.
            try {
               if(Integer.parseInt(ipppType) == 0)
                   setCorporateDefaults();
            } catch (NumberFormatException e) {}
        }

        readParameter(request, "ServiceName");
        readParameter(request, "ServiceDesc");
        readParameter(request, "IPPPType");

        String useSpecificHRT = request.getParameter("UseSpecificHRT");
        if(useSpecificHRT != null) {
            // URLDecoder turns %XX sequences and '+' into characters, and throws
            // IllegalArgumentException on a malformed escape.
            String hrt = URLDecoder.decode(useSpecificHRT, "UTF-8");
            properties.setProperty("RegistrationProtocol.Version", "0x30");
            // Exactly one table entry, at index 1, is described; the entries set up to the branch
            // below are the same for every relay choice.
            properties.setProperty("servicebook.HostRoutingInformation.NumberOfHRT", "1");
            properties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkPorviderCode", "0x30");
            properties.setProperty("servicebook.HostRoutingInformation.Table[1].WirelessNetwork", "0x03");
            properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.APN", "apn.example");
            properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.QualityOfService", "0,0,0,0,0");


            // Relay names match case-insensitively. Both named relays use the same address and
            // differ only in network name and port pair.
            if(hrt.equalsIgnoreCase("RogersTestRelay")) {
                properties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkName", "Northwind Network");
                properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList", "203.0.113.10");
                properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList", "19761,19760");
            } else if (hrt.equalsIgnoreCase("MicrocellTestRelay")) {
                properties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkName", "Southwind Network");
                properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList", "203.0.113.10");
                properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList", "19771,19770");
            } else {
                properties.setProperty("servicebook.HostRoutingInformation.Table[1].NetworkName", "Test Relay");
                // accepts "address:ports" as well as "address,ports"
                String hrtStr = hrt.replace(':', ',');
                int commaIdx = hrtStr.indexOf(',');
                if(commaIdx != -1) {
                    String ipAddrStr = hrtStr.substring(0, commaIdx);
                    String udpPortsStr = hrtStr.substring(commaIdx + 1);
                    properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList", ipAddrStr);
                    properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList", udpPortsStr);
                } else {
                    // With no separator, no address or ports are set and the count drops to 0,
                    // though NetworkName and the other Table[1] entries remain in the properties.
                    properties.setProperty("servicebook.HostRoutingInformation.NumberOfHRT", "0");
                }
            }
        }
    } //// prepare

} //// InternetServiceBookConfig
