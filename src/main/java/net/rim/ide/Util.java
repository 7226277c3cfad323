package net.rim.ide;

import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * The Util class contains general static utility methods.
 */
class Util {
  //cache of short blank strings
  private static String[] _blankCache = new String[10];
  static final int MAX_WORD = 132; //longest chunk produced by breakString
  static final int MB = 0;
  static final int KB = 1;
  static final int BYTES = 2;
  private static Hashtable _canonicalParents = new Hashtable();
  private static Hashtable _canonicalFiles = new Hashtable();
  static int versionMajor = 0;
  static int versionMinor = 0;

  static final String alxExtension = ".alx";
  static final String codeExtension = ".cod";
  static final String cslExtension = ".csl";
  static final String csoExtension = ".cso";
  static final String csvExtension = ".csv";
  static final String debugExtension = ".debug";
  static final String dmpExtension = ".dmp";
  static final String dllExtension = ".dll";
  static final String exportExtension = ".export";
  static final String gifExtension = ".gif";
  static final String htmlExtension = ".html";
  static final String jarExtension = ".jar";
  static final String jadExtension = ".jad";
  static final String javaExtension = ".java";
  static final String jsExtension = ".js"; // javascript
  static final String ECMAExtension = ".ecma"; // javascript
  static final String projectExtension = ".jdp"; //java development project
  static final String workspaceExtension = ".jdw"; //java development workspace
  static final String jpgExtension = ".jpg";
  static final String keyExtension = ".key";
  static final String lstExtension = ".lst";
  static final String pngExtension = ".png";
  static final String rapcExtension = ".rapc"; //response file
  static final String languageRDBExtension = ".rdb"; //resource database
  static final String languageResourceExtension = ".rrc"; //resource
  static final String languageHeaderExtension = ".rrh"; //header
  static final String txtExtension = ".txt";
  static final String xmlExtension = ".xml";

  static final String[] xmlExtensions = new String[]{xmlExtension, ".htm", htmlExtension, ".xhtml", ".svg", ".wml", ".theme"};
  static final String[] siblingFileExtensions = new String[]{lstExtension, debugExtension};
  static final String[] deployableFileExtensions = new String[]{codeExtension, jarExtension, lstExtension, debugExtension, cslExtension, csoExtension};
  static final String[] eraseableFileExtensions = new String[]{codeExtension, lstExtension, debugExtension, cslExtension, csoExtension};
  static final String[] imageExtensions = new String[]{pngExtension, gifExtension, jpgExtension};

  //------------------------
  // Setup
  //------------------------
  static {
    // initialize the blank cache
    _blankCache[0] = "";
    for (int i = 1; i < _blankCache.length; i++) {
      _blankCache[i] = fill(i, ' ');
    }
  }

  //------------------------
  // Strings
  //------------------------
  /**
   * Replace every tab in the string with blanks up to the next tab stop
   *
   * @param str     the string to process
   * @param tabSize the distance between tab stops
   * @return the string without tabs
   */
  static String detab(String str, int tabSize) {
    int index;
    while ((index = str.indexOf('\t')) != -1) {
      // Each tab becomes 1 to tabSize blanks. With tabSize 4, a tab at index 5 becomes 3 blanks,
      // so the next character lands at index 8.
      str = str.substring(0, index) + blanks(tabSize - index % tabSize) + str.substring(index + 1);
    } //while
    return str;
  } //detab

  /**
   * Count the occurrences of a character in a string
   *
   * @param line the string to search
   * @param c    the character to count
   * @return the number of occurrences
   */
  static int countChars(String line, char c) {
    int count = 0;
    for (int i = 0; i < line.length(); i++) {
      if (line.charAt(i) == c) {
        count++;
      }
    } //for
    return count;
  } //countChars

  /**
   * Intern a string, allowing null
   *
   * @param txt the string to intern
   * @return the interned string, or null
   */
  static String intern(String txt) {
    if (txt == null) {
      return txt;
    }
    // Null is passed through instead of being interned.
    return txt.intern();
  } //intern

  /**
   * Sound a beep through the IDE
   */
  static void beep() {
    IDE.TheIDE.beep();
  } //beep

  /**
   * Sound the error tone through the IDE
   */
  static void errorTone() {
    IDE.TheIDE.errorTone();
  } //errorTone

  /**
   * Obtain the mnemonic character, the one following the '&amp;' in the name
   *
   * @param name the name to check
   * @return the mnemonic, or '\0' if there is none
   */
  static char getMnemonic(String name) {
    // Only the first '&' counts.
    int amp = name.indexOf('&');
    if (amp == -1) {
      return '\0';
    }
    return name.charAt(amp + 1);
  } //getMnemonic

  /**
   * Remove the mnemonic marker '&amp;' from the name
   *
   * @param name the name to process
   * @return the name without the marker
   */
  static String stripMnemonic(String name) {
    return stripChar(name, '&');
  } //stripMnemonic

  /**
   * Remove the first occurrence of a character from the name
   *
   * @param name the name to process
   * @param ch   the character to remove
   * @return the modified name
   */
  private static String stripChar(String name, char ch) {
    int amp = name.indexOf(ch);
    if (amp == -1) {
      return name;
    }
    return name.substring(0, amp) + name.substring(amp + 1);
  } //stripChar

  //------------------------
  // Numbers
  //------------------------
  /**
   * Obtain a hex representation of a value
   *
   * @param l      the value
   * @param digits the number of digits for the representation
   * @return the hex representation
   */
  static String rawHex(long l, int digits) {
    StringBuffer sb = new StringBuffer(digits);
    while (--digits >= 0) {
      // Only the low digits*4 bits are emitted, and higher bits are dropped: rawHex(0x1234, 2)
      // gives "34".
      sb.insert(0, "0123456789ABCDEF".charAt((int) (l & 0x0FL)));
      l >>= 4;
    } //while
    return sb.toString();
  } //rawHex

  /**
   * Convert an integer to hex
   *
   * @param l      the number to format as hex
   * @param digits the number of digits in the result
   * @return the formatted value
   */
  static String hex(long l, int digits) {
    return "0x" + rawHex(l, digits);
  } //hex

  /**
   * Convert an integer to hex
   *
   * @param i the number to format as hex
   * @return the formatted value
   */
  static String hex(int i) {
    // The int widens with sign extension, but only the low 8 nibbles are printed, so hex(-1) gives
    // "0xFFFFFFFF".
    return hex(i, 8);
  } //hex

  /**
   * Convert a reference to a compact hex representation.
   *
   * @param i the value to format
   * @return the formatted value
   */
  static String hexRef(int i) {
    // A zero reference prints as "null" instead of "@00000000".
    if (i == 0) {
      return "null";
    }
    return "@" + rawHex(i, 8);
  } //hexRef

  //------------------------
  // Vectors and hashtables
  //------------------------
  /**
   * Convert a hashtable to a vector. The keys are sorted in the vector to allow
   * for predictable results. The result is in the format key, value, key, value,
   * etc.
   *
   * @param h the hashtable to process
   * @return the resulting vector
   */
  static Vector hashtableToVector(Hashtable h) {
    Vector vKeys = new Vector(h.size());
    for (Enumeration e = h.keys(); e.hasMoreElements();) {
      vKeys.addElement(e.nextElement());
    } //for
    // Keys are ordered case-insensitively by toString(), so the output order does not depend on
    // hash order.
    stringSort(vKeys, false);
    Vector v = new Vector(vKeys.size() * 2);
    for (int i = 0; i < vKeys.size(); i++) {
      Object key = vKeys.elementAt(i);
      v.addElement(key);
      v.addElement(h.get(key));
    } //for
    return v;
  } //hashtableToVector

  /**
   * Convert a hashtable to a string in the format key;value;key;value, etc.
   *
   * @param h the hashtable to process
   * @return the resulting string
   */
  static String hashtableToString(Hashtable h) {
    return vectorToString(hashtableToVector(h));
  } //hashtableToString

  /**
   * Convert a vector to a string for storage as a property
   *
   * @param v the vector of strings to process
   * @return the semicolon-delimited string
   */
  static String vectorToString(Vector v) {
    return vectorToString(v, false);
  } //vectorToString

  /**
   * Convert a vector of strings to quoted string where strings containing
   * spaces are quoted.  The returned string delimits vector elements with
   * a semicolon.
   *
   * @param v the vector of string to process
   * @return the quoted string
   */
  static String vectorToQuotedStrings(Vector v) {
    return vectorToString(v, true);
  } //vectorToQuotedStrings

  /**
   * Quotes a file name containing a space once environment variables are replaced
   *
   * @param fileName the file name to quote
   * @return the quoted string
   */
  static String quoteFile(String fileName) {
    // The decision uses the expanded text, but the unexpanded name is what gets quoted, so "$(X)"
    // is quoted when X expands to a path containing a blank.
    if (replaceEnvVars(fileName).indexOf(' ') == -1) {
      return fileName;
    }
    return "\"" + fileName + "\"";
  } //quoteFile

  /**
   * Doubles every "$" character in the given string that does not start
   * a "$(" variable reference.
   *
   * @param id the string to process
   * @return the modified string
   */
  static String doubleDollar(String id) {
    // Stepping by two moves past both the "$" just inserted and the original one, and past "$("
    // when it is skipped. For example "a$b" becomes "a$$b", while "$(X)" stays unchanged.
    for (int index = id.indexOf('$'); index != -1; index = id.indexOf('$', index + 2)) {
      if (index + 1 != id.length() && id.charAt(index + 1) == '(') {
        continue;
      }
      id = id.substring(0, index) + "$" + id.substring(index, id.length());
    }
    return id;
  }

  /**
   * Internal routine to convert a vector to a string
   *
   * @param v     the vector to convert
   * @param quote true if spaces in strings are to be quoted
   * @return the resulting string
   */
  private static String vectorToString(Vector v, boolean quote) {
    if (v == null) {
      return null;
    }
    if (v.size() == 0) {
      return "";
    }
    String str = v.elementAt(0).toString();
    if (quote) {
      str = quoteFile(str);
    }
    if (v.size() == 1) {
      return str;
    }
    StringBuffer sb = new StringBuffer(str);
    for (int i = 1; i < v.size(); i++) {
      String nextStr = v.elementAt(i).toString();
      if (quote) {
        nextStr = quoteFile(nextStr);
      }
      sb.append(';');
      sb.append(nextStr);
    } //for
    return sb.toString();
  } //vectorToString

  /**
   * Convert a vector of the form key, value, key, value into a hashtable
   *
   * @param v the vector to convert
   * @return the hashtable
   */
  static Hashtable vectorToHashtable(Vector v) {
    Hashtable h = new Hashtable(v.size() / 2 + 1);
    for (int i = 0; i < v.size(); i += 2) {
      Object key = v.elementAt(i);
      // An odd trailing key with no value is stored with "" as its value. A repeated key keeps its
      // last value.
      if (i + 1 >= v.size()) {
        h.put(key, "");
      } else {
        h.put(key, v.elementAt(i + 1));
      } //else
    } //for
    return h;
  } //vectorToHashtable

  /**
   * Convert a semicolon-separated string to a hashtable.
   *
   * @param str the string to convert
   * @return the resulting hashtable
   */
  static Hashtable stringToHashtable(String str) {
    return vectorToHashtable(stringToVector(str));
  } //stringToHashtable

  /**
   * Convert a semicolon-separated string to a vector
   *
   * @param str the string to convert
   * @return the resulting vector
   */
  static Vector stringToVector(String str) {
    return stringToVector(str, ";");
  } //stringToVector

  /**
   * Convert a string to a vector with a specified separator
   *
   * @param str the string to convert
   * @param sep the separator character
   * @return the resulting vector
   */
  static Vector stringToVector(String str, String sep) {
    Vector v = new Vector();
    if (str == null) {
      return v;
    } //if
    // StringTokenizer treats sep as a set of characters and skips empty tokens, so "a;;b" gives
    // two elements. An element containing ';' will not survive a round trip through
    // vectorToString.
    for (StringTokenizer t = new StringTokenizer(str, sep); t.hasMoreTokens();) {
      v.addElement(t.nextToken());
    } //for
    return v;
  } //stringToVector

  //------------------------
  // Miscellaneous
  //------------------------
  /**
   * Breaks strings into several strings, each no more than <code>MAX_WORD</code>
   * chars long.  Appends them into an array, to be handed over to ListBox so
   * that they do not get truncated.
   *
   * @param str object to be broken up
   * @return the Object[] containing the broken string.
   */
  static Object breakString(Object str) {
    if (str == null) {
      return str;
    }
    if (!(str instanceof String)) {
      return str;  //not a String object
    }
    Vector v = new Vector();
    // Empty lines disappear because StringTokenizer skips empty tokens. A 300-character line
    // becomes chunks of 132, 132 and 36.
    for (StringTokenizer t = new StringTokenizer(str.toString(), "\n"); t.hasMoreTokens();) {
      String token = t.nextToken();
      while (token.length() > MAX_WORD) {
        v.addElement(token.substring(0, MAX_WORD));
        token = token.substring(MAX_WORD);
      } //while
      if (token.length() != 0) {
        v.addElement(token);
      } //if
    } //for
    return v.toArray();
  } //breakString

  /**
   * Route all output through this method
   *
   * @param x object to be said
   */
  static void say(Object x) {
    System.out.print(x == null ? "null" : x.toString());
  } //say

  /**
   * Route all output through this method
   *
   * @param x object to be said
   */
  static void sayln(Object x) {
    say(x);
    System.out.println("");
  } //sayln

  //--------------------------
  // Sub-strings
  //--------------------------
  /**
   * Determine whether the given character is a word delimiter. A word delimiter
   * is any character that is not part of a Java identifier.
   *
   * @param ch the character to check
   * @return true if ch is a word separator
   */
  static boolean isWordDelim(char ch) {
    return Character.isJavaIdentifierPart(ch) ? false : true;
  } //isWordDelim

  /**
   * Internal helper class for <code>wordRange</code>.
   *
   * @see #wordRange
   */
  static class WordRange {
    public int start;
    public int end;

    WordRange(int start, int end) {
      this.start = start;
      this.end = end;
    }
  } //WordRange

  /**
   * Obtain the range of characters that records the beginning and end of the
   * given position in the string.
   *
   * @param str   the string to process
   * @param index the index in the string to check
   * @return the string range of words at index
   */
  static WordRange wordRange(String str, int index) {
    if (str == null) {
      return null;
    }
    if (index >= str.length()) {
      return null;
    }
    //find start of word
    int start = index;
    // The scan starts at index itself. If that character is a delimiter, start ends up at index +
    // 1 and end at index, and the check below returns null. For "foo.bar" at index 5, the range is
    // 4..7, which is "bar".
    while (start >= 0 && !isWordDelim(str.charAt(start))) {
      start--;
    } //while
    start++;
    //find end of word
    int end = index;
    while (end < str.length() && !isWordDelim(str.charAt(end))) {
      end++;
    } //while
    if (end <= start) {
      return null;
    }
    return new WordRange(start, end);
  } //wordRange

  /**
   * Obtain the range of characters that records the beginning and end of the
   * given position in the string.
   *
   * @param str   the string to process
   * @param index the index in the string to check
   * @return the word at index
   */
  static String wordAt(String str, int index) {
    WordRange range = wordRange(str, index);
    if (range == null) {
      return null;
    }
    return str.substring(range.start, range.end);
  } //wordAt

  /**
   * Obtain the end position of a word in the string
   *
   * @param str   the string to process
   * @param index the index where the end is sought
   * @return the end index, or -1 if not found
   */
  static int wordEnd(String str, int index) {
    WordRange range = wordRange(str, index);
    if (range == null) {
      return -1;
    }
    return range.end;
  } //wordEnd

  /**
   * Obtain the start position of a word in the string
   *
   * @param str   the string to process
   * @param index the index where the end is sought
   * @return the start index, or -1 if not found
   */
  static int wordStart(String str, int index) {
    WordRange range = wordRange(str, index);
    if (range == null) {
      return -1;
    }
    return range.start;
  } //wordStart

  //--------------------------
  // Files
  //--------------------------
  /**
   * Replace environment variables in the string.
   *
   * @param str the string to process
   * @return the modified string
   */
  static String replaceEnvVars(String str) {
    return replaceEnvVars(str, true);
  } //replaceEnvVars

  static String replaceEnvVars(String str, boolean leaveDollarIfVarNotFound) {
    int from = 0;
    while (true) {
      int start = str.indexOf("$(", from);
      if (start == -1) {
        return str;
      }
      // A "$(" with no closing ")" after it ends the scan, and the rest of the string is left as
      // is.
      int end = str.indexOf(")", start);
      if (end == -1) {
        return str;
      }
      String var = str.substring(start + 2, end);
      // An unknown reference that is kept is skipped by searching on from its ")".
      from = end;
      //find var in environment
      String prop = getEnvVar(var);
      if (prop == null) {
        prop = System.getProperty(var);
      } //if
      if (prop == null) { //$(FOO) not found
        if (leaveDollarIfVarNotFound) { //$ remains
          continue;
        } else { //remove the reference
          // This removes every occurrence of the reference, so the scan restarts at the same start
          // index.
          str = replace(str, "$(" + var + ")", "");
          from = start;
          continue;
        }
      }
      // A value naming an existing file or directory is substituted in canonical form. Any other
      // value goes in verbatim.
      File f = new File(prop);
      if (f.exists()) {
        f = getCanonicalFile(f);
        str = replace(str, "$(" + var + ")", f.getPath());
      } else {
        str = replace(str, "$(" + var + ")", prop);
      }
      // Rescanning from start means text that was just substituted is itself searched for further
      // "$(" references.
      from = start;
    } //while
  } //replaceEnvVars

  /**
   * Replace every occurrence of a sub-string in a string
   *
   * @param str    the original string
   * @param oldObj the Object to replace
   * @param newObj the replacement Object
   * @return the modified string
   */
  static String replace(String str, Object oldObj, Object newObj) {
    if (str == null) {
      return str;
    }
    if (oldObj == null) {
      return str;
    }
    // A null replacement leaves the string untouched, so subst() with a null word keeps its "%n"
    // marker.
    if (newObj == null) {
      return str;
    }
    String oldStr = oldObj.toString();
    String newStr = newObj == null ? "" : newObj.toString();
    int oldIndex;
    // Each pass searches again from the start of the string, so the replacement must not contain
    // the searched text or this loop never ends.
    while ((oldIndex = str.indexOf(oldStr)) != -1) {
      str = str.substring(0, oldIndex) + newStr + str.substring(oldIndex + oldStr.length());
    } //while
    return str;
  } //replace

  /**
   * Substitute %1 in a string.
   *
   * @param str  the string to process
   * @param word the substitution string
   * @return the resulting string
   */
  static String subst(String str, Object word) {
    return replace(str, "%1", word);
  } //subst1

  /**
   * Substitute %1 and %2 in a string.
   *
   * @param str   the string to process
   * @param word1 the substitution string for %1
   * @param word2 the substitution string for %2
   * @return the resulting string
   */
  static String subst(String str, Object word1, Object word2) {
    // Markers are replaced from the highest number down, so text inserted for a higher marker that
    // contains a lower marker such as "%1" is substituted again.
    return subst(replace(str, "%2", word2), word1);
  } //subst2

  /**
   * Substitute %1, %2, and %3 in a string
   *
   * @param str   the string to process
   * @param word1 the substitution string for %1
   * @param word2 the substitution string for %2
   * @param word3 the substitution string for %3
   * @return the resulting string
   */
  static String subst(String str, Object word1, Object word2, Object word3) {
    return subst(replace(str, "%3", word3), word1, word2);
  } //subst3

  /**
   * Substitute %1, %2, %3, and %4 in a string
   *
   * @param str   the string to process
   * @param word1 the substitution string for %1
   * @param word2 the substitution string for %2
   * @param word3 the substitution string for %3
   * @param word4 the substitution string for %4
   * @return the resulting string
   */
  static String subst(String str, Object word1, Object word2, Object word3, Object word4) {
    return subst(replace(str, "%4", word4), word1, word2, word3);
  } //subst4

  /**
   * Substitute %1, %2, %3, %4, and %5 in a string
   *
   * @param str   the string to process
   * @param word1 the substitution string for %1
   * @param word2 the substitution string for %2
   * @param word3 the substitution string for %3
   * @param word4 the substitution string for %4
   * @param word5 the substitution string for %5
   * @return the resulting string
   */
  static String subst(String str, Object word1, Object word2, Object word3, Object word4, Object word5) {
    return subst(replace(str, "%5", word5), word1, word2, word3, word4);
  } //subst5

  //--------------------------
  // Files
  //--------------------------
  /**
   * Check for same file
   *
   * @param srcFile the source file
   * @param dstFile the destination file
   * @return true if they are the same file
   */
  static boolean sameFile(File srcFile, File dstFile) {
    return getCanonicalFile(srcFile).equals(getCanonicalFile(dstFile));
  } //sameFile

  /**
   * Determine the name of the backup file
   *
   * @param file for which the backup name is to be computed
   * @return the backup file
   */
  private static File getBackupFile(File file) {
    // The backup sits beside the file, named with a tilde before and after the name, e.g.
    // "dir/A.java" gives "dir/~A.java~".
    return new File(file.getParent() + File.separator + '~' + file.getName() + '~');
  } //getBackupFile

  /**
   * Determine whether a file has a backup file
   *
   * @param file to check
   * @return true if the file has a backup
   */
  static boolean hasBackup(File file) {
    return getBackupFile(file).exists();
  } //hasBackup

  /**
   * Copy a file to another name
   *
   * @param srcName is the source file
   * @param dstName is the target location
   * @return true if the copy was successful
   */
  static boolean copyFile(String srcName, String dstName) throws IOException {
    return copyFile(new File(srcName), new File(dstName));
  } //copyFile

  /**
   * Copies the source file to the destination file
   *
   * @param srcFile is the file to copy
   * @param dstFile is the copy
   * @return true if the operation succeeded
   */
  static boolean copyFile(File srcFile, File dstFile) throws IOException {
    // Copying a file onto itself returns at once. Opening the output stream first would truncate
    // the source before it is read.
    if (sameFile(srcFile, dstFile)) {
      return true;
    } //if
    byte[] buffer = new byte[512];
    FileInputStream src;
    try {
      src = new FileInputStream(srcFile);
    } catch (IOException x) {
      return false;
    }
    FileOutputStream dst;
    try {
      dst = new FileOutputStream(dstFile);
    } catch (IOException x) {
      src.close();
      return false;
    }
    boolean rc;
    try {
      int got;
      while ((got = src.read(buffer)) != -1) {
        dst.write(buffer, 0, got);
      }
      rc = true;
    } catch (IOException x) {
      rc = false;
    }
    src.close();
    dst.close();
    // The destination is given the source's modification time, even when the copy loop failed.
    dstFile.setLastModified(srcFile.lastModified());
    return rc;
  } //copyFile

  /**
   * Create a backup of a file
   *
   * @param file for which the backup is to be created
   */
  static void createBackup(File file) {
    try {
      copyFile(file, getBackupFile(file));
    } catch (IOException x) {
    }
  } //createBackup

  /**
   * Restore a file from backup
   *
   * @param file to be copied from backup
   */
  static void restoreFromBackup(File file) {
    try {
      // The backup is erased only once the copy back has succeeded.
      if (copyFile(getBackupFile(file), file)) {
        eraseBackup(file);
      }
    } catch (IOException x) {
    }
  } //restoreFromBackup

  /**
   * Erase a backup file
   *
   * @param file to be erased
   */
  static void eraseBackup(File file) {
    File f = getBackupFile(file);
    if (f.exists()) {
      f.delete();
    } //if
  } //eraseBackup

  /**
   * Erase the edit, action, and keyboard commands from a component
   *
   * @param comp is the component to clean
   */
  static void nukeActions(JComponent comp) {
    // Only the maps installed by the look and feel are replaced. Bindings put directly on the
    // component's own input and action maps remain.
    SwingUtilities.replaceUIInputMap(comp, JComponent.WHEN_FOCUSED, null);
    SwingUtilities.replaceUIInputMap(comp, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, null);
    SwingUtilities.replaceUIInputMap(comp, JComponent.WHEN_IN_FOCUSED_WINDOW, null);
    SwingUtilities.replaceUIActionMap(comp, null);
  } //nukeActions

  /**
   * Validate a filename string
   *
   * @param ide the IDE for reporting errors
   * @param f   the file to verify
   * @throws IDEError if the file name is not valid
   */
  static void validateFileName(IDE ide, File f) throws IDEError {
    // Canonicalising first means a relative name such as "." is checked by the directory name it
    // resolves to.
    f = getCanonicalFile(f);
    String name = f.getName();
    // Names that are empty or start with '.' have no base name before the extension.
    if (name.length() == 0 || name.indexOf('.') == 0) {
      ide.throwError("ErrorNullName", name);
    } else if (name.indexOf(' ') != -1) {
      ide.throwError("ErrorNoSpaces", name);
    } //if
  } //validateFileName

  /**
   * Validate a project name string
   *
   * @param ide the IDE for reporting errors
   * @param f   the file to verify
   * @throws IDEError if the file name is not valid
   */
  static void validateProjectName(IDE ide, File f) throws IDEError {
    validateFileName(ide, f);
    // This uses the name as passed, not the canonical one checked above.
    String name = f.getName();
    if (!Character.isJavaIdentifierStart(name.charAt(0))) {
      ide.throwError("ErrorNotId", name);
    } //if
    // Only the part before the first '.' has to be a Java identifier, so the extension is not
    // checked.
    for (int i = 1; i < name.length() && name.charAt(i) != '.'; i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) {
        ide.throwError("ErrorNotId", name);
      }
    } //for i
  } //validateProjectName

  /**
   * Extension class to compare two strings ignoring character case
   */
  static class StringCompare implements Comparator {
    public int compare(Object o1, Object o2) {
      // Identical references compare equal without calling toString().
      if (o1 == o2) {
        return 0;
      }
      return o1.toString().compareToIgnoreCase(o2.toString());
    } //compare
  } //StringCompare

  //--------------------------
  // Vectors and arrays
  //--------------------------
  /**
   * Sort a vector of strings, ignoring case
   *
   * @param v the Vector to sort
   * @return an int[] index of new order of elements, ala Swing tables
   */
  static int[] indexSort(Vector v) {
    if (v.size() <= 1) {
      return new int[v.size()];
    }
    int[] index = new int[v.size()];
    for (int i = 0; i < index.length; i++) {
      index[i] = i;
    }

    // This is a bubble sort that reorders v in place. After sorting, index[k] holds the original
    // position of the element now at k, e.g. ["b","a"] gives [1,0].
    while (true) {
      boolean change = false;
      for (int i = 1; i < v.size(); i++) {
        Object e1 = v.elementAt(i - 1);
        Object e2 = v.elementAt(i);
        if (e1.toString().compareToIgnoreCase(e2.toString()) > 0) {
          v.setElementAt(e2, i - 1);
          v.setElementAt(e1, i);
          int temp = index[i];
          index[i] = index[i - 1];
          index[i - 1] = temp;
          change = true;
        } //if
      } //for
      if (!change) {
        return index;
      }
    } //while
  } //indexSort

  /**
   * Sort the vector of strings
   *
   * @param v     the Vector to sort
   * @param uniq  if true then duplicates are removed
   */
  static void stringSort(Vector v, boolean uniq) {
    Object[] array = v.toArray();
    stringSort(array);
    v.removeAllElements();
    for (int i = 0; i < array.length; i++) {
      v.addElement(array[i]);
    } //for
    if (uniq) {
      // Stepping back after a removal compares the same position again, so a run of three equal
      // strings shrinks to one. The uniqueness test is case-sensitive, while the sort above
      // ignores case.
      for (int i = 0; i < v.size() - 1; i++) {
        if (v.elementAt(i).toString().compareTo(v.elementAt(i + 1).toString()) == 0) {
          v.removeElementAt(i--);
        }
      } //for
    } //if
  } //stringSort

  /**
   * Sort the vector using the given Comparator object
   *
   * @param v      the Vector to sort
   * @param compare the Comparator to use in the sort
   */
  static void vectorSort(Vector v, Comparator compare) {
    Object[] array = v.toArray();
    Arrays.sort(array, compare);
    v.removeAllElements();
    for (int i = 0; i < array.length; i++) {
      v.addElement(array[i]);
    } //for
  } //vectorSort

  /**
   * Sort a vector of strings
   *
   * @param v the Vector to sort
   */
  static void stringSort(Vector v) {
    stringSort(v, false);
  } //stringSort

  /**
   * Sort an array of strings
   *
   * @param array the Object[] array of strings to sort
   */
  static void stringSort(Object[] array) {
    Arrays.sort(array, new StringCompare());
  } //stringSort

  //--------------------------
  // Time
  //--------------------------
  /**
   * Put the current thread to sleep.
   *
   * @param millis the number of milliseconds to sleep
   */
  static void sleep(int millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException x) {
    }
  } //sleep

  //--------------------------
  // Numbers
  //--------------------------
  /**
   * Convert an integer x number of bytes to y.yK (1024 based).
   */
  static String formatK(int i) {
    if (i > 1024) {
      int numK = i / 1024;
      // The tenths digit is truncated, not rounded: 1536 gives "1.5K" and 2047 gives "1.9K".
      // Exactly 1024 is not above the limit and stays "1024".
      int point = ((i % 1024) * 10) / 1024;
      return numK + "." + point + "K";
    } else {
      return "" + i;
    }
  } //formatK

  /**
   * Convert text string into bytes converting MB, KB, and BYTES
   * as appropriate.
   *
   * @param txt the text string to convert
   * @return number of bytes if successful else -1
   */
  static int convertToBytes(String txt) {
    if (txt == null || txt.trim().length() == 0) {
      return -1;
    } //invalid

    txt = txt.toLowerCase();

    int unitIndex;
    // Unit letters are found anywhere, with "m" checked before "k", and everything from the letter
    // onward is dropped. A "b" is only stripped when there is no "m" or "k".
    if ((unitIndex = txt.indexOf("m")) != -1) {
      txt = txt.substring(0, unitIndex);
      return convertToBytes(txt, MB);
    } else if ((unitIndex = txt.indexOf("k")) != -1) {
      txt = txt.substring(0, unitIndex);
      return convertToBytes(txt, KB);
    }

    unitIndex = txt.indexOf("b");
    if (unitIndex != -1) {
      txt = txt.substring(0, unitIndex);
    } //if
    return convertToBytes(txt, BYTES);
  } //convertToBytes

  /**
   * Converts string into bytes converting from unit passed in (i.e. if
   * unit = MB (1024-based) converts txt into number of bytes denoted by txt.
   *
   * @param txt  the string to process
   * @param unit either MB, KB, or BYTES as defined in Util
   * @return the converted number
   */
  static int convertToBytes(String txt, int unit) {
    int dec = txt.indexOf(".");
    int value = -1;

    try {
      if (dec == -1) { // no decimal point, integer
        try {
          value = Integer.parseInt(txt);
        } catch (NumberFormatException nfe) {
          nfe.printStackTrace();
          return -1;
        }
        switch (unit) {
          case MB:
            // "2m" gives 2 * 1024 * 1024 = 2097152. Integer arithmetic is used here, so values
            // above the int range wrap instead of failing.
            value = value * 1024 * 1024;
            break;
          case KB:
            value = value * 1024;
            break;
        }
      } else {
        float f = Float.parseFloat(txt);
        switch (unit) {
          case MB:
            // "1.5m" gives Math.round(1.5f * 1048576) = 1572864. A parse failure on this path is
            // caught below and returns -1.
            value = Math.round(f * 1024 * 1024);
            break;
          case KB:
            value = Math.round(f * 1024);
            break;
          case BYTES:
            value = Math.round(f);
            break;
        }
      }
    } catch (Throwable t) {
      value = -1;
    }
    return value;
  } //convertToBytes

  /**
   * Format a fraction as a percent (integer) string
   *
   * @param i  the numerator
   * @param of the denominator
   * @return the formatted number
   */
  static String formatPercent(int i, int of) {
    if (i == 0 || of == 0) {
      return "0";
    }
    // Integer division truncates: 1 of 3 gives "33".
    return i * 100 / of + "";
  } //formatPercent

  /**
   * Make sure the string is printable in the UNICODE. Any unprintable character
   * is replaced by either a space or a '.'.
   *
   * @param str the string to process
   * @return the printable string
   */
  static String makePrintable(String str) {
    char[] ca = str.toCharArray();
    for (int i = 0; i < ca.length; i++) {
      char c = ca[i];
      // The range 0x20 through 0x80 is kept as is. Other whitespace becomes a blank, and every
      // other character becomes '.'.
      if (c >= 0x20 && c <= 0x0080) {
        continue;
      }
      if (Character.isWhitespace(c)) {
        ca[i] = ' ';
      } else {
        ca[i] = '.';
      } //if
    } //for
    return new String(ca);
  } //makePrintable

  /**
   * Convert a hex String to an int; an optional "0x" prefix is skipped.
   */
  static int parseHex(String str) throws NumberFormatException {
    if (str.startsWith("0x")) {
      str = str.substring(2);
    }
    // Only a lowercase "0x" prefix is skipped. Integer.parseInt with radix 16 rejects a
    // signed-overflowing value such as "FFFFFFFF" with NumberFormatException.
    return Integer.parseInt(str, 16);
  } //parseHex

  /**
   * Fill a string of a given length with a given character
   *
   * @param n the desired length
   * @param ch the filling character
   * @return the filled string
   */
  static String fill(int n, char ch) {
    char[] ca = new char[n];
    java.util.Arrays.fill(ca, ch);
    return new String(ca);
  } //fill

  /**
   * Obtain a string of a given number of blanks
   *
   * @param n the desired length
   * @return the filled string
   */
  static String blanks(int n) {
    // Lengths 0 to 8 come from the cache. Longer ones are built on each call.
    if (n < _blankCache.length - 1) {
      return _blankCache[n];
    }
    return fill(n, ' ');
  } //blanks

  //--------------------------
  // Graphics
  //--------------------------
  /**
   * Format a rectangle into a string
   *
   * @param r the rectangle to format
   * @return the formatted string
   */
  static String rectangleToString(Rectangle r) {
    StringBuffer sb = new StringBuffer("(");
    sb.append(r.x);
    sb.append(",");
    sb.append(r.y);
    sb.append(",");
    sb.append(r.width);
    sb.append(",");
    sb.append(r.height);
    sb.append(")");
    return sb.toString();
  } //rectangleToString

  /**
   * Create a rectangle from a string description
   *
   * @param str the string to process
   * @return the resulting rectangle, or <code>null</code> if the string is malformed
   */
  static Rectangle stringToRectangle(String str) {
    Rectangle r = new Rectangle();
    try {
      StringTokenizer t = new StringTokenizer(str, "(,)", false);
      // This reads the "(x,y,w,h)" form written by rectangleToString. Missing or non-numeric parts
      // give null, and extra parts are ignored.
      r.x = Integer.parseInt(t.nextToken());
      r.y = Integer.parseInt(t.nextToken());
      r.width = Integer.parseInt(t.nextToken());
      r.height = Integer.parseInt(t.nextToken());
      return r;
    } catch (Throwable t) {
      return null;
    } //catch
  } //stringToRectangle

  /**
   * Obtain the canonical version of a file. This is performed as quickly as possible,
   * with memory traded for time during repeated calls. The same effect could be
   * obtained with <code>getCanonicalFile()</code>.
   *
   * @param f the file for which the canonical name is sought
   * @return the canonical version of the file, or the file itself if an IOException occurs.
   */
  static File getCanonicalFile(File f) {
    //check for file with path specified
    String path = f.getPath();
    // Results are cached by the path string as given, and the cache is never cleared, so a later
    // call returns whatever the file system looked like on the first call for that path.
    File canonicalFile = (File) _canonicalFiles.get(path);
    if (canonicalFile != null) {
      return canonicalFile;
    }
    //file is new and unique
    String parent = f.getParent();
    String canonicalParent = null;
    if (parent != null) {
      canonicalParent = (String) _canonicalParents.get(parent);
    }
    // A file whose parent directory has already been canonicalised is built from the cached parent
    // plus its own name, unchanged, without touching the file system.
    if (canonicalParent != null) {
      //parent already processed
      StringBuffer sb = new StringBuffer(canonicalParent);
      sb.append(File.separator);
      sb.append(f.getName());
      canonicalFile = new File(sb.toString());
    } else {
      //parent not computed
      try {
        canonicalFile = f.getCanonicalFile();
      } catch (IOException x) {
        // On failure the file comes back unchanged and nothing is cached, so the next call tries
        // again.
        return f; //return as-is if exception
      } //catch
      canonicalParent = canonicalFile.getParent();
      // Only the parent mapping is cached here. A later sibling in the same directory then takes
      // the shortcut above.
      if (parent != null && canonicalParent != null) {
        _canonicalParents.put(parent, canonicalFile.getParent());
      } //if
    } //else
    //record results
    _canonicalFiles.put(path, canonicalFile);
    return canonicalFile;
  } //getCanonicalFile

  /**
   * Report a fatal error through the IDE.
   */
  static void fatal(Throwable t) {
    IDE.TheIDE.fatal(t);
  } //fatal

  /**
   * Log an error through the IDE.
   *
   * @param t the Throwable to report
   */
  static void logError(Throwable t) {
    IDE.TheIDE.logError(t);
  } //logError

  /**
   * Determine whether the running JDK is at least as modern as the given version.
   *
   * @param major is the desired major release number
   * @param minor is the desired minor release number
   * @return true if the present JDK is at least as new as that given
   */
  static boolean isJDKVersion(int major, int minor) {
    // A major version of 0 means java.version has not been read yet. Only its first two numbers
    // are kept, e.g. "1.4.2" gives major 1 and minor 4.
    if (versionMajor == 0) {
      StringTokenizer t = new StringTokenizer(System.getProperty("java.version").toString(), ".", false);
      versionMajor = Integer.parseInt(t.nextToken());
      versionMinor = t.hasMoreTokens() ? Integer.parseInt(t.nextToken()) : 0;
    } //if
    if (versionMajor > major) {
      return true;
    }
    if (versionMajor < major) {
      return false;
    }
    return versionMinor >= minor;
  } //isJDKVersion

  /**
   * Obtain a wild-card version of the extension
   *
   * @param ext is the extension to wild-card
   * @return the newly created wild-card
   */
  static String wildCard(String ext) {
    return "*" + ext;
  } //wildCard

  /**
   * Store the given environment variable
   *
   * @param var   the name of the environment variable
   * @param value the value of the variable
   */
  static void setEnvVar(String var, String value) {
    // Names are upper-cased on every set, get and clear, so variable names match regardless of
    // case.
    _envVars.setProperty(var.toUpperCase(), value);
  } //setEnvVar

  /**
   * Obtain the value of an environment variable
   *
   * @param key the environment variable to find
   * @return the value, or null if not found
   */
  static String getEnvVar(String key) {
    return _envVars.getProperty(key.toUpperCase());
  } //getEnvVar

  /**
   * Obtain an expanded form of a simple wildcard string
   *
   * @param ide  is the IDE for error reporting
   * @param text is the string containing wildcards
   * @return the expanded string
   */
  static String expandSimpleWildCards(IDE ide, String text) {
    StringTokenizer st = new StringTokenizer(text);
    StringBuffer sb = new StringBuffer();
    for (; st.hasMoreTokens(); ) {
      String tok = st.nextToken();
      // Tokens are split on whitespace. Tokens without '*' or '?' are copied through with a
      // trailing blank.
      int regexSymbol = tok.indexOf('*');
      if (regexSymbol == -1) {
        regexSymbol = tok.indexOf('?');
        if (regexSymbol == -1) {
          sb.append(tok);
          sb.append(" ");
          continue;
        }
      }
      int slash = tok.lastIndexOf(File.separatorChar);
      // Wildcards are only expanded in the last path component. A wildcard inside a directory part
      // leaves the token verbatim.
      if (slash >= regexSymbol) {
        sb.append(tok);
        sb.append(" ");
        continue;
      }
      String path = ".";
      if (slash > -1) {
        path = tok.substring(0, slash + 1);
      }
      File dir = new File(path);
      if (!dir.exists()) {
        sb.append(tok);
        sb.append(" ");
        continue;
      }
      String searchPattern = null;
      if (path.equals(".")) {
        // A token without a separator is matched in the current directory as a whole.
        searchPattern = tok.substring(0, tok.length());
      } else {
        searchPattern = tok.substring(path.length(), tok.length());
      }
      Perl5Matcher matcher = new Perl5Matcher();
      Perl5Compiler compiler = new Perl5Compiler();
      searchPattern = GlobCompiler.globToPerl5(searchPattern.toCharArray(), 6);
      Pattern fPattern = null;
      try {
        fPattern = compiler.compile(searchPattern, 1);
      } catch (MalformedPatternException mpe) {
        ide.getBuildMessages().addLine(mpe.toString());
      }
      final Pattern fPatternF = fPattern;
      final Perl5Matcher fMatcher = matcher;
      FilenameFilter filter = new FilenameFilter() {
        public boolean accept(File dir, String name) {
          if (fMatcher.matches(name, fPatternF)) {
            return true;
          }
          return false;
        }
      };
      // Each match is replaced by its canonical path. A pattern matching nothing removes the
      // token, and the result always ends with a blank unless it is empty.
      File[] fileList = dir.listFiles(filter);
      for (int i = 0; i < fileList.length; i++) {
        try {
          sb.append(fileList[i].getCanonicalPath());
          sb.append(" ");
        } catch (IOException ioe) {
          //do nothing
        }
      } //for
    } //for
    return sb.toString();
  } //expandSimpleWildCards

  //------------------------
  // Titles
  //------------------------
  /**
   * Finds the titles for Buttons and Menu Items and menus and makes sure that they
   * don't stick out of the containing Dialog or Frame
   *
   * @param c     the container in which the string should fit. Can be null.
   * @param title the title of the container to eventually be drawn in the Dialog's Title area
   * @return A string that fits in the Dialog Frames bounds.
   */
  static String fitTitleString(Container c, String title) {
    if (c == null || title == null) {
      return title;
    }
    int width = c.getWidth();

    Font f = c.getFont();
    if (f == null) {
      return title;
    }
    FontMetrics fm = c.getFontMetrics(f);
    if (fm == null) {
      return title;
    }

    Insets insets = c.getInsets();
    // The inner width is reduced by a fixed PADDING as well as the insets.
    width = width - insets.left - insets.right - PADDING;
    int sWidth = fm.stringWidth(title);
    int length = title.length();
    if (length < 10) {
      return title; //no shrinking beyond 10 chars
    }

    if (sWidth > width) {
      int del = sWidth - width;
      // Characters to drop are estimated at AVG_CHAR pixels each. A title 500 wide in a 400 area
      // loses 100 / 4 = 25 leading characters, so the end of the title stays visible.
      int cRemove = del / AVG_CHAR;
      if ((length - cRemove) < 10) {
        // At least the last 10 characters are always kept.
        cRemove = length - 10; //ensures that at least 10 chars are left in string
      }
      return title.substring(cRemove, length);
    } else {
      return title;
    }
  } //fitTitleString

  /**
   * Remove the given environment variable, if it exists.
   *
   * @param key is the variable to remove
   */
  static void clearEnvVar(String key) {
    _envVars.remove(key.toUpperCase());
  } //clearEnvVar

  /**
   * Obtain a copy of all environment variables
   */
  static Properties cloneEnvVars() {
    return (Properties) _envVars.clone();
  } //cloneEnvVars

  /**
   * Save a copy of all environment variables
   */
  static void pushEnvVars() {
    // A clone is pushed, so later changes to the current variables do not alter the saved copy.
    _envStack.addElement(_envVars.clone());
  } //pushEnvVars

  /**
   * Retrieve the stashed environment properties
   */
  static void popEnvVars() {
    int index = _envStack.size() - 1;
    // Popping replaces the current variables with the saved copy, discarding everything set since
    // the matching push. Calls must pair with pushEnvVars, since an empty stack makes elementAt
    // throw.
    _envVars = (Properties) _envStack.elementAt(index);
    _envStack.removeElementAt(index);
  } //popEnvVars

  /**
   * Convert a Properties list into an array of strings
   *
   * @param props is the Properties list to copy into the array
   * @return the array of name=value strings
   */
  static String[] propertiesToArray(Properties props) {
    String[] array = new String[props.size()];
    int i = 0;
    for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
      String key = (String) e.nextElement();
      String value = props.getProperty(key);
      array[i++] = key + "=" + value;
    } //for
    return array;
  } //propertiesToArray

  /**
   * Determine whether a given name represents an XML file
   *
   * @param name is the name to check
   * @return true if name represents an XML file
   */
  public static boolean isXmlExtension(String name) {
    for (int i = 0; i < xmlExtensions.length; ++i) {
      // The match is case-sensitive, so ".XML" is not recognised.
      if (name.endsWith(xmlExtensions[i])) {
        return true;
      }
    }
    return false;
  } //isXmlExtension

  /**
   * Obtain the relative string of <code>f</code> with respect to <code>owner</code>
   * @param f the file for which the relative name is sought
   * @param owner the file to use as the base
   * @return the file path name of f as relative to owner
   */
  static String makeRelative(File f, File owner) {
    // Paths starting with a variable reference are kept as written, so they still expand later.
    if (f.getPath().startsWith("$(")) {
      return f.getPath();
    }
    String to = owner.getParent();
    if (!to.endsWith(File.separator)) {
      to += File.separator;
    }
    String name = f.getPath();
    if (!name.startsWith(to)) {
      //find common directory
      String commonPrefix = to;
      // The common prefix is found character by character and then cut back to its last separator.
      // This avoids matching a partial directory name.
      while (!name.startsWith(commonPrefix)) {
        commonPrefix = commonPrefix.substring(0, commonPrefix.length() - 1);
      }
      if (commonPrefix.length() == 0) {
        return name;
      }
      //truncate pathnames stopping after the last slash
      int index = commonPrefix.lastIndexOf(File.separator) + 1;
      name = name.substring(index);
      to = to.substring(index);
      //prepend .. to each directory in to
      for (index = -1; (index = to.indexOf(File.separator, index + 1)) != -1; ) {
        StringBuffer sb = new StringBuffer("..");
        sb.append(File.separator);
        sb.append(name);
        name = sb.toString();
      }
      //done
      return name;
    }
    //name is based in owner directory, so truncate name
    name = name.substring(to.length());
    return name;
  } //makeRelative

  static String makeRelative(String fileName, File owner) {
    return makeRelative(new File(fileName), owner);
  }

  /**
   * Obtain the absolute name for the file name as compared to other
   * @param name is the name to convert to absolute path
   * @param other is the file to use as the basis
   * @return the absolute name for name compared to other
   */
  static String makeAbsolute(String name, File other) {
    if (name.startsWith("$(")) {
      return name;
    }
    // A second character of ':' is taken as a drive-letter absolute path. Every other name,
    // including one starting with a separator, is joined to the owner's directory.
    if (name.length() >= 2 && name.charAt(1) == ':') {
      return name;
    }
    StringBuffer sb = new StringBuffer(other.getParent());
    sb.append(File.separator);
    sb.append(name);
    return sb.toString();
  } //makeAbsolute

  /**
   * Obtain the relative vector of names with respect to a given owner as a Vector
   * @param v is the Vector of names to convert
   * @param owner is the file to use as the basis for relative names
   * @return the converted Vector
   */
  static Vector makeRelativeVector(Vector v, File owner) {
    Vector newV = new Vector();
    for (int i = 0; i < v.size(); i++) {
      newV.addElement(makeRelative((String) v.elementAt(i), owner));
    } //for
    return newV;
  } //makeRelativeVector

  /**
   * Obtain the absolute vector of names with respect to a given owner as a Vector
   * @param v is the Vector of names to convert
   * @param owner is the file to use as the basis for relative names
   * @return the converted Vector
   */
  static Vector makeAbsoluteVector(Vector v, File owner) {
    Vector newV = new Vector();
    for (int i = 0; i < v.size(); i++) {
      newV.addElement(makeAbsolute((String) v.elementAt(i), owner));
    } //for
    return newV;
  } //makeAbsoluteVector

  /**
   * Determine whether two Vectors of Strings differ
   * @param v1 is one vector to compare
   * @param v2 is the other vector to compare
   * @return true if the vectors are unequal
   */
  static boolean stringVectorsDiffer(Vector v1, Vector v2) {
    // Two null vectors count as equal. Otherwise the comparison is element by element,
    // order-sensitive and case-sensitive.
    if ((v1 == null) != (v2 == null)) {
      return true;
    }
    if (v1 == null) {
      return false;
    }
    if (v1.size() != v2.size()) {
      return true;
    } //if
    for (int i = 0; i < v1.size(); i++) {
      if (((String) v1.elementAt(i)).compareTo((String) v2.elementAt(i)) != 0) {
        return true;
      } //if
    } //for
    return false;
  } //stringVectorsDiffer

  /**
   * Make an extension to be used when checking siblings.
   * @param s is the extension
   * @return dash plus extension (i.e., ".java" -> "-.java")
   */
  static String makeSiblingExtension(String s) {
    return "-" + s;
  }
  
  /**
   * Determine whether the given file is pure Java.
   * @param f the file to check
   * @return true if f has a .java extension
   */
  static boolean isJavaFile(File f) {
    if (f == null) {
      return false;
    }
    String name = f.getPath();
    return name.endsWith(".java");
  } //isJavaFile
  
  /**
   * Determine whether the given file is ECMAScript.
   * @param f the file to check
   * @return true if f has a .js or .ecma extension
   */
  static boolean isECMAScriptFile(File f) {
    if (f == null) {
      return false;
    }
    String name = f.getPath();
    return name.endsWith(".js") || name.endsWith(".ecma");
  } //isECMAScriptFile
  //------------------------
  // Exit handling
  //------------------------
  static void errorExit() {
    System.exit(1);
  }

  static void normalExit() {
    System.exit(0);
  }

//------------------------
// Data
//------------------------
  private static int PADDING = 100;
  private static int AVG_CHAR = 4;

  static Properties _envVars = new Properties();
  static Vector _envStack = new Vector();
} //Util
