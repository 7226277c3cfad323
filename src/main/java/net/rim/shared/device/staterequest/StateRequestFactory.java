/*
 * Lazily builds one DefaultStateRequestService and hands that same instance back on every later
 * call. The service is initialized with the given properties, or with the global
 * RimPublicProperties instance, and then started; properties passed after the first success are
 * ignored.
 */
package net.rim.shared.device.staterequest;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.core.ManagedObjectFactory;

/**
 * Creates and starts the single shared "StateRequest" service.
 */
public class StateRequestFactory implements ManagedObjectFactory {
  
  private static StateRequestService service = null;
  
  @Override
  public ManagedObject createManagedObject() throws ObjectPoolException {
    try {
      if (service == null) {
        service = (StateRequestService) createManagedObject(RimPublicProperties.getInstance());
      }
      return service;
    } catch (Exception e) {
      throw new ObjectPoolException("StateRequest service failed", e);
    }
  }
  
  @Override
  public ManagedObject createManagedObject(Properties props) throws ObjectPoolException {
    try {
      if (service == null) {
        StateRequestService created = new DefaultStateRequestService();
        created.initialize(props);
        created.start();
        // The field is set only after start succeeds, so a failed initialize or start leaves it
        // null and the next call tries again; the failure surfaces as an ObjectPoolException.
        service = created;
      }
      return service;
    } catch (Exception e) {
      throw new ObjectPoolException("StateRequest service failed", e);
    }
  }
  
}
