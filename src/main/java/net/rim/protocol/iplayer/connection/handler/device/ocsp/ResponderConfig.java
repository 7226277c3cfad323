/*
 * Loads the OCSP responder settings from the MDS configuration once, at construction. These are
 * two switches, for certificate-supplied and for device-supplied responders, and the
 * administrator's list of responder server URIs. The getters expose them to OcspQueryEngine.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspLogger;
import net.rim.shared.service.admin.AdminConfigEntry;
import net.rim.shared.service.admin.MDSConfiguration;
import net.rim.shared.service.admin.ProtocolType;

public class ResponderConfig {

	/** The default initial buffer size. */
	private static final int BUFFER_SIZE = 256;

	private static final String OCSP_GROUP = "OCSP"; //$NON-NLS-1$

	/** The name of the primary responder preference. */
	private static final String PRIMARY_RANK_KEY = "PrimaryResponderRank"; //$NON-NLS-1$

	/** The name of the secondary responder preference. */
	private static final String SECONDARY_RANK_KEY = "SecondaryResponderRank"; //$NON-NLS-1$

	/** The name of the certificate provider preference. */
	private static final String DEFAULT_CERTIFICATES_KEY = "DefaultCertificates"; //$NON-NLS-1$

	/** The prefix used for the responder keys. */
	private static final String RESPONDER_PREFIX = "Responder."; //$NON-NLS-1$

	/** The list of known responderServers. */
	private Vector responderServers;

	// using certificate specified default responders.
	private boolean useCertResponders;

	private boolean useDeviceResponders;

	public ResponderConfig() {
		responderServers = new Vector();
		// Defaults are set before the configuration is read. If anything throws, certificate
		// responders stay on, device responders stay off, and servers added before the failure are
		// kept.
		useDeviceResponders = false;
		useCertResponders = true;

		try {

			MDSConfiguration rimOptions = RimPublicProperties.getInstance()
					.getMDSConfiguration();

			useCertResponders = rimOptions
					.getBooleanProperty(
							"application.handler.StatusProviders.OCSP.UseCertResponders",
							true);
			useDeviceResponders = rimOptions
					.getBooleanProperty(
							"application.handler.StatusProviders.OCSP.UseDeviceResponders",
							false);

			// get list of responders from settings stored in administration
			// service
			List list = rimOptions.getConfig(ProtocolType.OCSP);

			if (list != null) {

				Iterator iter = list.iterator();

				while (iter.hasNext()) {
					AdminConfigEntry entry = (AdminConfigEntry) iter.next();
					// Each OCSP config entry adds one server, with surrounding whitespace trimmed.
					// Duplicates are kept here; startQuery asks a URI only once per certificate.
					String responderUri = entry
							.getPropertyValue("application.handler.StatusProviders.OCSP.Server");

					if (responderUri == null) {
						// skip if address is null
						continue;
					}

					responderServers.addElement(responderUri.trim());
				}
			}

		} catch (Throwable e) {
			// Any throwable, including a failed configuration lookup, is only logged and leaves
			// the defaults in place.
			OcspLogger.logStackTraceOfThrowable(e);
		}
	}

	/**
	 * Gets all responder servers which are specified by administration service
	 * 
	 * @return Vector
	 */
	public Vector getResponderServers() {
		// Returns the live Vector, not a copy, so callers share it.
		return responderServers;
	}

	/**
	 * Gets whether certifiate specified responders are to be used
	 * 
	 * @return boolean true if certificate specific responders should be used
	 */
	public boolean isUseCertResponders() {
		return useCertResponders;
	}

	/**
	 * Get whether provided device responders can be used or not
	 * 
	 * @return boolean
	 */
	public boolean isUseDeviceResponders() {
		return useDeviceResponders;
	}

}
