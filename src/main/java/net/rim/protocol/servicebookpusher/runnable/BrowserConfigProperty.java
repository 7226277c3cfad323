/*
 * Builds the browser service book application data: a leading byte of 2 followed by records from
 * AppDataConfigProperty in a fixed tag order. getEncodedData writes every field and rejects
 * results over 1023 bytes. The two preset methods fill in fixed values and delegate to it.
 */
package net.rim.protocol.servicebookpusher.runnable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * <p>
 * BrowserConfigProperty contains the data for the Browser Service only.
 */
public class BrowserConfigProperty extends AppDataConfigProperty {

	public static byte[] getEncodedData(
			String startPageUrl,
			int secureMode,
			String appName,
			String iconName,
			int proxyMode,
			int contentTimeout,
			int cacheControl,
			int connectionTimeout,
			int explicitKerberosSupport,
			int bIPInBrowserCookies,
			String appName2,
			int negociationTimeout,
			byte[] dataFilter,
			int channel2ReadyTimeout,
			int channel2ClosedTimeout,
			int breadCrumbTimeout,
			int channel3ClosedTimeout) throws IOException {
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(buffer);
		
		// The byte 2 precedes all records; tags then follow in ascending order, with 17 after the
		// optional 14, and tags 8, 13, 15 and 16 are never written.
		dos.writeByte(2);
		// writeString calls length() on its string, so startPageUrl, appName, iconName and
		// appName2 must not be null.
		writeString(dos, 1, startPageUrl);
		writeInt(dos, 2, secureMode, 1);		
		writeString(dos, 3, appName);
		writeString(dos, 4, iconName);
		writeInt(dos, 5, proxyMode, 1);
		writeInt(dos, 6, contentTimeout, 4);
		writeInt(dos, 7, cacheControl, 1);
		writeInt(dos, 9, connectionTimeout, 1);
		writeInt(dos, 10, explicitKerberosSupport, 1);
		writeString(dos, 11, appName2);
		writeInt(dos, 12, negociationTimeout, 1);
		// A null filter omits the tag 14 record entirely; otherwise the filter bytes follow the
		// tag unchanged.
		if (dataFilter != null) {
			dos.writeShort(dataFilter.length + 1);
			dos.writeByte(14);
			dos.write(dataFilter);
		}
		
		writeInt(dos, 17, bIPInBrowserCookies, 1);
		writeInt(dos, 18, channel2ReadyTimeout, 1);
		writeInt(dos, 19, channel2ClosedTimeout, 1);
		writeInt(dos, 20, breadCrumbTimeout, 1);
		// These timeouts are one-byte fields, so the -1 both presets pass here is written as 0xFF.
		writeInt(dos, 21, channel3ClosedTimeout, 1);

		byte[] result = buffer.toByteArray();
		// The check runs after encoding, so an overlong URL or name fails the whole call instead
		// of being truncated; the leading byte counts toward the limit.
		if (result.length > 1023)
			throw new IOException("Encoded Browser ServiceBook data ("
					+ result.length + " bytes) exceeds 1023 bytes");
		return result;
	}

	/**
	 * Preset for the public setup with a fixed start page; iconName is read from the SRP.UID
	 * property with an empty default.
	 */
	public static byte[] getPublicMDSEncodedData() throws IOException {
		final String startPageUrl = "http://www.blackberry.net/go/mobile/";
		final String appName = "IPPP";
		final String iconName = RimPublicProperties.getInstance().getProperty(
				"SRP.UID", "");
		final String appName2 = "Internet Browser";
		int secureMode = 0;

		int proxyMode = 1;
		int contentTimeout = 300;
		int cacheControl = 0;
		// Written as a one-byte field, so -1 goes out as 0xFF.
		int connectionTimeout = -1;
		int explicitKerberosSupport = 1;
		int bIPInBrowserCookies = 1;
		int negociationTimeout = 4;
		byte[] dataFilter = null;
		int channel2ReadyTimeout = 2;
		int channel2ClosedTimeout = 1;
		int breadCrumbTimeout = 0;

		return getEncodedData(startPageUrl, secureMode, appName, iconName,
				proxyMode, contentTimeout, cacheControl, connectionTimeout,
				explicitKerberosSupport, bIPInBrowserCookies, appName2, negociationTimeout,
				dataFilter, channel2ReadyTimeout,
				channel2ClosedTimeout, breadCrumbTimeout, -1);
	}

	
	/**
	 * Same as the public preset except the caller supplies the start page and secure mode, proxy
	 * mode and cache control are 1, 3 and 1.
	 */
	public static byte[] getCardhuPrvMDSEncodedData(String startPageUrl) throws IOException {
		final String appName = "IPPP";
		final String iconName = RimPublicProperties.getInstance().getProperty(
				"SRP.UID", "");
		final String appName2 = "Internet Browser";
		int secureMode = 1;

		int proxyMode = 3;
		int contentTimeout = 300;
		int cacheControl = 1;
		int connectionTimeout = -1;
		int explicitKerberosSupport = 0x1;
		int bIPInBrowserCookies = 0x1;
		int negociationTimeout = 0x4;
		byte[] dataFilter = null;
		int channel2ReadyTimeout = 0x2;
		int channel2ClosedTimeout = 0x1;
		int breadCrumbTimeout = 0;
		int channel3ClosedTimeout = -1;

		return getEncodedData(startPageUrl, secureMode, appName, iconName,
				proxyMode, contentTimeout, cacheControl, connectionTimeout,
				explicitKerberosSupport, bIPInBrowserCookies, appName2, negociationTimeout,
				dataFilter, channel2ReadyTimeout,
				channel2ClosedTimeout, breadCrumbTimeout, channel3ClosedTimeout);
	}
}
