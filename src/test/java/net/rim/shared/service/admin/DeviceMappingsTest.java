/*
 * Checks the shared DeviceMappings instance in memory and its main method, which prints the
 * mappings held in a serialized cache file. The first test adds a simulator mapping with a
 * mixed-case PIN and e-mail and looks it up both ways in lower case. The second test writes a
 * mappingscache.bin holding a HashMap keyed by Long, points main at that folder, and captures what
 * it prints.
 */
package net.rim.shared.service.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Device mappings: kept by PIN and e-mail, and dumped from the mapping cache file. */
public class DeviceMappingsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void simulatorMappingIsFoundBothWays()
    {
        DeviceMappings mappings = DeviceMappings.getInstance();
        mappings.addSimulatorMapping("2100000A", "User@Example.com", "4.2.1.100");

        assertEquals("2100000a", mappings.findPinByEmail("user@example.com"));
        assertEquals("user@example.com", mappings.findEmailByPin("2100000a"));
    }

    @Test
    public void mainDumpsTheCachedMappings() throws Exception
    {
        HashMap cache = new HashMap();
        cache.put(Long.valueOf(7), new MappingRecord("U7", "2100000b", "seven@example.com", "S1", true, 0, null,
                "4.2.1.100", null, null));
        File dir = tmp.getRoot();
        // main is given the folder, and it reads this file name inside it.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "mappingscache.bin")));
        out.writeObject(cache);
        out.close();

        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // System.out is swapped for a buffer and restored in finally, so later tests print
        // normally even if main throws.
        System.setOut(new PrintStream(buffer, true));
        try
        {
            DeviceMappings.main(new String[] { dir.getPath() });
        }
        finally
        {
            System.setOut(stdout);
        }
        String dump = buffer.toString();
        // Each record prints as its key, e-mail and PIN separated by spaces.
        assertTrue(dump, dump.contains("7 seven@example.com 2100000b"));
        // The dump's last non-blank text is 1, and one record was cached.
        assertTrue(dump, dump.trim().endsWith("1"));
    }
}
