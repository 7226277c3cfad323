package net.rim.protocol.http.content.transcoder.configuration;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 *         &lt;element ref="{http://www.blackberry.net}input"/>
 *         &lt;element ref="{http://www.blackberry.net}output"/>
 *         &lt;element ref="{http://www.blackberry.net}priority"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "input", "output", "priority" })
@XmlRootElement(name = "mapping-priority")
public class MappingPriority {

  // The schema sequence is input, output, priority, and propOrder fixes that order when
  // marshalling. JAXB does not check required on unmarshal unless a schema is set, so any of these
  // fields can still be null.
  @XmlElement(required = true)
  public String     input;

  @XmlElement(required = true)
  public String     output;

  // BigDecimal keeps the value exactly as written. Compare priorities with compareTo rather than
  // equals, because equals also compares scale and treats 1.0 and 1.00 as different.
  @XmlElement(required = true)
  public BigDecimal priority;

  /**
   * Gets the value of the input property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getInput() {
    return input;
  }

  /**
   * Sets the value of the input property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setInput(String value) {
    this.input = value;
  }

  /**
   * Gets the value of the output property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getOutput() {
    return output;
  }

  /**
   * Sets the value of the output property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setOutput(String value) {
    this.output = value;
  }

  /**
   * Gets the value of the priority property.
   * 
   * @return possible object is {@link BigDecimal }
   * 
   */
  public BigDecimal getPriority() {
    return priority;
  }

  /**
   * Sets the value of the priority property.
   * 
   * @param value
   *          allowed object is {@link BigDecimal }
   * 
   */
  public void setPriority(BigDecimal value) {
    this.priority = value;
  }

}
