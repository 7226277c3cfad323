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
@XmlType(name = "cwaConfigurationsEventType")
public class CwaConfigurationsEventType extends CwaEventBaseType {

    @XmlElement(name = "imComposingTimers")
    protected ImComposingTimers imComposingTimers;

    public ImComposingTimers getImComposingTimers() {
        return imComposingTimers;
    }

    @XmlElement(name = "search")
    protected Search search;

    public Search getSearch() {
        return search;
    }

    @XmlElement(name = "enableAppearOffline")
    protected Boolean enableAppearOffline;

    public Boolean isEnableAppearOffline() {
        return enableAppearOffline;
    }

    @XmlElement(name = "customAuthLogoffUrl")
    protected String customAuthLogoffUrl;

    public String getCustomAuthLogoffUrl() {
        return customAuthLogoffUrl;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ImComposingTimers {

        @XmlAttribute(name = "refreshInterval")
        protected Integer refreshInterval;

        public Integer getRefreshInterval() {
            return refreshInterval;
        }

        @XmlAttribute(name = "timeout")
        protected Integer timeout;

        public Integer getTimeout() {
            return timeout;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Search {

        @XmlAttribute(name = "defaultFields")
        protected String defaultFields;

        public String getDefaultFields() {
            return defaultFields;
        }
    }
}
