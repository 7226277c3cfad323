/*
 * Service type for administration, carrying its service name as a constant.
 */
package net.rim.shared.service.admin;

import net.rim.shared.service.Service;

public interface AdminService extends Service {

	public static final String serviceName = "Admin";

}
