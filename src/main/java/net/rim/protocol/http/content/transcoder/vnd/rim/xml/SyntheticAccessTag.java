package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

//Class to provide a dummy parameter 
//to get access to the private constructor of WbxmlOutput.  
class SyntheticAccessTag
{
    /**
     * Holds no state, so a fresh instance per call behaves like any other.
     */
    SyntheticAccessTag()
    {

    }
}
