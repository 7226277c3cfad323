package net.rim.utility.persistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;

/**
 * A query's SQL, the binding of its parameters, and the mapping of its result rows into a
 * collection.
 */
public interface SqlQuery {
  /**
   * Return the query's SQL.
   */
  String getSql();

  /**
   * Bind the passed prepared statement.
   * 
   * @param ps
   *          The statement to bind.
   */
  void bind(PreparedStatement ps);

  /**
   * Map the result set to a collection.
   * 
   * @param rs
   *          The result set to map.
   * @return The mapped rows.
   */
  Collection mapRows(ResultSet rs);
}
