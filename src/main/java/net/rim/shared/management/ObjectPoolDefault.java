package net.rim.shared.management;

import java.util.Map;

import net.rim.shared.LogCode;

/**
 * Default object pool.
 *
 */
public class ObjectPoolDefault extends ObjectPoolAbstract implements LogCode {

     /**
      * Initialize the object pool anew; does nothing here.
      */
     public void initializePool() throws ManagementException {
     }

     /**
      * Always throws. Use the Properties or no-argument aquire instead.
      */
     public ManagedObject aquire(Map iniList) throws ManagementException {
       throw new UnsupportedOperationException("EV_NOT_IMPLEMENTED");
     }

}
