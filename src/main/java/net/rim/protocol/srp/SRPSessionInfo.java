/*
 * Holds a mutable payload, description, retry count and active flag for one SRP session, exposed
 * through plain getters and setters.
 */
package net.rim.protocol.srp;

public class SRPSessionInfo
{
    private byte[] payload;
    private String description;
    /**
     * Boxed so it can be null, as it is before being set and after clear.
     */
    private Integer retryCount;
    private boolean active = false;

    public byte[] getPayload(){
        return payload;
    }

    public String getDescription(){
        return description;
    }

    public Integer getRetryCount(){
        return retryCount;
    }

    /**
     * Resets payload, description and retry count to null but leaves the active flag unchanged.
     */
    public void clear(){
        payload = null;
        description = null;
        retryCount = null;
    }

    public void setPayload(byte[] payloadbytes){
        payload = payloadbytes;
    }

    public void setDescription(String s){
        description = s;
    }

    public void setRetryCount(Integer integer){
        retryCount = integer;
    }

    public void setActive(boolean flag){
        active = flag;
    }

    public boolean isActive(){
        return active;
    }


}
