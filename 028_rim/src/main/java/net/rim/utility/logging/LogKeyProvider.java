package net.rim.utility.logging;

/**
 * A task that names itself in the job pool's log records; the same as
 * {@link net.rim.utility.jobpool.LogKeyProvider}, under the name some tasks use.
 */
public interface LogKeyProvider extends net.rim.utility.jobpool.LogKeyProvider {
}
