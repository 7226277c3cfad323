package net.rim.web.server.service.sbp;

import net.rim.shared.service.Service;

/**
 * The <tt>SBPService</tt> interface for the Service Book Push service.
 */
public interface SBPService extends Service {
    /** The service name. */
    public static final String serviceName = "SERVICE_BOOK";
}
