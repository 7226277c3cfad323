/*
 * Stand-in for a binding class generated from the CWA server's schema (rtc/cwa):
 * only the members the gateway's CWA service uses, bound by JAXB.
 */
package com.microsoft.schemas._2006._09.rtc.cwa;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cwaFailureType")
public class CwaFailureType {

    @XmlAttribute(name = "code")
    protected long code;

    public long getCode() {
        return code;
    }

    @XmlAttribute(name = "subCode")
    protected Long subCode;

    public Long getSubCode() {
        return subCode;
    }

    @XmlElement(name = "reason")
    protected String reason;

    public String getReason() {
        return reason;
    }

    @XmlElement(name = "detail")
    protected String detail;

    public String getDetail() {
        return detail;
    }

    @XmlElement(name = "stackTrace")
    protected String stackTrace;

    public String getStackTrace() {
        return stackTrace;
    }

    @XmlElement(name = "sipResponse")
    protected SipResponse sipResponse;

    public SipResponse getSipResponse() {
        return sipResponse;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SipResponse {

        @XmlAttribute(name = "code")
        protected int code;

        public int getCode() {
            return code;
        }

        @XmlElement(name = "reason")
        protected String reason;

        public String getReason() {
            return reason;
        }

        @XmlElement(name = "msDiagnostics")
        protected String msDiagnostics;

        public String getMsDiagnostics() {
            return msDiagnostics;
        }
    }
}
