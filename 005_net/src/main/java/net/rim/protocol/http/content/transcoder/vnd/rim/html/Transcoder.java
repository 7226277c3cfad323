package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.ByteArrayOutputStream;

import net.rim.utility.threading.JobPoolManager;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;

public final class Transcoder extends TranscoderBase {

    public static final void main(final String[] args) {
        java.net.URL initialUrl = null;

        try {
            byte[] data = null;
            if (args[0].startsWith("http://")) {
                initialUrl = new java.net.URL(args[0]);
                HostConfiguration host = new HostConfiguration();
                HttpClient client = new HttpClient();
                host.setHost(initialUrl.getHost(), initialUrl.getPort(), initialUrl.getProtocol());

                // Build URI
                String path = initialUrl.getPath();
                // The query is added back by hand because GetMethod gets only a path: path "/news"
                // with query "a=1" becomes "/news?a=1".
                String query = initialUrl.getQuery();
                if (query != null) {
                    path = new StringBuffer().append(path).append("?").append(query).toString();
                }

                // Prepare method call
                GetMethod method = new GetMethod(path);
                method.setFollowRedirects(true);

                // Execute call
                client.executeMethod(host, method);

                // Any status other than 200, including a redirect that was not resolved, prints
                // the code and text and stops before any conversion.
                if (method.getStatusLine().getStatusCode() != 200) {
                    System.out.println(new StringBuffer().append("Error: ").append(method.getStatusLine().getStatusCode()).append(" ")
                              .append(method.getStatusText()).toString());
                    // Returning here skips System.exit(0), and JobPoolManager has not been started
                    // yet on this path.
                    return; /* Not succesfull fetch -- terminate */
                }

                data = method.getResponseBody();
            } else if ("-".equals(args[0])) {
                // Standard input is copied in 512-byte reads until read returns -1, so the data is
                // whatever arrived before end of stream.
                ByteArrayOutputStream out = new ByteArrayOutputStream(2048);
                
                byte[] bytes = new byte[512];
                int read;

                while ((read = System.in.read(bytes, 0, bytes.length)) != -1) {
                    out.write(bytes, 0, read);
                }
                
                data = out.toByteArray();
                // Input from stdin or a file has no URL of its own, so a fixed base URL is passed
                // to convert in its place.
                initialUrl = new java.net.URL("http://www.cnn.com");
            } else {
                java.io.FileInputStream fin = new java.io.FileInputStream(args[0]);
                // The array is sized from available() and filled by a single read call.
                int size = fin.available();
                data = new byte[size];
                initialUrl = new java.net.URL("http://www.cnn.com");
                fin.read(data);
                fin.close();
            }

            if (args.length > 3) {
                JobPoolManager.setNumberOfThreads(20);
                JobPoolManager.start();
            }

            byte[] chunk = null;
            ByteArrayOutputStream buffer = null;

            long time = 0;
            // A non-numeric args[2] throws NumberFormatException, which the catch below reports as
            // "Failed".
            int loops = java.lang.Integer.parseInt(args[2]);

            java.util.Hashtable options = null;
            String uaProf = "http://www.devices.example/go/mobile/profiles/uaprof/6710/4.0.0.rdf";
            if (args.length > 3) {
                uaProf = new StringBuffer().append("http://www.devices.example/go/mobile/profiles/uaprof/").append(args[3])
                         .append("/4.0.0.rdf").toString();
            }

            String threshold = "0";
            if (args.length > 4) {
                threshold = args[4];
            }

            for (int loop = 0; loop < loops; loop++) {
                buffer = new ByteArrayOutputStream(1024);
                options = new java.util.Hashtable();
                
                options.put("x-rim-gw-properties", "16.7");
                options.put("x-rim-transcode-content", "*/*");
                options.put("accept", "application/vnd.rim.html, text/html, text/css, */*");
                options.put("x-rim-image-threshold", threshold);
                if (args.length > 3) {
                    options.put("profile", uaProf);
                }
                

                // Collecting garbage before taking the time mark makes it less likely that a
                // collection from the previous pass falls inside the timed interval.
                java.lang.System.gc();
               
                final long mark = java.lang.System.currentTimeMillis();
                chunk = MarkupUtilities.convert("text/html", data, options, initialUrl);                
                // Only the convert call is timed, so fetching, buffering and the gc call are not
                // counted.
                time += java.lang.System.currentTimeMillis() - mark;
                
                buffer.write(chunk);
                buffer.close();
            } // for 

            // Prints the mean milliseconds per pass: a total of 300 ms over 3 loops prints 100.0.
            System.out.println(new StringBuffer().append("  ").append(args[0]).append("\tSucceed\t").append(((double) time / loops))
                      .toString());

            java.io.FileOutputStream output = new java.io.FileOutputStream(args[1]);
            output.write(buffer.toByteArray());
            output.close();

            if (args.length > 3) {
                JobPoolManager.stop();
            }
        } catch (final Throwable throwable) {

            // Catching Throwable also reports errors such as OutOfMemoryError as a failed run
            // instead of ending main with them.
            throwable.printStackTrace();
            System.out.println(new StringBuffer().append(args[0]).append("\tFailed").toString());
        }

        java.lang.System.exit(0);

    } // main()
}
