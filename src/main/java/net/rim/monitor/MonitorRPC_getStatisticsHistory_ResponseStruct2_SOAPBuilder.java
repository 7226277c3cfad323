/*
 * Fills in the result of a getStatisticsHistory response once the deserializer has resolved it.
 * The deserializer first hands over the target with setInstance, then calls setMember with member
 * index 0 and a two-dimensional StatisticsSnapshot array. construct and initialize do nothing, so
 * setInstance must come before setMember.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

/**
 * Completes a getStatisticsHistory response after forward-referenced members resolve. The deserializer supplies the
 * target object through setInstance.
 */
public class MonitorRPC_getStatisticsHistory_ResponseStruct2_SOAPBuilder implements SOAPInstanceBuilder {
    private MonitorRPC_getStatisticsHistory_ResponseStruct2 instance;

    private static final int RESULT_INDEX = 0;

    /**
     * Only member index 0, the result, is known here. Any other index throws
     * IllegalArgumentException, just as in setMember.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
            case RESULT_INDEX:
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
                case RESULT_INDEX:
                    instance.setResult((StatisticsSnapshot[][]) memberValue);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        } catch (RuntimeException e) {
            // Runtime exceptions pass through unchanged, including a ClassCastException for a
            // value that is not a StatisticsSnapshot[][]. Only checked exceptions are wrapped in a
            // DeserializationException.
            throw e;
        } catch (Exception e) {
            throw new DeserializationException(new LocalizableExceptionAdapter(e));
        }
    }

    public void initialize() {
    }

    public void setInstance(Object instance) {
        this.instance = (MonitorRPC_getStatisticsHistory_ResponseStruct2) instance;
    }

    public Object getInstance() {
        return instance;
    }
}
