/*
 * Line-by-line text transforms built on BufferedReader. Each transform reads its input to the end,
 * writes the changed lines into an in-memory byte buffer using the platform default charset, and
 * returns a new BufferedReader over those bytes. findAndReplace and findAndReplaceIgnoreCase share
 * findAndReplaceCore, and append and preAppend share appendCore. Every line they write ends in
 * "\n". The Example methods run these transforms on one-line strings and print the input and the
 * first output line, and the escape helpers work on single strings.
 */
package net.rim.utility.text;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Text {

  /**
   * Prints the input, then "word1 the replace word3".
   */
  static void Example1() throws IOException{
    /*          EXAMPLE 1:  FIND AND REPLACE  */
    String in = "word1 word2 word3";
    BufferedReader bf;
    BufferedReader out; 
   
      bf = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(in.getBytes())));
    
      out = findAndReplace(bf,"word2","the replace");
      System.out.println("-> = "+in);
      System.out.println("<- = "+out.readLine());
  }
  
  /**
   * No "word2" occurs in this input, so the line comes back unchanged.
   */
  static void Example2() throws IOException{
    /*         EXAMPLE 2: find without a match   */
    BufferedReader bf;
    BufferedReader out; 
    String in = "word1 word word3";
   
      bf = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(in.getBytes())));
    
      out = Text.findAndReplace(bf,"word2","the replace");
      System.out.println("-> = "+in);
      System.out.println("<- = "+out.readLine());
  }
  
  /**
   * The eight adjacent "find"s become eight "replace"s, because the search resumes right after
   * each inserted text.
   */
  static void Example3() throws IOException{
    /*         EXAMPLE 3: multiple occurrences    */
    BufferedReader bf;
    BufferedReader out; 
    String in = "word1 findfindfindfindfindfindfindfind word3 ";
      bf = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(in.getBytes())));
    
      out = Text.findAndReplace(bf,"find","replace");
      System.out.println("-> = "+in);
      System.out.println("<- = "+out.readLine());
  }
  
  /**
   * Prints "word1 word2 word3 word3": the string is added after the trailing space.
   */
  static void Example4() throws IOException{
    /*         EXAMPLE 4: append   */
    BufferedReader bf;
    BufferedReader out; 
    String in = "word1 word2 word3 ";
      bf = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(in.getBytes())));

      out = Text.append(bf,"word3");
      System.out.println("-> = " + in);
      System.out.println("<- = " + out.readLine());
  }
  
  /**
   * Prints "word3word1 word2 word3 ", with the string placed before the line and no separator
   * between them.
   */
  static void Example5() throws IOException{
    /*         EXAMPLE 5: pre-append   */
      BufferedReader bf;
      BufferedReader out; 
      String in = "word1 word2 word3 ";
      bf = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(in.getBytes())));

      out = Text.preAppend(bf,"word3");
      System.out.println("-> = " + in);
      System.out.println("<- = " + out.readLine());

  }
  
  /**
   * Lower-cased matching lets "FIND" match each lowercase "find", so the output is the same as in
   * Example3.
   */
  static void Example6() throws IOException{
    /*         EXAMPLE 6: find Ignore case   */
      BufferedReader bf;
      BufferedReader out; 
      String in = "word1 findfindfindfindfindfindfindfind word3 ";
      bf = new BufferedReader(new InputStreamReader(
          new ByteArrayInputStream(in.getBytes())));
    
      out = Text.findAndReplaceIgnoreCase(bf, "FIND", "replace");
      System.out.println("-> = "+in);
      System.out.println("<- = "+out.readLine());
  }

  public static BufferedReader findAndReplace(BufferedReader in,
      String toFind, String replace) throws IOException {
    return Text.findAndReplaceCore(in,toFind, replace, 0);
  }

  // mode 0: case sensitive, mode 1: ignore case
  private static BufferedReader findAndReplaceCore(BufferedReader in,
                                                   String toFind,
                                                   String replace, int mode)
      throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bos));
    String line = null;
    String postFindString = null;
    String preFindString = null;
    String modifiedString = null;
    int findIndexInString = -1;
    int lengthOfFind = toFind.length();
    while ((line = in.readLine()) != null) {
      modifiedString = line;
      findIndexInString = -1;
      // continue searching after the inserted replacement
      int fromIndex = 0;
      // Each pass finds the next match at or after fromIndex, rebuilds the line as prefix +
      // replace + suffix, and moves fromIndex past the inserted text. For "findfind" with
      // "replace": a match at 0 gives "replacefind" and fromIndex 7, a match at 7 gives
      // "replacereplace" and fromIndex 14, and no further match ends the loop.
      while (true) {
        findIndexInString = -1;
        // Any mode other than 0 or 1 leaves the index at -1, so no replacement is made.
        switch (mode) {
          case 0:
            findIndexInString = modifiedString.indexOf(toFind, fromIndex);
            break;
          case 1:
            // Both strings are lower-cased only for the search; the text around the match keeps
            // the line's own case.
            findIndexInString = modifiedString.toLowerCase().indexOf(toFind.toLowerCase(), fromIndex);
            break;
        }
        // An empty toFind exits here on the first pass, so every line passes through unchanged.
        if (findIndexInString == -1 || lengthOfFind == 0) {
          break;
        }
        preFindString = modifiedString.substring(0, findIndexInString);
        postFindString = modifiedString
            .substring(findIndexInString + lengthOfFind);
        modifiedString = new StringBuffer().append(preFindString)
            .append(replace).append(postFindString).toString();
        // Skipping past the inserted text stops a replacement that contains toFind, such as "x" to
        // "xx", from being matched again without end.
        fromIndex = findIndexInString + replace.length();
      }
      
      bw.write(modifiedString);
      bw.write("\n");
      // Flushing pushes the written chars into bos, which must hold everything before toByteArray
      // is called below.
      bw.flush();

    }
    // If the input has no lines, the returned reader is empty and its first readLine returns null.
    return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bos.toByteArray())));
  }
  
  public static BufferedReader findAndReplaceIgnoreCase(BufferedReader in,
                                                        String toFind,
                                                        String replace)
      throws IOException {
    return Text.findAndReplaceCore(in,toFind, replace, 1);
  }

  public static BufferedReader append(BufferedReader in, String string)
                                                                       throws IOException {
    return Text.appendCore(in, string, false);
  }
  
  public static BufferedReader preAppend(BufferedReader in, String string)
  throws IOException {
    return Text.appendCore(in, string, true);
  }
  
  
  /**
   * Puts string before the line when preAppend is true and after it otherwise, then ends the line
   * with "\n". No separator goes between string and line.
   */
  private static BufferedReader appendCore(BufferedReader in, String string, boolean preAppend)
  throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bos));
  
    String line = null;
    
    StringBuffer sb = null;
    while ((line = in.readLine()) != null) {
      sb = new StringBuffer();
      if(preAppend)
        sb.append(string).append(line);
      else 
        sb.append(line).append(string);
      sb.append('\n');
      bw.write(sb.toString());
      bw.flush();
    }
    return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bos.toByteArray())));
}
  
  
  /**
   * Buffers all of in, echoes that copy to standard output, and returns a fresh reader over the
   * same copy, because in itself is used up by the first pass.
   */
  public static BufferedReader display(BufferedReader in) throws IOException {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    BufferedWriter bf = new BufferedWriter(new OutputStreamWriter(bos));
    // Closing bf flushes its chars into bos before the bytes are read back.
    copy(in, bf).close();
    BufferedWriter bos_out = new BufferedWriter(
        new OutputStreamWriter(System.out));
    // This writer is only flushed, not closed, so System.out stays open.
    copy(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bos
        .toByteArray()))), bos_out).flush();
    return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bos.toByteArray())));
  }
 
  /**
   * Writes each line from in to out followed by "\n", which normalises line terminators. It does
   * not flush, so the caller must flush or close out.
   */
  public static BufferedWriter copy(BufferedReader in, BufferedWriter out) throws IOException {
    String line = null;
    while ((line = in.readLine()) != null) {
      out.write(line);
      out.write("\n");
    }
    return out;

  }

  
  public static String toString(BufferedReader in) {
    String result = "";
    return result;
  }

  
  
  
  /**
   * Puts a backslash before every char that is not a letter or digit, including spaces and
   * backslashes. For example, "a-b" becomes "a\-b".
   */
  public static String escapeNonAlphaNumericCharacters(String s) {
    StringBuffer sb = new StringBuffer("");
    char current;
    for(int index=0;index<s.length();index++) {
      current = s.charAt(index);
      if(!Character.isLetterOrDigit(current)) {
        sb.append('\\');
      }
      sb.append(current); 
    }
    return sb.toString();
  }
  
  
  
  /**
   * Drops each backslash and keeps the char after it, so an escaped backslash yields one backslash
   * and this undoes escapeNonAlphaNumericCharacters. A backslash as the last char makes charAt
   * throw StringIndexOutOfBoundsException.
   */
  public static String unescapeCharacters(String s) {
    StringBuffer sb = new StringBuffer("");
    char current;
    for(int index=0;index<s.length();index++) {
      current = s.charAt(index);
      if(current == '\\') {
        index++;
        current = s.charAt(index);
      }
      sb.append(current); 
    }
    return sb.toString();
  }
  
  
  /**
   * Inserts escapeWith before each occurrence of toEscape and copies every other char unchanged,
   * including any escapeWith chars already present. With '"' and '\\', a"b becomes a\"b.
   */
  public static String escapeCharacters(String s,char toEscape,char escapeWith) {
    StringBuffer sb = new StringBuffer("");
    char current;
    for(int index=0;index<s.length();index++) {
      current = s.charAt(index);
      if(current == toEscape) {
        sb.append(escapeWith);
      }
      sb.append(current); 
    }
    return sb.toString();
  }
  
  
}
