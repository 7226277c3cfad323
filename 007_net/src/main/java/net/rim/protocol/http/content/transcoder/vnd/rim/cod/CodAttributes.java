/*
 * Header names for COD downloads (URL, size, module name), plus prefix forms made by adding a
 * hyphen, e.g. "RIM-COD-URL" becomes "RIM-COD-URL-".
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

public interface CodAttributes
{
    public static final String urlHeader = "RIM-COD-URL";     
    public static final String sizeHeader = "RIM-COD-Size";
    public static final String moduleNameHeader = "RIM-COD-Module-Name";
    public static final String urlHeaderPrefix = urlHeader + "-";
    public static final String sizeHeaderPrefix = sizeHeader + "-";
    public static final String moduleNameHeaderPrefix = moduleNameHeader + "-";
}
