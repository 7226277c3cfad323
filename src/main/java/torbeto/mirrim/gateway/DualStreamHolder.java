/*
 * Keeps a primary and a secondary output stream next to what MailSettings holds, through plain
 * getters and setters; both stay null until set, and nothing here checks or closes them.
 */
package torbeto.mirrim.gateway;

import net.rim.service.ServiceToServiceFilterOutputStream;

public class DualStreamHolder extends MailSettings
{
    private ServiceToServiceFilterOutputStream primaryStream;
    private ServiceToServiceFilterOutputStream secondaryStream;

    public ServiceToServiceFilterOutputStream getPrimaryStream()
    {
        return this.primaryStream;
    }

    public ServiceToServiceFilterOutputStream getSecondaryStream()
    {
        return this.secondaryStream;
    }

    public void setPrimaryStream(ServiceToServiceFilterOutputStream stream)
    {
        this.primaryStream = stream;
    }

    public void setSecondaryStream(ServiceToServiceFilterOutputStream stream)
    {
        this.secondaryStream = stream;
    }
}
