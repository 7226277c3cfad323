/*
 * Writes HTTP requests and responses to numbered files under a relative debug directory, cycling
 * through a fixed ring of slots. The caller moves to the next slot with advanceCounter. Each dump
 * first renames the previous slot's file and then writes the current one.
 */
package net.rim.ippp.auth;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class HttpDebugDumper {
    private static int requestCounter = 0;
    private static int maxDumps = 20;

    public static void advanceCounter() {
        // Wraps back to 0 after maxDumps, so with 20 slots the counter runs from 0 to 19 and then
        // goes back to 0.
        requestCounter = ((requestCounter + 1) % maxDumps);
    }

    // renames the previous slot's ".b" dump to ".a"
    private static void rotateDumpFiles(String name) {
        int i = requestCounter - 1;
        // At slot 0 the previous slot is the last one, which is 19 with the default of 20.
        if (i < 0) {
            i = requestCounter - 1 + maxDumps;
        }

        File file = new File("debug/" + name + ".b" + i);

        if (file.exists())
            file.renameTo(new File("debug/" + name + ".a" + i));
    }

    public static void dumpRequest(HttpRequest request, String name) {
        System.out.println(" Saving Http Request ..... " + name + ".b" + requestCounter);
        rotateDumpFiles(name);
        // Any failure while opening or writing the file is printed, not thrown, so a dump never
        // interrupts the caller.
        try {
            FileOutputStream fileStream = new FileOutputStream("debug/" + name + ".b" + requestCounter);

            DataOutputStream dataStream = new DataOutputStream(fileStream);

            request.sendTransmission(dataStream);

            dataStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void dumpResponse(HttpResponse response, String name) {
        System.out.println(" Saving Http Response ..... " + name + ".b" + requestCounter);
        rotateDumpFiles(name);
        try {
            FileOutputStream fileStream = new FileOutputStream("debug/" + name + ".b" + requestCounter);

            DataOutputStream dataStream = new DataOutputStream(fileStream);

            response.sendTransmission(dataStream);

            dataStream.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
