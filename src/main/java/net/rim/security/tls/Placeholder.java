/*
 * Declares an empty package-private class with only a constructor.
 */
package net.rim.security.tls;

class Placeholder {
  Placeholder() {
  }
}
