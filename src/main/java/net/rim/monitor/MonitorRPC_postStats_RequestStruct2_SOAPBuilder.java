/*
 * Fills a MonitorRPC_postStats_RequestStruct2 by member index during SOAP deserialization.
 * setInstance must supply the target first. After that, setMember casts each incoming value and
 * passes it to the matching setter on that target. construct and initialize do nothing, and
 * getInstance returns the same object that was set.
 */
package net.rim.monitor;

import com.sun.xml.rpc.encoding.DeserializationException;
import com.sun.xml.rpc.encoding.SOAPInstanceBuilder;
import com.sun.xml.rpc.util.exception.LocalizableExceptionAdapter;

public class MonitorRPC_postStats_RequestStruct2_SOAPBuilder implements SOAPInstanceBuilder {
    private MonitorRPC_postStats_RequestStruct2 instance;

    private String string1;
    private String[] arrayOfString2;
    private Statistic[] arrayOfStatistic3;

    /**
     * Member indices 0 to 2 are shared by memberGateType and setMember, and any other index is
     * rejected with IllegalArgumentException.
     */
    private static final int STRING1_INDEX = 0;
    private static final int ARRAY_OF_STRING2_INDEX = 1;
    private static final int ARRAY_OF_STATISTIC3_INDEX = 2;

    public void setString_1(String string1) {
        this.string1 = string1;
    }

    public void setArrayOfString_2(String[] arrayOfString2) {
        this.arrayOfString2 = arrayOfString2;
    }

    public void setArrayOfStatistic_3(Statistic[] arrayOfStatistic3) {
        this.arrayOfStatistic3 = arrayOfStatistic3;
    }

    /**
     * Returns the same gate code, 6, for each of the three members.
     */
    public int memberGateType(int memberIndex) {
        switch (memberIndex) {
            case STRING1_INDEX:
                return 6;
            case ARRAY_OF_STRING2_INDEX:
                return 6;
            case ARRAY_OF_STATISTIC3_INDEX:
                return 6;
            default:
                throw new IllegalArgumentException();
        }
    }

    public void construct() {
    }

    /**
     * Needs setInstance first, since every case writes to instance; for example, index 1 casts the
     * value to String[] and calls setArrayOfString_2.
     */
    public void setMember(int index, Object memberValue) {
        try {
            switch (index) {
                case STRING1_INDEX:
                    instance.setString_1((String) memberValue);
                    break;
                case ARRAY_OF_STRING2_INDEX:
                    instance.setArrayOfString_2((String[]) memberValue);
                    break;
                case ARRAY_OF_STATISTIC3_INDEX:
                    instance.setArrayOfStatistic_3((Statistic[]) memberValue);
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
        // The cast throws ClassCastException unless the object is a
        // MonitorRPC_postStats_RequestStruct2.
        this.instance = (MonitorRPC_postStats_RequestStruct2) instance;
    }

    public Object getInstance() {
        return instance;
    }
}
