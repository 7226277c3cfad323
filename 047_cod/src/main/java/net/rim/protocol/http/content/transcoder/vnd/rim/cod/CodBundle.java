/*
 * Holds the pieces of one cod delivery: a JadDescriptor, raw JAR bytes, a name, a status code and
 * a map from string keys to CodFile objects. Callers fill it through the setters, which reject
 * null or empty input by throwing an IOException that is not declared, rethrown through
 * sneakyThrow. addCodFileFromBytes passes raw bytes to CodFileFactory, so it accepts cod-format
 * and zip-format data and rejects anything else. isComplete checks only that name, JAD and JAR are
 * present, while isReady reflects only the last setStatus call.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

public class CodBundle {

    /**
     * Maps caller-chosen String keys to CodFile values. Adding a key that is already present
     * replaces the earlier file.
     */
    private Map codFiles;
    private JadDescriptor jad = null;
    private byte[] jarData = null;
    /**
     * True only when the last setStatus call passed 0. clear resets it to false.
     */
    private boolean ready;
    private String name = null;
    private int status;

    /**
     * Default constructor, creates a new CodBundle with no data inside.
     */
    public CodBundle() {
        ready = false;
        this.codFiles = new HashMap();
    }

    /**
     * This method clears all the data in the Cod Bundle (essentially bringing
     * it back to the empty state).
     */
    public void clear() {
        // status is not reset here, so getStatus still returns the last value set, while isReady
        // reports false until setStatus is called again.
        jad = null;
        jarData = null;
        name = null;
        ready = false;
        codFiles.clear();
    }

    public boolean isReady()
    {
        return ready;
    }

    /**
     *
     * @return the status of this CodBundle
     */
    public int getStatus() {
        return status;
    }

    /**
     *
     * @return the set of cod files in the bundle.
     */
    public Set getCodFileNameSet() {
        // HashMap.keySet is a live view, so removing a name from the returned set also removes
        // that CodFile from the bundle.
        return codFiles.keySet();
    }

    /**
     * Retrieves a cod file from the bundle based on its key.
     *
     * @param key The String key to retrieve data from
     * @return The CodFile bound to <code>key</code>.
     */
    public CodFile getCodFile( String key ) {
        return (CodFile)codFiles.get( key );
    }

    /**
     * Gets the JAD data as a byte array
     *
     * @return byte array
     * @param charset The character set encoding to use to interpret the byte array
     */
    public byte[] getJadBytes( String charset ) {
        // A JAD must have been set through setJad or setJadFromBytes first; getJad returns null
        // until then.
        return jad.getBytes( charset );
    }

    /**
     *
     * @return the JadDescriptor in this Cod Bundle.
     */
    public JadDescriptor getJad() {
        return jad;
    }

    /**
     *
     * @return the JAR data (unencoded), as a byte array, in this CodBundle.
     */
    public byte[] getJarData() {
        return jarData;
    }

    /**
     *
     * @return the name associated with this CodBundle.
     */
    public String getName() {
        return name;
    }

    /**
     * Checks whether this CodBundle has a name, a JAD and JAR data.
     *
     * @return Whether or not this CodBundle is complete
     */
    public boolean isComplete() {
        return getName() != null && getJad() != null && getJarData() != null;
    }

    /**
     * This method creates a CodFile from the byte array and adds it to the bundle.
     *
     * @param key - The key used to store the CodFile
     * @param codBytes - The byte array from which a CodFile will be created
     * @throws IOException
     */
    public void addCodFileFromBytes( String key, byte[] codBytes ) {

        // A zero-length array is rejected here, before the factory, with the same COD_FILE_NULL
        // message as a null array.
        if( codBytes == null || codBytes.length == 0 ) {
            throw sneakyThrow(new IOException(TranscoderLogger.getResource("COD_FILE_NULL")));
        }
        // Returns null when the bytes carry neither the cod nor the zip signature; addCodFile then
        // rejects that null with an IOException.
        CodFile cod = CodFileFactory.createCodFile(codBytes);
        addCodFile( key, cod );
    }

    /**
     * Adds a CodFile to this bundle.
     *
     * @param key - The key used to identify the CodFile in this bundle
     * @param cod - The CodFile that contains the COD data
     * @throws IOException
     */
    public void addCodFile( String key, CodFile cod ) {
        if( cod == null || cod.getData().length < 1 ) {
            throw sneakyThrow(new IOException(TranscoderLogger.getResource("COD_FILE_NULL")));
        }
        // A duplicate key silently replaces the CodFile stored before.
        codFiles.put( key, cod );
    }

    /**
     * Removes the CodFile specified by <code>key</code> from the bundle.
     *
     * @param key - The key of the CodFile to remove
     * @return the removed CodFile
     */
    public CodFile removeCodFile( String key ) {
        return (CodFile)codFiles.remove( key );
    }

    /**
     * Returns the keys of the CodFiles in this bundle.
     *
     * @return The keys set for the containing CodFiles in their bundle
     */
    public String[] getCodFileNames() {
        // The array order follows HashMap iteration and is unspecified; sizing it to the map lets
        // toArray fill it in place.
        String[] keys = new String[codFiles.size()];
        return (String[]) codFiles.keySet().toArray(keys);
    }

    /**
     * Sets the status of the CodBundle; a status of 0 marks it ready.
     *
     * @param status - The status of the bundle.
     */
    public void setStatus( int status ) {
        this.status = status;
        // ready is derived, not stored on its own: setStatus(0) gives ready true, and any other
        // value, e.g. 3 or -1, gives false.
        this.ready = (this.status == 0);
    }

    /**
     * Sets the JAD file for this CodBundle
     *
     * @param jadUrl - The URL from which the JAD was derived
     * @param jadData - The byte array containing JAD data
     * @param charset - The character set encoding to use to interpret the byte array
     */
    public void setJadFromBytes( String jadUrl, byte[] jadData, String charset ) {
        // The data is checked before the URL, so when both are null the JADFILE_NULL message is
        // the one thrown.
        if( jadData == null ) {
            throw sneakyThrow(new IOException(TranscoderLogger.getResource("JADFILE_NULL")));
        }
        if( jadUrl == null ) {
            throw sneakyThrow(new IOException(TranscoderLogger.getResource("INVALID_JAD_FILE")));
        }
    	// The JadDescriptor constructor decodes the bytes with charset and parses them, so a
    	// parsed JAD replaces any earlier one.
    	jad = new JadDescriptor( jadUrl, jadData, charset );
    }

	/**
	 * Sets the JAD file for this CodBundle
	 *
	 * @param jad - The JAD data contained in a JadDescriptor
	 */
	public void setJad( JadDescriptor jad )
	{
		if( jad == null ) {
            throw sneakyThrow(new IOException(TranscoderLogger.getResource("JADFILE_NULL")));
        }
	    this.jad = jad;
	}

    /**
     * Sets the JAR file for this CodBundle
     *
     * @param jarData - The byte array containing JAR data
     */
    public void setJarData( byte[] jarData ) {
        // An empty array is rejected the same as null, so getJarData returns either null or at
        // least one byte.
        if( jarData == null || jarData.length < 1 ) {
            throw sneakyThrow(new IOException(TranscoderLogger.getResource("JAR_FILE_NULL")));
        }
        this.jarData = jarData;
    }

    /**
     * Sets the name of this CodBundle.
     *
     * @param name
     */
    public void setName( String name ) {
        if( name == null ) {
            throw sneakyThrow(new IOException(TranscoderLogger.getResource("NAME_NULL")));
        }
        this.name = name;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow( Throwable t ) throws T {
        // The cast to T is erased at run time, so the original checked exception is thrown
        // unchanged. The RuntimeException return type lets callers write "throw sneakyThrow(...)"
        // so the compiler sees the branch end.
        throw (T) t;
    }
}
