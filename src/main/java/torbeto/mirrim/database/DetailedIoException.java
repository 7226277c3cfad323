/*
 * IOException that carries a separate detail string, read and written through its accessor pair.
 */
package torbeto.mirrim.database;

import java.io.IOException;

public class DetailedIoException extends IOException {
    //
    // Class Implementation
    //

    public DetailedIoException() {
    	super();
    }

    public DetailedIoException(String detailString) {
    	// Both constructors leave detail null until setDetail is called.
    	super();    	
    }

    public String getDetail() {
        return this.detail;
    }

    public void setDetail(String newDetail) {
        this.detail = newDetail;
    }
 
    //
    // Data Members
    //

    private String detail;
}
