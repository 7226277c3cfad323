/*
 * Lists pages by name and opens or closes each one as a Session.
 */
package torbeto.mirrim.protocol;

import java.io.IOException;

public interface PageStore {
    String[] listPages();

    Session openPage(String name) throws IOException;

    void closePage(Session session) throws IOException;
}
