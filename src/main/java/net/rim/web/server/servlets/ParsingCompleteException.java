/*
 * Thrown to stop PapServlet's SAX parse after the prolog, then caught there.
 */
package net.rim.web.server.servlets;

import org.xml.sax.SAXException;

public class ParsingCompleteException extends SAXException {

  public ParsingCompleteException() {

    super("");
  }

}
