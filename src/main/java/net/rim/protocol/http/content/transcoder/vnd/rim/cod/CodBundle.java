/*
 * Collects in memory everything for one COD bundle: a parsed JAD, the JAR bytes, a name, and a map
 * from COD module name to CodFile. Setters reject null input, and for byte content also empty
 * input, with an IOException whose text comes from TranscoderLogger resources. isComplete reports
 * whether the name, JAD and JAR are all set, and clear resets the bundle for reuse. The expected
 * COD count is recorded apart from the map, and only setCodCount changes the empty flag.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * Holds information about a COD bundle. A single object holds all information
 * in memory, including the contents of the various files.
 */
public class CodBundle {
    /** Parsed JAD file */
    private JadFile jad = null;

    /**
     * Raw JAR content, set only through setJarBytes, which refuses null or zero-length arrays.
     */
    private byte[] jarBytes = null;

    /**
     * Maps module name to CodFile; as a HashMap it keeps no name order, and adding a name a second
     * time replaces the earlier file.
     */
    private Map codFiles;

    /**
     * True only after setCodCount(0); it reflects the recorded count, not whether codFiles holds
     * anything.
     */
    private boolean empty;

    private String _name = null;

    /** The number of COD entries for the bundle. */
    private int codCount;

    public CodBundle() {
        super();
        this.empty = false;
        codFiles = new HashMap();
    }
    
    public void clear() {
        jad = null;
        jarBytes = null;
        _name = null;
        empty = false;
        this.codFiles.clear();
    }

    public boolean isEmpty() {
        return this.empty;
    }

    /**
     * Accessor for codCount.
     * 
     * @return The number of COD entries in this COD bundle.
     */
    public int getCodCount() {
        return this.codCount;
    }

    /**
     * Gets the list of COD module names stored in this bundle
     * 
     * @return The set of COD module names.
     */
    public Set getCodNames() {
        // Returns the map's live key view, so later adds and removes show through it.
        return this.codFiles.keySet();
    }

    /**
     * Gets the CodFile with the given module name.
     * 
     * @param codModuleName  The CodFile name.
     */
    public CodFile getCod(String codModuleName) {
        return (CodFile) this.codFiles.get(codModuleName);
    }

    public byte[] getJadBytes() {
        // Re-serializes the parsed JAD and encodes it with the platform default charset; jad must
        // be set first or this throws NullPointerException.
        return this.jad.serialize().getBytes();
    }

    public JadFile getJad() {
        return this.jad;
    }

    public byte[] getJarBytes() {
        return this.jarBytes;
    }

    public String getName() {
        return this._name;
    }

    public boolean isComplete() {
        // COD files are not checked, so a bundle with a name, JAD and JAR but no CODs still counts
        // as complete.
        if (getName() == null || getJad() == null
                || getJarBytes() == null) {
            return false;
        }
        return true;
    }

    /**
     * Adds a <code>CodFile</code> to this <code>CodBundle</code>.
     * 
     * @param name The name of the <code>CodFile</code>.
     * @param data A byte[] containing the COD file contents.
     * @throws IOException if there is a problem with the byte[] passed.
     */
    public void addCodBytes(String name, byte[] data) throws IOException {
        if (data == null || data.length == 0)
            throw new IOException(TranscoderLogger.getResource("COD_FILE_NULL"));

        // createCodFile returns null for bytes with neither the COD magic number nor the ZIP
        // signature; addCodFile then rejects that null with the same COD_FILE_NULL error.
        addCodFile(name, CodFileFactory.createCodFile(data));
    }

    /**
     * Adds a <code>CodFile</code> to this <code>CodBundle</code>.
     * 
     * @param name The name of the <code>CodFile</code>.
     * @param codFile The CodFile object <code>CodBundle</code>.
     * @throws IOException if there is a problem with the byte[] passed.
     */
    public void addCodFile(String name, CodFile codFile) throws IOException {
        if (codFile == null || codFile.getData().length < 1)
            throw new IOException(TranscoderLogger.getResource("COD_FILE_NULL"));

        this.codFiles.put(name, codFile);
    }

    /**
     * Removes and discards the <code>CodFile</code> from the <code>CodBundle</code>.
     * 
     * @param name The name of the <code>CodFile</code>.
     */
    public CodFile removeCod(String name) {
        return (CodFile) this.codFiles.remove(name);
    }

    public String[] getCodNameArray() {
        // Copies the current names into a new array sized to the map; the order follows HashMap
        // iteration and is not defined.
        return (String[]) this.codFiles.keySet().toArray(new String[this.codFiles.size()]);
    }

    public void setCodCount(int codCount) {
        this.codCount = codCount;
        // Example: setCodCount(0) makes isEmpty true, and a later setCodCount(3) makes it false
        // again.
        this.empty = (this.codCount == 0);
    }

    /**
     * Both arguments are checked before any parsing, so a failed call leaves the previous JAD in
     * place.
     */
    public void setJad(String url, byte[] data) throws IOException {
        if (data == null)
            throw new IOException(TranscoderLogger.getResource("JADFILE_NULL"));

        if (url == null)
            throw new IOException(TranscoderLogger.getResource("INVALID_JAD_FILE"));

        this.jad = new JadFile(url, data);
    }

    /**
     * Set the <code>JadFile</code> associated with this <code>CodBundle</code>.
     *
     * @param jad The JAD file to be stored in this CodBundle.
     * @throws IOException if the jad is null.
     */
    public void setJadFile(JadFile jad) throws IOException  {
        if (jad == null)
            throw new IOException(TranscoderLogger.getResource("JADFILE_NULL"));

        this.jad = jad;
    }

    /**
     * Set the byte[] for the jar file contained in this CodBundle.
     * 
     * @param jarBytes The data for the jar file.
     * @throws IOException if the jarBytes is null or empty. 
     */
    public void setJarBytes(byte[] jarBytes) throws IOException {
        if (jarBytes == null || jarBytes.length < 1)
            throw new IOException(TranscoderLogger.getResource("JAR_FILE_NULL"));

        this.jarBytes = jarBytes;
    }

    public void setName(String name) throws IOException {
        if (name == null)
            throw new IOException(TranscoderLogger.getResource("NAME_NULL"));

        this._name = name;
    }
}
