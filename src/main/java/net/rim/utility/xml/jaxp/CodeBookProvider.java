package net.rim.utility.xml.jaxp;

/**
 *A factory to obtain instances of CodeBooks
 */
public interface CodeBookProvider {

  /**
   * returns a codeBook for the specified name
   *
   * @param name the name to find a codebook for
   *
   * @return a CodeBook
   */
  public CodeBook getCodeBook(String name);


}
