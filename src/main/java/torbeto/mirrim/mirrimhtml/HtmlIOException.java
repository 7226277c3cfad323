/*
 * An IOException subtype adding no state, with only the implicit no-argument constructor.
 */
package torbeto.mirrim.mirrimhtml;

import java.io.IOException;

public class HtmlIOException
  extends IOException
{}
