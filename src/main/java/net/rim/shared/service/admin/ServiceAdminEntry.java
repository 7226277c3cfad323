/*
 * Pairs a fixed service definition with optional name, type and location strings. The
 * package-private constructor leaves all three strings null.
 */
package net.rim.shared.service.admin;

import java.io.Serializable;

class ServiceAdminEntry implements Serializable {
	final ServiceDefinition service;
	String location;
	String type;
	String name;
	
	ServiceAdminEntry(ServiceDefinition service) {
		this.service = service;
		this.location = null;
		this.type = null;
		this.name = null;
	}

    public ServiceAdminEntry
    (
        ServiceDefinition service,
        String            name,
        String            type,
        String            location)
    {
        this.service  = service;
        this.name     = name;
        this.type     = type;
        this.location = location;
    }
}
