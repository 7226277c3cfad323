package net.rim.utility.persistence;

import java.sql.PreparedStatement;

/**
 * A statement's SQL paired with the binding of its parameters.
 */
public interface SqlStatement {
  /**
   * Return the statement's SQL.
   */
  String getSql();

  /**
   * Bind the passed prepared statement.
   * 
   * @param ps
   *          The statement to bind.
   */
  void bind(PreparedStatement ps);
}
