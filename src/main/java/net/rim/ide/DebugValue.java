/*
 * Holds a raw 64-bit value with its debug type and renders it as text chosen by the type's numeric
 * id. Narrower kinds keep their bits in the low part of the long and are cast back down when read
 * or printed.
 */
package net.rim.ide;

import net.rim.tools.compiler.debug.DebugType;

class DebugValue implements VMConst {

    /**
     * Raw bits; narrower values are read by casting down.
     */
    private long _value;
    private DebugType _type;
    private IDE _ide;

    private static ObjectCounter _objectCounter = new ObjectCounter("DebugValue");
    public void finalize() throws Throwable {
        _objectCounter.count(-1);
        super.finalize();
    }

    DebugValue(IDE ide, DebugType type, long value) {
        _objectCounter.count(1);
        _ide =ide;
        _type =type;
        _value =value;
    }

    public void setType(DebugType type) {
        _type =type;
    }

    public String toString() {
        return toString(IDE.getDefaultHex());
    }

    public String toString(boolean hex) {
        String str;
        // Ids with no case here render as "<void>".
        switch(_type.getId()) {
        default:
            str ="<void>";
            break;
        case 7:
        case 8:
            // Ids 7 and 8 are shown through Util.hexRef on the low 32 bits.
            str =Util.hexRef((int)_value);
            break;
        case 5:
            if(hex)
                str =Util.hex((int)_value, 8);
            else
                str =Integer.toString((int)_value, 10);
            break;
        case 6:
            if(hex)
                str =Util.hex(_value, 16) + "L";
            else
                str =Long.toString(_value, 10) + "L";
            break;
        case 4:
            if(hex)
                str =Util.hex((short)_value, 4);
            else
                str =Short.toString((short)_value);
            break;
        case 2:
            if(hex)
                str =Util.hex((byte)_value, 2);
            else
                str =Byte.toString((byte)_value);
            // Id 2 also appends the low bits as a quoted character.
            str += " '" + (char)_value + "'";
            break;
        case 3:
            if(hex)
                str =Util.hex((char)_value, 4) + " "; else
                str = "";
            str += "'" + (char)_value + "'";
            break;
        case 1:
            str =(new Boolean(_value != 0)).toString();
            break;
        case 11:
            // Id 11 reinterprets the low 32 bits as float bits; id 12 below uses the whole long as
            // double bits.
            str =Float.toString(Float.intBitsToFloat((int)_value));
            break;
        case 12:
            str =Double.toString(Double.longBitsToDouble(_value));
            break;
        }

        return str;
    }

    int getTypeId() {
        return _type.getId();
    }

    int getRef() {
        return (int)_value;
    }

    boolean isTwoWords() {
        int type = _type.getId();
        // Ids 6 and 12 are the ones rendered as long and double, the values that occupy two words.
        return (type == 6
                || type == 12);
    }

    long getRawLong() {
        return _value;
    }

    int getRawInt() {
        return (int)_value;
    }

    boolean getBool() {
        return _value != 0;
    }

}
