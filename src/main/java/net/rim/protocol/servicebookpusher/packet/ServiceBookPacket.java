/*
 * Mutable holder for one packet's data and device id. The id starts at 0 and has no setter in this
 * class.
 */
package net.rim.protocol.servicebookpusher.packet;

/**
 * A service book packet between GME and the SERVICE_BOOK layer: the device id, the GME
 * transaction id and the encoded service book data.
 */
public class ServiceBookPacket {

    /**
     * Kept by reference, so later changes to the array show through asByteArray.
     */
    private byte[] data;

    private String deviceIdentificationString;

    /**
     * Initialised here and never reassigned, so getId never returns null.
     */
    private Integer id = Integer.valueOf(0);

    /**
     * @return the encoded service book data
     */
    public byte[] asByteArray() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public String getDeviceIdentificationString() {
        return deviceIdentificationString;
    }

    public void setDeviceIdentificationString(String deviceIdentificationString) {
        this.deviceIdentificationString = deviceIdentificationString;
    }

    public Integer getId() {
        return id;
    }
}
