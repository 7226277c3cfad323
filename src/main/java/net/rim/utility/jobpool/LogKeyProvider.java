/*
 * Two separate accessors give the name and the value of the task's one log key.
 */
package net.rim.utility.jobpool;

/**
 * A task that names itself in the job pool's log records: the key name and its value are
 * appended as one pair, e.g. "DEVICEPIN:CONNECTIONID" and "2100000a:7".
 */
public interface LogKeyProvider {

    String getLogKeyName();

    String getLogKeyValue();
}
