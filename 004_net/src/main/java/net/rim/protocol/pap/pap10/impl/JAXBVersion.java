/*
 * Exposes one constant version string for the classes in this package.
 */
package net.rim.protocol.pap.pap10.impl;

public class JAXBVersion
{
  public static final String version = "1.0.2";
}
