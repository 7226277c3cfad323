package net.rim.protocol.iplayer.connection.handler.device.httpsnew;

import java.security.cert.X509Certificate;

import net.rim.protocol.iplayer.connection.handler.device.httpsnew.logging.HttpsHandlerLogger;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * Exception used to allow access to the X509 Certificate.
 */
public class SSLVerificationException extends Exception
{
	/** X509Certificate[] associated with this exception */
    private X509Certificate[] certChain;
    /** separator between the fields of the certificate string */
    private String token = ";";
    /** NOT USED... String representation of the Certificate */
    private String certString;
    /** number of fields per certificate */
    private final int certFields = 6;
    /** Host name associated with the certChain[] X509 Certificates for this exception The server's host name */
    private String hostName;
    /** Server Port */
    private int port;

    /**
     * Constructor
     * @param certChain X509Certificate[] associated with this exception
     * @param hostName String Host name associated with the certChain[] X509 Certificates
     * @param port int Server Port
     * @param token String separator between the fields of the certificate string
     */
    public SSLVerificationException(X509Certificate[] certChain, String hostName, int port, String token)
    {
        this.certChain = certChain;
        this.hostName = hostName;
        this.port = port;
        // The supplied token replaces the default ";" in both toString and convertToCertString.
        // Concatenating a null token would insert the text "null".
        this.token = token;
    }
    
    /**
     * Returns the number of certificates in the chain associated with this exception.
     * @return The number of certificates.
     */
    public int getNumCerts()
    {
        // The chain must not be null here.
        return certChain.length;
    }
    
    /**
     * Returns the number of certificate fields.
     * @return The number of certificate fields.
     */
    public int getNumFields()
    {
        return certFields;
    }
    
    /**
     * SSLVerificationException constructor
     * @param certChain X509Certificate[] associated with this exception
     * @param hostName String Host name associated with the certChain[] X509 Certificates
     * @param port int Server Port
     */
    public SSLVerificationException(X509Certificate[] certChain, String hostName, int port)
    {
        // This form keeps the default ";" separator.
        this.certChain = certChain;
        this.hostName = hostName;
        this.port = port;
    }

    /**
     * Gets the string representation of the server's host name.
     * @return String The host name
     */
    public String getHostName()
    {
        return hostName;
    }

    /**
     * Gets the string representation of the server's port.
     * @return int The server's port
     */
    public int port()
    {
        return port;
    }

    /**
     * Convert an X509 Certificate object to string format, including the 
     * separator characters.  The format of this string is:
     *     issuer;subject;not after;not before;serial number;version;;
     * where all fields are separated by the token string.
     * 
     * @param certificate X509Certificate to convert to a string representation
     * @return String representation of the X509 Certificate
     */
    private String convertToCertString(X509Certificate certificate)
    {
        // Dates come from Date.toString(), a text form in the default time zone, not milliseconds.
        // The version is an int and is never null. With ";" and version 3, the string ends in
        // "serial;3;;".
        return
            processLine(certificate.getIssuerDN().getName())       + token +
            processLine(certificate.getSubjectDN().getName())      + token +
            processLine(certificate.getNotAfter().toString())      + token +
            processLine(certificate.getNotBefore().toString())     + token +
            processLine(certificate.getSerialNumber().toString())  + token +
            certificate.getVersion()                               + token + token;
    }
    
    /**
     * Returns the fields of the certificate at the given index of the chain.
     * The 6 values returned are:
     * issuer, subject, not after, not before, serial number, version
     * @param index in the array of certificates
     * @return String[] 6 values of Strings for the certificate, or null if the index is out of range
     */
    public String[] getCertStringArray(int index)
    {
        String[] result = null;

        // An out-of-range index returns null rather than throwing. The chain itself must not be
        // null.
        if(index < 0 || index >= certChain.length)
            result = null;
        else
        {
            // The order matches convertToCertString, and the length matches getNumFields. The
            // version goes through the int overload of processLine.
            String[] temp =     
            {
                    processLine(certChain[index].getIssuerDN().getName()),
                    processLine(certChain[index].getSubjectDN().getName()),
                    processLine(certChain[index].getNotAfter().toString()),
                    processLine(certChain[index].getNotBefore().toString()),
                    processLine(certChain[index].getSerialNumber().toString()),
                    processLine(certChain[index].getVersion())
                    };

            result = temp;
        }
        return result;
    }

    /**
     * Converts an int into an String value by appending an empty String value to 
     * it, i.e. "" + i
     * @param i int to convert
     * @return Converted String value of the int
     */
    private String processLine(int i)
    {
        // This overload lets the version sit in the same array initializer as the String fields.
        return "" + i;
    }
    
    /**
     * Trims the String string value and returns the trimmed string.
     * @param s String to trim
     * @return Trimmed String
     */
    private String processLine(String s)
    {
        // A null field becomes an empty string, so the positions of later fields are kept.
        if(s == null)
            return "";
        return s.trim();
    }

    /**
     * Returns the string representation of all of the certificates in the chain.
     * @return String representation of all of the certificates in the chain.
     */
    public String toString()
    {
        // The chain must not be null. An empty chain yields null, not an empty string.
        if(certChain.length <= 0)
            return null;

        String certString = "";

        // Add each of the certificates.
        for(int i = 0; i < certChain.length; ++i)
        {
            // Each certificate ends with two tokens from convertToCertString plus this one, so
            // with ";" every certificate ends in ";;;".
            certString += convertToCertString(certChain[i]);
            // append the token character on the end
            certString += token;
            // This runs once per certificate, so a chain of three writes three identical entries.
            HttpsHandlerLogger.log(LogHelper.getResource("EV_CERTIFICATE_CHAIN_LENGTH") + " = " + certChain.length); //$NON-NLS-1$
        }
            
        return certString;
    }
}
