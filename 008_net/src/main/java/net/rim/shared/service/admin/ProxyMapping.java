package net.rim.shared.service.admin;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Holds properties for a single Regular Expression to Proxy mapping record.
 */
public class ProxyMapping implements Comparable
{
  /**
   * BESName associated to this ProxyMapping
   */
  private String besName_;
  
  /**
   * Keeps track of the URL that may be used to generate a proxy relationship from an HTTP request
   */
  private String urlRegExp_;
  
  /**
   * The instance of ProxyString
   */
  private ProxyString  proxyString_;
  
  /**
   * Compiled Pattern to make Pattern.matches() faster.
   * Lazy initialization.
   */
  private Pattern jPattern_;

  /**
   * Constructs a ProxyMapping with all attributes of a mapping of a regular expression to a proxy.
   */
  public ProxyMapping( String besName, String urlRegExp, ProxyString proxies)
  {
    besName_= besName;
    
    int index = urlRegExp.indexOf("(:");
    if ( urlRegExp.startsWith("(?i:") || (index == -1) )
    {
      urlRegExp_= urlRegExp;  
    }
    else
    {
      StringBuffer buffer = new StringBuffer(urlRegExp);
      buffer.insert(index,')');
      buffer.insert(0,"(?i:");
      urlRegExp_=buffer.toString();
    }
    
    proxyString_ = proxies;
  }
  
  /**
   * Retrieves the BESName of this ProxyMapping instance
   * @return A string that identifies the associated instance name
   */
  public String getBESName()
  {
    return besName_;
  }
  
  /**
   * Retrieves the Regular Expression that maps a URL to a proxy
   * @return A regular expression for URLs
   */
  public String getURLRegExpr()
  {
    return urlRegExp_;
  }
  
  /**
   * Retrieves the proxy string
   * @return A proxy string, such as:   proxy1:8080;proxy2:8080;proxy3:8080
   */
  public ProxyString getProxyString()
  {
    return proxyString_;
  }
  
  /**
   * Method to get the compiled Pattern.
   * A PatternSyntaxException thrown by Pattern.compile() is caught and results in a null return value.
   * @return A Pattern object arising as a result of Pattern.compile(urlRegExp_) call, or null if the expression is invalid.
   */
  public Pattern getJPattern()
  {
    // The pattern is compiled once and cached. An invalid regex leaves jPattern_ null, so each
    // later call tries to compile again and also returns null.
    if (jPattern_ == null)
    {
      try
      {
        jPattern_ = Pattern.compile(urlRegExp_);
      }
      catch (PatternSyntaxException pse)
      {
      }
    }
    return jPattern_;
  }

  /**
   * Overrides the standard Object method and compares one ProxyMapping to another one.
   * The comparison is done successively by comparing the BESName's, urlRegExp's, and proxyString's respectively.
   * The first of them to differ of the two instances of ProxyMapping causes the result of the comparison to be returned up.
   * If all three are the same, zero should be returned.
   * @param object The second instance of ProxyMapping to which the first instance will be compared.
   * @return An integer that is zero if the two instances have the same BESName, urlRegExp and proxyString,
   * otherwise an integer that indicates the inequality found during the comparisons of BESName, urlRegExp and proxyString respectively.
   */
  public int compareTo( Object object)
  {
    ProxyMapping second_proxyMapping= (ProxyMapping) object;
    int returnValue = 0;
    String temp;

    // A null field on this side is skipped instead of being ordered.
    if (besName_ != null)
    {
      temp = besName_;
      returnValue= temp.compareTo(second_proxyMapping.getBESName());
      if (returnValue != 0)
      {
        return returnValue;
      }
    }

    if (urlRegExp_ != null)
    {
      temp = urlRegExp_;
      returnValue = temp.compareTo(second_proxyMapping.getURLRegExpr());
      if ( returnValue != 0 )
      {
        return returnValue;
      }
    }
    
    // proxyString_ must be non-null when this line is reached.
    returnValue = proxyString_.compareTo(second_proxyMapping.getProxyString());
    return returnValue;
  }

  /**
   * Determines if this instance of ProxyMapping is considered equal to another instance of ProxyMapping.
   * @param object An instance of ProxyMapping that is being compared to this instance.
   * @return boolean true if the object passed in is an instance of ProxyMapping, and all the instance attributes
   * of the two instances are "equal".  Otherwise, it returns boolean false.
   */
  public boolean equals(Object object)
  {
    if ( object == this )
    {
      return true;
    }
    
    if ( object instanceof ProxyMapping )
    {
      // Each field is compared null-safely. ProxyString equality treats a null proxy string and an
      // empty one as equal.
      ProxyMapping other = (ProxyMapping) object;
      
      //
      // make sure the service record values are the same
      //
      return (
        ((besName_ == null) ? (other.getBESName() == null)
                    : besName_.equals( other.getBESName() )) &&  
        ((urlRegExp_ == null) ? (other.getURLRegExpr() == null)
                    : urlRegExp_.equals( other.getURLRegExpr() )) &&
        ((proxyString_ == null) ? (other.getProxyString() == null)
                      : proxyString_.equals( other.getProxyString() )));
    }
    return false;
  }

  /**
   * Generates a String that displays the BESName, URLRegExp, and ProxyString strings of this ProxyMapping instance.
   * @return The String
   */
  //
  // toString method for ProxyMapping
  //
  public String toString()
  {
    final StringBuffer buffer = new StringBuffer();
    
    if ( null != besName_ )
      buffer.append(besName_);
    
    buffer.append(",");

    if (null != urlRegExp_)
      buffer.append(urlRegExp_);

    buffer.append(",");

    // proxyString_ must be non-null here.
    buffer.append(proxyString_.toString());

    return buffer.toString();
  }
  
  @Override
  public int hashCode()
  {
    int hash = 17;
    hash = 37 * hash + (null != besName_ ? besName_.hashCode() : 0);
    hash = 37 * hash + (null != urlRegExp_ ? urlRegExp_.hashCode() : 0);
    // "".hashCode() is 0, the same as the 0 used for null, so null and empty proxy strings hash
    // alike, matching ProxyString.equals.
    hash = 37 * hash + (null != proxyString_.getProxyString() ? proxyString_.getProxyString().hashCode() : 0);
    return hash;
  }
}
