package net.rim.protocol.http.content.transcoder.css;

/**
 *   Document handler interface implemented by an object that
 *   wishes to receive CSS stylesheet parse events.
 */
public interface DocumentHandler
{
    void startDocument(String encoding);
    void endDocument(String encoding);

    void importStyle(String uri, String media[]);

    boolean startMedia(String[] media);
    void endMedia(String[] media);

    void startSelector(int selector[][],int length);
    void endSelector(int selector[][],int length);

    /**
     * The property name and value arrive as ints, in the same shape as Property._name and
     * Property._value.
     */
    void property(int name,int expr[],boolean important);
}
