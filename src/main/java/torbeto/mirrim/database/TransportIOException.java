/*
 * IOException subtype with only the default constructor, so it carries no message.
 */
package torbeto.mirrim.database;

import java.io.IOException;

public class TransportIOException extends IOException {

};
