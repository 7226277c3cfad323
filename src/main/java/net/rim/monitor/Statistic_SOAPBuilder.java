/*
 * Sets the name of a Statistic once the deserializer has resolved it as a forward reference. After
 * setInstance hands over the Statistic, setMember with index 4 casts the value to String and
 * passes it to setName. Every other index is rejected.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

/**
 * Completes a statistic after forward-referenced members resolve. The deserializer supplies the
 * target object through setInstance.
 */
public class Statistic_SOAPBuilder implements SOAPInstanceBuilder {
    private Statistic instance;

    /**
     * Position of the name among Statistic's serialized members. Only this member goes through the
     * builder, so indexes 0 to 3 are rejected.
     */
    private static final int myNAME_INDEX = 4;

    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
            case myNAME_INDEX:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void construct() {
    }

    public void setMember(int index, Object memberValue) {
        try {
            switch (index) {
                case myNAME_INDEX:
                    instance.setName((String) memberValue);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged, including a ClassCastException for a
            // value that is not a String. Checked exceptions are wrapped in a
            // DeserializationException.
            throw e;
        } catch (Exception e) {
            throw new DeserializationException(new LocalizableExceptionAdapter(e));
        }
    }

    public void initialize() {
    }

    public void setInstance(Object instance) {
        this.instance = (Statistic) instance;
    }

    public Object getInstance() {
        return instance;
    }
}
