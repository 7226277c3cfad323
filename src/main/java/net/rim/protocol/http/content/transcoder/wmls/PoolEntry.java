/*
 * Pairs a bytecode Instruction with an integer position and a label string, all fixed by the
 * constructor and returned unchanged by the getters.
 */
package net.rim.protocol.http.content.transcoder.wmls;

import net.rim.protocol.http.content.transcoder.wmls.bcfile.Instruction;

class PoolEntry
{
    private int         position;
    private String      label;
    private Instruction instruction;

    /**
     * Stores the arguments as given; a null label or instruction stays null.
     */
    public PoolEntry( int position, String label, Instruction instruction )
    {
        this.position    = position;
        this.label       = label;
        this.instruction = instruction;
    }

    public  Instruction getInstruction()
    {
        return this.instruction;
    }

    public int getPosition()
    {
        return this.position;
    }

    public String getLabel()
    {
        return this.label;
    }
}
