/*
 * One entry in the admin service's list of services, tied to an owning AdminServiceImpl.
 */
package net.rim.shared.service.admin;

import java.io.Serializable;

/**
 * used for list of services
 */
class ServiceEntry implements Serializable {
	final AdminServiceImpl owner;
	String name;
	String type;
	String location;

	/**
	 * Only the owner is set here; name, type and location stay null.
	 */
	ServiceEntry(AdminServiceImpl o) {
		owner = o;
		location = null;
		type = null;
		name = null;
	}

	public ServiceEntry(AdminServiceImpl o, String n, String t, String l) {
		owner = o;
		name = n;
		type = t;
		location = l;
	}
}
