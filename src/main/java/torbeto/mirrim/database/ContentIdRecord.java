/*
 * Attribute that stores a content string as bytes in the platform default charset, with a fixed id
 * length of 8 and the type name ContentId.
 */
package torbeto.mirrim.database;

public class ContentIdRecord extends AbstractAttribute {
    //
    // Class Implementation
    //

    public ContentIdRecord(String content) throws Throwable {
        // A null or empty string leaves contentBytes null, and getContentBytes then returns null.
        if (content != null && !content.equals("")) {
            byte[] bytes = content.getBytes();
            this.contentBytes = bytes;
        }
    }

    protected byte[] getContentBytes() {
        return contentBytes;
    }

    protected Integer getIdLength() {
        return new Integer(8);
    }

    public String getTypeName() {
        return "ContentId";
    }

    //
    // Data Members
    //

    byte[] contentBytes;
}
