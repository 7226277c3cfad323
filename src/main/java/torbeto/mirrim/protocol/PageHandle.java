/*
 * Exception subclass that passes name, type and message straight to MirException and adds nothing.
 */
package torbeto.mirrim.protocol;

public class PageHandle extends MirException {
    public PageHandle(String name, String type, String message) {
        super(name, type, message);
    }
}
