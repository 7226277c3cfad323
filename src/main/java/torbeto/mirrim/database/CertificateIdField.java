/*
 * Attribute named CertificateId that reports a maximum length of 15 and keeps the bytes that
 * parseBytes derives from the ID string.
 */
package torbeto.mirrim.database;

public class CertificateIdField
extends AbstractAttribute {

    byte [] certificateBytes;



    public CertificateIdField(String certId)
    throws Throwable {
        // A null or empty ID skips parsing and leaves certificateBytes null.
        if (certId != null && !certId.equals("")){
            this.certificateBytes =  parseBytes(certId);
        }
    }



    protected byte[] getCertificateBytes() {
        return certificateBytes;
    }



    public String getFieldName() {
        return "CertificateId";
    }



    protected Integer getMaxLength() {
        return new Integer(15);
    }
}
