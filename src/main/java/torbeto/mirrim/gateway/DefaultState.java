/*
 * StateHolder subclass whose constructor leaves the inherited state as it is.
 */
package torbeto.mirrim.gateway;

public class DefaultState extends StateHolder {
  public DefaultState() {
  }
}
