/*
 * Builds two outputs from a stream of calls: the plain text gathered in a TextAccumulator, and a
 * binary run table in a DataBuffer that marks where formatting changes. Open and close calls
 * (recordValue, setAttribute, popValue) adjust per-slot counts and value stacks, and set
 * pendingFlush when the active set changes. The next text write then first emits a record holding
 * the current text offset, the mask of open slots and their top values. buildResult ends the
 * table, patches its header counts and returns both outputs, and reset clears them for the next
 * use.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.http.content.transcoder.html.HtmlUtils;
import net.rim.protocol.http.content.transcoder.html.TextAccumulator;
import net.rim.protocol.http.content.transcoder.vnd.rim.html.intcollections.IntStack;

public final class HtmlEmitter {
    private TextAccumulator textBuffer;
    private DataBuffer dataBuffer;
    /**
     * Number of full records written by flushPending; buildResult patches it into the header at
     * offset 1.
     */
    private int recordCount;
    /**
     * Counts only the records that carry a slot-3 value; buildResult patches it into the header at
     * offset 3.
     */
    private int valueCount;
    /**
     * Open count for each of the 12 tracked slots; a nonzero count sets that slot's bit in every
     * record's mask, so nested opens need as many pops to clear it.
     */
    private int[] tagCounts;
    private IntStack sizeStack;
    private IntStack colorStack;
    private IntStack backgroundStack;
    private IntStack faceStack;
    /**
     * Slot 3 keeps only the latest value rather than a stack, so closing a nested slot-3 element
     * does not bring back the outer value.
     */
    private int pendingValue;
    private boolean pendingFlush;
    /**
     * Reused across calls: buildResult fills and returns this same array, and reset clears it.
     */
    private Object[] results;
    private int currentSize;
    private int alignment;
    private boolean hasExtendedTagsA;
    private boolean hasExtendedTagsB;

    public HtmlEmitter(final int version) {
        this.tagCounts = new int[12];
        this.textBuffer = new TextAccumulator();
        this.dataBuffer = new DataBuffer();
        this.sizeStack = new IntStack();
        this.colorStack = new IntStack();
        this.backgroundStack = new IntStack();
        this.faceStack = new IntStack();
        this.results = new Object[2];
        this.reset(true);
        // The version decides which slots appear in records: from 16001 slots 9 and 10, and from
        // 16002 also slot 11.
        if (version >= 16001) {
            this.hasExtendedTagsA = true;
        }
        if (version >= 16002) {
            this.hasExtendedTagsB = true;
            this.textBuffer.setLegacyMode(false);
        }
    }

    /**
     * Counts one open of slot n; only the first open (count 0 to 1) changes the active set and so
     * requests a new record. Of all slots, only 3, 4, 9, 10 and 11 keep a value.
     */
    public void recordValue(final int n, final int pendingValue) {
        if (!this.pendingFlush && this.tagCounts[n] == 0) {
            this.pendingFlush = true;
        }
        final int[] tagCounts = this.tagCounts;
        tagCounts[n]++;
        if (n == 3) {
            this.pendingValue = pendingValue;
        }
        else if (n == 4) {
            this.sizeStack.push(pendingValue);
        }
        else if (n == 9) {
            this.backgroundStack.push(pendingValue);
        }
        else if (n == 10) {
            this.colorStack.push(pendingValue);
        }
        else if (n == 11) {
            this.faceStack.push(pendingValue);
        }
    }

    /**
     * For slot 4 the string is a font size: one char is absolute, and two chars such as a signed
     * digit are added to currentSize, with the result clamped to 1..7. With currentSize 3, "5"
     * gives 5, "+2" gives 5, "-1" gives 2 and "9" gives 7; other lengths or text that does not
     * parse keep 3.
     */
    public void setAttribute(final int n, final String s) {
        if (n == 4) {
            final int length = s.length();
            final boolean b = length == 1;
            int currentSize = this.currentSize;
            if (b || length == 2) {
                try {
                    final int int1 = Integer.parseInt((s.charAt(0) == '+') ? s.substring(1) : s);
                    if (b) {
                        currentSize = int1;
                    }
                    else {
                        currentSize += int1;
                    }
                    currentSize = ContentTranscoder.clamp(1, currentSize, 7);
                }
                catch (NumberFormatException ex) {}
            }
            // Slots 4, 9 and 10 request a record even when the slot is already open, because a
            // nested element changes the top value without changing the mask.
            this.pendingFlush = true;
            this.recordValue(n, currentSize);
        }
        else if (n == 9) {
            this.pendingFlush = true;
            this.recordValue(n, HtmlUtils.parseColor(s));
        }
        else if (n == 10) {
            this.pendingFlush = true;
            this.recordValue(n, HtmlUtils.parseColor(s));
        }
        else {
            this.recordValue(n, 0);
        }
    }

    /**
     * Sets the base that relative slot-4 sizes add to; anything but a single digit sets it to 3,
     * and a digit is clamped to 1..7.
     */
    public void setSize(final String s) {
        int currentSize = 3;
        if (s.length() == 1) {
            try {
                currentSize = ContentTranscoder.clamp(1, Integer.parseInt(s), 7);
            }
            catch (NumberFormatException ex) {}
        }
        this.currentSize = currentSize;
    }

    public void writeNewline(final boolean b) {
        if (this.pendingFlush) {
            this.flushPending(false);
        }
        this.textBuffer.appendWhitespace('\n', b);
    }

    /**
     * The order decides which side of the space the record offset falls on: with b true the space
     * is appended first, so the record points after it; otherwise the record points at the space.
     */
    public void writeSpace(final boolean b) {
        if (b) {
            this.textBuffer.appendWhitespace(' ', b);
            if (this.pendingFlush) {
                this.flushPending(false);
            }
        }
        else {
            if (this.pendingFlush) {
                this.flushPending(false);
            }
            this.textBuffer.appendWhitespace(' ', b);
        }
    }

    public void writeText(final String s, final boolean b) {
        if (this.pendingFlush) {
            this.flushPending(false);
        }
        this.textBuffer.appendText(s.toCharArray(), b);
    }

    public void writeChars(final char[] array, final boolean b) {
        if (this.pendingFlush) {
            this.flushPending(false);
        }
        this.textBuffer.appendText(array, b);
    }

    public void writeFragment(final TextAccumulator textAccumulator) {
        // A fragment made of one non-breaking space is dropped while no text has been gathered,
        // and no pending record is written for it.
        if (this.textBuffer.getLength() == 0 && textAccumulator.getLength() == 1 && textAccumulator.charAt(0) == '\u00a0') {
            return;
        }
        if (this.pendingFlush) {
            this.flushPending(false);
        }
        this.textBuffer.appendAll(textAccumulator);
    }

    public void writeChar(final char c) {
        if (this.pendingFlush) {
            this.flushPending(false);
        }
        this.textBuffer.append(c);
    }

    /**
     * Element 0 gets the trimmed text; element 1 gets the run table, or null when no record was
     * written since reset.
     */
    public Object[] buildResult() {
        this.textBuffer.trim();
        this.results[0] = this.textBuffer.getText();
        if (this.recordCount > 0) {
            // Ends the table with a bare text offset and no mask, which closes the last run.
            this.flushPending(true);
            this.dataBuffer.trim();
            // reset wrote the header counts as zeros; they are overwritten in place at offsets 1,
            // 3 and 5, and the write position is then put back at the end.
            final int position = this.dataBuffer.getPosition();
            this.dataBuffer.setPosition(1);
            this.dataBuffer.writeShort(this.recordCount);
            this.dataBuffer.setPosition(3);
            this.dataBuffer.writeShort(this.valueCount);
            this.dataBuffer.setPosition(5);
            this.dataBuffer.writeByte(this.alignment);
            this.dataBuffer.setPosition(position);
            this.results[1] = this.dataBuffer.getArray();
        }
        else {
            this.results[1] = null;
        }
        return this.results;
    }

    // Writes the current text offset and, unless finishing, the active attribute mask and values.
    private void flushPending(final boolean b) {
        // The offset is the text length at this moment, which is where the next text will start.
        this.dataBuffer.writeCompressedInt(this.textBuffer.getLength());
        if (!b) {
            // Builds the mask from the open slots, leaving out slots the version does not support.
            // For example, slot 1 open once and slot 4 open twice give 2 | 16 = 18, and the top of
            // sizeStack follows.
            int n = 0;
            for (int i = 0, length = this.tagCounts.length; i < length; ++i) {
                if (this.tagCounts[i] != 0 && (i != 9 || this.hasExtendedTagsA) && (i != 10 || this.hasExtendedTagsA)) {
                    if (i != 11 || this.hasExtendedTagsB) {
                        n |= 1 << i;
                    }
                }
            }
            this.dataBuffer.writeCompressedInt(n);
            // Values follow the mask in slot order 3, 4, 9, 10, 11, behind the same version gates,
            // so they line up with the mask's set bits.
            if (this.tagCounts[3] != 0) {
                this.dataBuffer.writeCompressedInt(this.pendingValue);
                ++this.valueCount;
            }
            if (this.tagCounts[4] != 0) {
                this.dataBuffer.writeCompressedInt(this.sizeStack.peek());
            }
            if (this.hasExtendedTagsA && this.tagCounts[9] != 0) {
                this.dataBuffer.writeCompressedInt(this.backgroundStack.peek());
            }
            if (this.hasExtendedTagsA && this.tagCounts[10] != 0) {
                this.dataBuffer.writeCompressedInt(this.colorStack.peek());
            }
            if (this.hasExtendedTagsB && this.tagCounts[11] != 0) {
                this.dataBuffer.writeCompressedInt(this.faceStack.peek());
            }
            ++this.recordCount;
        }
        this.pendingFlush = false;
    }

    /**
     * Closes one open of a slot. A pop on a slot whose count is 0 is ignored, so counts never go
     * negative and no stack is popped empty. Only the last close (count 1 to 0) requests a new
     * record.
     */
    public void popValue(final int index) {
        if (this.tagCounts[index] > 0) {
            final int[] tagCounts = this.tagCounts;
            --tagCounts[index];
            if (index == 4) {
                this.sizeStack.pop();
            }
            else if (index == 9) {
                this.backgroundStack.pop();
            }
            else if (index == 10) {
                this.colorStack.pop();
            }
            else if (index == 11) {
                this.faceStack.pop();
            }
            if (!this.pendingFlush && this.tagCounts[index] == 0) {
                this.pendingFlush = true;
            }
        }
    }

    /**
     * With b true it also forgets open slots, their stacks and the base size; with b false these
     * survive, so formatting that is still open carries into the next output. Either way the text
     * and table are cleared, and a six-byte header is written: byte 1, two zero shorts, then
     * alignment 8.
     */
    public void reset(final boolean b) {
        if (b) {
            for (int i = 0, length = this.tagCounts.length; i < length; ++i) {
                this.tagCounts[i] = 0;
            }
            this.sizeStack.removeAllElements();
            this.backgroundStack.removeAllElements();
            this.colorStack.removeAllElements();
            this.faceStack.removeAllElements();
            this.currentSize = 3;
        }
        this.textBuffer.reset();
        this.valueCount = 0;
        this.recordCount = 0;
        this.dataBuffer.reset();
        this.results[0] = (this.results[1] = null);
        this.alignment = 8;
        this.dataBuffer.writeByte(1);
        this.dataBuffer.writeShort(this.recordCount);
        this.dataBuffer.writeShort(this.valueCount);
        this.dataBuffer.writeByte(this.alignment);
        // Forces a record before the first text, so the table opens with the mask then in force.
        this.pendingFlush = true;
    }

    public boolean hasContent() {
        return this.textBuffer.hasContent();
    }

    public int getAlignment() {
        return this.alignment;
    }

    /**
     * The stored value reaches the output only when buildResult writes it into the header.
     */
    public void setAlignment(final int alignment) {
        this.alignment = alignment;
    }
}
