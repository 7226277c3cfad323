/*
 * Pulls the result of a DSML search response out of its XML text by substring search, without an
 * XML parser. The constructor first runs parseResultOrError, which records the result code and
 * description or marks the response an error, and trims remaining down to the entries. It then
 * repeatedly cuts the next entry into entryXml and the next attribute into attributeXml, turning
 * each entry into a Map from attribute name to a List of value strings. These methods pass work to
 * each other only through those string fields, so they must run in that order.
 */
package net.rim.protocol.iplayer.connection.handler.device.dsml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.rim.protocol.iplayer.connection.handler.device.dsml.log.DsmlLogger;

/**
 * Parses a response from the DSML server, and loads the attributes in a List of Maps.
 * <p>
 * When given a byte[] of the response, the entries, error status and description can be returned.
 * </p>
 */
class DsmlResponseParser {
    private List entries;
    private int resultCode;
    private String description;
    private boolean error;
    private String remaining;
    private String entryXml;
    private String attributeXml;
    final DsmlSearch request;

    /**
     * Constructor parses the byte[] response and initializes properties.
     * @param request Search the response belongs to
     * @param rsp Response byte[] to parse
     */
    public DsmlResponseParser(DsmlSearch request, byte[] rsp) {
        this.request = request;
        // Decoded with the platform default charset.
        remaining = new String(rsp);
        entries = new ArrayList();

        parseResultOrError();

        while (remaining != null && remaining.length() > 0) {
            Map entry = new HashMap();
            extractNextEntry();
            // Each inner pass consumes one attribute from entryXml; an entry with no attributes is
            // still added as an empty map.
            while (entryXml != null && entryXml.length() > 0) {
                extractNextAttribute();
                String attrName = getAttributeName();
                if (attrName != null) {
                    entry.put(attrName, parseValues(attrName));
                }
            }
            entries.add(entry);
        }
    }

    /**
     * @return true if there were entries returned in the search response
     */
    public boolean hasEntries() {
        return (entries != null && entries.size() > 0);
    }

    /**
     * @return Searched entries as a List of Maps.
     */
    public List getEntries() {
        return entries;
    }

    /**
     * @return true if the response is an error
     */
    public boolean isError() {
        return error;
    }

    /**
     * @return Result code from the response
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * @return Description message from the response
     */
    public String getDescription() {
        return description;
    }

    /**
     * Finds the <code>resultCode</code>, <code>description</code>, and <code>error</code>.
     */
    private void parseResultOrError() {
        if (remaining == null || remaining.length() <= 0) {
            return;
        }
        int begin = -1;
        int end = -1;
        begin = remaining.indexOf("<errorResponse");
        if (begin != -1) {
            // The type and message are read only for logging; resultCode and description stay
            // unset.
            error = true;
            if (DsmlLogger.isLogging()) {
                begin = remaining.indexOf("type=\"", begin);
                end = remaining.indexOf("\"", begin + 6);
                if (begin >= 0 && end >= 0) {
                    String errorType = remaining.substring(begin + 6, end);
                    DsmlLogger.log("Error Response: " + errorType);
                }
                begin = remaining.indexOf("<message>", end);
                end = remaining.indexOf("</message>", begin + 9);
                if (begin >= 0 && end >= 0) {
                    String errorMsg = remaining.substring(begin + 9, end);
                    DsmlLogger.log("Error Message: " + errorMsg);
                }
            }
            // an error response carries no entries
            remaining = null;
        } else {
            begin = remaining.indexOf("<searchResultDone>");
            end = remaining.indexOf("</searchResultDone>");
            if (begin >= 0 && end >= 0) {
                // Adding 18 skips the opening searchResultDone tag. The code and descr prefixes,
                // including their opening quote, are 6 and 7 characters long, which gives where
                // each value starts.
                String result = remaining.substring(begin + 18, end);
                if (result != null && result.length() > 0) {
                    begin = result.indexOf("code=\"");
                    end = result.indexOf("\"", begin + 6);
                    if (begin >= 0 && end >= 0) {
                        // A non-numeric code makes Integer.parseInt throw NumberFormatException
                        // out of the constructor.
                        resultCode = Integer.parseInt(result.substring(begin+6, end));
                    }

                    begin = result.indexOf("descr=\"");
                    end = result.indexOf("\"", begin + 7);
                    if (begin >= 0 && end >= 0) {
                        description = result.substring(begin+7, end);
                    }
                }
                begin = remaining.indexOf("<searchResultEntry");
                if (begin > 0) {
                    // Keeps only the text from the first entry up to the done tag; when no entry
                    // is found past the start, there is nothing more to parse.
                    remaining = remaining.substring(begin, remaining.indexOf("<searchResultDone>"));
                } else {
                    remaining = null;
                }
            }
        }
    }

    /**
     * Cuts from the first attr tag to the entry's closing tag, then moves remaining past that
     * 20-character closing tag.
     */
    private void extractNextEntry() {
        if (remaining == null || remaining.length() <= 0) {
            return;
        }

        int begin;
        int end;
        begin = remaining.indexOf("<attr");
        end = remaining.indexOf("</searchResultEntry>");

        if (begin >= 0 && end >= 0) {
            entryXml = remaining.substring(begin, end);
        }
        remaining = remaining.substring(end+20);
    }

    /**
     * attributeXml keeps the 7-character closing attr tag; when no complete attribute remains,
     * both fields become null, which ends the constructor's inner loop.
     */
    private void extractNextAttribute() {
        if (entryXml == null || entryXml.length() <= 0) {
            return;
        }
        int begin = entryXml.indexOf("<attr ");
        int end = entryXml.indexOf("</attr>");
        if (begin >= 0 && end >= 0) {
            attributeXml = entryXml.substring(begin, end+7);
            entryXml = entryXml.substring(end+7);
        } else {
            attributeXml = null;
            entryXml = null;
        }
    }

    /**
     * Takes the first double-quoted value in the attribute text; e.g. name="cn" gives cn, so the
     * name must be the first quoted attribute.
     */
    private String getAttributeName() {
        if (attributeXml == null || attributeXml.length() <= 0) {
            return null;
        }
        int begin = -1;
        int end = -1;

        begin = attributeXml.indexOf("\"");
        end = attributeXml.indexOf("\"", begin + 1);
        if (begin >= 0 && end >= 0) {
            return attributeXml.substring(begin+1, end);
        } else {
            return null;
        }
    }

    /**
     * Certificate values are found by their typed base64Binary tag; offset is the length of the
     * opening tag searched for, 35 or 7. e.g. two value elements holding a and b give the list [a,
     * b], in document order.
     */
    private List parseValues(String attribute) {
        String search = null;
        int offset = -1;
        List values = null;
        if (attribute.equalsIgnoreCase("usercertificate;binary")) {
            search = "<value xsi:type=\"xsd:base64Binary\">";
            offset = 35;
        } else {
            search = "<value>";
            offset = 7;
        }
        if (attributeXml == null || attributeXml.length() <= 0) {
            return null;
        }
        int begin = -1;
        int end = -1;

        begin = attributeXml.indexOf(search);
        end = attributeXml.indexOf("</value>");
        values = new ArrayList();
        while (begin > -1) {
            values.add(attributeXml.substring(begin+offset, end));
            begin = attributeXml.indexOf(search, end);
            if (begin > -1) {
                end = attributeXml.indexOf("</value>", begin);
            }
        }
        return values;
    }
}
