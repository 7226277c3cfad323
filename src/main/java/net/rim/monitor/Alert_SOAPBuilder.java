/*
 * Fills in the message and type strings of an Alert whose SOAP members arrived as forward
 * references, once each referenced value is resolved. Alert_SOAPSerializer creates one builder per
 * Alert and registers it against each pending member index. setInstance must run before setMember,
 * because setMember writes straight into the held Alert.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

/**
 * Completes an alert after forward-referenced members resolve. The deserializer supplies the
 * target object through setInstance.
 */
public class Alert_SOAPBuilder implements SOAPInstanceBuilder {
    private Alert instance;

    private static final int MESSAGE_INDEX = 0;
    private static final int TYPE_INDEX = 1;

    /**
     * Both members report the same gate value; any index other than 0 or 1 is rejected with
     * IllegalArgumentException.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
            case MESSAGE_INDEX:
                return 6;
            case TYPE_INDEX:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void construct() {
    }

    /**
     * Index 0 sets the message and index 1 sets the type. A value that is not a String fails the
     * cast, and that runtime exception is rethrown unchanged. Only checked exceptions are wrapped
     * in DeserializationException.
     */
    public void setMember(int index, Object memberValue) {
        try {
            switch (index) {
                case MESSAGE_INDEX:
                    instance.setMessage((String) memberValue);
                    break;
                case TYPE_INDEX:
                    instance.setType((String) memberValue);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new DeserializationException(new LocalizableExceptionAdapter(e));
        }
    }

    public void initialize() {
    }

    public void setInstance(Object instance) {
        this.instance = (Alert) instance;
    }

    public Object getInstance() {
        return instance;
    }
}
