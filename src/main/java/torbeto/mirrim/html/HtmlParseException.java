/*
 * An IOException subtype that declares no fields, constructors or methods of its own.
 */
package torbeto.mirrim.html;

import java.io.IOException;

public class HtmlParseException extends IOException {
}
