/*
 * Singleton descriptor of the service named "profile" with prefix "pl", defining a Sync action
 * that returns data-set changes and a Put action that both takes and returns a Profile element.
 */
package net.rim.protocol.im.service.profile;

import javax.xml.namespace.QName;

import net.rim.protocol.im.service.session.ContainerType;
import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.sync.SyncConstants;

/**
 * Descriptor of the profile service.
 */
public class ProfileService extends ServiceDescriptor {
	
	private static final String NAME = "profile";
	private static final String PREFIX = "pl";
	private static final ProfileService INSTANCE = new ProfileService();

	/**
	 * INSTANCE must be declared above this line, because static fields initialise in order and
	 * this QName needs its URI.
	 */
	private static final QName PROFILE_QNAME = new QName(INSTANCE.getUri(), "Profile", PREFIX);

	/**
	 * Actions of the profile service.
	 */
	public static final ContainerType SYNC = new ContainerType(INSTANCE, "Sync", null, SyncConstants.DATA_SET_CHANGES);
	public static final ContainerType PUT = new ContainerType(INSTANCE, "Put", PROFILE_QNAME, PROFILE_QNAME);

	public static ProfileService getInstance() {
		return INSTANCE;
	}

	private ProfileService() {
		super(NAME, PREFIX);
	}
}
