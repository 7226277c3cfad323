/*
 * Builds client stubs for the single MonitorRPC port of the urn:net_rim_monitor service. The
 * constructor registers the port name and the type mappings from the serializer registry. Both
 * getPort overloads and getMonitorRPCPort return a new stub whose serializers come from that
 * registry. Any other port request is passed on to BasicService.
 */
package net.rim.monitor;

import java.rmi.Remote;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ServiceException;

import com.sun.xml.rpc.client.BasicService;
import com.sun.xml.rpc.client.HandlerChainImpl;

/**
 * The client side of the monitorRPC service: hands out stubs of its one port, whose serializers
 * come from {@link MonitorRPC_Service_SerializerRegistry}.
 */
public class MonitorRPC_Service_Impl extends BasicService {
    private static final QName serviceName = new QName("urn:net_rim_monitor", "MonitorRPC");
    private static final QName ns1_MonitorRPCPort_QNAME = new QName("urn:net_rim_monitor", "MonitorRPCPort");

    public MonitorRPC_Service_Impl() {
        super(serviceName, new QName[] { ns1_MonitorRPCPort_QNAME },
            new MonitorRPC_Service_SerializerRegistry().getRegistry());
    }

    public Remote getPort(QName portName, Class serviceDefInterface) throws ServiceException {
        // Only the known port name together with the MonitorRPC_PortType interface is served here;
        // any other combination goes to the base class.
        if (ns1_MonitorRPCPort_QNAME.equals(portName) && MonitorRPC_PortType.class.equals(serviceDefInterface)) {
            return getMonitorRPCPort();
        }
        return super.getPort(portName, serviceDefInterface);
    }

    public Remote getPort(Class serviceDefInterface) throws ServiceException {
        if (MonitorRPC_PortType.class.equals(serviceDefInterface)) {
            return getMonitorRPCPort();
        }
        return super.getPort(serviceDefInterface);
    }

    public MonitorRPC_PortType getMonitorRPCPort() {
        // Each call builds a new stub with its own handler chain, made from the handlers
        // registered for this port.
        HandlerChainImpl handlerChain =
            new HandlerChainImpl(getHandlerRegistry().getHandlerChain(ns1_MonitorRPCPort_QNAME));
        MonitorRPC_PortType_Stub stub = new MonitorRPC_PortType_Stub(handlerChain);
        try {
            // Checked initialization failures are wrapped in JAXRPCException, so callers see only
            // unchecked errors.
            stub._initialize(internalTypeRegistry);
        } catch (JAXRPCException e) {
            throw e;
        } catch (Exception e) {
            throw new JAXRPCException(e.getMessage(), e);
        }
        return stub;
    }
}
