/*
 * Pairs a position and a text string with an Instruction; there are no setters, so all three are
 * fixed by the constructor and only read back through the getters.
 */
package net.rim.ippp.script;

import net.rim.ippp.bytecode.Instruction;

public class ParseEntry {

    private int position;
    private String text;
    private Instruction event;

    public ParseEntry(int position, String text, Instruction event) {
        this.position = position;
        this.text = text;
        this.event = event;
    }

    public Instruction getEvent() {
        return event;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }
}
