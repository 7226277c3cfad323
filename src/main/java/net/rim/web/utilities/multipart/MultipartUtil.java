/*
 * Recognizes multipart/related content types by a case-sensitive prefix test and extracts the
 * boundary parameter from a Content-Type value.
 */
package net.rim.web.utilities.multipart;

public class MultipartUtil 
{
  private static final String CONTENT_TYPE_MULTIPART_RELATED = "multipart/related";
  private static final String boundaryPrefix = "boundary=";
  
  public static final boolean isMutlipartContentType(String contentType)
  {
    return (contentType != null && contentType.startsWith(CONTENT_TYPE_MULTIPART_RELATED));
     
  }
  
  public static final String getBoundaryFromContentType(String contentType)
  {
	  String boundary = null;
      if(contentType == null || contentType.lastIndexOf(boundaryPrefix) == -1)
      {   
          // No boundary parameter to parse
      }
      else
      {       
          // The last "boundary=" is used and its value runs to the next ';' or the end, e.g.
          // "multipart/related; boundary=\"abc\"; type=x" yields "\"abc\"", then "abc" once quotes
          // are stripped.
          int start = contentType.lastIndexOf(boundaryPrefix) + boundaryPrefix.length();
          int end = contentType.indexOf(';', start);
          if(end == -1) {
            end = contentType.length();
          }
          boundary = contentType.substring(start, end);
          // Strip a trailing newline and surrounding quotes
          if (boundary.endsWith("\n"))
          {
            boundary = boundary.substring(0, boundary.length()-1);
          }
          
          if(boundary.startsWith("\"") && boundary.endsWith("\""))
          {
            boundary = boundary.substring(1, boundary.length()-1);
          }
      }
      
      // An empty result such as boundary="" becomes null, so missing and empty boundaries look the
      // same to callers.
      if(boundary != null && boundary.length() < 1) {
        boundary = null;
      }
      
      return boundary;
  }
}
