/*
 * Checked exception that pairs its standard message with a second detail string, which getDetail
 * returns.
 */
package torbeto.mirrim.database;

public class DetailedException extends Exception
{
    private String detail = null;
    
    public DetailedException(final String s, final String detail) {
        super(s);
        this.detail = detail;
    }
    
    public String getDetail() {
        return this.detail;
    }
}
