package net.rim.ide;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Locale;
import java.util.TreeSet;
import java.util.Vector;

import net.rim.sdk.rc.ConvertUtil;

/**
 * A ResourceFile is an IDEFile that holds the lines of a resource header or a locale resource of a bundle.
 */
class ResourceFile extends IDEFile
{
	// IDE.
	private IDE _ide;
	
	// true if changes have been made to the collection that have not been saved.
	private boolean _hasChanged;

	// true if this is the original locale resource
	private boolean _isOriginalLocaleResource;

	// true if this represents a header
	private boolean _isHeader;
	
	// true if this is the default locale
	private boolean _isRoot;
	
	// true if this is the first-level, e.g. _en.rrc
	private boolean _isFirst;

	// The locale of the resource
	private Locale _locale;

	// The cached string form of the locale
	private String _strLocale;

	// The package of the header (not set for resource bundle)
	private String _package;

	// The original locale of the header (not set for resource bundle)
	private String _originalLocale;

	// The DND template string of the header (not set for resource bundle)
	private String _dndTemplateStr;

	private boolean _useDNDTemplateString;

	// If file is a header or root resource, keep track of resources below this level.
	private Vector _childResources = new Vector();
	
	// If the file is a child resource, keep track of all parents directly above this level.
	private Vector _parentResources = new Vector();

	private boolean _canEdit;
	
	private boolean _needsToBeReloaded;	

	// The bundle that this resource belongs to.
	private IDEResourceBundle _resourceBundle;

	public static final String PACKAGE = "package";
	public static final String ORIGINAL_LOCALE = "originalLocale";
	public static final String DND_TEMPLATE_STRING = "dndTemplateString";	
	
	ResourceFile( IDE ide, Vector lines, File file, IDEResourceBundle bundle )
 	{
		super( ide, lines, file );
		_ide = ide;
		// _locale is still null here, so getLocale parses the file name. This must precede init,
		// which calls length() on the country and language of every non-header file.
		_locale = getLocale();
		setResourceBundle( bundle );
		init();
		resolveLines();
		
	}
	
	ResourceFile( IDE ide, Vector lines, File file )
	{
		// Without a given bundle, the file gets its own empty one, so _resourceBundle is non-null
		// after construction unless setResourceBundle later receives null.
		this( ide, lines, file, new IDEResourceBundle( ide, new TreeSet(), "" ) );
	}
	
	void setResourceBundle( IDEResourceBundle bundle )
	{
		_resourceBundle = bundle;
	}
	
	boolean isPartOfBundle( IDEResourceBundle bundle )
	{
		return bundle == _resourceBundle;
	}
	
	void removeFromIDE()
	{
		_ide.notifyResourceRemoved( getFilePath() );
	}
	
	ResourceFile getHeader()
	{
		return _resourceBundle.getResourceHeader();
	}
	
	long getVersionHash( ResourceLine rLine )
	{
		// -1 means no line was given, and 0 means there is no bundle or no match in the original
		// locale resource. A stored version of 0 reads the same as no match.
		if( rLine == null )
		{
			return -1;
		}
		
		ResourceLine oLine = null;
		try
		{
			oLine = getOriginalVersionLine( rLine ); 
		}
		catch( IDEError e )
		{
			return 0;
		}
		
		if( oLine == null )
		{
			return 0;
		}
		
		return oLine.getVersion();
	}
	
	ResourceLine getOriginalVersionLine( String key ) throws IDEError
	{
		return getOriginalVersionLine( IDEResourceBundle.getResourceLine( key, this ) );
	}
	
	ResourceLine getOriginalVersionLine( ResourceLine rLine ) throws IDEError
	{
		if( _resourceBundle == null )
		{
			throw new IDEError( _ide.getResource( "ResourceEditorNoResourceBundleError" ) );
		}
		// Make sure the version hashes are correct.
		_resourceBundle.updateOriginalLocale();
		return IDEResourceBundle.getResourceLine( rLine, _resourceBundle.getOriginalResource() );
	}
	
	boolean canEdit()
	{
		return _canEdit;
	}
	
	void setEditability()
	{
		_canEdit = getIsRealFile() && canWrite();
	}
	
	boolean getIsRealFile()
	{
		boolean isReal = super.getIsRealFile();
		if( !isReal )
		{
			// This only marks the file for reloading. The flag is cleared only through
			// needsReloading(false), and setEditability also passes through here.
			_needsToBeReloaded = true;
		}
		return isReal;
	}
	
	boolean needsReloading()
	{
		return _needsToBeReloaded;
	}
	
	void needsReloading( boolean needs )
	{
		_needsToBeReloaded = needs;
	}

	/**
	 * Make sure all lines in the resource file have the correct file set.
	 */
	void resolveLines()
	{
		for( int i = 0; i < getSize(); i++ )
		{
			// The constructor calls this after init, and getAllLines calls it again before
			// writing.
			getLine( i ).setFile( this );
		}
	}
	
	/**
	 * Update the version hashes of all lines in this resource file. Will not execute if this is an alternate locale.
	 */
	void updateVersionHashes()
	{
		if( !isOriginalLocaleResource() )
		{
			return;
		}
		
		Enumeration lineElements = getLines().elements();
		ResourceLine rLine = null;
		while( lineElements.hasMoreElements() )
		{
			rLine = (ResourceLine)lineElements.nextElement();
			if( rLine == null )
			{
				continue;
			}
			// Setting each value to itself leaves the text unchanged. The method depends on
			// setValue to recompute the line's version.
			rLine.setValue( rLine.getValue() );
		}
	}
	
	private void init()
	{
		String country = getCountry();
		String language = getLanguage();

 		// The kinds are exclusive and the extension wins. A ".rrh" file is a header, a locale with
 		// neither language nor country is root, "Foo_en.rrc" is first level, and "Foo_en_US.rrc"
 		// sets none of the three.
 		if( getFilePath().endsWith( ".rrh" ) )
		{
			_isHeader = true;
		}
		else if ( country.length() == 0 && language.length() == 0 ) //check if file is root file (i.e. no language/country)
		{
			_isRoot = true;
		}
		else if ( language.length() != 0 && country.length() == 0 ) //check if file is second-level, e.g. _en.rrc file
		{
			_isFirst = true;
		}
	}
	
	// All accesses to the lines dealing with new content must call this.
	void setChanged( boolean changed )
	{
		_hasChanged = changed;
		if( changed )
		{
			setDirty();
		}
		else
		{
			clearDirty();
		}
	}
	
	// Returns true if changes have been made and not saved.
	boolean hasChanged()
	{
		return _hasChanged;
	}
	
	void setPackage( String pack )
	{
		_package = pack;
	}
	
	String getPackage()
	{
		if( _package != null )
		{
			return _package;
		}
		return "";
	}
	
	String getOriginalLocaleResource()
	{
		return _originalLocale;
	}
	
	void setOriginalLocaleResource( String locale )
	{
		_originalLocale = locale;
	}

	void setDNDTemplateString( String txt, boolean isUnicode )
	{
		if( txt != null )
		{
			txt = txt.trim();
		}
		if( !isUnicode )
		{
			// The stored string is always in unicode form. getDNDTemplateString(false) turns it
			// back into escapes for writing.
			txt = ConvertUtil.escapedToUnicode( txt );
		}
		_dndTemplateStr = txt;
	}
	
	String getDNDTemplateString()
	{
		return getDNDTemplateString( true );
	}
	
	String getDNDTemplateString( boolean unicode )
	{
		if( unicode )
		{
			return _dndTemplateStr;
		}
		if( _dndTemplateStr == null )
		{
			return null;
		}
		return ConvertUtil.unicodeToEscaped( _dndTemplateStr );
	}
	
	/**
	 * Returns true if this is the original locale resource for the collection.
	 */
	boolean isOriginalLocaleResource()
	{
		return _isOriginalLocaleResource;
	}
	
	/**
	 * Sets whether this is the original locale resource for the collection.
	 */
	void isOriginalLocaleResource( boolean isOriginal )
	{
		_isOriginalLocaleResource = isOriginal;
	}
	
	String getCountry()
	{
		if( _locale == null )
		{
			return null;
		}
		return _locale.getCountry();
	}

	String getLanguage()
	{
		if( _locale == null )
		{
			return null;
		}
		return _locale.getLanguage();
	}
	
	public String toString()
	{
		if( _isHeader )
		{
			return "!!HEADER!!";
		}
		
		// The result is cached after the first non-null value. A null IDE or locale gives "" and
		// is computed again on the next call.
		if( _strLocale == null )
		{
			_strLocale = getLocaleString( _ide, _locale );
		}
		
		if( _strLocale == null )
		{
			return "";
		}
		return _strLocale;
	}
		
	boolean isHeader()
	{
		return _isHeader;
	}
	
	boolean isRoot()
	{
		return _isRoot;
	}
	
	boolean isFirstLevel()
	{
		return _isFirst;
	}
	
	Locale getLocale()
	{
		if( _locale != null )
		{
			return _locale;
		}
		return getLocale( new File( getFilePath() ) );
	}
	
	static Locale getLocale( File f )
	{
		if( f == null )
		{
			return null;
		}
		
		String name = f.getName();
		if( name == null )
		{
			return null;
		}
		// Find the beginning of the locale part of the name.
		int ubar = name.indexOf( '_' );
		// The locale text runs from after the first '_' to the next '.', so "Foo_en_US.rrc" gives
		// "en_US". An underscore in the base name becomes part of the locale text.
		int length = name.length();
		String localeText = "";
		if( ubar != -1 || ubar + 1 > length )
		{
			// Stop at the '.', because that starts the extension and
			// is not part of the locale.
			int ext = name.indexOf( '.', ubar );
			if( ext != -1 )
			{
				length = ext;
			}
			localeText = name.substring( ubar + 1, length );
		}		
		
		return ConvertUtil.localeValueOf( localeText );
	}
		
	Vector getLines()
	{
		return super.getLines();
	}
	
	int getSize()
	{
		return getLines().size();
	}
	
	ResourceLine getLine( int i )
	{
		if ( i >= 0 && i < getSize() )
		{
			return (ResourceLine)getLines().elementAt( i );
		}
		return null;
	}
	
	// Returns true if the file has changed (been deleted, modified, etc).
	boolean checkIfStale()
	{
		if( !super.checkIfStale() )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Uses the formatting of resource collections to output a string for the given locale.
	 * @returns The locale string, or null, if the IDE or the locale is null
	 */
	static String getLocaleString( IDE ide, Locale loc )
	{
		if( ide == null || loc == null )
		{
			return null;
		}
		
		// Country is lowercased too, so en_US is shown as "en_us". A language with only a variant
		// gives "en__var", and a country with only a variant gives "__us_var".
		String isoCountry = loc.getCountry().toLowerCase();
		String isoLang = loc.getLanguage().toLowerCase();
		String variant = loc.getVariant().toLowerCase();
		if( variant == null )
		{
			variant = "";
		}
		if( isoLang.length() == 0 && isoCountry.length() == 0 )
		{
			return ide.getResource( "ResourceEditorContentsTabRoot" );
		}
		else if( isoLang.length() == 0 )
		{
			if( variant.length() == 0 )
			{
				return isoCountry;
			}
			return "__" + isoCountry + "_" + variant;
		}
		else if( isoCountry.length() == 0 )
		{
			if( variant.length() == 0 )
			{
				return isoLang;
			}
			return isoLang + "__" + variant;
		}
		else
		{
			if( variant.length() == 0 )
			{
				return isoLang + "_" + isoCountry;
			}
			return isoLang + "_" + isoCountry + "_" + variant;
		}
	}

	void readSourceLines( FileInputStream in, Vector lines ) throws IDEError 
	{
		readSourceLines( _ide, _resourceBundle, this, in, lines );
		sourceLinesRead( lines );
	}

	/**
	 * Reads the contents of a resource source file.
	 * @param ide The IDE.
	 * @param bundle The resource bundle that the file's lines are compiled into.
	 * @param resourceFile The resource file being read.
	 * @param in The input stream from which to read.
	 * @param lines A vector to receive all the lines read, or null.
	 */
	static void readSourceLines( IDE ide, IDEResourceBundle bundle, ResourceFile resourceFile, FileInputStream in, Vector lines ) throws IDEError 
	{
		// The read goes into a local vector, so the caller's vector may be null. When one is
		// given, its contents are replaced.
		Vector fileLines = new Vector();
		IDEFile.readSourceLines( ide, resourceFile, in, fileLines );
		
		if( lines != null )
		{
			lines.clear();
			lines.addAll( fileLines );
		}
	
		if( resourceFile.getIsRealFile() )
		{
			// Only real files feed the bundle. This file's earlier entries are cleared before its
			// lines are compiled again.
			bundle.clearBundle( resourceFile );
			
			if( resourceFile.isHeader() )
			{
				IDEResourceCompiler.compileResourceLines( ide, bundle, resourceFile.getFilePath(), fileLines );
				bundle.getResourceLinesFromCollection( resourceFile );
				// A header change recompiles the whole bundle over all its resource files, while a
				// locale resource compiles only its own lines.
				IDEResourceCompiler.compileBundle( ide, bundle, bundle.getResourceFiles(), true );
			}
			else
			{
				IDEResourceCompiler.compileResourceLines( ide, bundle, resourceFile.getFilePath(), fileLines );
				bundle.getResourceLinesFromCollection( resourceFile );
			}
		}
	}
	
	void reloadSourceLines()
	{
		getLines().clear();
		
		// Read in the new file
		try
		{
			FileInputStream in = new FileInputStream( getFile() );
			// Null means no caller vector is filled.
			readSourceLines( _ide, _resourceBundle, this, in, null );
			in.close();
		}
		catch( Throwable e )
		{
			// Errors are reported only for an open file, which is then marked as not real. The
			// file state is still recorded and the changed flag cleared after a failure.
			if( isOpen() )
			{
				setIsRealFile( false );
				_ide.error( new IDEError( e ) );
			}
		}
		
		// Set the file properties
		recordFileState();
		
		// File not changed.
		setDifferentFromFileOnDisk( false );
	}
	
	private boolean _isComment = false;
	
	/**
	 * Returns a formatted string that can be written to a file. Returns null if the line should
	 * not be written (the line is in error or has no source text).
	 */
	String getLineString( ResourceLine rLine )
	{
		String line = "";
		// Lines in error or without source text are left out of the output.
		if( rLine.getError() != null )
		{
			return null;
		}
		line = rLine.getEscapedSourceLine();
		if( line == null )
		{
			return null;
		}
		
		if( line.indexOf( "/*" ) != -1 )
		{
			_isComment = true;
		}
		if( line.indexOf( "*/" ) != -1 )
		{
			_isComment = false;
		}
		
		// Comment lines must end with a newline.
		if( _isComment && !line.endsWith( ResourceLine.NEWLINE) )
		{
			line = line + ResourceLine.NEWLINE;
		}
		else if( line.indexOf( "//" ) != -1 && !line.endsWith( ResourceLine.NEWLINE) )
		{
			line = line + ResourceLine.NEWLINE;
		}
		return line;
	}
	
	Vector getAllLines()
	{
		// Make sure resource resolution has been properly set on all lines.
		resolveLines();
		
		// In case there was a bad id line, 
		// sort the lines so they can be written out in
		// the way they were read in...
		Vector lines = (Vector)getLines().clone();
		// The clone keeps the sort from reordering the file's own vector, but the line objects are
		// still shared.
		int size = lines.size();
		
		if( isHeader() )
		{
			// If this is a header file, sort by id. Otherwise,
			// use the natural ordering of the lines.
			Collections.sort( lines, new Comparator() 
			{
				public int compare( Object o1, Object o2 ) 
				{
					int first = ((ResourceLine)o1).getId();
					int second = ((ResourceLine)o2).getId();
					
					// Fix bad ids, so that they still sort fine...
					if( first == -1 )
					{
						int val = second + 1;
						while( !isUniqueId( val ) )
						{
							val++;
						}
						((ResourceLine)o1).setId( val );
						first = val;
					}
					if( second == -1 )
					{
						int val = first + 1;
						while( !isUniqueId( val ) )
						{
							val++;
						}
						((ResourceLine)o2).setId( val );
						second = val;
					}
					
					if( first > second )
					{
						return 1;
					}
					else if( first < second )
					{
						return -1;
					}
					else
					{
						return 0;
					}
				}
			} );
		}
		else
		{
			Collections.sort( lines );
		}
		
		// Special case if only 1 line. Sorting did not happen, so fix a potential
		// bad id here.
		if( size == 1 )
		{
			ResourceLine firstLine = (ResourceLine)lines.elementAt( 0 );
			if( firstLine.getId() < 0 )
			{
				firstLine.setId( 0 );
			}
		}
		
		Vector allLines = new Vector();
		
		// If this is a header, start with the package, if any.
		if( _isHeader )
		{
			// With no package set this yields "package ;", and "com.x" yields "package com.x;".
			String packageStmt = getPackage().trim();
			if( !packageStmt.startsWith( PACKAGE + " " ) )
			{
				packageStmt = PACKAGE + " " + packageStmt;
			}
			if( !packageStmt.endsWith( ";" ) )
			{
				packageStmt = packageStmt + ";";
			}
			allLines.insertElementAt( packageStmt + ResourceLine.NEWLINE, 0 );
			
			// Next do the DND template string
			if( _dndTemplateStr != null && _dndTemplateStr.length() > 0 )
			{
				allLines.insertElementAt( DND_TEMPLATE_STRING + "=\"" + getDNDTemplateString( false ) + "\";" + ResourceLine.NEWLINE, 1 );
			}
			
			// Next do the originalLocale, if any.
			if( getOriginalLocaleResource() != null && getOriginalLocaleResource().length() > 0 )
			{
				// Inserted at index 1 after the template string, so it pushes that string down. A
				// header therefore begins with the package, then originalLocale, then
				// dndTemplateString.
				allLines.insertElementAt( ORIGINAL_LOCALE + " " + getOriginalLocaleResource() + ";" + ResourceLine.NEWLINE, 1 );
			}
		}

		// Add all the lines.
		for( int i = 0; i < size; i++ )
		{
			ResourceLine rLine = (ResourceLine)lines.elementAt( i );
			String formattedLine = getLineString( rLine );
			if( formattedLine != null )
			{
				allLines.add( formattedLine );
			}
		}
		
		return allLines;
	}
	
	// Returns true if the test id is unique in this collection, and false otherwise.
	boolean isUniqueId( int test )
	{
		int size = getSize();
		for( int i = 0; i < size; i++ )
		{
			int id = ((ResourceLine)getLines().elementAt( i )).getId();
			if( test == id )
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true if the key exists in this resource, or, recursively, in every resource below this level.
	 */
	boolean validate( String key )
	{
		if( key == null )
		{
			return false;
		}

		if( !containsKey( key ) )
		{
			boolean existInAllChildResources = true;

			int lowerFiles = _childResources.size();

			// A resource without the key and without children fails. Otherwise every child must
			// validate, recursively.
			if( lowerFiles == 0 ) //there are no files in _childResources; key not validated
			{
				existInAllChildResources = false;
			}

			for( int i = 0; i < lowerFiles; i++ )
			{
				ResourceFile resource = (ResourceFile)_childResources.elementAt( i );
				boolean keyExists = resource.validate( key );
				if( !keyExists )
				{
					existInAllChildResources = false;
				}
			}

			if( !existInAllChildResources )
			{
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Returns true if the specified key exists in this instance.
	 * NOTE: O(n)
	 */
	boolean containsKey( String key )
	{
		if( key == null )
		{
			return false;
		}
		
		int size = getSize();
		for( int i = 0; i < size; i++ )
		{
			ResourceLine rLine = getLine( i );
			if( rLine == null )
			{
				continue;
			}
			if( rLine.getKey() != null )
			{
				if( rLine.getKey().equals( key ) )
				{
					return true;
				}
			}
		}
		
		return false;
	}

	// Removes the specified key. Returns the removed line if it was there, otherwise, null.
	// NOTE: O(n) -- Don't use this a ton.
	ResourceLine removeKey( String key )
	{
		if( key == null )
		{
			return null;
		}
		
		int size = getSize();
		for( int i = 0; i < size; i++ )
		{
			ResourceLine rLine = getLine( i );
			if( rLine == null )
			{
				continue;
			}
			if( rLine.getKey() != null )
			{
				if( rLine.getKey().equals( key ) )
				{
					// Only the first line with the key is removed. Returning at once keeps the
					// index shift from mattering.
					getLines().removeElementAt( i );
					return rLine;
				}
			}
		}
		return null;
	}
	
	/**
	 * Add a resource that lies in a hierarchical level below this. 
	 */
	void addChildResource( ResourceFile lowerResource )
	{
		_childResources.add( lowerResource );
	}

	/**
	 * Add a resource that lies in a hierarchical level directly above this. 
	 */
	void addParentResource( ResourceFile parent )
	{
		_parentResources.add( parent );
	}

	Vector getChildResources()
	{
		// A copy of the vector is returned, so callers cannot change the hierarchy through it. The
		// resources themselves are shared.
		return (Vector)_childResources.clone();
	}
	
	Vector getParentResources()
	{
		return (Vector)_parentResources.clone();
	}
	
	void clearResources()
	{
		_childResources.clear();
		_parentResources.clear();
	}

	/**
	 * Clears this file from its bundle, then saves it.
	 */
	void save( boolean explicit ) throws IDEError
	{
		// This file's entries are cleared from the bundle before the base class writes the file.
		_resourceBundle.clearBundle( this );
		super.save( explicit );
	}
	
	/**
	 * Clears this file from its bundle, then saves it to the given file.
	 * @param file A File instance representing the file to which to save.
	 */
	void saveAs( File file ) throws IDEError
	{
		_resourceBundle.clearBundle( this );
		super.saveAs( file );
	}


	/**
	 * Retrieves a single resource line from this resource collection, given a key.
	 * Returns a new empty line for the key if none is present.
	 */
	public ResourceLine getLine( String key )
	{
		ResourceLine line = new ResourceLine( null, this, key, "" );
		int i = 0;
		Vector lines = super.getLines();
		
		// indexOf matches through ResourceLine.equals against this probe line. If nothing matches,
		// the probe is returned without being added to the file.
		if( ( i = lines.indexOf( line ) ) != -1 )
		{
			line = (ResourceLine)lines.elementAt( i );
		}
		return line;
	}
	
	/**
	 * Retrieves a single resource line from this resource collection, given a line with the same key.
	 */
	public ResourceLine getLine( ResourceLine rLine )
	{
		return getLine( rLine.getKey() );
	}
}
