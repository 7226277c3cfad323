package net.rim.protocol.iplayer.connection.handler.device.https;

import java.security.cert.X509Certificate;

public class CertificateUtilities
{
    private static final char TOKEN = ';';
    
    /**
     * Converts an array of X509 Certificates into a String based representation.
     * @param certs The X509 certs to convert.
     * @return The converted String based certificate.
     */
    public static String convert(java.security.cert.X509Certificate[] certs)
    {
        // Null or empty input is rejected, so the result always holds at least one certificate.
        if(certs == null || certs.length <= 0)
            throw new IllegalArgumentException();

        StringBuffer sb = new StringBuffer();
        
        for(int i = 0; i < certs.length; ++i)
        {
            sb.append(convert(certs[i]));
            // Each certificate already ends in two separators, and this adds a third. One
            // certificate gives "issuer;subject;notAfter;notBefore;serial;version;;;".
            sb.append(TOKEN);
        }
        
        return sb.toString();
    }
    
    /**
     * Converts an X509 Certificate into a String based representation.
     * @param cert The X509 cert to convert.
     * @return The converted String based certificate.
     */
    private static String convert(java.security.cert.X509Certificate cert)
    {
        if(cert == null)
            throw new IllegalArgumentException();
        
        StringBuffer sb = new StringBuffer();
        
        sb.append(processLine(cert.getIssuerDN().getName())).append(TOKEN);
        sb.append(processLine(cert.getSubjectDN().getName())).append(TOKEN);
        // Dates are written as milliseconds since the epoch, not as formatted text.
        sb.append(processLine(Long.toString(cert.getNotAfter().getTime()))).append(TOKEN);
        sb.append(processLine(Long.toString(cert.getNotBefore().getTime()))).append(TOKEN);
        sb.append(processLine(cert.getSerialNumber().toString())).append(TOKEN);
        // The version is an int, so it skips processLine. The doubled separator closes the six
        // fields.
        sb.append(cert.getVersion()).append(TOKEN).append(TOKEN);
        
        return sb.toString();
    }

    private static String processLine(String s)
    {
        if(s == null)
            return "";
        return s.trim();
    }
}
