/*
 * A mutable holder for one file in a transfer, filled through setters and read by the transfer
 * code; FileTransferSender, for example, sends its type, length, description, data and URI.
 * Integer-keyed attributes live in a Hashtable created on first use and are exposed through typed
 * helpers for ProtocolCodec keys such as the text, recipient and file-reference fields. The limit
 * flag, transfer id, label and handle have package-private setters, so only this package can
 * change them.
 */
package net.rim.protocol.im.transfer;

import java.security.Principal;
import java.util.Hashtable;

import net.rim.device.im.packet.ProtocolCodec;
import net.rim.protocol.file.auth.Credentials2;
import net.rim.protocol.file.provider.device.DevicePrincipal;
import net.rim.utility.buffer2.Source2;

/**
 * Holds data unique to each file transfer.
 */
public class FileTransferItem {
    
    /**
     * The content type
     */
    private String contentType;
    
    /**
     * The content length
     */
    private int contentLength;
    
    /**
     * The message type for the file
     */
    private int messageType;
    
    /**
     * The file URI
     */
    private String uri;
    
    /**
     * The device ID
     */
    private String deviceId;
    
    /**
     * The content description
     */
    private String description;
    
    /**
     * The content data
     */
    private byte[] data;
    
    /**
     * Whether transfer limits were exceeded
     */
    private boolean limitExceeded;
    
    /**
     * The label
     */
    private String label;
    
    /**
     * The transfer ID
     */
    private Integer transferId;
    
    /**
     * Additional attributes keyed by integer
     */
    private Hashtable attributes;

    /**
     * Source of the file content
     */
    private Source2 handle;

    
    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getContentLength() {
        return contentLength;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getURI() {
        return uri;
    }

    public void setURI(String uri) {
        this.uri = uri;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the array reference held here, not a copy.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Stores the caller's array without copying it, so later changes by the caller show through
     * here.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Null until the package-private setHandle is called.
     */
    public Source2 getHandle() {
        return handle;
    }

    /**
     * Replaces the whole table, and null is accepted; a later setAttribute then creates a new
     * table.
     */
    public void setAttributes(Hashtable attributes) {
        this.attributes = attributes;
    }

    public Hashtable getAttributes() {
        return attributes;
    }
    
    /**
     * Returns null when there is no table or no such key; a null key with a table present throws
     * NullPointerException from Hashtable.
     */
    public Object getAttribute(Integer key) {
        if (attributes != null) {
            return attributes.get(key);
        }
        return null;
    }
    
    public void setAttribute(Integer key, Object value) {
        // A null value is ignored, so this method cannot clear an attribute; Hashtable rejects
        // null values anyway.
        if (value == null) 
            return;
        
        // The table is created lazily on the first non-null put.
        if (attributes == null)
            attributes = new Hashtable();
        
        attributes.put(key, value);
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }
    
    /**
     * Builds a new DevicePrincipal on each call, or returns null when no device id is set.
     */
    public Principal getPrincipal() {
        if (deviceId != null)
            return new DevicePrincipal(deviceId);
        return null;
    }
    
    /**
     * A reference is built only when the ALGORITHM attribute is present; the file id and key may
     * still be null then. A non-String attribute throws ClassCastException.
     */
    public Credentials2 createFileReference() {
        String fileId = (String) getAttribute(ProtocolCodec.FILE_ID);
        String algorithm = (String) getAttribute(ProtocolCodec.ALGORITHM);
        String key = (String) getAttribute(ProtocolCodec.KEY);
        
        if (algorithm != null)
            return new Credentials2(fileId, algorithm, key);
        
        return null;
    }
    
    public boolean hasTextAttribute() {
        // True whenever any object is stored under TEXT; setAttributes can put in a non-String,
        // which getTextAttribute would then fail to cast.
        return getAttribute(ProtocolCodec.TEXT) != null;
    }
    
    public String getTextAttribute() {
        return (String) getAttribute(ProtocolCodec.TEXT);
    }

    public String getRecipient() {
        return (String) getAttribute(ProtocolCodec.RECIPIENT);
    }
    
    /**
     * The cast throws ClassCastException if the stored value is not an Integer; the result is null
     * when the attribute is absent.
     */
    public Integer getFirstIntAttribute() {
        return (Integer) getAttribute(ProtocolCodec.FIRST_INT_ATTRIBUTE);
    }
    
    public Integer getSecondIntAttribute() {
        return (Integer) getAttribute(ProtocolCodec.SECOND_INT_ATTRIBUTE);
    }

    /**
     * False by default; FileTransferSender passes its negation to getMaxBytes when reporting a
     * transfer with progress code 4.
     */
    boolean isLimitExceeded() {
        return limitExceeded;
    }

    void setLimitExceeded(boolean limitExceeded) {
        this.limitExceeded = limitExceeded;
    }

    /**
     * Null until set; FileTransferSender passes it as it is for a single-file transfer.
     */
    Integer getTransferId() {
        return transferId;
    }

    void setTransferId(Integer transferId) {
        this.transferId = transferId;
    }

    String getLabel() {
        return label;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setHandle(Source2 handle) {
        this.handle = handle;
    }
}
