/*
 * Overrides initialize without calling the parent's version, so the only setup is resetting two
 * inherited fields.
 */
package net.rim.shared.service.jdbc;

import net.rim.shared.management.ManagementException;

/**
 * The JDBCServiceDefaults class is a JDBCServiceImpl whose initialization only
 * resets its state and pending job count.
 * 
 * @see JDBCServiceImpl
 */
public class JDBCServiceDefaults extends JDBCServiceImpl {

    /**
     * Sets the state to 2 and clears the pending job count.
     */
    @Override
    public void initialize() throws ManagementException {
        // The parent's initialize does not run here; only these two fields are set.
        state = 2;
        pendingJobs = 0;
    }
}
