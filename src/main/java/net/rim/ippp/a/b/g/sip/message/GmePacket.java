/*
 * Holds one SIP message's raw bytes together with the pin parsed from its header. Both
 * constructors set flags to 16, the same value as DEFAULT_FLAGS, and no setter changes it.
 */
package net.rim.ippp.a.b.g.sip.message;

public class GmePacket  {

    private byte flags;
    public String pin;
    public byte[] data;

    public GmePacket(String pin, byte[] data) {
        this.pin = pin;
        this.data = data;
        this.flags = 16;
    }

    public GmePacket(){
        pin = null;
        data = null;
        flags = 16;
    }

    public String getPin() {
        return pin;
    }

    public byte[] getData() {
        return data;
    }

    public byte getFlags() {
        return flags;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
