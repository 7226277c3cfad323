/*
 * Checks MDSUrlPattern in two ways. One test builds a rule directly from a regular expression and
 * matches URLs against it. The other runs main, which reads a pattern file and prints, for the
 * given URL, whether each pattern matches.
 */
package net.rim.shared.service.authorization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ACL URL patterns that pull and push access is checked against. */
public class MDSUrlPatternTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void patternAllowsItsDomainAndRefusesAnother()
    {
        // The pattern is already a regular expression, not the wildcard form. URLs are matched as
        // host:port/path with no scheme.
        MDSUrlPattern rule = new MDSUrlPattern(1, "PULL", ".*\\.example\\.com:80/.*", "intranet");

        assertTrue(rule.match("www.example.com:80/index.html"));
        assertFalse(rule.match("localhost:8080/private"));
    }

    @Test
    public void mainReportsEachPatternOfTheFile() throws Exception
    {
        File patterns = tmp.newFile("patterns.txt");
        FileWriter w = new FileWriter(patterns);
        // The file mixes a line starting with #, a blank line and two patterns. The assertions
        // check only the two pattern lines.
        w.write("# intranet\n.*\\.example\\.com:80/.*\n\nlocalhost:80/.*\n");
        w.close();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setOut(new PrintStream(buffer, true));
        try
        {
            MDSUrlPattern.main(new String[] { patterns.getPath(), "localhost:80/a" });
        }
        finally
        {
            System.setOut(stdout);
        }
        String out = buffer.toString();
        // Each result line is tab-separated: the URL, the verdict, then the pattern.
        assertTrue(out, out.contains("localhost:80/a\tdoes not match\t.*\\.example\\.com:80/.*"));
        // A matching line has two tabs after matches, where a non-matching line has one after does
        // not match.
        assertTrue(out, out.contains("localhost:80/a\tmatches\t\tlocalhost:80/.*"));
    }
}
