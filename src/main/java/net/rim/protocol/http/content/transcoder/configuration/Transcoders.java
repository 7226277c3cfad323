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
 *         &lt;element ref="{http://www.blackberry.net}transcoder" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "transcoder" })
@XmlRootElement(name = "transcoders")
public class Transcoders {

  // Holds the transcoder entries in document order. The schema requires at least one, but nothing
  // here checks that, and the field stays null until unmarshalling or the getter fills it.
  @XmlElement(required = true)
  public List<Transcoder> transcoder;

  /**
   * Gets the value of the transcoder property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot.
   * Therefore any modification you make to the returned list will be present
   * inside the JAXB object. This is why there is not a <CODE>set</CODE> method
   * for the transcoder property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   * getTranscoder().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link Transcoder }
   * 
   * 
   */
  public List<Transcoder> getTranscoder() {
    // Created lazily, so a fresh Transcoders returns an empty, modifiable list rather than null.
    if (transcoder == null) {
      transcoder = new ArrayList<Transcoder>();
    }
    return this.transcoder;
  }

}
