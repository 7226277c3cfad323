package net.rim.ippp.monitor.persistence;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import net.rim.ippp.monitor.StatisticOperation;
import net.rim.ippp.monitor.StatisticRecord;

/**
 * Maintains a list of time slots, discarding old slot values and creating
 * new ones as necessary.
 */
public class TimeWindowBuffer {
    
    /**
     * The earliest time represented by the window.  This time corresponds to the first slot.
     */
    private long windowStart;
    
    /**
     * The number of milliseconds per slot.
     */
    private long slotMillis;
    
    /**
     * Time slots, which may be gradually appended to as time passes.
     */
    private StatisticRecord[] slots = null;
    
    /**
     * Index of the slot that held slotStart at construction; the slots from
     * this index on are kept when the window shifts.
     */
    private int baseIndex = 0;
    
    /**
     * Whether this buffer has been filled with statistics, as done by merge().
     */
    private boolean complete = false;
    
    /**
     * Construct a time window buffer holding twice the number of slots needed
     * to cover windowMillis, the window starting that many slots before slotStart.
     * The number of slots is rounded up to the next whole slot.
     * 
     * Parameters:  slotStart:  the start of the "real" first slot.
     *              slotMillis:  the number of milliseconds in a slot.
     *              windowMillis:  the number of milliseconds representable in the time window.
     */
    public TimeWindowBuffer(long slotStart, long slotMillis, long windowMillis)
    {
        // Compute the number of slots to the left and the number to the right of slotStart.
        double slotSlack = windowMillis / (double) slotMillis;
        // For example, windowMillis 3,600,000 and slotMillis 60,000 give 60 slots, so there are
        // 120 slots in all, windowStart is slotStart minus one hour, and baseIndex is 60. A ratio
        // of 1.5 rounds up to 2 slots, giving 4 in all.
        int totalSlack = (int) Math.ceil(slotSlack);
        
        windowStart = slotStart - slotMillis * totalSlack;
        this.slotMillis = slotMillis;
        // The array's runtime type is TimeSlot[], so only TimeSlot instances can be stored. All
        // code paths here store TimeSlots.
        this.slots = new TimeSlot[totalSlack * 2];
        // This always equals totalSlack, which is half the capacity, so shiftWindow keeps the
        // newer half.
        baseIndex = slotIndex(slotStart);
    }
    
    public long getWindowStart()
    {
        return windowStart;
    }
    
    public void setComplete(boolean complete)
    {
        this.complete = complete;
    }
    
    public boolean isComplete()
    {
        return complete;
    }
    
    public synchronized boolean covers(long time)
    {
        shiftWindow();
        int index = slotIndex(time);
        return (index >= 0) && (index < slots.length);
    }
    
    /**
     * Bring in slots from a map into this TimeWindowBuffer.
     * Then mark complete, since this buffer has been supplied
     * with statistics.
     */
    public synchronized void merge(Map map)
    {
        Long timeLong;
        TimeSlot slot;
        
        // Keys must be Long times and values TimeSlots. Entries outside the window are dropped by
        // putSlot.
        for (Iterator iter = map.keySet().iterator(); iter.hasNext(); ) {
            timeLong = (Long) iter.next();
            slot = (TimeSlot) map.get(timeLong);
            putSlot(timeLong.longValue(), slot);
        }
        
        setComplete(true);
    }
    
    /**
     * Yield the time slot size.
     */
    public long getSlotMillis()
    {
        return slotMillis;
    }
    
    /**
     * Yield the logical capacity for slots--the actual capacity is twice this number.
     */
    public int getSlotCount()
    {
        return slots.length / 2;
    }
    
    /**
     * Return the index of the slot in "slots" array.
     * Let windowStart be t, the time associated with time 0 slots.
     * Return the greatest integer k such that t + k * slotMillis <= time.
     */
    private int slotIndex(long time)
    {
        // Dividing as a double and using floor makes times before windowStart give negative
        // indexes. For example, windowStart - 1 gives -1, where integer division would give 0.
        return (int) Math.floor((time - windowStart) / (double) slotMillis);
    }
    
    /**
     * Once the current time lies past the last slot, move the slots from
     * baseIndex on to the front and advance windowStart by half the capacity,
     * repeating until the current time fits.
     */
    private void shiftWindow()
    {
        // Switch out old, dead slots.
        if (slotIndex(System.currentTimeMillis()) > slots.length - 1) {
            // Slots from baseIndex on move to the front and the rest are cleared. windowStart then
            // advances by the same number of slots, so each kept slot keeps its time. For example,
            // with 120 slots, slot 60 becomes slot 0.
            for (int i = baseIndex; i < slots.length; i++) {
                slots[i - baseIndex] = slots[i];
                slots[i] = null;
            }
            windowStart += slotMillis * (slots.length / 2);
            // This repeats until the current time fits. Recursion depth grows with the number of
            // half-windows elapsed since the last call.
            shiftWindow();
        }
    }
    
    /**
     * Return the slot at the given index, creating it and the empty slots before it if needed.
     */
    private StatisticRecord getOrCreateSlot(int slotIndex)
    {
        /*
         * If slots[slotIndex] was not yet accessed, create it and the empty
         * slots before it, giving them the last value of the last existing slot.
         */
        if (slots[slotIndex] == null) {
            int i = slotIndex;
            // This walks back to the last existing slot, creating empty slots whose times cover
            // [start, start + slotMillis - 1].
            while (i >= 0 && slots[i] == null) {
                // Initialize with a time slot.
                slots[i] = new TimeSlot(windowStart + i * slotMillis, windowStart + (i + 1) * slotMillis - 1);
                --i;
            }
            
            int previousSlotIndex = i;
            // If no earlier slot exists, the carried value starts at zero in slot 0.
            if (previousSlotIndex < 0) {
                previousSlotIndex = 0;
                slots[0].setValue(9, new Long(0));
            }
            
            // Kind 9 holds the last value, written as the "LastVal" column in CSV files. Gap slots
            // inherit it so that a last-value query over a gap stays continuous.
            Number lastVal = slots[previousSlotIndex].getValue(9);
            
            // Fill the slots, up to and including slot slotIndex, with lastVal.
            for (int k = previousSlotIndex + 1; k <= slotIndex; ++k) {
                slots[k].setValue(9, lastVal);
            }
        }
        
        return slots[slotIndex];
    }
    
    private void setSlot(int index, StatisticRecord slot)
    {
        // An existing slot is overwritten in place, so references returned earlier by slotAt see
        // the new values.
        if (slots[index] != null) {
            slots[index].copyFrom(slot);
        }
        else {
            slots[index] = slot;
        }
    }
    
    /**
     * Accumulates the slots of a time range into the operation.
     * Parameters:  op--current results of the operation
     *              start--start of time window
     *              end--end of time window, inclusive
     */
    public synchronized void apply(StatisticOperation op, long start, long end)
    {
        shiftWindow();
        // Clamp start to the beginning of the window.
        if (start < windowStart) {
            start = windowStart;
        }
        
        // If start lies after end or beyond the window, startIndex exceeds endIndex and nothing is
        // accumulated.
        int startIndex = slotIndex(start);
        int endIndex = slotIndex(end);
        
        if (endIndex < 0) {
            return;
        }
        else if (endIndex > (slots.length - 1)) {
            endIndex = slots.length - 1;
        }
        
        StatisticRecord slot;
        for (int i = startIndex; i <= endIndex; ++i) {
            slot = getOrCreateSlot(i);
            if (slot != null || op.isEmpty()) {
                op.accumulate(slot);
            }
        }
    }
    
    // Set values for all statistics within the current slot.
    public synchronized void recordValue(Number value)
    {
        shiftWindow();
        long now = new Date().getTime();
        int index = slotIndex(now);
        if (index >= 0 && index <= (slots.length - 1)) {
            // Every statistic of the current slot is set to value.
            getOrCreateSlot(index).fill(value);
        }
        else {
            // This is reached when the current time falls outside the window even after shifting,
            // for example when the clock moved back before windowStart. The value is dropped.
            shiftWindow();
        }
    }
    
    /**
     * Add or aggregate a new statistical record under current time slot,
     * creating one if necessary.
     */
    public synchronized void recordStatistic(StatisticRecord slot)
    {
        shiftWindow();
        long now = new Date().getTime();
        int index = slotIndex(now);
        if (index >= 0 && index <= (slots.length - 1)) {
            // The record is merged into the current slot rather than replacing it, so several
            // records within one slot aggregate.
            getOrCreateSlot(index).mergeFrom(slot);
        }
        else {
            shiftWindow();
        }
    }
    
    /**
     * Return the slot for the given time, creating it if needed, or null
     * if the time lies outside the window.
     */
    public synchronized StatisticRecord slotAt(long time)
    {
        shiftWindow();
        int index = slotIndex(time);
        if (index >= 0 && index <= (slots.length - 1)) {
            return getOrCreateSlot(index);
        }
        else {
            return null;
        }
    }
    
    /**
     * Place a slot under the index corresponding to a given time, copying into
     * an existing slot there.  Times outside the window are ignored.
     */
    public synchronized void putSlot(long time, TimeSlot slot)
    {
        shiftWindow();
        int index = slotIndex(time);
        
        if (index >= 0 && index <= (slots.length - 1)) {
            setSlot(index, (StatisticRecord) slot);
        }
    }
}
