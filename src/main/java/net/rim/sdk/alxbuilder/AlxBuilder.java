package net.rim.sdk.alxbuilder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Writes the application loader file (.alx) of a project: the application with its names in
 * each language, the files it installs, its dependencies (nested applications) and imported
 * .alx files.
 */
public class AlxBuilder
{
    private AlxBuilder()
    {
    }

    /**
     * The title and description of an application in one language.
     */
    public static class Language
    {
        String _language;
        String _country;
        String _title;
        String _description;

        public Language(String language, String country, String title, String description)
        {
            _language = language;
            _country = country;
            _title = title;
            _description = description;
        }
    }

    /**
     * Another .alx file the application refers to.
     */
    public static class AlxImport
    {
        String _path;

        public AlxImport(String path)
        {
            _path = path;
        }
    }

    /**
     * The files installed from a directory, for a version of the device's VM.
     */
    public static class FileSet
    {
        String _directory;
        /**
         * The Vector is stored as given, so changes made to it after construction appear in the
         * written file.
         */
        Vector _files;
        String _vmVersion;

        public FileSet(String directory, Vector files, String vmVersion)
        {
            _directory = directory;
            _files = files;
            _vmVersion = vmVersion;
        }
    }

    /**
     * An application: what it is called, who made it, what it installs and what it needs.
     */
    public static class Alx
    {
        String _id;
        String _title;
        String _description;
        String _version;
        String _vendor;
        String _copyright;
        /**
         * Languages, dependencies and imports are each optional: a null Vector makes
         * writeApplication skip that section.
         */
        Vector _languages;
        FileSet _fileSet;
        Vector _dependencies;
        Vector _imports;

        public Alx(String id, String title, String description, String version, String vendor, String copyright,
                   Vector languages, FileSet fileSet, Vector dependencies, Vector imports)
        {
            _id = id;
            _title = title;
            _description = description;
            _version = version;
            _vendor = vendor;
            _copyright = copyright;
            _languages = languages;
            _fileSet = fileSet;
            _dependencies = dependencies;
            _imports = imports;
        }
    }

    /**
     * Escapes the four characters that could break an element or a double-quoted attribute:
     * "A&B<C" becomes "A&amp;B&lt;C". Apostrophes pass through unchanged, since every attribute is
     * written in double quotes. null becomes "".
     */
    private static String xml(String s)
    {
        if (s == null)
            return "";
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
            case '&': b.append("&amp;"); break;
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '"': b.append("&quot;"); break;
            default: b.append(c);
            }
        }
        return b.toString();
    }

    private static void writeApplication(PrintWriter out, Alx alx, String indent)
    {
        out.println(indent + "<application id=\"" + xml(alx._id) + "\">");
        String in = indent + "    ";
        out.println(in + "<name>" + xml(alx._title) + "</name>");
        out.println(in + "<description>" + xml(alx._description) + "</description>");
        out.println(in + "<version>" + xml(alx._version) + "</version>");
        out.println(in + "<vendor>" + xml(alx._vendor) + "</vendor>");
        out.println(in + "<copyright>" + xml(alx._copyright) + "</copyright>");
        for (int i = 0; alx._languages != null && i < alx._languages.size(); i++)
        {
            Language l = (Language) alx._languages.elementAt(i);
            // language "en" with country "US" gives langid "en_US"; with a null or empty country
            // it is just "en".
            String id = l._country == null || l._country.length() == 0 ? l._language : l._language + "_" + l._country;
            out.println(in + "<language langid=\"" + xml(id) + "\">");
            out.println(in + "    <name>" + xml(l._title) + "</name>");
            out.println(in + "    <description>" + xml(l._description) + "</description>");
            out.println(in + "</language>");
        }
        if (alx._fileSet != null)
        {
            // The Java attribute carries the FileSet's VM version.
            out.println(in + "<fileset Java=\"" + xml(alx._fileSet._vmVersion) + "\">");
            out.println(in + "    <directory>" + xml(alx._fileSet._directory) + "</directory>");
            out.println(in + "    <files>");
            for (int i = 0; alx._fileSet._files != null && i < alx._fileSet._files.size(); i++)
                out.println(in + "        " + xml(String.valueOf(alx._fileSet._files.elementAt(i))));
            out.println(in + "    </files>");
            out.println(in + "</fileset>");
        }
        for (int i = 0; alx._imports != null && i < alx._imports.size(); i++)
            out.println(in + "<import>" + xml(((AlxImport) alx._imports.elementAt(i))._path) + "</import>");
        for (int i = 0; alx._dependencies != null && i < alx._dependencies.size(); i++)
        {
            Object dependency = alx._dependencies.elementAt(i);
            // Dependencies that are not Alx objects are skipped without output; Alx dependencies
            // are written nested inside this application.
            if (dependency instanceof Alx)
                writeApplication(out, (Alx) dependency, in);
        }
        out.println(indent + "</application>");
    }

    /**
     * Writes alx to path + ".alx"; false when the file cannot be written.
     */
    public static boolean write(String path, Alx alx)
    {
        // A null alx returns false before any file is created.
        if (alx == null)
            return false;
        try
        {
            // "out/MyApp" is written to "out/MyApp.alx", encoded as UTF-8 to match the declaration
            // on the next line.
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(path + ".alx"), "UTF-8"));
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            out.println("<loader version=\"1.0\">");
            writeApplication(out, alx, "    ");
            out.println("</loader>");
            out.close();
            // PrintWriter does not throw on write errors, so checkError after close is what
            // reports them; any error makes write return false.
            return !out.checkError();
        }
        catch (IOException e)
        {
            // Reached when the file cannot be opened or the encoding is not supported.
            return false;
        }
    }
}
