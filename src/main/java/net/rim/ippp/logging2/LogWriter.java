package net.rim.ippp.logging2;

import java.io.IOException;

/** This is used by the <code>LogTarget</code> objects to
 * print Strings to the actual output.
 *
 * The methods are used in the following order:
 * <table border=1>
 * <tr><td><tt>setDecorator()</tt></td>
 *     <td>Sets the decorator that supplies header and footer
 *         to the writers, if they would require them.
 *         </td></tr>
 * <tr><td><tt>write()</tt></td>
 *     <td>Writes a single log entry.
 *         </td></tr>
 * <tr><td><tt>flush()</tt></td>
 *     <td>Flushes all previous <tt>write()</tt> calls 
 *         </td></tr>
 * <tr><td><tt>close()</tt></td>
 *     <td>Closes this LogWriter instance.  
 *         </td></tr>
 * </table>
 * 
 */
public interface LogWriter {
  // --------------------------------------------------------------------
  // Constants
  // --------------------------------------------------------------------
  /** This constant specifies the encoding of the streams.
   */
  String encoding = "UTF-8";

  // --------------------------------------------------------------------
  // Setters
  // --------------------------------------------------------------------
  /**
   * Informs the <code>LogWriter</code> of the
   * <code>LogDecorator</code> used.
   *
   * @param decorator The decorator instance to use.
   */
  void setDecorator(LogDecorator decorator);

  /**
   * Gets the log decorator if there is one. 
   */
  public LogDecorator getDecorator();


  // --------------------------------------------------------------------
  // Methods
  // --------------------------------------------------------------------
  /**
   * Writes a given String
   * @param s The String to be written.
   */
  void write(String s) throws IOException;

  /**
   * Flushes the output.
   */
  void flush() throws IOException;

  /**
   * Closes the output. 
   */
  void close() throws IOException;
  
}
