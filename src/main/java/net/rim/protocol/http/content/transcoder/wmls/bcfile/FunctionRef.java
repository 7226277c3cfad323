package net.rim.protocol.http.content.transcoder.wmls.bcfile;

/**
 * Represents a reference to a function in a library.
 */
public class FunctionRef {
    /**
     * The index is -1 until setIndex() is called. Instruction sizes and encodes opcode 10 from
     * this value, so it should be set before either happens.
     */
    protected int index;
    protected Library library;
    protected String name;
    /**
     * the fully qualified name.
     */
    protected String qualifiedName;

    /**
     * Constructs a new function reference for the given Library, to the function with the given name.
     * @param library the library to obtain a function reference from
     * @param name the name of the function to reference in the library
     */
    public FunctionRef(final Library library, final String name) {
        this.library = library;
        this.name = name;
        index = -1;
        // The library is dereferenced here, so a null library fails construction. Example: prefix
        // X and name f give X.f.
        final StringBuffer buffer = new StringBuffer(library.getNamePrefix());
        buffer.append(".");
        buffer.append(name);
        // The qualified name is built once at construction; a later change to the library's prefix
        // does not update it.
        qualifiedName = buffer.toString();
    }

    /**
     * Returns the qualified name for this function.
     * @return the qualified name
     */
    public String getQualifiedName() {
        try {
            return qualifiedName;
        } catch (final IllegalArgumentException iae) {
            throw iae;
        } catch (final NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * Returns the local index for the function within the given library.
     * @return the local index for the function within the given library
     */
    public int getIndex() {
        try {
            return index;
        } catch (final IllegalArgumentException iae) {
            throw iae;
        } catch (final NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * Returns library with which this function reference is associated.
     * @return the library with which this function reference is associated
     */
    public Library getLibrary() {
        try {
            return library;
        } catch (final IllegalArgumentException iae) {
            throw iae;
        } catch (final NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * Returns the name of this function.
     * @return the name of this function
     */
    public String getName() {
        try {
            return name;
        } catch (final IllegalArgumentException iae) {
            throw iae;
        } catch (final NullPointerException npe) {
            throw npe;
        }
    }

    /**
     * Sets the local index for the function within the given library.
     * @param index the local index for the function within the given library
     */
    public void setIndex(final int index) {
        try {
            this.index = index;
        } catch (final NullPointerException npe) {
            throw npe;
        } catch (final IndexOutOfBoundsException ioobe) {
            throw ioobe;
        }
    }
}
