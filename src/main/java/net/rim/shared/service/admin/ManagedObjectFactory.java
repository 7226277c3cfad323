/*
 * Builds the shared Admin service object for the object pool. It picks the SIP admin service when
 * MDSType.isBBSIP() is true, else a plain AdminService2, initializes it with the properties and
 * returns it. Any failure comes out as an ObjectPoolException.
 */
package net.rim.shared.service.admin;

import java.util.Properties;

import net.rim.application.ipproxyservice.MDSType;
import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ObjectPoolException;

/**
 * Creates the "Admin" shared service: the SIP admin service when the server runs as the SIP
 * connector, the plain admin service otherwise.
 */
public class ManagedObjectFactory implements net.rim.shared.core.ManagedObjectFactory {

    private Properties properties;

    public ManagedObjectFactory(Properties properties) {
        this.properties = properties;
    }

    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException {
        // Uses the properties from the constructor, or those of the latest call with properties.
        return createManagedObject(properties);
    }

    @Override
    public ManagedObject createManagedObject(Properties properties) throws ObjectPoolException {
        try {
            // Stored before the service is built, so later calls without arguments reuse these
            // properties even if building fails.
            this.properties = properties;
            AdminService2 admin = MDSType.isBBSIP() ? new SipAdminService() : new AdminService2();
            admin.initialize(properties);
            return admin;
        } catch (ObjectPoolException ex) {
            // An ObjectPoolException is rethrown as it is; any other exception is wrapped in one.
            throw ex;
        } catch (Exception ex) {
            throw new ObjectPoolException(ex);
        }
    }
}
