/*
 * Serves as a base for parsed SOAP messages whose header carries a device address. The constructor
 * reads the device-address header text and accepts it only if it starts with "uuid:", then wraps
 * it in a DeviceAddress. The revision, identity and address getters all delegate to that object. A
 * missing or rejected header makes construction fail with the original exception.
 */
package net.rim.protocol.im.service.soap.message;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;

import net.rim.protocol.im.service.session.ServiceDescriptor;
import net.rim.protocol.im.service.sync.SyncInfo;
import net.rim.protocol.im.service.soap.MessageBase;

/**
 * A base class for SOAP messages that contain the device address.
 */
abstract class DeviceAddressMessage
extends BaseResponse2
implements MessageBase, SyncInfo {

    /** The device address. */
    private final DeviceAddress deviceAddress;

    DeviceAddressMessage(final SOAPMessage message, final QName elementName) {
        super(message, elementName);
        // get device address
        try {
            final SOAPHeader header = message.getSOAPHeader();
            // The device-address header text is read from the SOAP header; the prefix check below
            // then runs on whatever value comes back.
            final String addressStr = SoapXmlUtils.getElementText(DEVICE_ADDRESS_HEADER_NAME, header);
            // Example: "uuid:1234" is accepted, while "1234" raises a SOAPException that leaves
            // the constructor through sneakyThrow.
            if(addressStr.startsWith("uuid:")) {
                deviceAddress = new DeviceAddress(addressStr);
            } else {
                throw new SOAPException("Device address does not start with mandatory " +
                "uuid: prefix - " + addressStr);
            }
        } catch (final Throwable e) {
            // The exception is rethrown as its own type and the outer throw marks the path as not
            // completing, so the final field is always assigned on success.
            throw sneakyThrow(e);
        }
    }

    @Override
    public int getRevision() {
        return deviceAddress.getRevision();
    }

    @Override
    public ServiceDescriptor getIdentity() {
        return deviceAddress.getIdentity();
    }

    public String getDeviceAddress() {
        return deviceAddress.getDeviceAddress();
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased at runtime, so checked exceptions pass through undeclared and
        // unwrapped.
        throw (T) thrown;
    }
}
