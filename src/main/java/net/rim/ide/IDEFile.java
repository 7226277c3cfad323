package net.rim.ide;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Base class for files edited in the IDE.
 */
abstract class IDEFile
	{
	private File _file;
	private String _fileName;
	private String _filePath;
	private IDE _ide;
	private boolean _isRealFile;
	private boolean _dirty;
	private boolean _differentFromFileOnDisk;
	private long _lastModified;
	private boolean _isOpen;
	private boolean _canWrite;
	/**
	 * A counter rather than a flag, so nested autoCheckout calls keep isDoingCheckout true until
	 * the outermost one ends.
	 */
	private int _doingCheckout;
	private Vector _changeListeners = new Vector();
	private Vector _lines; // Vector of Strings

	/**
	 * Read the lines of the given stream into the vector.
	 */
	abstract void readSourceLines(FileInputStream in,Vector lines)
		throws IDEError;

	// Return a Vector of Strings which represent the entire file.
	abstract Vector getAllLines();

	Vector getLines()
		{
		return _lines;
		}

/** Static instance counter. */
private static ObjectCounter _objectCounter =
	new ObjectCounter("IDEFile");

/**
 * Decrement the instance count
 */

public void finalize() throws Throwable
	{
		_objectCounter.count(-1);
	super.finalize();
	}

/**
 * Construct a new file object
 */

IDEFile(IDE ide,Vector lines, File file)
	{
	_objectCounter.count(1);

	_file = file;
	// The caller's vector is stored as given, so clears and reloads are visible through it.
	_lines = lines;
	_isRealFile = true;
	try
		{
		// A null file makes recordFileState throw NullPointerException, which the catch below
		// turns into an unnamed, non-real file with empty name and path.
		recordFileState();
		file = Util.getCanonicalFile(file);
		// An existing backup marks the file dirty as soon as it is constructed.
		_dirty = Util.hasBackup(file);
		_differentFromFileOnDisk = false;
		_fileName = file.getName();
		_filePath = file.getPath();
		}
	catch (NullPointerException np)
		{
		_isRealFile = false;
		_fileName = "";
		_filePath = "";
		}
	_ide = ide;
	}

void setFilePath(String filePath)
	{
	File f = new File(filePath);
	_fileName=f.getName();
	_filePath=f.getPath();
	}
/**
 * clear all contents of this file
 */

void clearContents()
	{
	_lines.clear();
	setDirty();
	}
/**
 * Return size of file in lines.
 */

int getSize()
	{
	if (_lines == null)
		return 0;
	else
		return _lines.size();
	}

/**
 * Automatically check out this file
 */

void autoCheckout()
	{
	// While the count is nonzero, checkIfStale reports nothing, so the checkout's own change to
	// the file is not taken for an outside edit.
	_doingCheckout++;
	_ide.autoCheckOut(_file);
	// Take the post-checkout timestamp and writability as the new baseline.
	recordFileState();
	_doingCheckout--;
	}

/**
 * Return true iff we're doing a checkout right now.
 */

boolean isDoingCheckout()
	{
	return (_doingCheckout != 0);
	}
/**
 * Return true iff we are writable
 */

boolean canWrite()
	{
	return _canWrite;
	}
/**
 * Save the current state of the file.
 */

void recordFileState()
	{
	_lastModified = _file.lastModified();
	_canWrite = _file.canWrite();
	}

/**
 * Reload our entire contents from disk.
 */

void reloadFromDisk()
	{
	// Clearing the dirty flag skips the prompt, and zeroing the recorded state makes checkIfStale
	// see a mismatch.
	_dirty = false;
	_differentFromFileOnDisk = false;
	_lastModified = 0L;
	_canWrite = true;
	if (checkIfStale())
		reloadSourceLines();
	}

/**
 * Return the last modified time
 */

long getLastModified()
	{
	return _lastModified;
	}

/**
 * Check if our file is stale.  If necessary, prompt user to reload the file
 * if it was edited by another app.  Return true if we had to reload.
 */

boolean checkIfStale()
	{
	if (isDoingCheckout())
		return false;

	if (_file == null)
		return false;

	// A new timestamp or a change in writability both count as stale. A true result tells the
	// caller to reload.
	if (_file.lastModified() != getLastModified() ||
		_file.canWrite() != canWrite())
		{
		if (isDirty())
			{
			if (_file.exists())
				{
				// The finally block pops the focus even when askYesNo throws, so pushes and pops
				// stay paired.
				_ide.getWindowManager().pushFocus();

				try
					{
					if (_ide.askYesNo(
							"QuestionReplaceDirtyFile", _fileName))
						{
						return true;
						}
					}
				finally
					{
					_ide.getWindowManager().popFocus();
					}

				// Declining adopts the current disk state, so the same change is not asked about
				// again.
				recordFileState();
				return false;
				}
			}

		// A clean file, or a dirty one whose disk file is gone, is reported stale without asking.
		return true;
		}

	return false;
	}

/**
 * Reload our contents from disk.
 */

void reloadSourceLines()
	{
	// Cleared first, so a failed read leaves the file empty rather than holding old lines.
	_lines.clear();

	try
		{
		FileInputStream in = new FileInputStream(_file);
		readSourceLines(in,_lines);
		in.close();
		}
	catch (Throwable e)
		{
		// Errors are reported only for open files. An open file that fails to read stops being
		// real, so setDirty no longer backs it up.
		if (isOpen())
			{
			_isRealFile = false;
			_ide.error(new IDEError(e));
			}
		}
	// Recorded even after a failure, so the same disk state is not reported stale again.
	recordFileState();
	_ide.getBrowser().updateBrowseInfo(_file);
	_differentFromFileOnDisk = false;
	}

/**
 * Set whether this is a real file.
 */

protected void setIsRealFile(boolean value)
	{
	_isRealFile = value;
	}
/**
 * Set whether the contents differ from the file on disk.
 */

protected void setDifferentFromFileOnDisk(boolean value)
	{
	_differentFromFileOnDisk = value;
	}

/**
 * Called when the source lines have been read in from disk
 */
void sourceLinesRead(Vector lines)
	{
	_isRealFile = true;
	}

/**
 * Set the dirty flag
 */

void setDirty()
	{
	// Unnamed files have no disk file to back up or mark dirty.
	if (!_isRealFile)
		return;

	// The backup is made only on the clean-to-dirty change, so later edits do not overwrite it.
	// promptForSave restores from it when the user discards changes.
	if (!_dirty)
		Util.createBackup(_file);
	_dirty = true;
	_differentFromFileOnDisk = true;
	notifyChangeListeners();
	}

/**
 * Return true if file is a real file (not a 'noname' file)
 */

boolean getIsRealFile()
	{
	return _isRealFile;
	}
/**
 * Return true if the file associated with this object exists.
 */

boolean exists()
	{
	return _file.exists();

	}
/**
 * Clear the dirty flag
 */

void clearDirty()
	{
	Util.eraseBackup(_file);
	_dirty = false;
	notifyChangeListeners();
	}

/**
 * Return the file
 */

File getFile()
	{
	return _file;
	}

/**
 * Return true iff this file is dirty
 */

boolean isDirty()
	{
	return _dirty;
	}

/**
 * Return the file name
 */

String getFileName()
	{
	return _fileName;
	}

/**
 * Return the path of this file.
 */

String getFilePath()
	{
	return _filePath;
	}

/**
 * Return the file path
 */

public String toString()
	{
	return _filePath;
	}

/**
 * If this file is dirty, prompt the user to save it.  Return false iff the
 * user chose 'cancel'.
 */

boolean promptForSave(boolean multiSave)
	{
	// If this is an unnamed file, return success.

	if (!_isRealFile)
		return true;

	// If this file was not dirty
	// return true (successful continue).

	if (!Util.hasBackup(_file))
		return true;

	// Find out if user wants to save this file.

	int rc;
	// Once yes-to-all was picked in a multi-file save, the remaining files are saved without
	// asking.
	if (multiSave && _ide.getYesToAll())
 		{
		rc = 0;
		}
	else
		{
		rc = _ide.askYesNoCancel("QuestionSaveFile", _file.getPath(),
										 multiSave);
		}

	// Answer codes are 0 yes, 1 no and 3 yes to all. Any other value cancels.
	switch (rc)
		{
		case 0: // yes.  Save file to disk.
			break;

		case 3: // yes to all
			_ide.setYesToAll(true);
			break;

		case 1: // no.  We don't want this file.
			Util.restoreFromBackup(_file);
			reloadFromDisk();
			return true;

		default: // cancel.
 			return false;

		}

	try
		{
		// Save file to disk.
		save(true);
		return true;
		}
	catch (IDEError e)
		{
		_ide.error(e);
		return false;
		}
	}

/**
 * Set the isOpen flag
 */

void setIsOpen(boolean isOpen)
	{
	_isOpen = isOpen;
	}

/**
 * Return true if file has been opened.
 * Note: use getIsRealFile() to find out if a file is a real file.
 */

boolean isOpen()
	{
	return _isOpen;
	}

/**
 * Add a ChangeListener to this file.
 */

void addChangeListener(ChangeListener listener)
	{
	_changeListeners.add(listener);
	}

/**
 * Remove a ChangeListener from this file.
 */

void removeChangeListener(ChangeListener listener)
	{
	_changeListeners.remove(listener);
	}

/**
 * Notify our change listeners that our file has changed state.
 */

void notifyChangeListeners()
	{
	for (int i=0; i<_changeListeners.size(); ++i)
		{
		((ChangeListener)_changeListeners.elementAt(i)).changed();
		}
	}

/**
 * save the file with the specified name
 */

void saveAs(File f) throws IDEError
	{
	try
		{
		FileOutputStream out = new FileOutputStream(f);
		OutputStreamWriter ow = new OutputStreamWriter(out);
		BufferedWriter w = new BufferedWriter(ow);

		Vector allLines = getAllLines();

		for (int i=0; i<allLines.size(); ++i)
			{
			String line = (String)allLines.elementAt(i);
			w.write(line,0,line.length());
			// newLine writes the platform separator, so the original line endings are not kept.
			// The writer uses the default charset.
			w.newLine();
			}

		w.flush();
		ow.flush();
		out.flush();
		out.close();

		// This clears the dirty flag and backup of _file. _file, the name and the recorded
		// timestamp stay as they were.
		clearDirty();
		_differentFromFileOnDisk = false;
		return;
		}
	catch (IOException e)
		{
		throw new IDEError(e);
		}
	}

/**
 * Save the file if it has been modified.
 * If not explicit and file not writable, don't do anything.
 *
 * @param explicit a boolean specifying whether this is coming from
 * user interaction or internally in the development application.
 */

void save(boolean explicit) throws IDEError
	{
    // Unnamed files and files missing from disk are never written, not even created.
    if (_file == null || !exists())
		{
		return;
		}

	// true if user-edits have possibly been made
	// (but also see setDifferentFromFileOnDisk(boolean) )

	if (_differentFromFileOnDisk)
		{
		// A read-only file is skipped silently on an implicit save. An explicit save reports
		// ErrorCantSave.
		if (!_file.canWrite())
			{
			// Can't write to a non-writeable file

			if (!explicit)
				return;

			_ide.throwError("ErrorCantSave", _file.getPath());
			}
		}

	// true if user-edits have possibly been made

	if (_differentFromFileOnDisk)
		{
		try
			{
			FileOutputStream out = new FileOutputStream(_file);
			OutputStreamWriter ow = new OutputStreamWriter(out);
			BufferedWriter w = new BufferedWriter(ow);

			Vector allLines = getAllLines();

			for (int i=0; i<allLines.size(); ++i)
				{
				String line = (String)allLines.elementAt(i);
				w.write(line,0,line.length());
				w.newLine();
				}

			w.flush();
			ow.flush();
			out.flush();
			out.close();

			// Record the new timestamp so that checkIfStale does not take this write for an
			// outside edit.
			recordFileState();
			_ide.getBrowser().updateBrowseInfo(_file);
			}
		catch (IOException e)
			{
			throw new IDEError(e);
			}
		}

	_differentFromFileOnDisk = false;
	// An implicit save leaves the dirty flag and backup in place, so promptForSave still asks the
	// user later.
	if (!explicit)
		return;
	clearDirty();
	}

/**
 * Read lines from the stream into the vector.  Read errors are logged
 * and reading stops.
 */
static void readSourceLines(IDE ide, IDEFile source, FileInputStream in,Vector lines)
			throws IDEError
	{
	BufferedReader rdr;
	try
		{
		rdr = new BufferedReader(new InputStreamReader(in),
				java.lang.Math.max(1, in.available())); // buffer size must be positive,
																// even when the file is reported
																// as 0-length.
		 }
	catch (IOException e)
		{
		Util.logError(e);
		return;
		}
	for (;;)
		{
		String s;
		try
			{
			// readLine strips line terminators. The end of the stream ends the loop.
			if ((s = rdr.readLine()) == null)
				break;
			}
		catch (IOException e)
			{
			Util.logError(e);
			break;
			}
		lines.addElement(s);
		}
	}

/**
 * Interface used to notify clients of changed state on this file.
 */

public static interface ChangeListener
	{
	/*
	* The state of the file has changed.
	*/
	public void changed();
	}
	}
