/*
 * Parses a resource file character by character into a ResourceCollection, choosing one of three
 * grammars by the path: header, locale file, or resource database. Scanning goes through read and
 * peek, which share a one-character look-ahead, and through skip, which drops blanks and comments
 * and keeps the last comment in _comment until takeComment hands it to the definition that
 * follows. name, string, version and value read tokens on top of skip. readHeader, readBundle and
 * readDB combine those tokens and store the results in the collection. Each instance reads one
 * Reader once and is created only by IDEReadResource.
 */
package net.rim.sdk.rc;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;
import java.util.Vector;

import net.rim.sdk.CompilerException;

/**
 * Reads resource files into a ResourceCollection. A header (.rrh) holds
 * <pre>
 *   package com.example;
 *   originalLocale en;
 *   dndTemplateString="...";
 *   KEY#0=12;
 * </pre>
 * a locale file (name_locale.rrc) holds <code>KEY#version="text";</code> or
 * <code>KEY#version={ "a", "b", };</code>, and a resource database (.rdb) holds
 * <code>locale#bundle#KEY#version=...;</code>. Versions are hex; a comment right before a
 * definition belongs to it.
 */
public class ResourceCompiler
{
    private Reader _in;
    private String _path;
    private ResourceCollection _rc;
    /**
     * Counts the '\n' characters consumed so far, starting at 1, for error messages.
     */
    private int _line = 1;
    /**
     * -2 means nothing is buffered, since -1 already stands for the end of input.
     */
    private int _peek = -2;
    private String _comment;

    private ResourceCompiler(ResourceCollection rc, Reader in, String path)
    {
        _rc = rc;
        _in = in;
        _path = path;
    }

    public static void IDEReadResource(ResourceCollection rc, Reader in, String path, boolean quiet)
        throws IOException, CompilerException
    {
        // The database grammar is chosen by a case-insensitive ".rdb" ending, and a null path is
        // never a database.
        IDEReadResource(rc, in, path, quiet, path != null && path.toLowerCase().endsWith(".rdb"));
    }

    public static void IDEReadResource(ResourceCollection rc, Reader in, String path, boolean quiet, boolean isDB)
        throws IOException, CompilerException
    {
        ResourceCompiler c = new ResourceCompiler(rc, in, path);
        String lower = path == null ? "" : path.toLowerCase();
        // Anything that is neither a database nor a .rrh file is read as a locale file, with its
        // locale taken from the file name.
        if (isDB)
            c.readDB();
        else if (lower.endsWith(".rrh"))
            c.readHeader();
        else
            c.readBundle(localeOf(path));
    }

    /**
     * The locale in a file name: "Res_fr_CA.rrc" is fr_CA, "Res.rrc" the root locale.
     */
    static Locale localeOf(String path)
    {
        String name = new java.io.File(path == null ? "" : path).getName();
        int ubar = name.indexOf('_');
        int dot = name.indexOf('.');
        if (dot == -1)
            dot = name.length();
        // The first underscore starts the locale and the first dot ends it: "Res_fr_CA.rrc" gives
        // "fr_CA". An underscore that appears only after the dot, or no underscore at all, gives
        // the root locale.
        return ConvertUtil.localeValueOf(ubar == -1 || ubar > dot ? "" : name.substring(ubar + 1, dot));
    }

    // Scanning /////////////////////////////////////////////////////////////

    private int read() throws IOException
    {
        int c;
        if (_peek != -2)
        {
            c = _peek;
            _peek = -2;
        }
        else
            c = _in.read();
        // Lines are counted here and not in peek, so a newline that was peeked is counted once,
        // when it is consumed.
        if (c == '\n')
            _line++;
        return c;
    }

    private int peek() throws IOException
    {
        if (_peek == -2)
            _peek = _in.read();
        return _peek;
    }

    private CompilerException error(String msg)
    {
        // The column is always 0; only the line is tracked.
        return new CompilerException(_path, new java.io.File(String.valueOf(_path)).getName(), _line, 0, msg);
    }

    /**
     * Skips blanks and comments (a comment is kept for the next definition); the next
     * character, or -1 at the end.
     */
    private int skip() throws IOException, CompilerException
    {
        for (;;)
        {
            int c = peek();
            if (c == -1)
                return -1;
            if (Character.isWhitespace((char) c))
            {
                read();
                continue;
            }
            if (c != '/')
                return c;
            read();
            int next = read();
            StringBuffer b = new StringBuffer("/");
            b.append((char) next);
            // A line comment ends at the newline, which is consumed but not kept.
            if (next == '/')
            {
                while ((c = read()) != -1 && c != '\n')
                    b.append((char) c);
            }
            else if (next == '*')
            {
                int prev = 0;
                while ((c = read()) != -1)
                {
                    b.append((char) c);
                    if (prev == '*' && c == '/')
                        break;
                    prev = c;
                }
                if (c == -1)
                    throw error("unclosed comment");
            }
            else
                throw error("unexpected '/'");
            // Each comment replaces the one before it, so only the last comment ahead of a
            // definition is kept.
            _comment = ConvertUtil.removeCommentFormatting(b);
        }
    }

    private void expect(char ch) throws IOException, CompilerException
    {
        if (skip() != ch)
            throw error("'" + ch + "' expected");
        // The character skip matched is still buffered in _peek, and this read consumes it.
        read();
    }

    /**
     * A name: letters, digits and . _ - (the text up to a separator).
     */
    private String name() throws IOException, CompilerException
    {
        skip();
        StringBuffer b = new StringBuffer();
        int c;
        // The character that ends the name is left unread. A backslash is allowed so that keys can
        // carry escapes, which the callers decode. An empty result means no name was there.
        while ((c = peek()) != -1 && (Character.isLetterOrDigit((char) c) || c == '_' || c == '.' || c == '-' || c == '\\'))
            b.append((char) read());
        return b.toString();
    }

    private String string() throws IOException, CompilerException
    {
        if (skip() != '"')
            throw error("string expected");
        read();
        StringBuffer b = new StringBuffer();
        int c;
        while ((c = read()) != '"')
        {
            if (c == -1 || c == '\n')
                throw error("unterminated string");
            b.append((char) c);
            // The character after a backslash is copied unchecked, so \" does not end the string;
            // escapes stay raw here and the callers decode them.
            if (c == '\\')
                b.append((char) read());
        }
        return b.toString();
    }

    private long version() throws IOException, CompilerException
    {
        String v = name();
        boolean negative = v.startsWith("-");
        if (negative)
            v = v.substring(1);
        if (v.startsWith("0x") || v.startsWith("0X"))
            v = v.substring(2);
        try
        {
            // Versions are hex: "12" gives 18 and "-0x1F" gives -31, while an empty version is 0.
            long l = v.length() == 0 ? 0 : Long.parseLong(v, 16);
            return negative ? -l : l;
        }
        catch (NumberFormatException e)
        {
            throw error("bad version '" + v + "'");
        }
    }

    /**
     * A value: a string, or a list of strings in braces.
     */
    private Object value() throws IOException, CompilerException
    {
        if (skip() != '{')
            return ConvertUtil.escapedToUnicode(string());
        read();
        Vector v = new Vector();
        // Commas are optional and a trailing one is allowed: {"a", "b",} gives a Vector of a and
        // b. At the end of input skip returns -1, so string throws instead of looping.
        while (skip() != '}')
        {
            v.addElement(ConvertUtil.escapedToUnicode(string()));
            if (skip() == ',')
                read();
        }
        // Consumes the closing brace.
        read();
        return v;
    }

    private String takeComment()
    {
        String c = _comment;
        // Cleared so that a comment attaches to at most one definition.
        _comment = null;
        return c;
    }

    // The three kinds of file //////////////////////////////////////////////

    private void readHeader() throws IOException, CompilerException
    {
        while (skip() != -1)
        {
            String key = name();
            if (key.length() == 0)
                throw error("name expected");
            if (key.equals("package") || key.equals("originalLocale"))
            {
                String value = name();
                expect(';');
                if (key.equals("package"))
                    _rc.setPackage(value);
                else
                    _rc.setOriginalLocale(value);
                // Comments on package and originalLocale are dropped here so they do not attach to
                // the next key.
                takeComment();
                continue;
            }
            if (key.equals("dndTemplateString"))
            {
                expect('=');
                _rc.setDNDTemplateString(ConvertUtil.escapedToUnicode(string()));
                expect(';');
                continue;
            }
            expect('#');
            // "KEY#0=12;" gives version 0 and id 12; unlike the version, the id is parsed as
            // decimal.
            long version = version();
            expect('=');
            String id = name();
            expect(';');
            try
            {
                // The comment attached is the last one read up to the ';'.
                _rc.addItem(new ResourceItem(ConvertUtil.escapedToUnicode(key), Integer.parseInt(id), version, takeComment()));
            }
            catch (NumberFormatException e)
            {
                throw error("bad id '" + id + "' for " + key);
            }
        }
    }

    private void readBundle(Locale locale) throws IOException, CompilerException
    {
        // Fetched before the loop, so even an empty file registers its locale.
        java.util.Hashtable bundle = _rc.getBundle(locale);
        while (skip() != -1)
        {
            String key = ConvertUtil.escapedToUnicode(name());
            if (key.length() == 0)
                throw error("name expected");
            String comment;
            Object value;
            long version;
            try
            {
                expect('#');
                version = version();
                expect('=');
                value = value();
                expect(';');
                comment = takeComment();
            }
            catch (CompilerException e)
            {
                // Without list-errors mode, the first fault ends the compile. The key is read
                // outside the try, so a missing name always throws.
                if (!_rc.getListErrors())
                    throw e;
                _rc.addError(locale, new ResourceItemDefinition(key, "", 0, takeComment(), e.toString()));
                // go on after the next ';'
                int c;
                // Skips to and past the next ';' so reading resumes at the next definition.
                while ((c = read()) != -1 && c != ';')
                    ;
                continue;
            }
            // The check applies only once a header with keys has been read; a locale file read
            // alone accepts any key.
            String error = _rc.getResourceItem(key) == null && _rc.enumerateIds().hasMoreElements() ? "not in the header" : null;
            ResourceItemDefinition definition = new ResourceItemDefinition(key, value, version, comment, error);
            if (error != null)
                _rc.addError(locale, definition);
            // A definition flagged as unknown is still stored in the bundle, and a repeated key
            // replaces the earlier one.
            bundle.put(key, definition);
        }
    }

    private void readDB() throws IOException, CompilerException
    {
        while (skip() != -1)
        {
            String locale = name();
            expect('#');
            String bundle = name();
            expect('#');
            String key = ConvertUtil.escapedToUnicode(name());
            expect('#');
            long version = version();
            expect('=');
            Object value = value();
            expect(';');
            // Database lines get no header check and no error text and are kept in file order; any
            // fault throws, whatever the list-errors setting.
            _rc.getDBLines().addElement(new ResourceItemDB(key, value, version, takeComment(), null,
                                                           ConvertUtil.localeValueOf(locale), bundle));
        }
    }
}
