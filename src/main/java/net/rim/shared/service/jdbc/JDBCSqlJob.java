package net.rim.shared.service.jdbc;

import java.io.Serializable;
import java.sql.SQLException;

/** The <code>JDBCSqlJob</code> interface is used to submit generic jobs to the
 * jdbc service.
 *
 * @see net.rim.shared.service.jdbc.JDBCService#submitJob(JDBCSqlJob)
 */
public interface JDBCSqlJob extends Serializable {

    /**
     * Execute this job, using the supplied <code>JDBCSession</code> to perform any
     * necessary database operations.
     * @param aSession An open JDBCSession
     */
    void execute(JDBCSession aSession) throws SQLException;

    /**
     * Exception handler for SQL exceptions.
     * @param aSQLException The exception that was thrown during the execution of this job.
     */
    void handleSQLException(SQLException aSQLException);

    /**
     * Exception handler for generic exceptions.
     * @param aThrowable The exception that was thrown during the execution of this job.
     */
    void handleException(Throwable aThrowable);

    /**
     * Flag used to determine whether this job has "priority"
     *
     * @return True if this sql job is a "priority" job.
     */
    boolean isPriority();
}
