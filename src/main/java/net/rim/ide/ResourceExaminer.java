package net.rim.ide;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Runs command-line checks on one resource bundle. Every check that calls didCompile() throws
 * unless compileBundle() has succeeded at least once on this instance.
 */
class ResourceExaminer
{
	private IDE _ide;
	private IDEResourceBundle _bundle;
	private Vector _resourceFiles = new Vector();
	private ResourceFile _rrhFile;
	private boolean _didCompile = false;

	private static final String SPACE = "  ";
	private ResourceTracker _findListener;
	private FindReplace _find;
	
	/**
	 * Shared by all instances: the constructor counts up by one and finalize() counts down by one.
	 */
	private static ObjectCounter _objectCounter = new ObjectCounter("ResourceExaminer");

	public void finalize() throws Throwable { 
		_objectCounter.count( -1 ); 
		super.finalize(); 
	} 

	public ResourceExaminer(IDE ide, IDEResourceBundle bundle)
	{
		_objectCounter.count( 1 );
		
		_ide = ide;
		_bundle = bundle;
	}

	public ResourceExaminer(IDE ide)
	{
		this(ide, null);
	}

	/**
	 * Fills _resourceFiles and _rrhFile. Returns false for a null bundle or a failed compile. Once
	 * _didCompile is true it stays true, even if a later compile fails.
	 */
	boolean compileBundle()
	{

		if(_bundle == null)
		{
			_ide.error("ResourceBundleError");

			return false;
		}
		
		// Actually compile the bundle

		try
		{
			_rrhFile = IDEResourceCompiler.
				compileBundle(_ide, 
							  _bundle, 
							  _resourceFiles, 
							  true);
			
			_didCompile = true;
		}
		catch (IDEError ide)
		{
			System.err.println("*** Error. compile failed:"+ide);
			new Throwable().printStackTrace();
			_ide.error(ide.toString());
		}
		
		return _didCompile;
	}

	ResourceFile getHeader()
	{
		return _rrhFile;
	}

	IDEResourceBundle getResourceBundle()
	{
		return _bundle;
	}

	Vector getResourceFiles()
	{
		return _resourceFiles;
	}
	
	/**
	 * Guard for every check that needs the compiled header and file list. It throws a
	 * RuntimeException with a localized message.
	 */
	private void didCompile()
	{
		if( !_didCompile )
			throw new RuntimeException(
				_ide.getResource("ResourceCompilerException"));
	}


	// Keep only the entries of _resourceFiles whose locale is listed
	// in localeList.
	void filterLocale(Vector localeList)
	{
		// A null list leaves the files untouched. An empty list removes every file.
		didCompile();
		if(localeList == null)
			return;

		// Start with an empty list, keeping only the locales we want
		// (the Root is kept when "root" is listed).

		Vector keep = new Vector();

		int numLocales = localeList.size();
		int numRFiles = getResourceFiles().size();
		for(int i = 0; i < numRFiles; i++)
		{
			ResourceFile rFile = (ResourceFile) getResourceFiles().
				elementAt(i);

			String fileName = rFile.toString();

			for(int j = 0; j < numLocales; j++)
			{
				String locale = (String) localeList.elementAt(j);

				// "root" matches in any case, but only the root file. Any other locale is a plain
				// suffix test on the file's toString(), so "fr" keeps every file whose name ends
				// in "fr". The break keeps each file at most once, and files stay in their
				// original order.
				if(locale.equalsIgnoreCase("root") && rFile.isRoot())
				{
					keep.add(rFile);
					break;
				}


				if(fileName.endsWith(locale))
				{
					keep.add(rFile);
					break;
				}
			}
		}

		// Replaced in place because the other checks read this same Vector through
		// getResourceFiles().
		getResourceFiles().clear();
		getResourceFiles().addAll(keep);
	}




	private String getRelativePath(ResourceFile rFile)
		throws IDEError
	{
		File rf = rFile.getFile();
		File wf = _ide.getWorkspaceFilesContents().
			getWorkspaceFile();

		return Util.makeRelative(rf, wf);
	}

	String getResourceName(ResourceFile rFile)
	{
		String name = rFile.getHeader().getFileName();
		// The header name must end in the four characters ".rrh": "Foo.rrh" gives "Foo". A shorter
		// name throws StringIndexOutOfBoundsException.
		return name.substring(0, name.length() - ".rrh".length());
	}


	// Make a call to the FindReplace code to determine if 'aKey' is
	// used anywhere in the workspace.

	void validateSingleKey(String aKey)
	{
		FindReplace find = getFind();

		FindListener findListener = new FindListener()
		{
			public void searchResults(File f, int lineno, String matchedText,
				int offset, int length, String text)
			{
				clearOutput( false );
			}
		};

		findListener.setSearchString(aKey);
		find.setFindListener(findListener);
		find.startQuietSearch();

		// Blocks until notify is called on findListener. An interrupt ends the wait silently.
		synchronized(findListener)
		{
			try
			{
				findListener.wait();
			}
			catch(InterruptedException ie)
			{}
		}
	}


	// Lazy accessor. Don't create instance of it unless we must.

	FindReplace getFind()
	{
		if( _find == null )
			_find = new FindReplace(_ide);

		return _find;
	}




	// Make a call to the FindReplace code to determine which keys of
	// the bundle are used in the project.

	void validateResourceKeysInProject(WorkspaceFilesContents wfc, WorkspaceProjectNode pn, 
						String bundleName, boolean doStrictMatch)
	{
		if(pn == null)
			return;
			

		ResourceSet rs = pn.getResourceSet();
		String path = rs.getResourcePath(pn, bundleName);
		
		if(path == null)
			return;


		FindReplace find = getFind();
		// The tracker is reused while the bundle name stays the same, so keys found in earlier
		// projects stay found. A different bundle starts over with every key unused.
		if( _findListener == null || 
			!_findListener.getBundleName().equals(bundleName))
		{
			// Start a new FindListener
			_findListener = 
				new ResourceTracker(_ide, bundleName, path, pn, wfc, doStrictMatch);

			_findListener.doDisplayResults( false );
			find.setFindListener(_findListener);
		}

		// Create a search string that is a REGULAR_EXPRESSION and performs
		// a search on all the unused strings in the previous search.
		String key = _findListener.getRegularExpressionSearchString();
		// Null means every key has already been found, so no search is needed.
		if(key == null)
			return;
		
		// The search covers only the keys that are still unused.
		_findListener.setSearchString(key, true);
		_findListener.setProject(pn);
		find.startQuietSearch();

		synchronized(_findListener)
		{
			try
			{
				_findListener.wait();
			}
			catch(InterruptedException ie)
			{}
		}
	}
	
	
	void printOutUnusedResourceKeysInProjects()
	{
		if(_findListener == null)
			return;
			
		String bundle = _findListener.getBundleName();
		Vector unused = _findListener.getUnusedKeys();

		if(unused.size() == 0)
			return;

		print(bundle);
		printOutVector(unused);
	}
	
	
	
	
	/**
	 * ("Foo", "BAR") gives "FooResource.BAR".
	 */
	static String getStrictMatchingString(String bundleName, String key)
	{
		StringBuffer sb = new StringBuffer(bundleName);
		sb.append("Resource.");
		sb.append(key);
		return sb.toString();
	}
	

	/**
	 * _keyMap maps each key, or its strict form, to the path of the first file it was found in. A
	 * null value means the key has not been found yet.
	 */
	class ResourceTracker extends FindListener
	{
		HashMap _keyMap;
		IDE _ide;
		String _bundleName;
		String _rrhPath;
		WorkspaceProjectNode _pn;
		WorkspaceFilesContents _wfc;
		String _key;
		/**
		 * Stays -1 until getRegularExpressionSearchString() has seen at least one unused key.
		 */
		int _shortestKey = -1;
		

		ResourceTracker(IDE ide, String bundleName, String rrhPath, 
						WorkspaceProjectNode pn, WorkspaceFilesContents wfc,
						boolean doStrictMatch)
		{
			_ide = ide;
			_bundleName = bundleName;
			_rrhPath = rrhPath;
			_pn = pn;
			_wfc = wfc;
			
			
			try
			{
				generateResourceKeys(doStrictMatch);
			}
			catch(IDEError idee)
			{
				idee.printStackTrace();
			}
		}


		public void searchResults(File f, int lineno, String matchedText,
		int offset, int length, String sourceText)
		{
			// Records this match, then searches the rest of the line again. The recursion stops
			// when the rest is blank, when it is shorter than the shortest unused key, or when no
			// unused keys remain.
			foundKey(matchedText, f.getPath());

			// The rest of the line after the match may hold further keys
			// (e.g. MyResource.myKey followed by another key), so search
			// the remaining text again for the still unused keys.

			String remainingText = sourceText.substring((sourceText.indexOf(matchedText) + matchedText.length()), sourceText.length());
			if(remainingText.trim().length() == 0)
				return;

			// Text shorter than every unused key cannot contain one.
			if(remainingText.length() < _shortestKey)
			return;
	
			String keys = getRegularExpressionSearchString();
			if(keys == null )
				return;
			

			// The pattern is taken from this listener, so the new search string has to be set
			// first.
			setSearchString(keys, true);
			try
			{
				Pattern pattern = FindReplace.getListenerPattern(this);
				Perl5Matcher matcher = new Perl5Matcher();
	
				if(matcher.contains(new PatternMatcherInput(remainingText),
					pattern))
				{
					MatchResult result = matcher.getMatch();
					matchedText = result.toString();
					offset = result.beginOffset(0);
					length = result.length();
					sourceText = remainingText;
					searchResults(f, lineno, matchedText, offset, length, sourceText);
				}
			}
			catch(IDEError idee)
			{
				Util.logError(idee);
			}


		}
		
		
		/**
		 * Loads the header's keys and marks each one unused (null). In strict mode each key is
		 * stored as bundleName + "Resource." + key.
		 */
		void generateResourceKeys(boolean doStrictMatch)
		throws IDEError
		{			
			Hashtable keyToId = IDEResourceCompiler.
									refreshHeader2IdHash(_ide, _rrhPath, _bundleName);

			Set keys = keyToId.keySet();
			
			_keyMap = new HashMap(keys.size());
			
			for(Iterator iter = keys.iterator(); iter.hasNext(); ) 
			{ 
				String txt = (String)iter.next();
				if(doStrictMatch)
				{
					_keyMap.put( ResourceExaminer.getStrictMatchingString(_bundleName, txt), 
							null ); 
	
				}
				else
				{
					_keyMap.put( txt, null);
				}
			}				
		}

		/**
		 * Builds an alternation of the unused keys, or returns null when none are left. It also
		 * recomputes _shortestKey.
		 */
		String getRegularExpressionSearchString()
		{
			Vector unusedKeys = getUnusedKeys();

			int size = unusedKeys.size();
			
			
			Util.stringSort( unusedKeys );
			
			_shortestKey = -1;

			StringBuffer sb = new StringBuffer();

			if(size > 0)
			{
				// Append the Match String	
				sb.append("(");

				// The sort is walked from last to first, so a longer key comes before any key that
				// is its prefix: "A" and "AB" give "(AB|A)". The alternation therefore tries the
				// longer key first. The loop breaks at 0 so that "|" appears only between keys.
				for(int i = size-1; ; i--)
				{
					String searchKey = (String) unusedKeys.elementAt(i);
					int len = searchKey.length();
					if((_shortestKey == -1) || (len < _shortestKey))
					{
						_shortestKey = len;
					}

					sb.append(searchKey);
					if(i == 0)
						break;
					else
						sb.append( "|" );
				}
				sb.append(")");

			}
			
			String key = sb.toString();
			
			if (key.length() == 0)
			return null;
			else
			return key;
		}
		
		String getBundleName()
		{
			return _bundleName;
		}

		void foundKey(String key, String text)
		{
			// Only the first path is kept. Matched text that is not a known key is added with a
			// non-null value, so it never shows up as unused.
			if(_keyMap.get(key) == null)
			{
				_keyMap.put(key, text);
			}
		}

		Vector getUnusedKeys()
		{
			Vector unused = new Vector();
			
			for(Iterator iter = _keyMap.keySet().iterator(); iter.hasNext();) 
			{ 
				String key = (String) iter.next(); 
				if(_keyMap.get(key) == null)
				{
					unused.add(key);
				}
			}

			return unused;
		}
		

	}
	
	Vector getUnusedKeys(String bundle)
	{
		// Null when no search has run, or when the last search was for a different bundle.
		if(_findListener == null)
			return null;

		if(!_findListener.getBundleName().equals(bundle))
			return null;
			
		return _findListener.getUnusedKeys();
	}


	// Determine if each locale in localeList has a corresponding
	// resource file.

	void verifyLocalesExist(Vector localeList, boolean createIfMissing)
	{
		didCompile();
		if(localeList == null )
			return;

		int numRFiles = getResourceFiles().size();
		Vector fileNameList = new Vector();
	
		for(int i = 0; i < numRFiles; i++)
		{
			ResourceFile rFile = (ResourceFile) getResourceFiles().
				elementAt(i);
			String localeCode = rFile.toString();
			fileNameList.add(localeCode);
		}

	

		int numLocales = localeList.size();
		Vector doesNotExist = new Vector();

		for(int i = 0; i < numLocales; i++)
		{
			String locale = (String) localeList.elementAt(i);

			// A locale must equal a file's toString() exactly, case included. Empty locale strings
			// are ignored.
			if(!fileNameList.contains(locale) && locale.length() != 0)
			{
				doesNotExist.add(locale);
			}
		}


		// create the missing files
		if(createIfMissing && numRFiles > 0)
		{
			ResourceFile rFile = (ResourceFile) getResourceFiles().
				elementAt(0);
				
			String fileName = rFile.getFileName();
			String path = rFile.getFile().getParent();
			
			int sep = -1;
			
			// The base name comes from the first file and is cut at the first "." (or at the first
			// "_" when there is no dot). "MyApp.rrc" with the missing locale "de" gives
			// path/MyApp_de.rrc.
			sep = fileName.indexOf(".");
			if(sep == -1)
				sep = fileName.indexOf("_");

			if(sep != -1)
				fileName = fileName.substring(0, sep);
			
			
			
			for(int i = 0; i < doesNotExist.size(); i++)
			{
				String createFile = path+File.separator+fileName+"_"+doesNotExist.elementAt(i)+".rrc";
				try
				{
					File f = new File(createFile);
					
					// Existing files are only logged. New files are created empty and are not
					// added to _resourceFiles.
					if(f.exists())
						ResourceCmdLine.log("File exists:   "+createFile);
					else 
					{
						ResourceCmdLine.log("Creating file: "+createFile);
						f.createNewFile();
					}
					
				}
				catch(IOException ioe)
				{
					ResourceCmdLine.log("Problem creating:"+createFile+
										"\n"+ioe.toString());
				}
			}
		}	

		// Lists the locales that were missing before any file was created.
		printOutResults(getHeader(), doesNotExist);
	}


	// Validate each non-root resource file against the header and
	// warn about values defined in the root file.

	void validateResourceFiles()
	{
		didCompile();
		Vector v = getResourceFiles();
		ResourceFile root = null;

		int count = v.size();
		for(int i = 0; i < count; i++)
		{
			ResourceFile rf = (ResourceFile) v.elementAt(i);
			// If several files are root, the last one seen is used.
			if(rf.isRoot())
				root = rf;
			else
				validateResourceFile(_bundle, getHeader(), rf);
		}
		
		// We've got the root file to peruse
		// See if any of the resources are valued at non-zero lengths
		// If so, store these keys to scream about.
		
		if(root == null)
			return;

		Vector invalidKeys = new Vector();

		Vector headerLines = getHeader().getLines();
		int lineCount = headerLines.size();
		for(int i = 0; i < lineCount; i++)
		{
			ResourceLine hLine = (ResourceLine) headerLines.elementAt(i);
			String key = hLine.getKey();
			ResourceLine rootLine = root.getLine(hLine);

			if(rootLine == null)
				continue;

			if(rootLine.getValue() == null)
				continue;
			
			// Root values that are null or empty are allowed. Any other root value is reported as
			// "key - value".
			if(rootLine.getValue().toString().length() == 0)
				continue;
				
			
			invalidKeys.add(rootLine.getKey()+" - "+rootLine.getValue());
		}	
		if(invalidKeys.size() > 0)
		{
			print(_ide.getResource("ResourceCmdLineRootWarning"));
			printOutResults(root, invalidKeys);
		}
		
		
	}


	// Determine whether each line in rFile corresponds to a valid
	// resource ID.

	private void validateResourceFile(IDEResourceBundle bundle,
		ResourceFile rrhFile, ResourceFile rFile)
	{
		didCompile();
		Vector invalidKeys = new Vector();

		Vector headerLines = rrhFile.getLines();
		int lineCount = headerLines.size();
		for(int i = 0; i < lineCount; i++)
		{
			ResourceLine hLine = (ResourceLine) headerLines.elementAt(i);
			String key = hLine.getKey();

			// Keys that fail validateFile are reported for this file.
			if(IDEResourceBundle.validateFile(rFile, key) == false)
				invalidKeys.add(key);
		}

		printOutResults(rFile, invalidKeys);
	}




	// Mark all lines as translated/not translated by setting each
	// line's version to the version hash or to zero.
	// Does not include the original file.

	void markTranslated(boolean setToZero)
	{
		didCompile();
		ResourceFile oFile = _bundle.getOriginalResource();
		if(oFile == null)
			return;

		Vector v = getResourceFiles();
		// Removes the original from the shared file list itself, so every later check on this
		// instance runs without it.
		v.remove(oFile);

		int count = v.size();
		for(int i = 0; i < count; i++)
		{
			ResourceFile rFile = (ResourceFile) v.elementAt(i);
			int n = rFile.getSize();

			Vector lines = rFile.getLines();
			for(int j = 0; j < n; j++)
			{
				ResourceLine rLine = (ResourceLine) lines.elementAt(j);

				if(rLine == null || rLine.getFile().isHeader())
					continue;

				try
				{
					// Saves the whole file once for every line it changes.
					saveFile(rFile, rLine, setToZero);
				}
				catch(IDEError idee)
				{
					_ide.error(idee);
				}
			}
		}
	}


	/**
	 * Does nothing, with no error, when the checkout is refused. Version 0 marks a line not
	 * translated; the version hash marks it translated.
	 */
	static void saveFile(ResourceFile rFile, ResourceLine rLine, boolean setToZero)
		throws IDEError
	{
		// Must be checked out for saving
		if( !ResourceEditorContents.triggerCheckout( rFile ) )
			return;

		if( setToZero )
			rLine.setVersion(0);
		else
			rLine.setVersion( rFile.getVersionHash( rLine ) );

		rFile.setChanged(true);
		rFile.save(true);
	}


	// Report the menu keys whose translated string is longer than the
	// original and longer than 29 characters.

	void compareStringLengths()
	{
		didCompile();
		ResourceFile oFile = _bundle.getOriginalResource();
		if(oFile == null)
			return;

		Vector v = getResourceFiles();
		v.remove(oFile);

		int count = v.size();
		for(int i = 0; i < count; i++)
		{
			compareStringLengths(oFile, (ResourceFile) v.elementAt(i));
		}
	}

	private void compareStringLengths(ResourceFile oFile, ResourceFile rFile)
	{
		Vector results = new Vector();

		Vector oLines = oFile.getLines();
		int count = oLines.size();
		for(int i = 0; i < count; i++)
		{
			ResourceLine oLine = (ResourceLine) oLines.elementAt(i);
			String oKey = oLine.getKey();
			
			// Only keys containing "menu", in any case, are checked.
			if( oKey.toLowerCase().indexOf("menu") == -1)
				continue;


			ResourceLine rLine = rFile.getLine(oKey);

			if( rLine == null || !rLine.hasSingleValue() )
				continue;

			String oVal = oLine.getSingleValue();
			String rVal = rLine.getSingleValue();

			if(oVal != null && rVal != null)
			{
				// Get lengths.
			
				int oLen = oVal.length();
				int rLen = rVal.length();

				// Original 20 and translation 30 is reported. A translation of 29 characters or
				// fewer never is.
				if(rLen > oLen && rLen > 29)
				{
					addFormatInfo( _ide.getResource("ResourceCmdLineStringLenDiff"), 
						results,     oKey, oVal, rVal );
				}	
			}
			
		}
		printOutResults( rFile, results );
	}


	// Check the values in the resource file for hot key conflicts.  Print out
	// the resulting conflicts.  At the end, optionally print out a list of the
	// resources defined as hot keys.

	void validateHotKeys( boolean printKeyList, boolean printAllKeys )
	{
		didCompile();
		Vector v = getResourceFiles();

		int count = v.size();
		for(int i = 0; i < count; i++)
			validateHotKeys( getHeader(), (ResourceFile) v.elementAt(i), printKeyList, printAllKeys );
	}

	private void validateHotKeys(ResourceFile rrhFile, ResourceFile rFile, 
									boolean printKeyList, boolean printAllKeys)
	{
		Vector results = new Vector();
		Hashtable hotkeys = new Hashtable();

		Vector headerLines = rrhFile.getLines();
		int lineCount = headerLines.size();
		

		String emptyHotkey = _ide.getResource( "ResourceCmdLineHotkeyEmpty" );
		String conflictPattern = _ide.getResource( "ResourceCmdLineHotkeyConflicts" );

		for(int i = 0; i < lineCount; i++)
		{
		
			ResourceLine hLine = (ResourceLine) headerLines.elementAt(i);
			String key = hLine.getKey();
			ResourceLine rLine = rFile.getLine(key);

			if( rLine == null || !rLine.hasSingleValue() )
				continue;

			String val = rLine.getSingleValue();
			if( val == null )
				continue;

			int len = val.length();
			// Empty values are never recorded as hot keys.
			if( len == 0 && key.toUpperCase().indexOf("HOTKEY") == -1)
				continue;

			// A 1 or 2 character string is more likely to be a hot key than
			// a longer string.

			if( len == 1 )
			{
				if( hotkeys.containsValue(val) )
				{
					String matchingKey = getKeyMatchingValue( hotkeys, val );
					results.add( SPACE +
								Util.subst( conflictPattern, key, val, matchingKey ) );
				}
				else 
					hotkeys.put( key, val );
			}
			else if( len == 2 && key.toUpperCase().indexOf("HOTKEY") != -1 )
			{
				if( hotkeys.containsValue(val) )
				{
					String matchingKey = getKeyMatchingValue( hotkeys, val );
					results.add( SPACE +
								Util.subst( conflictPattern, key, val, matchingKey ) );
				}
				else
					hotkeys.put( key, val );
				
			}
		}


		// Print out the keys along with their values
		boolean didPrint = false;
		// In printAllKeys mode the table is printed instead of the conflicts. didPrint stays
		// false, so the key list below is printed only in conflict mode.
		if( printAllKeys )
			printOutResults( rFile, hotkeys );
		else
			didPrint = printOutResults( rFile, results );

		// Print out short list of the key which make up the hotkey list
		if( didPrint && printKeyList )
		{
		
			// Hashtable gives no order, so the key list comes out in no fixed order.
			Vector keyList = new Vector(hotkeys.values());
			StringBuffer sb = new StringBuffer();
			
			sb.append(SPACE);
			sb.append(_ide.getResource( "ResourceCmdLineAllHotKeys" ));
			int size = keyList.size();
			for( int i=0; i < size; i++ )
			{
				sb.append( keyList.elementAt(i) );
				sb.append( " " );
			}

			print (sb);
		}
	}


	// Look for a match between the specific value in the table and return its key.
	// Assumes the expected value is unique for any one key-value pair in the table.

	private String getKeyMatchingValue( Hashtable table, Object value )
	{
		// Each value is put into the table at most once, so the first key found is the only match.
		didCompile();

		// Search for the first key whose value equals the given value.

		Enumeration enu = table.keys();
		while( enu.hasMoreElements() )
		{
			String key = (String) enu.nextElement();

			Object valInTable = table.get(key);
			if( value.equals(valInTable) )
				return key;
		}

		return null;
	}




	void validateFormat()
	{
		didCompile();
		ResourceFile oFile = _bundle.getOriginalResource();
		if(oFile == null)
			return;

		Vector v = getResourceFiles();
		// Removes the original from the shared file list, as markTranslated() does.
		v.remove(oFile);

		int count = v.size();
		for(int i = 0; i < count; i++)
		{
			validateFormat(oFile, (ResourceFile) v.elementAt(i));
		}
	}

	private void validateFormat(ResourceFile oFile, ResourceFile rFile)
	{
		Vector results = new Vector();

		Vector oLines = oFile.getLines();
		int count = oLines.size();
		for(int i = 0; i < count; i++)
		{
			ResourceLine oLine = (ResourceLine) oLines.elementAt(i);
			
			if( !oLine.hasSingleValue() )
				continue;

			String oKey = oLine.getKey();
			String oVal = oLine.getSingleValue();

			if(oVal == null || oVal.length() == 0)
				continue;

			ResourceLine rLine = rFile.getLine(oKey);
			
			if(rLine == null)
			{
				// The resource file is missing a translation string
				ResourceCmdLine.out(_ide.getResource("ResourceCmdLineBlankLine"));
				continue;
			}
			
			String rVal = rLine.getSingleValue();

			if(rVal == null || rVal.length() == 0)
				continue;

			// Check for problems with the MessageFormat usage
			if(rVal.indexOf("{0}") != -1)
			{
				
				// Check braces
				
				boolean braceMissing = false;
				// After every '{', only digits may follow until '}'. Any other character, or the
				// end of the string, counts as a missing brace. "{0}" passes; "{0" and
				// "{0,number}" are flagged. Only the first such error in a value is reported.
				char[] ca = rVal.toCharArray();
				for(int j = 0; j < ca.length; j++)
				{
					char c = ca[j];
					if(c == '{')
					try
					{
						while( !braceMissing )
						{
							c = ca[++j];
							if(Character.isDigit(c))
								continue;
							else if(c == '}')
								break;
							else if(c != '}')
								braceMissing = true;
						}
					}
					catch(ArrayIndexOutOfBoundsException e)
					{
						braceMissing = true;
					}
					
					if(braceMissing)
					{
						addMessageFormatInfo( _ide.getResource("ResourceCmdLineMessageFormatBracesError"), 
							results,     oKey, rVal, _ide.getResource("ResourceCmdLineMessageFormatBracesHint") );
						break;
					}	
				}
				
				// Flag the error if the first single quote is not
				// followed by a second one.
				
				boolean quoteMissing = false;
				
				// Only the first quote is examined, and the character after it must also be a
				// quote. "It''s {0}" passes; "It's {0}" and a trailing quote are flagged.
				int apos = rVal.indexOf("'");
				if(apos != -1)
				{
					ca = rVal.toCharArray();
					for(int k= 0; k < ca.length; k++)
					{
						char c = ca[k];
						try
						{
							if(c == '\'')
							{	
								c = ca[++k];
								if(c == '\'')
									break;
								else
								{
									quoteMissing = true;
									break;
								}	
							}
						}
						catch(ArrayIndexOutOfBoundsException e)
						{
							quoteMissing = true;
						}
					}
					
					if( quoteMissing )
					{
						addMessageFormatInfo( _ide.getResource("ResourceCmdLineMessageFormatAposError"), 
							results,     oKey, rVal, _ide.getResource("ResourceCmdLineMessageFormatAposHint") );
					}	

				}
			}




			int oLen = oVal.length();
			int rLen = rVal.length();

			int len = Math.min(rLen, oLen);

			if(len == 0)
			{
				addFormatInfo(_ide.getResource("ResourceCmdLineFormatMismatch"), 
					results,     oKey, oVal, rVal );
			}	
			
			// Look for mismatch in trailing punctuation.

			for(int j = 1; j < len; j++)
			{
				char c = oVal.charAt(oLen - j);

				if(Character.isLetter(c) || Character.isDigit(c))
					break;

				char newC = rVal.charAt(rLen - j);


				if(newC == c)
					continue;
				else
				{
					// Report the mismatch
					addFormatInfo( _ide.getResource("ResourceCmdLineFormatMismatch"), 
							results,     oKey, oVal, rVal, c, newC );
					break;
				}
			}
		}

		printOutResults(rFile, results);
	}




	private void addMessageFormatInfo( String header, Vector v, String key, String oVal, String rVal )
	{
		
		String pattern = _ide.getResource( "ResourceCmdLineMessageFormatPattern" );
		
		v.add( Util.subst( pattern, header, key, oVal, rVal ) );
		
	}




	private void addFormatInfo( String header, Vector v, String key, String oVal, String rVal )
	{
		String pattern = _ide.getResource( "ResourceCmdLineFormatMismatchPattern" );

		v.add( Util.subst( pattern, header, key, oVal, rVal ) );
	}

	/**
	 * Same as the five-argument form, with the two differing characters appended.
	 */
	private void addFormatInfo( String header, Vector v, String key, String oVal, String rVal,
		char o, char r )
	{
		StringBuffer sb = new StringBuffer();
		String pattern = _ide.getResource( "ResourceCmdLineFormatMismatchPattern" );
		String pattern2 = _ide.getResource( "ResourceCmdLineFormatMismatchPatternChars" );

		String info = Util.subst( pattern, header, key, oVal, rVal );
		info += Util.subst( pattern2, new Character(o), new Character(r) );
		v.add( info );
	}


	void determineLinesNeedingTranslation( boolean printReports, boolean fixupFiles )
	{
		determineLinesNeedingTranslation( _bundle, getHeader(), getResourceFiles(), printReports, fixupFiles );
	}

	private void determineLinesNeedingTranslation( IDEResourceBundle bundle, ResourceFile rrhFile, Vector resourceFiles,
		boolean printReports, boolean fixupFiles )
	{
		didCompile();

		// Report, for each translated resource file, the lines that differ
		// from their corresponding lines in the original resource file.
	
		ResourceFile oFile = bundle.getOriginalResource();
		if( oFile == null )
			return;
	
		int count = resourceFiles.size();
		for( int i = 0; i < count; i++ )
		{
			ResourceFile rFile = (ResourceFile) resourceFiles.elementAt(i);

			// Skip if the original resource
			if( rFile.isOriginalLocaleResource() )
				continue;

			Vector invalidLines = findLinesNeedingTranslation( rrhFile, oFile, rFile, fixupFiles );
			if( printReports )
				printOutResults( rFile, invalidLines );
		}
	}

	private Vector findLinesNeedingTranslation( ResourceFile rrhFile, ResourceFile oFile, ResourceFile rFile,
													boolean fixupFiles )
	{
		didCompile();

		// A line needs translation if its version differs from the original
		// line's version, if its value is empty, or if the kind or number of
		// entries differs from the original.

		Vector invalidLines = new Vector();

		ResourceLine headerLine = null;
		ResourceLine olLine = null;
		ResourceLine rLine = null;

		Vector hLines = rrhFile.getLines();

		for( int i=0; i < hLines.size(); i++ )
		{
			headerLine = (ResourceLine) hLines.elementAt(i);
			
			olLine = IDEResourceBundle.getResourceLine( headerLine, oFile );
			rLine = IDEResourceBundle.getResourceLine( headerLine, rFile );

			// Keys missing from either file are skipped, not reported.
			if( olLine == null || rLine == null )
			{
				continue;
			}

			// A line counts as needing translation when the single-versus-multiple kind differs,
			// when the version differs, when a single value is empty, or when the counts of
			// multiple values differ. The same key can be listed twice.
			if( olLine.hasSingleValue() != rLine.hasSingleValue() )
			{
				invalidLines.add( olLine.getKey() + " - " + _ide.getResource("ResExEntriesDiffer") );
				continue;
			}

			if( olLine.getVersion() != rLine.getVersion() )
				invalidLines.add( olLine.getKey() );

			if( rLine.hasSingleValue() )
			{
				String txt = rLine.getSingleValue();
				if( txt != null && txt.length() == 0 )
				{
					invalidLines.add( olLine.getKey() );
				}
			}
			else
			{
				// Only need to check sizes if multiple strings are involved.
				// If number of entries in translated locale is less than the
				// number in the original locale, then need to find lines that
				// are missing or not translated.
				
				int oSize = olLine.getMultipleValues().size();
				int rSize = rLine.getMultipleValues().size();
				if( oSize != rSize )
				{
					invalidLines.add( olLine.getKey() + " - " + _ide.getResource("ResExNumberEntriesDiffer") );

					if( fixupFiles )
					{
						// Fixup the entries in translation resource by adding in strings.
						// This will keep the file in sync with the original.

						if( oSize > rSize )
						{
							Vector rList = rLine.getMultipleValues();

							int diff = oSize - rSize;
							for( int j=0; j < diff; j++ )
								rList.add( "??TRANSLATE??" );

							rLine.setValue( rList );
						}

						// Save the file
						try
						{
							// Saving with setToZero marks the line as not translated.
							saveFile( rFile, rLine, true );
						}
						catch (IDEError idee)
						{
							_ide.error(idee);
						}
					}
				}
			}
		}

		return invalidLines;
	}

	void listAllResourceFilePaths()
	throws IDEError
	{
		didCompile();

		Vector paths = new Vector();
		// The header path is always listed first.
		paths.add(getRelativePath(getHeader()));

		Vector resourceFiles = getResourceFiles();
		int count = resourceFiles.size();
		for(int j = 0; j < count; j++)
		{
			ResourceFile rf = (ResourceFile) resourceFiles.elementAt(j);
			paths.add(getRelativePath(rf));
		}

		printOutVector(paths);
	}




	/**
	 * Sorts the caller's Vector in place, so its elements must be mutually Comparable. Returns
	 * whether anything was printed.
	 */
	boolean printOutResults(ResourceFile rFile, Vector stringResults)
	{
		if(stringResults.size() < 1)
			return false;

		printFileInfo( rFile );

		Collections.sort( stringResults );
		printOutVector( stringResults );
		ResourceCmdLine.out("");
		return true;
	}




	boolean printOutResults(ResourceFile rFile, Hashtable ht)
	{
		if(ht.size() < 1)
			return false;

		printFileInfo( rFile );

		printOutHashtable( ht );
		ResourceCmdLine.out("");
		return true;
	}

	void printFileInfo( ResourceFile rFile )
	{
		ResourceCmdLine.out("----");
		String path = null;
		try
		{
			// If the relative path cannot be made, the error is reported and path stays null.
			path = getRelativePath(rFile);
		}
		catch(Throwable t)
		{
			_ide.error(t.toString());
		}
		ResourceCmdLine.out(path);
	}
	
	void printOutVector( Vector stringResults )
	{
		int size = stringResults.size();
		for(int i = 0; i < size; i++)
		{
			ResourceCmdLine.out(SPACE + stringResults.elementAt(i).toString());
		}
	}
	
	void printOutHashtable( Hashtable ht )
	{
		Vector keyList = new Vector( ht.keySet() );
		Collections.sort( keyList );
		
		int size = keyList.size();
		for( int i=0; i < size; i++ )
		{
				Object key = keyList.elementAt( i );
				Object val = ht.get( key );
			
				ResourceCmdLine.out(SPACE + key + " - " + val);
		}
	}
	
	void print( Object o )
	{
		ResourceCmdLine.out( o == null ? "null" : o.toString() );
	}


	void reconcileResources(String rrhPath, String origFilePath,
		String newFilePath)
	{
		didCompile();

		// Ensure that user has made file selections

		if(origFilePath == null || newFilePath == null || rrhPath == null)
			return;


    	// Check if the file chosen is the original resource. If not,
    	// assume that the file is the other one.

		Vector v = getResourceFiles();
		// Expects exactly the two chosen files at index 0 and 1. Whichever one is not the original
		// path is taken as the new file.
		ResourceFile test = ((ResourceFile) v.elementAt(0));

		ResourceFile origResource;
		ResourceFile newResource;

		if(Util.sameFile(new File(test.getFilePath()),
						 new File(origFilePath)))
		{
			origResource = test;
			newResource = (ResourceFile) v.elementAt(1);
		}
		else
		{
			newResource = test;
			origResource = (ResourceFile) v.elementAt(1);
		}

		// Determine which keys in origFile are not defined in
		// or != newFile, and update them

		Vector lines = getHeader().getLines();
		int count = lines.size();

		for(int i = 0; i < count; i++)
		{
			ResourceLine hLine = (ResourceLine) lines.elementAt(i);
			
			ResourceLine nLine = newResource.getLine(hLine.getKey());
			
			if(nLine == null)
				continue;

			if(nLine.getValue() == null)
				continue;

			if(nLine.getValue().toString().length() == 0)
				continue;
				
			
			// Skip lines that origResource does not contain.

			if(!origResource.getLines().contains(nLine))
				continue;
				
			ResourceLine oLine = origResource.getLine(hLine.getKey());

			if(oLine != null && nLine.getValue().equals(oLine.getValue()))
				continue;

			// Replace the line in origResource with a copy of
			// newResource's translated line.  This is where
			// we lose format.

			String pattern = _ide.getResource( "ResourceCmdLineReconcileAdding" );
			ResourceCmdLine.out(Util.subst(pattern, nLine.getKey(), nLine.getValue()));

			// The line is removed and a copy is appended at the end, so line order changes. The
			// copy is moved to origResource, and version 0 marks it not translated.
			origResource.getLines().remove(nLine);

			oLine = nLine.copy();
			oLine.setFile(origResource);
			oLine.setVersion(0);
			origResource.getLines().add(oLine);
		}

		// Save the new resource to disk
	
		String recExt = _ide.getResource( "ResourceCmdLineReconcileExt" );


		try
		{
			// Written beside the original under an added extension; the original file is left
			// unchanged.
			origResource.saveAs(new File(origFilePath+recExt));
		}
		catch( Throwable t )
		{
			ResourceCmdLine.out(t.toString());
		}
		ResourceCmdLine.out(_ide.getResource("ResourceCmdLineReconcileSavedAs")+
			origFilePath+recExt);
			
		// Util.normalExit() is reached even when the save failed.
		Util.normalExit();
	}

}
