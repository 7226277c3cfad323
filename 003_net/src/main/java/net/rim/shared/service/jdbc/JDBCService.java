package net.rim.shared.service.jdbc;

import net.rim.shared.management.ManagementException;
import net.rim.shared.service.Service;

/** Defines implementation independant functionality for database service
 * implementations.
 * 
 * Callers obtain a connection with openSession() and return it with closeSession().
 * Jobs can be submitted with submitJob().
 * 
 * @see net.rim.shared.service.jdbc.JDBCSession
 * @see net.rim.shared.service.jdbc.JDBCSqlJob
 */
public interface JDBCService extends Service {

    /**
     * The serviceName constant provides a default way to retrieve the 
     * service from the registry.
     */
    public static final String serviceName = "JDBC";

    /**
     * Getter for the databaseName.
     * @return The name of the databse service instance.
     */
    String getDatabaseName();

    /**
     * Setter for the databaseName.
     * @param aName The name of the databse service instance.
     */
    void setDatabaseName(String aName);

    /** Obtain a connection from the pool. If priority is true, obtain the
     *  connection from the priority pool.
     *
     * @param aPriority True if this session is a "priority" session.
     * @return The connection.
     * @throws ManagementException
     */
    JDBCSession openSession(boolean aPriority) throws ManagementException;

    /** Closes the specified session, returning it to the underlying pool.
     * 
     * @param aSession The session to be closed.
     * @throws ManagementException
     */
    void closeSession(JDBCSession aSession) throws ManagementException;

    /** Submit a job to this database service, to be executed in the background.
     * 
     * @param aJob The job to execute.
     */
    void submitJob(JDBCSqlJob aJob);

    /**
     * @return The number of jobs currently pending.
     */
    int getPendingJobCount();

}
