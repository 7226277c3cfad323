package net.rim.ippp.groupwise;

import java.util.AbstractCollection;

/**
 * A named request with its attribute payload. The timestamp is wall-clock milliseconds taken at
 * construction, and the state stays 0 until setState is called.
 */
public class PendingRequest
{
   private String name;
   private AbstractCollection payload;
   private int state;
   private long timestamp;

   public PendingRequest(String name, AbstractCollection attributes)
   {
      this.name = name;
      this.payload = attributes;
      this.timestamp = System.currentTimeMillis();
   }
   
   /**
    * @return Returns the name.
    */
   public String getName()
   {
      return name;
   }
   
   /**
    * @return Returns the payload.
    */
   public AbstractCollection getPayload()
   {
      return payload;
   }
   
   /**
    * @return Returns the state.
    */
   public int getState()
   {
      return state;
   }
   
   /**
    * @param state The state to set.
    */
   public void setState(int state)
   {
      this.state = state;
   }
   
   /**
    * @return Returns the timestamp.
    */
   public long getTimestamp()
   {
      return timestamp;
   }
}
