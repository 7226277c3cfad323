/*
 * Writes serialized HTTP requests and responses to numbered files under a debug directory, for
 * inspection. A shared static counter picks the file slot. advance moves the counter and wraps it
 * at sequenceLimit. Before each save, rotateFiles renames the previous slot's ".b" file to ".a".
 * Failures are printed and swallowed, so dumping never disturbs the caller.
 */
package net.rim.protocol.iplayer.connection.handler.device.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

public class HttpDebugDump
{
    // variables
    //    
    private static int sequence = 0;
    private static int sequenceLimit = 20;
    
    // Methods
    //
    public static void advance()
    {
        // Wraps after the limit: with the limit of 20, sequence 19 advances to 0, so at most 20
        // slots are reused.
        sequence = (sequence+1) % sequenceLimit;
    }
    
    private static void rotateFiles(String filename)
    {
        // Targets the previous slot and wraps below zero: at sequence 0 this gives 0 - 1 + 20 =
        // 19.
        int seqOld = sequence - 1;
        if ( seqOld < 0 )
            seqOld += sequenceLimit;
        
        File oldFile = new File("debug/" + filename + ".b"+seqOld);
        if ( oldFile.exists() )
        {                
            File newFile = new File("debug/" + filename+".a"+seqOld);
            oldFile.renameTo(newFile);
        }
        
    }
    
    public static void saveRequest(HttpRequest request, String filename)
    {
        System.out.println(" Saving Http Request ..... " + filename + ".b"+sequence);
        rotateFiles(filename);
        
        try
        {
            // Overwrites whatever is in the current slot. The debug directory must already exist,
            // or the open fails and the error is only printed.
            FileOutputStream file = new FileOutputStream("debug/"+ filename +".b"+sequence);
            DataOutputStream output = new DataOutputStream(file);
            // The request writes its own wire form into the file, so the dump matches what
            // sendTransmission would send.
            request.sendTransmission(output);
            output.close();
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
        }            
    }

    public static void saveResponse(HttpResponse response, String filename)
    {
        System.out.println(" Saving Http Response ..... " + filename + ".b"+sequence);
        rotateFiles(filename);
        
        try
        {
            FileOutputStream file = new FileOutputStream("debug/"+ filename +".b"+sequence);
            DataOutputStream output = new DataOutputStream(file);
            response.sendTransmission(output);
            output.close();
        }
        catch ( Throwable t )
        {
            t.printStackTrace();
        }            
        
        
    }
}
