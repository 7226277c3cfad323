/*
 * Tracks one push over this connection to a single target, to a group that succeeds or fails as a
 * whole, or to several devices that are each reported on their own (multi). Callers add and
 * register packets as they queue them. onPacketSent, onAcknowledged, onError and onDeviceAborted
 * then remove devices from pendingDevices, tell the PushListener, and mark the push done once none
 * are left. Every PushDispatcher permit held is counted in pendingAcks and released when a
 * device's final packet has left, or on failure, release or close. initCounters creates the
 * per-device maps, so a send method must run before any packet is reported.
 */
package net.rim.ippp.proxy.server.gateway.core.connection;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.push.PushDispatcher;
import net.rim.ippp.push.PushException;
import net.rim.ippp.push.PushListener;
import net.rim.ippp.a.b.g.m.queue.FlowControlQueue;
import net.rim.ippp.core.engine.services.protocol.push.request.error.PushUndeliverableException;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

public class PushConnection extends HttpConnection2
{
   private PushListener listener;
   private String destination;
   private int outstandingPackets;
   /**
    * Devices whose final packet has not yet been sent; a group releases its one permit only when
    * this reaches zero.
    */
   private int totalCount;
   /**
    * Permits this push still holds: one for a single or group push, one per device for multi. Each
    * release decrements it, and close returns whatever is left.
    */
   private int pendingAcks;
   /**
    * Set by the latest addPacket call, so it applies to the whole connection, not to one device.
    */
   private boolean finalPacket;
   private boolean paused;
   private boolean done;
   private String abortReason;
   private String errorMessage;
   private long timeout;
   private boolean retryable;
   private boolean complete;
   private boolean flushed;
   public boolean multi;
   public boolean group;
   public boolean success;
   // device -> push destination
   private Map pendingDevices;
   /**
    * Maps each packet object to its device; register fills it, and it is created only for group
    * and multi pushes.
    */
   private HashMap objectKeys;
   private HashMap counts;
   /**
    * Per device, packets added but not yet sent; a missing key means that device's permit has
    * already been dealt with.
    */
   private HashMap inFlight;
   /**
    * In single mode this holds an empty-string marker once anything is acknowledged, after which
    * releaseDevice refuses to cancel.
    */
   private HashSet acknowledged;

   public PushConnection()
   {
      listener = null;
      outstandingPackets = 0;
      totalCount = 1;
      pendingAcks = 1;
      finalPacket = false;
      paused = false;
      done = false;
      abortReason = null;
      errorMessage = null;
      timeout = 0L;
      retryable = false;
      complete = false;
      flushed = false;
      multi = false;
      group = false;
      success = true;
   }

   public PushConnection(String name)
   {
      super(name);
      listener = null;
      outstandingPackets = 0;
      totalCount = 1;
      pendingAcks = 1;
      finalPacket = false;
      paused = false;
      done = false;
      abortReason = null;
      errorMessage = null;
      timeout = 0L;
      retryable = false;
      complete = false;
      flushed = false;
      multi = false;
      group = false;
      success = true;
   }

   /**
    * Every device maps to the current destination, so setDestination must be called first:
    * onDeviceAborted and onError skip devices whose value is null. A one-element list is sent as a
    * single push and never sets group.
    */
   public void sendGroup(int id, List devices)
   {
      if(devices != null)
      {
         if(devices.size() == 1)
         {
            this.sendSingle(id, (String)devices.get(0));
         }
         else
         {
            this.group = true;
            this.pendingDevices = new HashMap(devices.size());
            Iterator iterator = devices.iterator();
            while(iterator.hasNext())
            {
               String device = (String)iterator.next();
               this.pendingDevices.put(device, this.destination);
            }
            this.target = "GROUP";
            this.begin(id);
         }
         this.initCounters();
      }
   }

   /**
    * The device-to-destination map is kept without copying, so devices are removed from the
    * caller's map as they finish.
    */
   public void sendMulti(int id, HashMap devices)
   {
      if(devices == null)
      {
         return;
      }
      this.multi = true;
      this.pendingDevices = devices;
      this.target = "MULTI";
      this.initCounters();
      this.begin(id);
   }

   /**
    * Example: a multi push to three devices gets totalCount 3 and pendingAcks 3, one permit per
    * device. A group of three gets totalCount 3, but pendingAcks stays 1. With no device map, the
    * single in-flight entry is keyed by target.
    */
   private void initCounters()
   {
      if(this.multi || this.group)
      {
         this.objectKeys = new HashMap();
         this.totalCount = this.pendingDevices.size();
         this.counts = new HashMap(this.totalCount);
      }
      if(this.multi)
      {
         this.pendingAcks = this.totalCount;
      }
      this.acknowledged = new HashSet(this.totalCount);
      this.inFlight = new HashMap(this.totalCount);
      if(this.pendingDevices != null)
      {
         Iterator iterator = this.pendingDevices.keySet().iterator();
         while(iterator.hasNext())
         {
            String device = (String)iterator.next();
            this.inFlight.put(device, Integer.valueOf(0));
         }
      }
      else
      {
         this.inFlight.put(this.target, Integer.valueOf(0));
      }
   }

   @Override
   public String getRole()
   {
      return "server";
   }

   @Override
   public void start() throws SecurityException
   {
   }

   public void reset() throws SecurityException
   {
   }

   @Override
   public synchronized void close() throws IOException
   {
      if(this.objectKeys != null)
      {
         this.objectKeys.clear();
         this.objectKeys = null;
      }
      this.counts = null;
      if(this.pendingDevices != null)
      {
         // Devices still pending are failed here, before inFlight is cleared, because
         // notifyFailure looks them up there and may release their permits itself.
         if(!this.pendingDevices.isEmpty())
         {
            this.onFailure(new Exception(ProxyLogger.getResource("PUSH_PACKET_ERROR")));
         }
         this.pendingDevices = null;
      }
      // Returns every permit not yet released. Running after onFailure keeps a permit that
      // notifyFailure already returned from being released twice. Example: pendingAcks 2 releases
      // twice and leaves the counter at -1.
      while(this.pendingAcks-- > 0)
      {
         PushDispatcher.release();
      }
      if(this.inFlight != null)
      {
         this.inFlight.clear();
         this.inFlight = null;
      }
      if(this.acknowledged != null)
      {
         this.acknowledged.clear();
         this.acknowledged = null;
      }
      super.close();
   }

   public void setListener(PushListener listener)
   {
      this.listener = listener;
   }

   public PushListener getListener()
   {
      return this.listener;
   }

   public void setDestination(String destination)
   {
      this.destination = destination;
   }

   public String getDestination()
   {
      return this.destination;
   }

   public void setPaused(boolean paused)
   {
      this.paused = paused;
   }

   public boolean isPaused()
   {
      return this.paused;
   }

   /**
    * A null code means the device acknowledged, and any other code is an abort. abortReason holds
    * only the latest code. In single mode the push is just marked done.
    */
   public synchronized void onDeviceAborted(String device, String code)
   {
      this.abortReason = code;
      if(!this.multi && !this.group)
      {
         this.markDone();
      }
      else
      {
         // Only a device's first answer counts; a device that was already removed gives null and
         // is skipped.
         String pushDestination = (String)this.pendingDevices.remove(device);
         if(pushDestination != null)
         {
            if(code != null)
            {
               ProxyLogger.log(100, "connection " + this.getLabel() + " aborted by device " + device + " with code " + this.abortReason);
               PushException abort = new PushException(ProxyLogger.getResource("PUSH_ABORTED_BY_DEVICE"), code);
               // Multi reports each device at once, while a group only records the failure and
               // reports when the last device answers.
               if(!this.group)
               {
                  this.notifyFailure(abort, pushDestination, device);
               }
               else
               {
                  this.success = false;
                  this.checkComplete();
               }
            }
            else
            {
               ProxyLogger.log(100, "connection " + this.getLabel() + " acknowledged for device " + device);
               if(!this.group)
               {
                  this.notifyDone(pushDestination);
               }
               else
               {
                  this.checkComplete();
               }
            }
         }
         if(this.pendingDevices.size() == 0)
         {
            this.markDone();
         }
      }
   }

   public synchronized void markDone()
   {
      this.done = true;
   }

   public synchronized boolean isDone()
   {
      return this.done;
   }

   /**
    * In single mode, done needs the push to be unpaused, its final packet added and every
    * outstanding packet acknowledged. Group and multi modes resolve the packet's device through
    * finishObject, which counts it as delivered only while the device is still pending.
    */
   public synchronized void onAcknowledged(Object packet)
   {
      --this.outstandingPackets;
      ProxyLogger.log(100, "Outstanding Packets: " + this.outstandingPackets);
      if(!this.multi && !this.group)
      {
         // Makes acknowledged non-empty, so releaseDevice can no longer cancel this push.
         this.acknowledged.add("");
         if(!this.paused && this.finalPacket && this.outstandingPackets == 0)
         {
            this.markDone();
         }
      }
      else
      {
         String device = (String)this.objectKeys.get(packet);
         this.acknowledged.add(device);
         this.finishObject(packet, this.pendingDevices.get(device) != null);
         if(this.pendingDevices.size() == 0)
         {
            this.markDone();
         }
      }
   }

   /**
    * Devices already removed from inFlight are ignored, so no device's permit is released twice.
    */
   public synchronized void onPacketSent(IPLayerPacket packet)
   {
      String device = packet.getDeviceIdentificationString();
      if(this.inFlight.get(device) != null && this.decrement(device, this.inFlight) == 0 && this.finalPacket)
      {
         this.inFlight.remove(device);
         --this.totalCount;
         // A group releases its single permit only when the last device's final packet is sent.
         // Example: for a group of two, totalCount goes 2, 1, 0 and releases at 0. Single and
         // multi pushes release per device.
         if(!this.group || this.totalCount == 0)
         {
            PushDispatcher.release();
            --this.pendingAcks;
         }
      }
   }

   /**
    * Counts the packet both per device in inFlight and overall in outstandingPackets; last marks
    * the final packet of the whole push.
    */
   public synchronized void addPacket(String device, boolean last)
   {
      this.increment(device, this.inFlight);
      ++this.outstandingPackets;
      this.finalPacket = last;
      ProxyLogger.log(100, "Outstanding packet added: " + this.outstandingPackets);
   }

   public synchronized boolean isFinalPacket()
   {
      return this.finalPacket;
   }

   public synchronized String getAbortReason()
   {
      return this.abortReason;
   }

   /**
    * In single mode only the message is recorded. Otherwise the failing packet's device is dropped
    * from pending, and success is cleared so a group ends in failure. The packet's count is
    * removed without counting it as delivered.
    */
   public synchronized void onError(String message, Object packet)
   {
      this.errorMessage = message;
      if(!this.multi && !this.group)
      {
         return;
      }
      this.success = false;
      String device = (String)this.objectKeys.get(packet);
      String pushDestination = (String)this.pendingDevices.remove(device);
      if(pushDestination != null)
      {
         Exception error = new Exception(ProxyLogger.getResource("PUSH_PACKET_ERROR") + message);
         if(!this.group)
         {
            this.notifyFailure(error, pushDestination, device);
         }
         else
         {
            this.checkComplete();
         }
      }
      this.finishObject(packet, false);
      --this.outstandingPackets;
      ProxyLogger.log(100, "Outstanding Packets: " + this.outstandingPackets);
      if(this.pendingDevices.size() == 0)
      {
         this.markDone();
      }
   }

   public synchronized String getErrorMessage()
   {
      return this.errorMessage;
   }

   public void setTimeout(long timeout)
   {
      this.timeout = timeout;
   }

   public long getTimeout()
   {
      return this.timeout;
   }

   public void setRetryable(boolean retryable)
   {
      this.retryable = retryable;
   }

   public boolean isRetryable()
   {
      return this.retryable;
   }

   @Override
   public boolean isReusable()
   {
      return false;
   }

   /**
    * Cancels the push for a device if nothing blocks it and returns whether it did. Multi releases
    * only that unacknowledged device, plus its permit if it is still in flight. A group is
    * cancelled whole only if no device has acknowledged. A single push is cancelled only before
    * any acknowledgment.
    */
   public synchronized boolean releaseDevice(String device)
   {
      if(this.multi)
      {
         if(!this.acknowledged.contains(device))
         {
            this.cancelQueued(device);
            this.pendingDevices.remove(device);
            this.complete = this.pendingDevices.size() == 0;
            if(this.inFlight.get(device) != null)
            {
               PushDispatcher.release();
               --this.pendingAcks;
            }
            this.inFlight.remove(device);
            return true;
         }
      }
      else if(this.group)
      {
         if(this.acknowledged.size() == 0)
         {
            Iterator iterator = this.pendingDevices.keySet().iterator();
            while(iterator.hasNext())
            {
               String pending = (String)iterator.next();
               this.cancelQueued(pending);
            }
            this.inFlight.clear();
            this.pendingDevices.clear();
            this.complete = true;
            return true;
         }
      }
      else if(this.acknowledged.size() == 0)
      {
         this.cancelQueued(device);
         this.inFlight.remove(device);
         this.complete = true;
         return true;
      }
      return false;
   }

   private void cancelQueued(String device)
   {
      // Fails this connection's queued packets in the device's flow-control queue; a device with
      // no queue has nothing to cancel.
      FlowControlQueue queue = IPLayerSharedData.getSendingQueueManager().getQueue(device);
      if(queue != null)
      {
         queue.failConnection(this.connectionId.intValue(), device);
      }
   }

   public synchronized boolean isComplete()
   {
      return this.complete;
   }

   public boolean isFlushed()
   {
      return this.flushed;
   }

   public void setFlushed(boolean flushed)
   {
      this.flushed = flushed;
   }

   /**
    * Valid only for group and multi pushes, since objectKeys is null otherwise and put would throw
    * a NullPointerException.
    */
   public synchronized void register(Object packet, String device)
   {
      this.objectKeys.put(packet, device);
      this.increment(device, this.counts);
   }

   /**
    * A missing key counts as zero, so the first call stores 1.
    */
   private int increment(String key, HashMap map)
   {
      Integer count = (Integer)map.get(key);
      if(count == null)
      {
         count = Integer.valueOf(0);
      }
      count = Integer.valueOf(count.intValue() + 1);
      map.put(key, count);
      return count.intValue();
   }

   /**
    * Never goes below zero, and it stores the result even for a missing key. Example: 2 becomes 1,
    * then 0, then stays 0.
    */
   private int decrement(String key, HashMap map)
   {
      Integer count = (Integer)map.get(key);
      if(count == null)
      {
         count = Integer.valueOf(0);
      }
      if(count.intValue() > 0)
      {
         count = Integer.valueOf(count.intValue() - 1);
      }
      map.put(key, count);
      return count.intValue();
   }

   public synchronized String getDeviceFor(Object packet)
   {
      if(this.objectKeys != null && packet != null)
      {
         return (String)this.objectKeys.get(packet);
      }
      return null;
   }

   /**
    * A device is resolved only when its last registered packet is finished and delivered, the push
    * is not paused and the final packet has been added.
    */
   private void finishObject(Object packet, boolean delivered)
   {
      if(this.objectKeys != null && packet != null)
      {
         String device = (String)this.objectKeys.remove(packet);
         if(this.decrement(device, this.counts) == 0 && delivered && !this.paused && this.finalPacket)
         {
            String pushDestination = (String)this.pendingDevices.remove(device);
            if(pushDestination != null)
            {
               ProxyLogger.log(100, "connection " + this.getLabel() + " acknowledged for device " + device);
               if(!this.group)
               {
                  this.notifyDone(pushDestination);
               }
               else
               {
                  this.checkComplete();
               }
            }
         }
      }
   }

   /**
    * A group drops all pending devices and, since multi is false, sends one failure for the whole
    * destination through the else branch. Multi reports each pending device with its own
    * destination.
    */
   public synchronized void onFailure(Throwable cause)
   {
      if(this.group)
      {
         this.pendingDevices.clear();
      }
      if(this.multi)
      {
         if(this.pendingDevices != null)
         {
            Iterator iterator = this.pendingDevices.keySet().iterator();
            while(iterator.hasNext())
            {
               String device = (String)iterator.next();
               this.notifyFailure(cause, (String)this.pendingDevices.get(device), device);
            }
            this.pendingDevices.clear();
         }
      }
      else
      {
         this.notifyFailure(cause, this.getDestination(), this.target);
      }
   }

   private void notifyFailure(Throwable cause, String pushDestination, String device)
   {
      if(this.listener != null)
      {
         this.listener.onFailureWithCause(pushDestination, cause);
      }
      // Group permits are not released here; onPacketSent and close handle them.
      if(!this.group && this.inFlight.get(device) != null)
      {
         PushDispatcher.release();
         --this.pendingAcks;
         this.inFlight.remove(device);
      }
   }

   public void resend()
   {
      if(!this.multi)
      {
         this.notifyDone(this.getDestination());
      }
   }

   /**
    * Calls the listener's one-argument callback with the destination; without a listener nothing
    * is reported.
    */
   private void notifyDone(String pushDestination)
   {
      if(this.listener != null)
      {
         this.listener.onFailure(pushDestination);
      }
   }

   // A group push reports once, after every device has answered.
   private void checkComplete()
   {
      if(this.pendingDevices.size() == 0)
      {
         // success is cleared when any device aborts or hits an error, so one bad device fails the
         // whole group.
         if(this.success)
         {
            this.notifyDone(this.destination);
         }
         else
         {
            this.notifyFailure(new PushUndeliverableException(), this.destination, (String)null);
         }
      }
   }

   public synchronized String[] getPendingDevices()
   {
      // Stays null for a single push or after close.
      String[] devices = null;
      if(this.pendingDevices != null)
      {
         devices = new String[this.pendingDevices.keySet().size()];
         int index = 0;
         Iterator iterator = this.pendingDevices.keySet().iterator();
         while(iterator.hasNext())
         {
            String device = (String)iterator.next();
            devices[index++] = device;
         }
      }
      return devices;
   }

   public boolean isMulti()
   {
      return this.multi;
   }

   public boolean isGroup()
   {
      return this.group;
   }
}
