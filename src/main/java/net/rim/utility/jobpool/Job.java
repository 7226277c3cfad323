package net.rim.utility.jobpool;

/**
 * A task the job pools name in their log records by its log key.
 */
public interface Job extends LogKeyProvider {
}
