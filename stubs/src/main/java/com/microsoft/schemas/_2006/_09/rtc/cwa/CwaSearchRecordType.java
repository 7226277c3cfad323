/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaSearchRecordType")
public class CwaSearchRecordType {

    @XmlElement(name = "displayName")
    protected String displayName;

    public String getDisplayName() {
        return displayName;
    }

    @XmlElement(name = "company")
    protected String company;

    public String getCompany() {
        return company;
    }

    @XmlElement(name = "title")
    protected String title;

    public String getTitle() {
        return title;
    }

    @XmlElement(name = "email")
    protected String email;

    public String getEmail() {
        return email;
    }

    @XmlElement(name = "uri")
    protected String uri;

    public String getUri() {
        return uri;
    }

    @XmlElement(name = "phone")
    protected String phone;

    public String getPhone() {
        return phone;
    }

    @XmlElement(name = "cellPhone")
    protected String cellPhone;

    public String getCellPhone() {
        return cellPhone;
    }

    @XmlElement(name = "homePhone")
    protected String homePhone;

    public String getHomePhone() {
        return homePhone;
    }

    @XmlElement(name = "otherPhone")
    protected String otherPhone;

    public String getOtherPhone() {
        return otherPhone;
    }

    @XmlElement(name = "city")
    protected String city;

    public String getCity() {
        return city;
    }

    @XmlElement(name = "state")
    protected String state;

    public String getState() {
        return state;
    }

    @XmlElement(name = "country")
    protected String country;

    public String getCountry() {
        return country;
    }
}
