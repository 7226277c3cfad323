/*
 * JAXB binding of the device-profile-pattern element, holding two optional strings, accept and
 * reject. They are mapped by field access and written in that order. The getters and setters only
 * read and write the public fields.
 */
package net.rim.protocol.http.content.transcoder.configuration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="accept" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="reject" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "accept", "reject" })
@XmlRootElement(name = "device-profile-pattern")
public class DeviceProfilePattern {

  // Both optional, so either is null when the document omits it.
  public String accept;

  // Being public, both fields can also be set directly, which bypasses the setters.
  public String reject;

  /**
   * Gets the value of the accept property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getAccept() {
    return accept;
  }

  /**
   * Sets the value of the accept property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setAccept(String value) {
    // With FIELD access JAXB writes the field itself, so code added to this setter would not run
    // when a document is unmarshalled.
    this.accept = value;
  }

  /**
   * Gets the value of the reject property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getReject() {
    return reject;
  }

  /**
   * Sets the value of the reject property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setReject(String value) {
    // As with setAccept, unmarshalling never calls this setter.
    this.reject = value;
  }

}
