/*
 * Command-line driver that transcodes a fetched URL, standard input ("-") or a file. It writes the
 * result to args[1] and times args[2] repeated runs. Optional args[3] picks a device profile and
 * turns on debug tracing, and args[4] sets the image threshold. Each run builds a fresh header
 * table and calls ContentTranscoder.transcode, and only the average time and the last output are
 * kept.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Hashtable;

import net.rim.ippp.html.handler.rewrite.BaseHtmlTranscoder;
import net.rim.ippp.html.handler.rewrite.ContentTranscoder;
import net.rim.ippp.impl.core.util.debug.DebugTrace;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Command-line test driver that transcodes a URL, a file or standard input.
 * 
 */
public final class Transcoder extends BaseHtmlTranscoder {
    
    public static final void main(String args[]) {
        try {
            // Get access to the data to transcode
            URL base;
            byte[] bufinput;
            if (args[0].startsWith("http://")) {
                base = new URL(args[0]);
                HostConfiguration configuration = new HostConfiguration();
                HttpClient client = new HttpClient();
                configuration.setHost(base.getHost(), base.getPort(), base.getProtocol());
                String path = base.getPath();
                String query = base.getQuery();
                if (query != null) {
                    // The query is re-attached because GetMethod takes a path relative to the host
                    // configuration.
                    path = path + '?' + query;
                }
                GetMethod get = new GetMethod(path);
                get.setFollowRedirects(true);
                client.executeMethod(configuration, get);
                // Any status other than 200 prints the error and returns from main before any
                // output file is written.
                if (get.getStatusLine().getStatusCode() != 200) {
                    System.out.println("Error: " + get.getStatusLine().getStatusCode() + " "
                            + get.getStatusText());
                    return;
                }
                bufinput = get.getResponseBody();
            } else {
                FileInputStream fis;
                if ("-".equals(args[0])) {
                    ByteArrayOutputStream bais = new ByteArrayOutputStream(2048);
                    // Standard input is read in 512-byte chunks until read returns -1.
                    for (;;) {  // Not efficient at all, but it doesn't matter
                        byte[] tmp = new byte[512];
                        int res = System.in.read(tmp, 0, tmp.length);
                        if (res == -1) {
                            break;
                        }
                        bais.write(tmp, 0, res);
                    }
                    bufinput = bais.toByteArray();
                } else {
                    fis = new FileInputStream(args[0]);
                    // The buffer is sized from available() and filled by a single read.
                    bufinput = new byte[fis.available()];
                    fis.read(bufinput);
                    fis.close();
                }
                // Local input still needs a base URL for resolving relative links, so a fixed one
                // is used.
                base = new URL("http://www.cnn.com");
            }
            
            // Transcode the data a few times
            ByteArrayOutputStream baos = null;
            // A fourth argument turns on debug tracing at level 20 as well as setting the profile.
            if (args.length > 3) {
                DebugTrace.setLevel(20);
                DebugTrace.start();
            }
            long time = 0;
            int numTimes = Integer.parseInt(args[2]);
            String profile = "http://www.blackberry.net/go/mobile/profiles/uaprof/6710/4.0.0.rdf";
            if (args.length > 3) {
                profile = "http://www.blackberry.net/go/mobile/profiles/uaprof/" + args[3] + "/4.0.0.rdf";
            }
            String threshold;
            if (args.length > 4) {
                threshold = args[4];
            } else {
                threshold = "0";
            }
            // Headers are rebuilt each run; "16.7" scores 16007 under the base class's major.minor
            // rule.
            for (int i = 0; i < numTimes; i++) {
                baos = new ByteArrayOutputStream(1024);
                Hashtable headers = new Hashtable();
                headers.put("x-rim-gw-properties", "16.7");
                headers.put("x-rim-transcode-content", "*/*");  
                headers.put("accept", "application/vnd.rim.html, text/html, text/css, */*");
                headers.put("x-rim-image-threshold", threshold);
                if (args.length > 3) {
                    headers.put("profile", profile);
                }
                // Garbage is collected before the clock starts, and time gains (end − start) per
                // run, so only the transcode call is measured.
                System.gc();
                time -= System.currentTimeMillis();
                byte[] buf = ContentTranscoder.transcode("text/html", bufinput, headers, base);
                time +=System.currentTimeMillis();
                baos.write(buf);
                baos.close();
            }
            // Prints the mean in milliseconds, e.g. 3 runs totalling 90 ms print 30.0. With a
            // count of 0 it prints NaN, and baos stays null, so the write below throws into the
            // catch.
            System.out.println("  " + args[0] + "\tSucceed\t" + ((double )time)/(numTimes));
            FileOutputStream fos = new FileOutputStream(args[1]);
            // Only the last run's output reaches the file.
            fos.write(baos.toByteArray());
            fos.close();
            if (args.length > 3) {
                DebugTrace.stop();
            }
        } catch (Throwable e) {
            // Any Throwable, including a missing argument, prints a stack trace and a "Failed"
            // line.
            e.printStackTrace();
            System.out.println(args[0] + "\tFailed");
        }
        // Exits with status 0 after both success and failure.
        System.exit(0);
    }
}
