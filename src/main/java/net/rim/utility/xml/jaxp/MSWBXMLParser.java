package net.rim.utility.xml.jaxp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.IntObjectHashMap;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class MSWBXMLParser extends WbxmlBaseReader {
    /**
     * Shared by all parser instances. If the codebook fails to load, each table stays null and is
     * passed as null to every new parser.
     */
    private static IntObjectHashMap tagTable;
    private static IntObjectHashMap attrStartTable;
    private static Hashtable attrValueTables;
    private static Hashtable extensionTable;

    private static CodebookHandler _codebook;

    static {
        try {

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(true);

            SAXParser parser = factory.newSAXParser();

            _codebook = new CodebookHandler();
            // load codebook from the classpath
            parser.parse(ClassLoader.getSystemClassLoader().getResourceAsStream("MSPCodePageExtensions.xml"), _codebook);

            tagTable = _codebook.getTagTable();
            attrStartTable = _codebook.getAttrStartTable();
            attrValueTables = _codebook.getTableNames();
            extensionTable = _codebook.getPageNamespaces();

        } catch (Throwable e) {
            SharedLogger.log(LogService.LEVEL_ERROR, "MSWBXML Unable to load codebook: " + e.getMessage());
        }
    }

    /**
     * Namespace awareness and the page namespace table let tags on extension pages resolve to
     * their namespaces.
     */
    public MSWBXMLParser() {
        super.setNamespaceAware(true);
        super.setTagTable(tagTable);
        super.setAttrStartTable(attrStartTable);
        super.getPageNamespaceTables().add(extensionTable);
    }

    public MSWBXMLParser(InputStream is) {
        this();
        super.setInputStream(is);
    }

    public Hashtable getAttrValueTables() {
        return attrValueTables;
    }

    /**
     * Utility method that will read an entire uint32 or series of uint32s to return as a vector.
     * @param b buffer read from inputstream
     * @return vector of all uint32s in this byte buffer
     */
    private static Vector readMultibyteInts(byte[] b) {
        ByteArrayInputStream in = new ByteArrayInputStream(b);
        int temp, intValue;
        Vector resultVector = new Vector();
        while (in.available() > 0) {
            intValue = 0;
            do {
                temp = in.read();
                if (temp == -1) {
                    // truncated value
                    break;
                }
                intValue = (intValue << 7) | (temp & 0x7f);
            } while ((temp & 0x80) == 0x80);
            resultVector.add(Integer.valueOf(intValue));
        }
        return resultVector;
    }

    @Override
    void handleOpaque(String tagName, String qualifiedName, String qName, byte[] data) throws SAXException {
        // Reverses the builder's id-list encoding. Other opaque data, such as binary, takes the
        // default handling.
        if (_codebook.getType(qName).equals("id-list") && data.length > 0) {
            Vector ids = readMultibyteInts(data);
            StringBuilder sb = new StringBuilder();

            // string format should be 1234,2345,6345,55,333,234
            // Iterate and append all of these numbers to string buffer as strings
            for (int ii = 0; ii < ids.size(); ii++) {
                sb.append(((Integer) ids.get(ii)).toString()).append(',');

            }
            // Removes the trailing comma. data is non-empty, so at least one value was appended.
            sb.deleteCharAt(sb.length() - 1);

            String text = sb.toString();
            contentHandler.characters(text.toCharArray(), 0, text.length());
        }
        else {
            super.handleOpaque(tagName, qualifiedName, qName, data);
        }
    }

    /**
     * Reads the value of an extension token and sends its text to the content handler.
     */
    @Override
    void handleExtension(String qName, int tagToken) throws IOException, SAXException {
        // A registered extension handler takes over every token but the int32 values of EXT_T_n,
        // after their value byte, and reads any further bytes from the stream itself.
        if (extensionHandler != null && !(tagToken >= EXT_T_0 && tagToken <= EXT_T_2)) {
            extensionHandler.handleExtension(tagToken, read(), inputStream);
        }
        else {
            super.handleExtension(qName, tagToken);
        }
    }

    /**
     * Reads the value of an extension token in the element or attribute qName and returns its
     * text. EXT_T_n is followed by a multi-byte integer (the builder's int32 values), the others by
     * one value byte. For tokens not handled below, the value is consumed and the text is empty.
     */
    @Override
    String extensionText(String qName, int tagToken) throws IOException, SAXException {
        if (tagToken >= EXT_T_0 && tagToken <= EXT_T_2) {
            return Integer.toString(readMultiByteInt());
        }
        int value = read();
        if (tagToken == EXT_0)

        {
            // text should be the literal defined in the XML version of the codebook
            Hashtable valueTable = (Hashtable) attrValueTables.get(qName);
            if (valueTable == null) {
                throw new SAXException("No value table for: " + qName);
            }
            // The key is the value byte boxed as an Integer, so the codebook tables must use
            // Integer keys.
            String text = (String) valueTable.get(value);
            if (text == null) {
                throw new SAXException("Unknown value " + value + " for: " + qName);
            }

            return text;
        }
        else if (tagToken == 0xC1) // EXT_1
        {
            DataInputStream dis = new DataInputStream(inputStream);
            // The builder writes 233, 253 here, which gives 0xFDE9, or 65001. The value byte is
            // the low half and the next byte the high half.
            int codePage = (dis.readUnsignedByte() << 8) | value & 0xFF;
            // Two-byte length, low byte first, matching the builder's string encoding.
            int strLength = dis.readUnsignedByte() | (dis.readUnsignedByte() << 8);
            byte[] strBytes = new byte[strLength];
            dis.readFully(strBytes);
            return net.rim.utility.text.CodePageCharset.toString(strBytes, codePage);
        }
        return "";
    }

    /*
     * Parses hex-encoded bytes from a text file (or reads the wbxml file named by
     * the first argument) and parses it for testing via the command line.
     */
    public static void main(String[] args) {

        FileInputStream in = null;
        InputStream wbxml = null;
        InputStream domInput = null;

        try {
            if (args.length == 0) {
                // Parse hex text into wbxml
                in = new FileInputStream("Heartbeat.wbxml.txt");

                ByteArrayOutputStream finalData = new ByteArrayOutputStream();

                int tempHex = in.read();
                int hex = 0;
                while (tempHex != -1) {
                    // Each space emits the low byte of the accumulator. Older digits are left in
                    // the high bits, and write keeps only the low 8. For "C3 05", 0xC305 writes
                    // 0x05.
                    if (tempHex == 0x20) { // space
                        finalData.write(hex);
                    } else {
                        if (tempHex >= 0x30 && tempHex <= 0x39) // 0-9
                        {
                            hex = (hex << 4) | (tempHex - 0x30);
                        } else {
                            // Only digits and uppercase A-F are read as hex.
                            hex = (hex << 4) | ((tempHex - 0x41) + 10);
                        }
                    }
                    tempHex = in.read();
                }
                // The last pair has no trailing space, so it is written here.
                finalData.write(hex);
                finalData.flush();

                wbxml = new ByteArrayInputStream(finalData.toByteArray());
                // A second copy is needed because the first parse consumes its stream.
                domInput = new ByteArrayInputStream(finalData.toByteArray());
            } else {
                wbxml = new FileInputStream(args[0]);
                domInput = new FileInputStream(args[0]);
            }

            MSWBXMLParser wbxmlParser = new MSWBXMLParser(wbxml);
            DebugHandler handler = new DebugHandler(wbxmlParser.getAttrValueTables());
            wbxmlParser.parse(handler);

            MSWBXMLParser wbxmlParser2 = new MSWBXMLParser();
            SAXSource source = new SAXSource(wbxmlParser2, new InputSource(domInput));

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {}
            }
            if (wbxml != null) {
                try {
                    wbxml.close();
                } catch (IOException ioe) {}
            }
            if (domInput != null) {
                try {
                    domInput.close();
                } catch (IOException ioe) {}
            }
        }
    }
}
