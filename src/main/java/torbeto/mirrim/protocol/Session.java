/*
 * Abstract session with open, close, bind and transform steps. create builds the SessionImpl
 * implementation around a given Measurable.
 */
package torbeto.mirrim.protocol;

public abstract class Session {
    public abstract void open();

    public abstract void close();

    public abstract String transform(String source, String target);

    public abstract void bind(Cookie cookie);

    /**
     * Returns a new instance on each call; nothing is cached or shared here.
     */
    public static Session create(Measurable measurable) {
        try {
            return new SessionImpl(measurable);
        }
        catch (IndexOutOfBoundsException  e) {
            throw e;
        }
        catch (IllegalArgumentException  e) {
            throw e;
        }
    }
}
