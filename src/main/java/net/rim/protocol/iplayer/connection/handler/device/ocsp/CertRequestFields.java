/*
 * Bundles the global field, certificate field, certificate data and priority taken from one
 * OcspResponse. The constructor stores the arrays it is given, and the owning response is kept but
 * never read here.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Holds field data and a priority belonging to an OCSP response.
 */
class CertRequestFields
{
    public byte[] globalField;
    public byte[] certField;
    public byte[] certData;
    public int priority;
    private final OcspResponse response;


    public CertRequestFields(OcspResponse response, byte[] globalField, byte[] certField, byte[] certData, int priority)
    {
        super();

        this.response = response;
        this.globalField = globalField;
        this.certField = certField;
        this.certData  = certData;
        this.priority = priority;
    }


}
