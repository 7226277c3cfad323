package net.rim.web.server.service.sbp;

import net.rim.shared.service.ManagedService;

/**
 * The <tt>SBPService</tt> interface for the Service Book Push service.
 */
public interface SBPService extends ManagedService {
    /** The service name. */
    public static final String serviceName = "SERVICE_BOOK";
}
