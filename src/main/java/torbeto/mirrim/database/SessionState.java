/*
 * Contract pairing a frame handler session with a mode byte and an active flag.
 */
package torbeto.mirrim.database;

public interface SessionState 
{
    FrameHandler getSession();
    
    byte getMode();
    
    boolean isActive();
    
    void setActive( boolean active );
    
    void setSession( FrameHandler session );
    
    void setMode( byte mode );
}
