/*
 * Kinds of tag matched by name when the tag id is 4, with LOCAL_UNKNOWN as reset value.
 */
package net.rim.ippp.inline.html;

public enum LocalTagKind
{
    LOCAL_UNKNOWN,
    LOCAL_T_EMBED,
    LOCAL_T_BGSOUND,
    LOCAL_T_XML;

    /**
     * Needs the exact constant name; any other string makes Enum.valueOf throw.
     */
    public static LocalTagKind parseKind(String name)
    {
        return Enum.valueOf(LocalTagKind.class, name);
    }
}
