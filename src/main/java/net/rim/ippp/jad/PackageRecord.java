package net.rim.ippp.jad;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * A PackageRecord is a wrapper for a jar file passed to
 * the rapc compiler.
 */
public class PackageRecord
{
    /**
     * The jad file used during the compile process.  May be
     * changed by building a COD file.
     */
    private JadFile jad = null;
    
    /**
     * A byte representation of the jar file.
     */
    private byte[] jarData = null;
    
    /**
     * The filesystem name of the package without specifying the extension.
     */
    private String name = null;
    
    /**
     * Status code returned by the compile process.
     */
    private int status;
    
    /**
     * Flag for compile success or failure.  True for success, false for failure.
     */
    private boolean succeeded;
    
    /**
     * A mapping of COD file names to COD files.
     */
    private Map cods;
    
    /**
     * Constructor.
     */
    public PackageRecord()
    {
        // A new record counts as failed until setStatus reports an exit code of 0.
        succeeded = false;
        cods = new HashMap();
    }
    
    /**
     * Reset the values of the package fields.
     */
    public void reset()
    {
        // The status code is left as it was; only the success flag goes back to false.
        jad = null;
        jarData = null;
        name = null;
        succeeded = false;
        cods.clear();
    }
    
    /**
     * Check if the compile process actually succeeded.
     * @return True if success, false otherwise.
     * @see #setStatus(int)
     */
    public boolean isSucceeded()
    {
        return succeeded;
    }
    
    /**
     * Get the status code returned by the compiler.
     * @return The status code.
     * @see #setStatus(int)
     */
    public int getStatus()
    {
        return status;
    }
    
    /**
     * Get the names of the mapped COD files.
     * @return The set of cod names.
     */
    public Set getCodKeys()
    {
        // This is the map's live key view, so removing a name from it also removes that COD.
        return cods.keySet();
    }
    
    /**
     * Get the cod file with the specified name.
     * @param codName The name of the mapped cod file.
     * @return The corresponding cod file, if it exists.
     */
    public CodFile getCod(String codName)
    {
        return (CodFile) cods.get(codName);
    }
    
    /**
     * Get the byte representation of the jad file.
     * @return The jad file data.
     */
    public byte[] getJadBytes()
    {
        // Rebuilt from the parsed attributes on every call and encoded with the platform default
        // charset. A jad must be set first.
        return jad.getText().getBytes();
    }
    
    /**
     * Get the internal jad file.
     * @return The jad file.
     */
    public JadFile getJad()
    {
        return jad;
    }
    
    /**
     * Get the jar file data.
     * @return The jar data in a byte array.
     */
    public byte[] getJarData()
    {
        return jarData;
    }
    
    /**
     * Get the filesystem name, without specifying an extension,
     * of the package.
     * @return The file name.
     */
    public String getName()
    {
        return name;
    }
    
    /**
     * Check if the package is complete.  This is determined by checking
     * that the name, jad file, and jar file data exist.
     * @return True if complete, false otherwise.
     */
    public boolean isComplete()
    {
        // check for all the required fields
        
        if( getName() == null || getJad() == null || getJarData() == null )
            return false;
        
        // Status and COD files play no part in completeness.
        return true;
    }
    
    /**
     * Add the byte data for a cod file.
     * @param codName The assigned name of the cod file.
     * @param bytes The serialized cod data.
     * @exception IOException when bytes are null or empty, or the data is not a cod file.
     * @see #putCod(String, CodFile)
     */
    public void addCodBytes( String codName, byte[] bytes ) throws IOException
    {
    	// Empty input is refused here. Data matching neither the COD nor the ZIP signature makes
    	// create return null, and putCod then refuses it.
    	if ( bytes == null || bytes.length == 0 )
    		throw new IOException( TranscoderLogger.getResource( "COD_FILE_NULL" ) );
    	
        putCod( codName, CodFactory.create( bytes ) );
    }
    
    /**
     * Add a new cod file.
     * @param codName The assigned name of the cod file.
     * @param cod The cod file.
     * @exception IOException when the specified cod is null or empty.
     * @see #addCodBytes(String, byte[])
     */
    public void putCod( String codName, CodFile cod ) throws IOException
    {
    	// Null and zero-length data are refused. A name already present is replaced, not kept
    	// twice.
    	if ( cod == null || cod.getData().length < 1 )
    		throw new IOException( TranscoderLogger.getResource( "COD_FILE_NULL" ) );
    	
        cods.put( codName, cod );
    }
    
    /**
     * Remove the specified cod file.
     * @param codName The assigned name of the cod file.
     * @return The cod file.
     */
    public CodFile removeCod( String codName )
    {
        return (CodFile) cods.remove( codName );
    }
    
    /**
     * Return an array of the assigned cod file names.
     * @return An array of cod names.
     */
    public String[] getCodNames()
    {
        // The order follows the HashMap's iteration order, not the order in which CODs were added.
        String[] keys = new String[cods.size()];
        Object[] objects = cods.keySet().toArray();
        
        System.arraycopy( objects, 0, keys, 0, objects.length );
        
        return keys;
    }
    
    /**
     * Set the status code returned by the compiler.
     * @param status Compile status code.
     * @see #getStatus()
     */
    public void setStatus( int status )
    {
        this.status = status;
        // Only 0 counts as success. Any other value, including -1 from runRapc, marks the compile
        // as failed.
        succeeded = (status == 0 ? true : false);
    }
    
    /**
     * Set the jad file data.
     * @param name The jad file name.
     * @param bytes The jad file data.
     * @exception IOException Invalid jad file data.
     */
    public void setJadBytes( String name, byte[] bytes ) throws IOException
    {
    	// The data is checked before the name, so a call with both null reports the null-jad
    	// message.
    	if ( bytes == null )
    		throw new IOException( TranscoderLogger.getResource( "JADFILE_NULL" ) );
    	if ( name == null )
    		throw new IOException( TranscoderLogger.getResource( "INVALID_JAD_FILE" ) );
    	
        // The bytes are decoded with the platform default charset.
        jad = new JadFile( name, bytes );
    }
    
    /**
     * Set the jad file.
     * @param jad The jad file.
     * @exception IOException Invalid jad file data.
     */
    public void setJad( JadFile jad ) throws IOException
    {
        if( jad == null )
        	throw new IOException( TranscoderLogger.getResource( "JADFILE_NULL" ) );
        
        this.jad = jad;
    }
    
    /**
     * Set the jar file data.
     * @param data The jar file data.
     * @exception IOException Invalid jar file data.
     */
    public void setJarData( byte[] data ) throws IOException
    {
        // Empty jar data is refused as well as null.
        if( data == null || data.length < 1 )
        	throw new IOException( TranscoderLogger.getResource( "JAR_FILE_NULL" ) );
        
        jarData = data;
    }
    
    /**
     * Set the file system name, without specifying an extension,
     * of the package.
     * @param name The file name.
     */
    public void setName( String name ) throws IOException
    {
    	// Only null is refused; an empty name is accepted.
    	if ( name == null )
    		throw new IOException( TranscoderLogger.getResource( "NAME_NULL" ) );
    	
        this.name = name;
    }
    
}
