/*
 * Builds the property set for an OTAKEYGEN service book. The constructor seeds UID from the public
 * SRP.UID property, defaulting to an empty string, and fixes the service name. prepare then runs
 * the base request handling, reads the name and description parameters, and, only when
 * UseSpecificHRT is present, fills a single host routing table entry. That entry's relay address
 * and ports come either from one of two named presets or from the parameter text itself.
 */
package net.rim.ippp.servicebook;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.command.CommandException;

/**
 * properties for "OTAKEYGEN" service
 */

public class OtaKeyGenServiceConfig extends ServiceBookConfig {
	public OtaKeyGenServiceConfig() {
    	properties.setProperty( "UID", RimPublicProperties.getInstance().getProperty("SRP.UID", "") );
		setDefaults();
	}

    private void setDefaults () {
		properties.setProperty( "ServiceName", "OTAKEYGEN" );
	}

	@Override
	public void prepare(HttpServletRequest request) throws CommandException, IOException {
		// The base handling runs first, so every key written below in this method is set after it.
		super.prepare( request );

		readParameter( request, "ServiceName" );
		readParameter( request, "ServiceDesc" );
		// Without UseSpecificHRT no routing key is written here at all; with it, the value is
		// URL-decoded once more as UTF-8 before matching.
		String hrt = request.getParameter("UseSpecificHRT");
		if ( hrt != null ) {
			hrt = URLDecoder.decode(hrt, "UTF-8");
			properties.setProperty( "RegistrationProtocol.Version", "0x30" );
			properties.setProperty( "servicebook.HostRoutingInformation.NumberOfHRT", "1" );
			properties.setProperty( "servicebook.HostRoutingInformation.Table[1].NetworkPorviderCode", "0x30" );
			properties.setProperty( "servicebook.HostRoutingInformation.Table[1].WirelessNetwork", "0x03" );
			properties.setProperty( "servicebook.HostRoutingInformation.Table[1].Gprs.APN", "apn.example" );
			properties.setProperty( "servicebook.HostRoutingInformation.Table[1].Gprs.QualityOfService", "0,0,0,0,0" );
			// Preset names are matched ignoring case; both presets share one address and differ
			// only in network name and port pair.
			if ( hrt.equalsIgnoreCase( "RogersTestRelay" ) ) {
				properties.setProperty( "servicebook.HostRoutingInformation.Table[1].NetworkName", "Carrier One Test Relay" );
				properties.setProperty( "servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList", "203.0.113.10" );
				properties.setProperty( "servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList", "19761,19760" );
			} else if ( hrt.equalsIgnoreCase( "MicrocellTestRelay" ) ) {
				properties.setProperty( "servicebook.HostRoutingInformation.Table[1].NetworkName", "Carrier Two Test Relay" );
				properties.setProperty( "servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList", "203.0.113.10" );
				properties.setProperty( "servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList", "19771,19770" );
			} else {
				properties.setProperty( "servicebook.HostRoutingInformation.Table[1].NetworkName", "Test Relay" );
				// Any other value is read as an address followed by ports, e.g. "h:19761,19760"
				// becomes "h,19761,19760", split at the first comma into address "h" and ports
				// "19761,19760".
				hrt = hrt.replace(':', ',');
				int i = hrt.indexOf(',');
				if ( i != -1 ) {
					String addr = hrt.substring(0, i);
					String ports = hrt.substring(i + 1);
					properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.IPv4AddressList", addr);
					properties.setProperty("servicebook.HostRoutingInformation.Table[1].Gprs.UDPPortsList", ports);
				} else {
					// With no separator the count drops back to 0, but the Table[1] keys written
					// above are left in place.
					properties.setProperty( "servicebook.HostRoutingInformation.NumberOfHRT", "0" );
				}
			}
		}
    }
}
