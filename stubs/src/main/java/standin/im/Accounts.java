/*
 * Part of the IM server stand-ins (see ImServer): the accounts of a stand-in whose accounts are a
 * password and contacts, as its caller sets them up.
 */
package standin.im;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Accounts {

    private final Map contacts = Collections.synchronizedMap(new HashMap()); // user -> List of contact ids

    private final Map passwords = Collections.synchronizedMap(new HashMap()); // user -> password

    /** Adds a user with its password and its contacts' ids, in their order. */
    public void add(String user, String password, String[] contactIds) {
        contacts.put(user, Collections.unmodifiableList(Arrays.asList(contactIds.clone())));
        passwords.put(user, password);
    }

    /** The contacts of the user when the password is the user's, else null (no such user or a wrong password). */
    public List signIn(String user, String password) {
        return password != null && password.equals(passwords.get(user)) ? contacts(user) : null;
    }

    /** The contacts of a user, or null for no such user. */
    public List contacts(String user) {
        return (List) contacts.get(user);
    }
}
