/*
 * Holds one subject, object, action and level together as a mutable bean that is filled through
 * setters and printed by toString.
 */
package net.rim.shared.service.authorization;

public class JoinSelectResult {
    private String subject;
    private String object;
    private String action;
    private int level;
    
    public String getAction() {
        return this.action;
    }
    
    public int getLevel() {
        return this.level;
    }
    
    public String getSubject() {
        return this.subject;
    }
    
    public String getObject() {
        return this.object;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setObject(String object) {
        this.object = object;
    }
    
    /**
     * Joins the four fields with single spaces, so an unset string prints as "null" and an unset
     * level as 0; for example, subject s, object o, action a and level 1 give "s o a 1".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(this.subject).append(' ');
        sb.append(this.object).append(' ');
        sb.append(this.action).append(' ');
        sb.append(this.level);
        return sb.toString();
    }
}
