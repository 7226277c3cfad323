package net.rim.protocol.pap.pap20;

/**
 *  Encapsulates a message-progress note.
 */

public interface ProgressNote
{

    /**
     *  @return The value of the field.
     */
    java.lang.String getTime();

    /**
     *  Sets the value of the field.
     */
    void setTime( java.lang.String time );

    /**
     *  @return The value of the field.
     */
    java.lang.String getStage();

    /**
     *  Sets the value of the field.
     */
    void setStage( java.lang.String stage );

    /**
     *  @return The value of the field.
     *           This is an optional field.
     */
    java.lang.String getNote();

    /**
     *  Sets the value of the field.
     *
     *           This is an optional field.
     */
    void setNote( java.lang.String note );
}
