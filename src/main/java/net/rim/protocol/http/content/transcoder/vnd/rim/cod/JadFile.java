package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Model representing a JAD file. Provides access to standard attributes of a jad.
 * Also provides accessor methods for the manipulation of generic attributes.
 */
public class JadFile implements MidletAttributes, CodAttributes {
    
    private static String KEY_VALUE_SEPARATOR = ":";
    
    private static String NEWLINE = "\n"; 

    /** Map that stores the attributes of the JAD */
    private HashMap attributes;

    private boolean validated = false;

    private String url;

    /** Index of COD file entry to be selected. */
    private int codIndex;

    public JadFile(String url, byte[] jadBytes) {
        this(url, new String(jadBytes));
    }

    public JadFile(String url, String jadContents) {
        if (jadContents != null)
            this.validated = true;
        
        this.url = url;
        attributes = new HashMap();

        if (jadContents != null)
            parseAttributes(jadContents);

        codIndex = -1;

        // Select the first of the indexed COD entries that is present
        for (int i = 0; i < 2; i ++) {
            if (getCodUrl(i) != null) {
                codIndex = i;
                break;
            }
        }
    }

    public boolean isValid() {
        String name = getName();
        String version = getVersion();
        String vendor = getVendor();
        
        // basic criteria
        if (name == null || name.length() == 0 || version == null || version.length() == 0
                || vendor == null || vendor.length() == 0) { 
            return false; 
        }
        
        // Criteria for jar or cod based JADs
        String jarUrl = getJarUrl();
        String jarSize = getJarSize();    
        String codUrl = getCodUrl(); 
        String codSize = getCodSize();
        
        if (!((jarUrl != null && jarUrl.length() != 0 && jarSize != null) ||
                (codUrl != null && codUrl.length() != 0 && codSize != null))) {
            return false;
        }
        
        try {
            if (jarSize != null && Integer.parseInt(jarSize) < 0) {
                return false;
            }
            else if (codSize != null && Integer.parseInt(codSize) < 0) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        

        this.validated = true;
        return true;
    }

    public void set(String key, String value) {
        this.attributes.put(key.trim(), value.trim());
    }

    /**
     * Clears the value of the given attribute.
     * 
     * @param key The key for the attribute to be removed.
     */
    public void remove(String key) {
        this.attributes.remove(key.trim());
    }

    public String getAttribute(String key) {
        return (String) attributes.get(key);
    }

    /**
     * Merge another JadFile with this object.
     * 
     * @param jad The other Jad to merge.
     */
    public void merge(JadFile jad) {
        attributes.putAll(jad.attributes);
    }

    public boolean isValidated() {
        return this.validated;
    }

    public String getName() {
        return (String) attributes.get(MIDLET_NAME);
    }

    public String getVendor() {
        return (String) attributes.get(MIDLET_VENDOR);
    }

    public String getVersion() {
        return (String) attributes.get(MIDLET_VERSION);
    }

    public String getDataSize() {
        return (String) attributes.get(MIDLET_DATA_SIZE);
    }

    public String getDescription() {
        return (String) attributes.get(MIDLET_DESCRIPTION);
    }

    public String getIcon() {
        return (String) attributes.get(MIDLET_ICON);
    }

    public String getInfoUrl() {
        return (String) attributes.get(MIDLET_INFO_URL);
    }

    /**
     * Serializes this object into a String.
     * 
     * @return The String representation of this object.
     */
    public String serialize() {
        return buildText();
    }

    /** The url of this JAD */
    public String getUrl() {
        return this.url;
    }

    public String getJarSize() {
        return (String) attributes.get(MIDLET_JAR_SIZE);
    }

    public String getJarUrl() {
        return (String) attributes.get(MIDLET_JAR_URL);
    }

    /**
     * Gets the COD size of the entry at the index chosen from the attributes.
     * 
     * @return The size of the COD at the selected index.
     */
    public String getCodSize() {
        if (codIndex != -1) {
            return (String) attributes.get(COD_SIZE_PREFIX + codIndex);
        }
        else {
            return (String) attributes.get(COD_SIZE_KEY);
        }
    }

    /**
     * Gets the COD size of the entry at the given index.
     * 
     * @param i The index of the COD entry to be retrieved.
     * @return The size of the COD at the given index.
     */
    public String getCodSize(int i) {
        return (String) attributes.get(COD_SIZE_PREFIX + i);
    }

    /**
     * Gets the COD url of the entry at the index chosen from the attributes.
     * 
     * @return The url of the COD at the selected index.
     */
    public String getCodUrl() {
        if (codIndex != -1) {
            return (String) attributes.get(COD_URL_PREFIX + codIndex);
        }
        else {
            return (String) attributes.get(COD_URL_KEY);
        }
    }

    /**
     * Gets the COD URL of the entry at the given index.
     * 
     * @param i The index of the COD entry to be retrieved.
     */
    public String getCodUrl(int i) {
        return (String) attributes.get(COD_URL_PREFIX + i);
    }

    /**
     * Gets the COD module name of the entry at the index chosen from the
     * attributes.
     * 
     * @return The module name of the COD at the selected index.
     */
    public String getCodModuleName() {
        if (codIndex != -1) {
            return (String) attributes.get(COD_MODULE_NAME_PREFIX + codIndex);
        }
        else {
            return (String) attributes.get(COD_MODULE_NAME_KEY);
        }
    }

    /**
     * Gets the value of the COD module name at the given index.
     * 
     * @param i The index of the COD entry to be retrieved.
     */
    public String getCodModuleName(int i) {
        return (String) attributes.get(COD_MODULE_NAME_PREFIX + i);
    }

    /**
     * Sets the url of the COD at the given index.
     * 
     * @param index The index of the COD entry to be updated.
     * @param url The new url to assigned to the COD.
     */
    public void setCodUrl(int index, String url) {
        this.attributes.put(COD_URL_PREFIX + index, url);
    }

    /**
     * Set the COD size at the given index.
     * 
     * @param index The index of the COD entry to be updated.
     * @param size The new size to be assigned to the COD.
     */
    public void setCodSize(int index, int size) {
        this.attributes.put(COD_SIZE_PREFIX + index, size + "");
    }

    /**
     * Set the COD entry module name at the given index.
     * 
     * @param index The index of the COD entry to be updated.
     * @param moduleName The new module name.
     */
    public void setCodModuleName(int index, String moduleName) {
        this.attributes.put(COD_MODULE_NAME_PREFIX + index, moduleName);
    }

    /**
     * Set the COD entry at the given index. If the module name is not
     * specified, it is computed from the url.
     * 
     * @param index The index of the COD entry to be updated.
     * @param url The url of the COD file.
     * @param size The size of the COD file.
     * @param moduleName The module name of the COD file. If null, the module
     *   name is computed from the URL.
     */
    public void setCodEntry(int index, String url, int size, String moduleName) {
        this.attributes.put(COD_URL_PREFIX + index, url);
        this.attributes.put(COD_SIZE_PREFIX + index, size + "");

        if (moduleName == null) {
            moduleName = deriveModuleName(url);
        }
        this.attributes.put(COD_MODULE_NAME_PREFIX + index, moduleName);
    }

    /**
     * Sets the value of the COD file entry.
     * 
     * @param url The URL of the COD.
     * @param size The size of the COD entry.
     * @param moduleName The module name of the COD entry.
     */
    public void setCod(String url, int size, String moduleName) {
        this.attributes.put(COD_URL_KEY, url);
        this.attributes.put(COD_SIZE_KEY, size + "");

        if (moduleName == null) {
            moduleName = deriveModuleName(url);
        }
        this.attributes.put(COD_MODULE_NAME_KEY, moduleName);
    }

    /**
     * Clears all the COD file attributes.
     */
    public void clearCod() {
        this.attributes.remove(COD_URL_KEY);
        this.attributes.remove(COD_SIZE_KEY);
        this.attributes.remove(COD_MODULE_NAME_KEY);

        int index = codIndex;
        while ((this.attributes.remove(COD_URL_PREFIX + index)) != null) {
            this.attributes.remove(COD_SIZE_PREFIX + index);
            this.attributes.remove(COD_MODULE_NAME_PREFIX + index);
            index ++;
        }
    }

    /**
     * @return the codIndex
     */
    public int getCodIndex() {
        return codIndex;
    }

    /**
     * Parse a jad file and assign the attributes to this instance.
     * 
     * @param data The jad file contents.
     */
    private void parseAttributes(String data) {
        String key, value;
        int index;
        
        StringTokenizer st = new StringTokenizer(data, NEWLINE);
        String token = null;
        while (st.hasMoreTokens()) {
            token = st.nextToken();
            index = token.indexOf(KEY_VALUE_SEPARATOR);
            if (index == -1)
                continue;

            key = token.substring(0, index);
            value = token.substring(index + 1);
            this.attributes.put(key.trim(), value.trim());
        }
    }

    /**
     * Derives the module name from the URL.
     * 
     * @param url The URL string.
     */
    private String deriveModuleName(String url) {
        int start = Math.max(0, url.lastIndexOf('/') + 1);
        int end = url.indexOf('.', start);
        if (end == -1)
            end = url.length();

        if (start < end) {
            return url.substring(start, end);
        }

        return url.substring(start);
    }

    /**
     * Builds a string containing the contents of this jad.
     * 
     * @return  The String representation of the this object.
     */
    private String buildText() {
        StringBuffer temp = new StringBuffer();
        String key, value;

        Set s = attributes.keySet();
        Iterator i = s.iterator();
        while (i.hasNext()) {
            key = (String) i.next();
            value = (String) attributes.get(key);
            temp.append(key + KEY_VALUE_SEPARATOR + " " + value + NEWLINE );
        }

        return temp.toString();
    }
}
