/*
 * StateHolder subclass whose constructor calls setState(true).
 */
package torbeto.mirrim.gateway;

public class ReadyState extends StateHolder {
  public ReadyState() {
    setState(true);
  }
}
