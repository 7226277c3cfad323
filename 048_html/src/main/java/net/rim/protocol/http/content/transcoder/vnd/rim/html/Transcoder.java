/*
 * Command-line timing driver that loads an HTML page, passes it as text/html to
 * ContentTranscoder.transcode a given number of times, and prints the average time per call. The
 * page is fetched with HttpClient for an http URL, read from standard input for "-", or read from
 * a local file otherwise. Optional arguments choose a device profile, image threshold and quality,
 * and gateway properties, which go into a fresh property table on every iteration. Only the last
 * iteration's output is written to the output file.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Hashtable;

import net.rim.utility.thread.GlobalThreadPool;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

public final class Transcoder extends YKHtmlTranscoder
{
    /**
     * Arguments by position are input, output file and iteration count, then optional device,
     * image threshold, image quality, RDF version and gateway properties. An optional argument is
     * read only when every earlier position is present.
     */
    public static final void main(String[] args)
	{
	    try
	    {
	        ByteArrayOutputStream out = null;
	        
	        // This early return, like the one for a bad HTTP status, leaves main before the
	        // System.exit call at the end.
	        if (args.length < 3)
	        {
	            System.out.println("Usage: Transcoder URL OUTPUT-FILE ITERATIONS [DEVICE-TO-SIMULATE] " + 
	                "[NUM-IMAGES-TO-FETCH] [IMAGE-QUALITY] [RDF-VERSION] [MARKUP-VERSION]");
	            return;
	        }
	        byte[] data = null;
	        int length = 0;
	        URL url = null;
	        if (args[0].startsWith("http://"))
	        {
	        	url = new URL(args[0]);
	        	HostConfiguration hcfg = new HostConfiguration();
		        HttpClient httpClient = new HttpClient();
		        
		        hcfg.setHost(url.getHost(), url.getPort(), url.getProtocol());
		        
		        String path = url.getPath();
	    		String query = url.getQuery();
	    		if (query != null)
	    		{
	    			path += "?" + query;
	    		}
	        	GetMethod getMethod = new GetMethod(path);
	
	            getMethod.setFollowRedirects(true);
	            httpClient.executeMethod(hcfg, getMethod);
	            if (getMethod.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
	            {
	                System.out.println("Error: " + getMethod.getStatusLine().getStatusCode() + " " + getMethod.getStatusText());  
	                return;
	            }
	
	            data = getMethod.getResponseBody();
	            length = data.length;
	        }

	        else
	        {
	            if ("-".equals(args[0]))
	            {
	                ByteArrayOutputStream bout = new ByteArrayOutputStream(2 * 1024);
	                byte[] buffer = new byte[512];
	                int read = 0;
	
	                while ((read = System.in.read(buffer, 0, buffer.length)) != -1)
	                {
	                    bout.write(buffer, 0, read);
	                }
	
	                data = bout.toByteArray();
	                // Input from stdin or a file has no address of its own, so a fixed URL is
	                // passed to the transcoder instead.
	                url = new URL("http://www.cnn.com");
	                length = data.length;
	            }
	            else
	            {
	                FileInputStream fis = new FileInputStream(args[0]);
	                data = new byte[fis.available()];
	                url = new URL("http://www.cnn.com");
	                fis.read(data);
	                fis.close();
	            }
	        }
	        
			// A device argument also starts the shared GlobalThreadPool with 20 threads; the stop
			// near the end uses the same test.
			if (args.length > 3)
			{
				GlobalThreadPool profiler = GlobalThreadPool.getInstance();
				profiler.setPoolSize(20);
				profiler.start();
			}
			
	        long start;
	        int iterations = Integer.parseInt(args[2]);
	        long totaltime = 0;
	        
	        String imageThreshold = null;
	        
	        String uaProf = "http://uaprof.example/go/mobile/profiles/uaprof/6710/4.0.0.rdf";
	        // Device 8800 with RDF version 4.2.0 gives a profile path ending /8800/4.2.0.rdf;
	        // without a version it ends /8800/4.0.0.rdf.
	        if (args.length > 6)
	        {
	        	uaProf = "http://uaprof.example/go/mobile/profiles/uaprof/" + args[3] + "/" + args[6] + ".rdf";
	        } else if (args.length > 3)
	        {
	        	uaProf = "http://uaprof.example/go/mobile/profiles/uaprof/" + args[3] + "/4.0.0.rdf";
	        }
	        
	        if (args.length > 4)
	        {
	            imageThreshold = args[4];
	        }
	        else
	            imageThreshold = "0";
	               
	        String imageQuality = "1";
	        if (args.length > 5)
	        {
	        	imageQuality = args[5];
	        }

	        String markupType = "application/vnd.rim.html";
	        	        
	        for (int i = 0; i < iterations; i++)
	        {
	            out = new ByteArrayOutputStream(1024);
	            Hashtable props = new Hashtable();
	            if (args.length > 7)
	            	props.put("x-rim-gw-properties", args[7]);
	            else
	            	props.put("x-rim-gw-properties", "16.7");
	            props.put("x-rim-transcode-content", "*/*");
	            props.put("accept", markupType + ", text/html, text/css, */*");
	            props.put("x-rim-image-threshold", imageThreshold);
	            props.put("x-rim-img-setting", "q=" + imageQuality + ";c=35");
	            
	            if (args.length > 3)
	            	props.put("profile", uaProf);
	
	            // Collecting before reading the clock keeps earlier garbage out of the timed span,
	            // which covers only the transcode call.
	            System.gc();
	
	            start = System.currentTimeMillis();
	
	            byte[] transcoded = ContentTranscoder.transcode("text/html", data, props, null, url);
	
	            totaltime += System.currentTimeMillis() - start;
	            out.write(transcoded);
	            out.close();
	        }
	        
	        // Mean milliseconds per call: 3 iterations totalling 450 ms print 150.0.
	        System.out.println("  " + args[0] + "\tSucceed\t" + (double)totaltime/iterations);
	
	        // out holds only the last result; with zero iterations it is still null, so this write
	        // throws into the catch below.
	        FileOutputStream fos = new FileOutputStream(args[1]);
	        fos.write(out.toByteArray());
	        fos.close();
	        
	        if (args.length > 3)
			{
				GlobalThreadPool profiler = GlobalThreadPool.getInstance();
				profiler.stop();
			}
	    } 
	    catch (Throwable t)
	    {
	        t.printStackTrace();
	        System.out.println(args[0] + "\tFailed");
	    }
	
	    // The exit status is 0 after both success and a caught failure.
	    System.exit(0);
	}         
}
