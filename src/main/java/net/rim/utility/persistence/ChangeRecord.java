package net.rim.utility.persistence;

import net.rim.shared.service.jdbc.JdbcSession;

/**
 * A single change, either a deletion or an update.
 */
public interface ChangeRecord {
  /**
   * Return true if the change is a deletion.
   */
  boolean isDeletion();

  /**
   * Return true if the change is an update.
   */
  boolean isUpdate();

  /**
   * Return the indexes for this change, resolved against the given session.
   */
  int[] resolveIndexes(final JdbcSession session);
}
