/*
 * Turns a class-path resource name into a StreamSource for schema loading, taking both the URL and
 * the stream from the same class loader.
 */
package net.rim.utility.xml.jaxp;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

/**
 * Finds schema documents on the class path.
 */
public class SchemaLocator
{
    /**
     * Adds a source for the schema resource to the list.
     *
     * @throws FileNotFoundException if the resource is not on the class path
     */
    public static void addSchemaSources(List sources, String resourceName) throws FileNotFoundException
    {
        // The URL becomes the source's system id, so relative includes and imports in the schema
        // resolve next to it.
        URL url = SchemaLocator.class.getClassLoader().getResource(resourceName);
        // The stream stays open inside the source; whoever consumes the list must close it.
        InputStream in = SchemaLocator.class.getClassLoader().getResourceAsStream(resourceName);
        if (url == null || in == null)
        {
            throw new FileNotFoundException(resourceName);
        }
        // sources is a raw List, so anything read back from it has to be cast to StreamSource.
        sources.add(new StreamSource(in, url.toExternalForm()));
    }
}
