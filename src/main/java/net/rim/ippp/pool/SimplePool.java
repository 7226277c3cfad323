/*
 * Concrete pool that keeps AbstractObjectPool's behavior unchanged; close does nothing and
 * acquireMapped always throws UnsupportedOperationException.
 */
package net.rim.ippp.pool;

import java.util.Map;

import net.rim.shared.LogCode;

public class SimplePool extends AbstractObjectPool implements LogCode {
    public SimplePool(){

    }
    public void close() throws ManagementException {

    }

    public ManagedObject acquireMapped( Map props ) throws ManagementException {
        throw new UnsupportedOperationException( "EV_NOT_IMPLEMENTED" );
    }

}
