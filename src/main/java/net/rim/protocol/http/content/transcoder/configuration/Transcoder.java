package net.rim.protocol.http.content.transcoder.configuration;

import java.util.ArrayList;
import java.util.List;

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
 *         &lt;element ref="{http://www.blackberry.net}transcoder-name"/>
 *         &lt;element ref="{http://www.blackberry.net}transcoder-class"/>
 *         &lt;element ref="{http://www.blackberry.net}init-param" minOccurs="0"/>
 *         &lt;element ref="{http://www.blackberry.net}mapping-priority" maxOccurs="unbounded"/>
 *         &lt;element ref="{http://www.blackberry.net}next-transcoder-class" minOccurs="0"/>
 *         &lt;element ref="{http://www.blackberry.net}device-profile-pattern" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "transcoderName", "transcoderClass", "initParam", "mappingPriority", "nextTranscoderClass",
    "deviceProfilePattern" })
@XmlRootElement(name = "transcoder")
public class Transcoder {

  // propOrder names must match these field names. Renaming a field without updating propOrder
  // makes JAXBContext creation fail.
  @XmlElement(name = "transcoder-name", required = true)
  public String                         transcoderName;

  @XmlElement(name = "transcoder-class", required = true)
  public String                         transcoderClass;

  // Optional in the schema, so this is null when the document omits init-param. It holds at most
  // one string.
  @XmlElement(name = "init-param")
  public String                         initParam;

  // The schema asks for one or more mapping-priority entries, but nothing here enforces that. The
  // field is null until unmarshalling or getMappingPriority fills it. List order follows document
  // order.
  @XmlElement(name = "mapping-priority", required = true)
  public List<MappingPriority>          mappingPriority;

  // Optional, so this is null when the element is absent.
  @XmlElement(name = "next-transcoder-class")
  public String                         nextTranscoderClass;

  // Optional, so this is null when absent.
  @XmlElement(name = "device-profile-pattern")
  public DeviceProfilePattern           deviceProfilePattern;

  /**
   * Gets the value of the transcoderName property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTranscoderName() {
    return transcoderName;
  }

  /**
   * Sets the value of the transcoderName property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setTranscoderName(String value) {
    this.transcoderName = value;
  }

  /**
   * Gets the value of the transcoderClass property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTranscoderClass() {
    return transcoderClass;
  }

  /**
   * Sets the value of the transcoderClass property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setTranscoderClass(String value) {
    this.transcoderClass = value;
  }

  /**
   * Gets the value of the initParam property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getInitParam() {
    return initParam;
  }

  /**
   * Sets the value of the initParam property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setInitParam(String value) {
    this.initParam = value;
  }

  /**
   * Gets the value of the mappingPriority property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the mappingPriority property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getMappingPriority().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link MappingPriority }
   * 
   * 
   */
  public List<MappingPriority> getMappingPriority() {
    // Created on first access, so callers get an empty list instead of null. An empty list
    // marshals with no mapping-priority elements.
    if (mappingPriority == null) {
      mappingPriority = new ArrayList<MappingPriority>();
    }
    return this.mappingPriority;
  }

  /**
   * Gets the value of the nextTranscoderClass property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getNextTranscoderClass() {
    return nextTranscoderClass;
  }

  /**
   * Sets the value of the nextTranscoderClass property.
   * 
   * @param value
   *          allowed object is {@link String }
   * 
   */
  public void setNextTranscoderClass(String value) {
    this.nextTranscoderClass = value;
  }

  /**
   * Gets the value of the deviceProfilePattern property.
   * 
   * @return possible object is {@link DeviceProfilePattern }
   * 
   */
  public DeviceProfilePattern getDeviceProfilePattern() {
    return deviceProfilePattern;
  }

  /**
   * Sets the value of the deviceProfilePattern property.
   * 
   * @param value
   *          allowed object is {@link DeviceProfilePattern }
   * 
   */
  public void setDeviceProfilePattern(DeviceProfilePattern value) {
    this.deviceProfilePattern = value;
  }

}
