/*
 * Declares a channel with a name, label and payload that resolves dialog, model and transaction
 * ids to indexes, offsets, entries and names.
 */
package net.rim.ippp.protocol;

public interface MessageChannel {
    public static final int DEFAULT_SIZE = 11;
    public static final int DEFAULT_LIMIT = 11;

    public void setName(String s);

    public void setPayload(byte[] b);

    public void setLabel(String s);

    public String getLabel();

    public int lookupIndex(int dialogId);

    public int lookupOffset(int modelId);
    
    public ChannelEntry getEntry( int transactionId );

    public String getNameAt(int transactionId);
}
