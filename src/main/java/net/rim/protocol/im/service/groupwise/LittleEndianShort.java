package net.rim.protocol.im.service.groupwise;

/**
 * Class for parsing value of two bytes in length stored in little endian order.
 */
class LittleEndianShort implements FieldParser {

    int value = 0;
    int byteCount = 0;

    @Override
    public boolean isComplete() {
        return byteCount == 2;
    }

    @Override
    public void addByte(byte b) {
        // The first byte received is the low byte.
        value = value | ((b & 0xFF) << (byteCount * 8));
        ++byteCount;
    }

    @Override
    public String toString() {
        int tmpval = value;
        // Values above 32767 are sign-extended, so bytes 0xFF then 0xFF (65535) print as -1.
        if (tmpval > Short.MAX_VALUE) {
            tmpval = tmpval | 0xFFFF0000;
        }
        return Integer.toString(tmpval);
    }
}
