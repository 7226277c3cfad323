/*
 * Checks a push address given to the constructor and keeps only its destination part. The address
 * must end with "@rim.net". Once that suffix and one enclosing pair of slashes are removed, the
 * rest must read "WAPPUSH=" + url + "/TYPE=USER". The url is then unescaped and cut at its last
 * ':'. Any mismatch or exception leaves destination null, and the constructor then throws
 * InvalidAddressException, so every instance that gets built holds a non-null destination.
 */
package net.rim.protocol.pap;

import net.rim.web.server.service.push.exception.InvalidAddressException;

public class MDSPAPAddress
    {
    
    // ///////////////////////////////////////////////////////////////////////////
    // WAP address format is as follows:
    // "/WAPPUSH=url/TYPE=USER/@rim.net"
    // The defined special characters in the "url" part are "+", "-", ".", "_"
    // and "%", which is used as an escape character followed by two hex digits
    // to allow encoding of other characters.
    // ///////////////////////////////////////////////////////////////////////////
    private String addressValue;
    private String destination = null;
    private final static String legalSpecialCharacter = "+-._%";
    
    private final static String pushString = "WAPPUSH=";
    private final static String typeString = "/TYPE=USER";
    private final static String ppgString = "@rim.net";
    
    public MDSPAPAddress(String address) throws InvalidAddressException
        {
        this.addressValue = address;
        parseAddress();
        }
    
    private void parseAddress() throws InvalidAddressException
        {
        try
            {
            String temp = addressValue;
            if (temp.endsWith(ppgString))
                {
                temp = temp.substring(0, temp.lastIndexOf(ppgString));
                // Slashes are removed only when both the first and the last character are '/'. An
                // empty remainder, as from the bare suffix "@rim.net", makes charAt throw, and the
                // address is rejected.
                if (temp.charAt(0) == '/' && temp.charAt(temp.length() - 1) == '/')
                    {
                    temp = temp.substring(1, temp.length() - 1);
                    }
                if (temp.startsWith(pushString) && temp.endsWith(typeString))
                    {
                    // For "/WAPPUSH=abc/TYPE=USER/@rim.net" this leaves "abc". An address with
                    // nothing between "WAPPUSH=" and "/TYPE=USER" gives an empty url, which is
                    // still accepted.
                    temp = temp.substring(pushString.length(), temp
                            .lastIndexOf(typeString));
                    temp = unescapeString(temp);
                    // unescapeString rejects a literal ':', so a port separator can only arrive
                    // percent-escaped and is found here after decoding.
                    int portIndex = temp.lastIndexOf(':');
                    if (portIndex != -1)
                        {
                        temp = temp.substring(0, portIndex);
                        }
                    // the port is dropped from the destination
                    destination = temp;
                    }
                }
            }
        catch (Exception e)
            {}
        if (destination == null)
            {
            throw new InvalidAddressException();
            }
        }
    
    /**
     * Accepts letters, digits and the listed special characters, and throws on anything else. Each
     * '%' must be followed by two hex digits, which become one char; a short or non-hex tail
     * throws. Decoded chars are not checked again.
     */
    private String unescapeString(String escapedString) throws Exception
        {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < escapedString.length(); i++)
            {
            char ch = escapedString.charAt(i);
            if (Character.isLetterOrDigit(ch)
                    || legalSpecialCharacter.indexOf(ch) != -1)
                {
                if (ch == '%')
                    {
                    String hex = escapedString.substring(i + 1, i + 3);
                    ch = (char) Integer.parseInt(hex, 16);
                    sb.append(ch);
                    // The two increments plus the loop's own step resume scanning just past the
                    // two hex digits.
                    i++;
                    i++;
                    }
                else
                    {
                    sb.append(ch);
                    }
                }
            else
                {
                throw new Exception();
                }
            }
        return sb.toString();
        }
    
    public String getDestination()
        {
        return destination;
        }
    
    }
