/*
 * Empty subclass of Placeholder with only a no-argument constructor.
 */
package torbeto.mirrim.gateway;

public class ServiceEnvelope extends Placeholder {
   public ServiceEnvelope() {
   }
}
