/*
 * Parses a WS-Policy document into the values PolicySettings exposes: an expiry timestamp, a token
 * request template, a login address, and terms and privacy addresses. The constructor can first
 * copy the raw bytes when debug tracing is at level 4. It then unmarshals the stream with JAXB and
 * walks the untyped DOM elements by namespace and local name. serializeNode and escapeXml turn the
 * matched template subtree back into XML text, which getSessionLock returns. All fields are set
 * only during construction, and any element not found leaves its field null.
 */
package net.rim.protocol.im.service.soap.messages;

import com.sun.org.apache.xerces.internal.dom.ElementNSImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;

import net.rim.protocol.im.service.live.diagnostics.DebugTrace;
import net.rim.protocol.im.service.live.transport.soap.Timestamp;
import net.rim.protocol.im.service.live.transport.soap.policy.PolicyNames;
import net.rim.protocol.im.service.live.transport.soap.policy.PolicySettings;
import net.rim.utility.io.ByteArrayWriter;
import net.rim.utility.xml.writer.XmlFilter;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlsoap.schemas.ws._2004._09.policy.Policy;

public class SecurityPolicy extends PolicyContent implements PolicySettings {
   /**
    * FORMATTER is shared by every instance; its filtered name is registered once in the static
    * initializer, before any getPolicyText call can use it.
    */
   private static final XmlFilter FORMATTER = new XmlFilter();
   private String touUrl;
   private String privacyUrl;
   /**
    * Holds the serialized token template as a String, or null when no passport compact token type
    * was found; getSessionLock returns it.
    */
   private Object passportToken;
   private String issuerAddress;
   /**
    * Stays null unless the policy has a metadatavalidity element whose first child is Expiry in
    * the core namespace.
    */
   private Timestamp expiry;
   /**
    * Filled only when debug tracing was at level 4 during construction; transient, so Java
    * serialization leaves it out and getPolicyText then shows its notice.
    */
   private transient byte[] policyBytes;

   @Override
   public Timestamp getExpiry() {
      return this.expiry;
   }

   @Override
   public String getPrivacyUrl() {
      return this.privacyUrl;
   }

   @Override
   public Object getSessionLock() {
      // The lock handed out is the template string built in the constructor, so it is null when no
      // matching token template was present.
      return this.passportToken;
   }

   @Override
   public String getTermsUrl() {
      return this.touUrl;
   }

   @Override
   public String getLoginUrl() {
      // The login URL is the text of the Issuer's Address element.
      return this.issuerAddress;
   }

   public SecurityPolicy( InputStream stream ) {
      // The whole parse runs inside one try, so every failure, checked IOException included,
      // reaches the caller through sneakyThrow even though the constructor declares no exceptions.
      try {
         // Keep a copy of the raw policy so it can be printed when debug tracing is on
         if( DebugTrace.isEnabled( 4 ) ) {
            // available() only sizes the initial buffer; the loop below still reads until end of
            // stream.
            ByteArrayWriter copy = new ByteArrayWriter( stream.available() );
            int read = 0;
            byte[] chunk = new byte[512];

            // Reads 512-byte chunks until read returns -1; zero-length reads write nothing.
            while( read != -1 && (read = stream.read( chunk )) != -1 ) {
               if( read != 0 ) {
                  copy.write( chunk, 0, read );
               }
            }

            this.policyBytes = copy.asByteArray();
            // The original stream is used up by the copy, so unmarshalling must read from this
            // in-memory copy of the same bytes.
            stream = new ByteArrayInputStream( this.policyBytes );
         }

         // A root element that does not unmarshal to Policy fails this cast, and the error is
         // rethrown by the catch below.
         Policy policy = (Policy)JaxbSupport.createUnmarshaller().unmarshal( stream );
         String securityPolicyNs = "http://schemas.xmlsoap.org/ws/2005/07/securitypolicy";
         String liveCoreNs = "http://schemas.live.com/mws/2006/10/core";
         String policyNs = "http://schemas.xmlsoap.org/ws/2004/09/policy";
         String addressingNs = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
         String trustNs = "http://schemas.xmlsoap.org/ws/2004/04/trust";

         // Only list items that are ElementNSImpl DOM elements are inspected; any other kind of
         // item is skipped.
         for( Object item : policy.getPoliciesAndAllsAndExactlyOnes() ) {
            if( !(item instanceof ElementNSImpl) ) {
               continue;
            }

            ElementNSImpl element = (ElementNSImpl)item;
            // Only the first child of metadatavalidity is checked; if it is not Expiry in the core
            // namespace, expiry stays null.
            if( liveCoreNs.equals( element.getNamespaceURI() ) && "metadatavalidity".equals( element.getLocalName() ) ) {
               ElementNSImpl expiryElement = (ElementNSImpl)element.getFirstChild();
               if( liveCoreNs.equals( expiryElement.getNamespaceURI() ) && "Expiry".equals( expiryElement.getLocalName() ) ) {
                  try {
                     // A ParseException is wrapped in an IOException, which the outer catch
                     // rethrows unchanged.
                     this.expiry = Timestamp.parse( expiryElement.getTextContent() );
                  } catch( ParseException e ) {
                     throw new IOException( e );
                  }
               }
               // A metadatavalidity element cannot also be a SymmetricBinding, so the rest of the
               // loop body is skipped.
               continue;
            }

            if( securityPolicyNs.equals( element.getNamespaceURI() ) && "SymmetricBinding".equals( element.getLocalName() ) ) {
               // SymmetricBinding/Policy/ProtectionToken/Policy/ExactlyOne/IssuedToken holds the passport token template and its issuer
               for( ElementNSImpl bindingChild = (ElementNSImpl)element.getFirstChild(); bindingChild != null; bindingChild = (ElementNSImpl)bindingChild.getNextSibling() ) {
                  if( policyNs.equals( bindingChild.getNamespaceURI() ) && "Policy".equals( bindingChild.getLocalName() ) ) {
                     for( ElementNSImpl bindingPolicyChild = (ElementNSImpl)bindingChild.getFirstChild(); bindingPolicyChild != null; bindingPolicyChild = (ElementNSImpl)bindingPolicyChild.getNextSibling() ) {
                        if( securityPolicyNs.equals( bindingPolicyChild.getNamespaceURI() ) && "ProtectionToken".equals( bindingPolicyChild.getLocalName() ) ) {
                           for( ElementNSImpl tokenChild = (ElementNSImpl)bindingPolicyChild.getFirstChild(); tokenChild != null; tokenChild = (ElementNSImpl)tokenChild.getNextSibling() ) {
                              if( policyNs.equals( tokenChild.getNamespaceURI() ) && "Policy".equals( tokenChild.getLocalName() ) ) {
                                 for( ElementNSImpl tokenPolicyChild = (ElementNSImpl)tokenChild.getFirstChild(); tokenPolicyChild != null; tokenPolicyChild = (ElementNSImpl)tokenPolicyChild.getNextSibling() ) {
                                    if( policyNs.equals( tokenPolicyChild.getNamespaceURI() ) && "ExactlyOne".equals( tokenPolicyChild.getLocalName() ) ) {
                                       // No break follows an IssuedToken match, so every
                                       // alternative in ExactlyOne is searched, and a later match
                                       // overwrites the fields an earlier one set.
                                       for( ElementNSImpl alternative = (ElementNSImpl)tokenPolicyChild.getFirstChild(); alternative != null; alternative = (ElementNSImpl)alternative.getNextSibling() ) {
                                          if( securityPolicyNs.equals( alternative.getNamespaceURI() ) && "IssuedToken".equals( alternative.getLocalName() ) ) {
                                             for( ElementNSImpl issuedChild = (ElementNSImpl)alternative.getFirstChild(); issuedChild != null; issuedChild = (ElementNSImpl)issuedChild.getNextSibling() ) {
                                                if( securityPolicyNs.equals( issuedChild.getNamespaceURI() ) && "RequestSecurityTokenTemplate".equals( issuedChild.getLocalName() ) ) {
                                                   for( ElementNSImpl templateChild = (ElementNSImpl)issuedChild.getFirstChild(); templateChild != null; templateChild = (ElementNSImpl)templateChild.getNextSibling() ) {
                                                      // Only a TokenType whose text is exactly
                                                      // urn:passport:compact selects the template; other
                                                      // token types leave passportToken unchanged.
                                                      if( trustNs.equals( templateChild.getNamespaceURI() ) && "TokenType".equals( templateChild.getLocalName() ) && templateChild.getTextContent().equals( "urn:passport:compact" ) ) {
                                                         StringBuffer template = new StringBuffer();

                                                         // Every child of the template is serialized and
                                                         // joined with no separator, the TokenType element
                                                         // itself included.
                                                         for( ElementNSImpl part = (ElementNSImpl)issuedChild.getFirstChild(); part != null; part = (ElementNSImpl)part.getNextSibling() ) {
                                                            template.append( serializeNode( part ) );
                                                         }

                                                         this.passportToken = template.toString();

                                                         // The Issuer is searched for among the IssuedToken's
                                                         // children, not the template's; only the first
                                                         // Issuer is read, because of the break after it.
                                                         for( ElementNSImpl issuer = (ElementNSImpl)alternative.getFirstChild(); issuer != null; issuer = (ElementNSImpl)issuer.getNextSibling() ) {
                                                            if( securityPolicyNs.equals( issuer.getNamespaceURI() ) && "Issuer".equals( issuer.getLocalName() ) ) {
                                                               for( ElementNSImpl issuerChild = (ElementNSImpl)issuer.getFirstChild(); issuerChild != null; issuerChild = (ElementNSImpl)issuerChild.getNextSibling() ) {
                                                                  if( addressingNs.equals( issuerChild.getNamespaceURI() ) && "Address".equals( issuerChild.getLocalName() ) ) {
                                                                     this.issuerAddress = issuerChild.getTextContent();
                                                                  } else if( addressingNs.equals( issuerChild.getNamespaceURI() ) && "ReferenceProperties".equals( issuerChild.getLocalName() ) ) {
                                                                     // Only TOU and Privacy properties in the core
                                                                     // namespace are read; if one occurs twice, the later
                                                                     // text wins.
                                                                     for( ElementNSImpl property = (ElementNSImpl)issuerChild.getFirstChild(); property != null; property = (ElementNSImpl)property.getNextSibling() ) {
                                                                        if( liveCoreNs.equals( property.getNamespaceURI() ) && "TOU".equals( property.getLocalName() ) ) {
                                                                           this.touUrl = property.getTextContent();
                                                                        } else if( liveCoreNs.equals( property.getNamespaceURI() ) && "Privacy".equals( property.getLocalName() ) ) {
                                                                           this.privacyUrl = property.getTextContent();
                                                                        }
                                                                     }
                                                                  }
                                                               }
                                                               break;
                                                            }
                                                         }
                                                         // Once the passport token type has been handled, the
                                                         // remaining template children are not checked.
                                                         break;
                                                      }
                                                   }
                                                   // Only the first RequestSecurityTokenTemplate of an
                                                   // IssuedToken is examined, whether or not its
                                                   // TokenType matched.
                                                   break;
                                                }
                                             }
                                          }
                                       }
                                       break;
                                    }
                                 }
                                 break;
                              }
                           }
                           break;
                        }
                     }
                     break;
                  }
               }
            }
         }
      } catch( Throwable thrown ) {
         // Rethrows the original throwable object without wrapping it, so callers see the real
         // exception type.
         throw sneakyThrow( thrown );
      }
   }

   /**
    * Recursively rebuilds XML text from a DOM node, using the standard Node type numbers: 1
    * element, 3 text, 4 CDATA section, 5 entity reference, 7 processing instruction. Any other
    * node type, such as a comment, adds nothing. Each call returns a new buffer that the parent
    * appends.
    */
   static StringBuffer serializeNode( Node node ) {
      StringBuffer buffer = new StringBuffer();
      switch( node.getNodeType() ) {
         case 1:
            // PolicyReference elements are written with the wsse prefix
            String renamed = null;
            // The rename applies only when the name has text before PolicyReference, such as a
            // prefix: "wsp:PolicyReference" becomes "wsse:PolicyReference". replace changes every
            // "wsp" in the name.
            if( node.getNodeName().indexOf( "PolicyReference" ) > 0 ) {
               renamed = node.getNodeName().replace( "wsp", "wsse" );
               buffer.append( "<" + renamed );
            } else {
               buffer.append( "<" + node.getNodeName() );
            }

            // Attributes are written in the order the map gives, each value escaped and wrapped in
            // double quotes.
            NamedNodeMap attributes = node.getAttributes();
            int attributeCount = attributes.getLength();

            for( int index = 0; index < attributeCount; ++index ) {
               Attr attribute = (Attr)attributes.item( index );
               buffer.append( " " + attribute.getNodeName() + "=\"" + escapeXml( attribute.getNodeValue() ) + "\"" );
            }

            // An element always gets separate start and end tags, so an empty element is written
            // as <a></a>, not <a/>.
            buffer.append( '>' );
            NodeList children = node.getChildNodes();
            int childCount = children.getLength();

            for( int index = 0; index < childCount; ++index ) {
               buffer.append( serializeNode( children.item( index ) ) );
            }

            // The end tag is renamed by the same test as the start tag, so the pair matches.
            if( node.getNodeName().indexOf( "PolicyReference" ) > 0 ) {
               buffer.append( "</" + node.getNodeName().replace( "wsp", "wsse" ) + ">" );
            } else {
               buffer.append( "</" + node.getNodeName() + ">" );
            }
            break;
         default:
            break;
         case 3:
            // Text is escaped, while CDATA content below is written raw inside its CDATA markers.
            buffer.append( escapeXml( node.getNodeValue() ) );
            break;
         case 4:
            buffer.append( "<![CDATA[" + node.getNodeValue() + "]]>" );
            break;
         case 5:
            // An entity reference is written back as &name; without being expanded.
            buffer.append( "&" + node.getNodeName() + ";" );
            break;
         case 7:
            // The processing instruction's data follows its target after one space, and only when
            // it is non-empty.
            buffer.append( "<?" + node.getNodeName() );
            String value = node.getNodeValue();
            if( value != null && value.length() > 0 ) {
               buffer.append( " " + value );
            }

            buffer.append( "?>" );
      }

      return buffer;
   }

   /**
    * Escapes the five XML special characters, and null gives an empty string. Example: a<b & "c"
    * becomes a&lt;b &amp; &quot;c&quot;.
    */
   static String escapeXml( String text ) {
      StringBuffer buffer = new StringBuffer();
      int length = text != null ? text.length() : 0;

      for( int index = 0; index < length; ++index ) {
         char ch = text.charAt( index );
         switch( ch ) {
            case '"':
               buffer.append( "&quot;" );
               break;
            case '&':
               buffer.append( "&amp;" );
               break;
            case '\'':
               buffer.append( "&apos;" );
               break;
            case '<':
               buffer.append( "&lt;" );
               break;
            case '>':
               buffer.append( "&gt;" );
               break;
            default:
               buffer.append( ch );
         }
      }

      return buffer.toString();
   }

   @Override
   public String getPolicyText() {
      // Without bytes captured at construction there is nothing to print, so a fixed notice is
      // returned.
      if( this.policyBytes == null ) {
         return "Policy contents are not available. Please enable debug logging";
      } else {
         // The bytes are decoded with the platform default charset and then formatted through the
         // shared filter.
         String text = new String( this.policyBytes );
         return XmlFormatter.format( text, FORMATTER );
      }
   }

   @Override
   public String toString() {
      // Printing or logging the policy gives the same formatted text or notice as getPolicyText.
      return this.getPolicyText();
   }

   /**
    * At the call site T is inferred as RuntimeException, so the compiler accepts rethrowing any
    * throwable without declaring it. The cast is erased at run time, so the original object is
    * thrown. The return type only lets callers write throw; the method never returns.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
      throw (T)thrown;
   }

   static {
      // Runs at class initialization, before any instance can call getPolicyText.
      FORMATTER.addName( PolicyNames.FILTERED_ELEMENT );
   }
}
