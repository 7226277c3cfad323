/*
 * Builds the monitor object for an object pool from monitor properties. The no-argument create
 * call reuses the properties given to the constructor. The Properties variant picks a BmsMonitor
 * when MDSMode reports BES mode and the public property BESMonitor.Enabled is true, which is its
 * default, and a FileMonitorService otherwise. The chosen object is initialized with the
 * properties before it is returned. Any exception from the mode check or the initialization is
 * wrapped in an ObjectPoolException.
 */
package net.rim.shared.service.monitor;

import java.util.Properties;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.monitor.bms.impl.BmsMonitor;
import net.rim.shared.service.monitor.file.FileMonitorService;

public class MonitorFactory implements ManagedObjectFactory {

    public MonitorFactory(Properties monProps) {
        properties = monProps;
    }

    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException {
        return createManagedObject(properties);
    }

    /**
     * Creates the BES monitor when running in BES mode with the BES monitor
     * enabled, otherwise the file based monitor service.
     */
    @Override
    public ManagedObject createManagedObject(Properties monProps) throws ObjectPoolException {
        try {
            if (MDSMode.isBES() && RimPublicProperties.getInstance().getBooleanProperty("BESMonitor.Enabled", true)) {
                BmsMonitor monitor = new BmsMonitor();
                monitor.initialize(monProps);
                return monitor;
            } else {
                FileMonitorService service = new FileMonitorService();
                service.initialize(monProps);
                return service;
            }
        } catch (Exception exc) {
            throw new ObjectPoolException(exc);
        }
    }

    private final Properties properties;
}
