package net.rim.shared.service.admin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A PropertyFilter that matches with shell-style '*' and '?' wildcards, always case-insensitive.
 */
public class SimplifiedRE implements PropertyFilter
{
  public final static char BACKSLASH = '\\';
  /**
   * Only sets the initial capacity estimate; the builder grows as needed.
   */
  public final static double EXPANSION_FACTOR = 1.3;

  // Cached mask of the ASCII characters that are meta characters of standard
  // regular expressions and must be escaped with a backslash.
  private final static boolean [] metaCharTable = new boolean[128];
  static
  {
	Arrays.fill(metaCharTable, 0, metaCharTable.length, false);
	// The table is indexed by character code, so only ASCII characters can be escaped.
	metaCharTable[ '(' ] = true;
	metaCharTable[ ')' ] = true;
	metaCharTable[ '[' ] = true;
	metaCharTable[ ']' ] = true;
	metaCharTable[ '\\'] = true;
	metaCharTable[ '.' ] = true;
	metaCharTable[ '+' ] = true;
	metaCharTable[ '|' ] = true;
	metaCharTable[ '&' ] = true;
	metaCharTable[ '^' ] = true;
	metaCharTable[ '$' ] = true;
	metaCharTable[ '?' ] = true;
	metaCharTable[ '*' ] = true;
	metaCharTable[ '-' ] = true;
	metaCharTable[ '}' ] = true;
	metaCharTable[ '{' ] = true;
  }

  /**
   * Converts wildcard string to equivalent Reg Exp representation.
   * The following characters have taken on special meaning in wildcards
   * processing:
   *
   *    ?       matches any single character
   *    *       matches any sequence of characters (from 0 to many)
   *    \\?     turns off ? evaluation to cause char to be treated literally
   *    \\*     turns off * evaluation to cause char to be treated literally
   */
  public static String wildcardToRegex(String tok)
  {
	// Example: "a*.b?" splits into "a", "*", ".b", "?", "" and gives "a.*\\.b.".
	StringBuilder rex = new StringBuilder();

	String[] stokens = splitWildcards(tok);

	for (int i=0; i<stokens.length; i++) {
	  if (stokens[i].equals("*")) {
		rex.append(".*");
	  }
	  else if (stokens[i].equals("\\*")) {
		rex.append("\\*");
	  }
	  else if (stokens[i].equals("?")) {
		rex.append(".");
	  }
	  else if (stokens[i].equals("\\?")) {
		rex.append("\\?");
	  }
	  else {
		rex.append(escapeMetaChars(stokens[i]));
	  }
	}

	return rex.toString();
  }

  /**
   * The same conversion under the names its other callers use.
   */
  public static String toStandardRegex(String tok)
  {
	return wildcardToRegex(tok);
  }

  public static String toRegex(String tok)
  {
	return wildcardToRegex(tok);
  }

  public static String convertSimplifiedREToStandardRE(String tok)
  {
	return wildcardToRegex(tok);
  }

  public static String escapeMetaChars(String rawString)
  {
    String dirty = rawString;
    StringBuilder clean = new StringBuilder((int)(EXPANSION_FACTOR * dirty.length()));

    char ch;

    for (int i = 0, dirtyLen = dirty.length(); i < dirtyLen; i++) {
      ch = dirty.charAt(i);

      if (isMetaChar(ch)) {
        clean.append(BACKSLASH);
      }

	  clean.append(ch);
    }

    return clean.toString();
  }

  /**
   * If the given character is a meta-character used by standard regular
   * expressions, return true else false.
   * @param c character to check
   * @return boolean true if character is a meta-character
   */
  public static boolean isMetaChar(char c)
  {
    // Characters at or above 128 are never escaped.
    return (c < metaCharTable.length) ? metaCharTable[c] : false;
  }

  /**
   * Splits wildcard expression into substrings using * and ?
   * as token delimiters.
   *
   * Splitting is complicated by the fact that the tokens \\?
   * and \\* are not to be interpreted symbolically and thus
   * are not to be used as a token but rather the characters
   * '?' and '*' should be matched literally against the text.
   *
   * Examples are:   "dum*dum" = { "dum", "*", "dum" }
   *                 "abc\\*abc" = { "abc", "\\*", "abc" }
   *
   * @return String[] the tokens
   */
  private static String[] splitWildcards(String srcStr)
  {
	List list = new ArrayList();

	int length = srcStr.length();

	// A backslash is an escape only directly before '?' or '*'. Elsewhere it stays in the text
	// token and is escaped as a literal. Adjacent wildcards produce empty tokens, and these add
	// nothing.
	int start = 0;
	for (int i=0; i<length; i++) {
	  switch (srcStr.charAt(i)) {
	  case '?':
		if (i > 0 && srcStr.charAt(i-1) == '\\') {
		  list.add(srcStr.substring(start, i-1));
		  list.add("\\?");
		}
		else {
		  list.add(srcStr.substring(start, i));
		  list.add("?");
		}

		start = i + 1;

		break;
	  case '*':
		if (i > 0 && srcStr.charAt(i-1) == '\\') {
		  list.add(srcStr.substring(start, i-1));
		  list.add("\\*");
		}
		else {
		  list.add(srcStr.substring(start, i));
		  list.add("*");
		}

		start = i + 1;

		break;
	  default:
		break;
	  }
	}

	// The remainder after the last wildcard is always added, even if empty.
	list.add(srcStr.substring(start));

	return (String[])list.toArray(new String[list.size()]);
  }

  private final String source;
  private final Pattern pattern;
  private final int flags;

  public SimplifiedRE(String source)
  {
	this(source, 0);
  }

  public SimplifiedRE(String source, int flags)
  {
	// Null, empty and "*" leave pattern null, which makes the filter a wildcard that accepts every
	// value.
	if (source == null || source.length() == 0 || "*".equals(source)) {
	  pattern = null;
	}
	else {
	  // flags are not passed to the compiler; they only serve as the priority.
	  pattern = Pattern.compile(wildcardToRegex(source), Pattern.CASE_INSENSITIVE);
	}

	this.source = source;
	this.flags = flags;
  }

  @Override
  public boolean contains(String value)
  {
	// matches() requires the whole value to match, not a substring.
	return isWildcard() || pattern.matcher(value).matches();
  }

  @Override
  public boolean isWildcard()
  {
	return pattern == null;
  }

  @Override
  public int getPriority()
  {
	return flags;
  }

  @Override
  public boolean covers(PropertyFilter other)
  {
	// Coverage is exact, case-sensitive equality of the source text. "*" does not cover "a*", and
	// null and "" do not cover each other.
	if (other == null || (!(other instanceof SimplifiedRE))) {
	  return false;
	}
	else {
	  SimplifiedRE that = (SimplifiedRE)other;
	  if (this.source == null) {
		return that.source == null;
	  }
	  else {
		return this.source.equals(that.source);
	  }
	}
  }

  public static void main(String[] args)
  {
	// Expects the wildcard expression as the first argument.
	String wildcard = args[0];
	String standardRE = wildcardToRegex(wildcard);
	System.out.println("Simplified RE: " + wildcard);
	System.out.println("Standard RE: " + standardRE);
  }
}
