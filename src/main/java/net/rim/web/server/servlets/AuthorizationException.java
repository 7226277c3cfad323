/*
 * Checked exception that only passes its failure message to Exception.
 */
package net.rim.web.server.servlets;

/**
 * Exception returned when authorization fails
 */
public class AuthorizationException extends Exception {
  public AuthorizationException(String message) {
    super(message);
  }
}
