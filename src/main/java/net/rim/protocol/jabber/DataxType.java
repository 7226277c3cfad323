/*
 * Describes a form with type and title strings, a settable reported block, and item, instruction
 * and field lists.
 */
package net.rim.protocol.jabber;

import java.util.List;

public interface DataxType {


    String getType();

    void setType( String value );

    List getItem();

    /**
     * Reported is a single DatareportedType with a setter, whereas items, instructions and fields
     * are Lists without setters.
     */
    DatareportedType getReported();

    void setReported( DatareportedType value );

    List getInstructions();

    String getTitle();

    void setTitle( String value );

    List getField();
}
