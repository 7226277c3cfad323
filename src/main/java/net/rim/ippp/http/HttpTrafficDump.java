/*
 * Writes HTTP requests and responses to files under debug/ for diagnosis, using a ring of 20 slots
 * shared by every dump. rotate moves to the next slot. Each dump first renames the previous slot's
 * ".b" file for the same name to ".a", then writes the current slot's ".b" file. For example,
 * dumping "req" at index 3 renames debug/req.b2 to debug/req.a2 and writes debug/req.b3.
 */
package net.rim.ippp.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Class for dumping Http traffic to the debug directory for diagnostic purposes.
 */
public class HttpTrafficDump {
    /**
     * The current slot, shared by all names; it changes only through rotate.
     */
    private static int index = 0;
    private static int limit = 20;
	
	public static void rotate() {
		// Wraps from 19 back to 0.
		index = (index + 1) % limit;
	}
	
    // Renames the previous ".b" dump of this name to ".a".
    private static void renameExisting(String filename) {
    	// The previous slot wraps too, so at index 0 it is slot 19.
    	int lastIndex = index - 1;
    	if (lastIndex < 0)
    		lastIndex += limit;
		File old = new File("debug/" + filename + ".b" + lastIndex);
		if (old.exists())
		{
			File revised = new File("debug/" + filename + ".a" + lastIndex);
			old.renameTo(revised);
		}
    }
    /**
     * Write errors are printed to standard error and never thrown to the caller.
     */
    public static void dump(HttpRequest request, String filename) {
		System.out.println(" Saving Http Request ..... " + filename + ".b" + index);
		renameExisting(filename);
        try
        {
            FileOutputStream fos = new FileOutputStream("debug/" + filename + ".b" + index );
            DataOutputStream dos = new DataOutputStream(fos);
            request.sendTransmission(dos);

            dos.close();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Writes the response the same way as a request, with the same renaming and error handling.
     */
    public static void dump(HttpResponse response, String filename) {
		System.out.println(" Saving Http Response ..... " + filename + ".b" + index);
		renameExisting(filename);
        try
        {
            FileOutputStream fos = new FileOutputStream("debug/" + filename + ".b" + index );
            DataOutputStream dos = new DataOutputStream(fos);
            response.sendTransmission(dos);

            dos.close();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
}
