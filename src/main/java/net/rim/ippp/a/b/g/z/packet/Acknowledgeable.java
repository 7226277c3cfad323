package net.rim.ippp.a.b.g.z.packet;

/*
 * Implemented by packets that belong to a datagram and can be acknowledged.
 */
public interface Acknowledgeable {

    /**
     * @return Returns the target.
     */
    public Datagram getDatagram();

    /**
     * @return Returns the id.
     */
    public byte getDatagramId();

    /**
     * @return Returns the acknowledged.
     */
    public boolean getAcknowledged();

    /**
     * @param acknowledged
     *            The acknowledged to set.
     */
    public void setAcknowledged(boolean acknowledged);

    /**
     * @param target
     *            The target to set.
     */
    public void setDatagram(Datagram target);

    /**
     * @param id
     *            The id to set.
     */
    public void setDatagramId(byte id);
}
