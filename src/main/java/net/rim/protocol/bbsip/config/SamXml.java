/*
 * Holds one UcpConfig, set through the setter, and an entries list that is created empty on the
 * first getEntries call.
 */
package net.rim.protocol.bbsip.config;

import java.util.ArrayList;
import java.util.List;

public class SamXml {

	protected UcpConfig ucpConfig;
	protected List entries;

	public UcpConfig getUcpConfig() {
		return ucpConfig;
	}

	public void setUcpConfig(UcpConfig value) {
		ucpConfig = value;
	}

	public List getEntries() {
		if (entries == null)
			entries = new ArrayList();
		return entries;
	}
}
