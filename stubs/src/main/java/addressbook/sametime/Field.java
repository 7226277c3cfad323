package addressbook.sametime;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlValue;

/*
 * Stand-in for the binding of the Sametime address book answer (not served by any registry): one
 * named detail of a user, <field name="...">value</field>.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Field {

    @XmlAttribute
    private Name name;

    @XmlValue
    private String value;

    public Name getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The details the address book answers with. */
    @XmlEnum
    public enum Name {
        @XmlEnumValue("Photo") PHOTO("Photo"),
        @XmlEnumValue("Company") COMPANY("Company"),
        @XmlEnumValue("Title") TITLE("Title"),
        @XmlEnumValue("Telephone") TELEPHONE("Telephone"),
        @XmlEnumValue("OfficePhone") OFFICE_PHONE("OfficePhone"),
        @XmlEnumValue("CellPhone") CELL_PHONE("CellPhone"),
        @XmlEnumValue("HomePhone") HOME_PHONE("HomePhone"),
        @XmlEnumValue("MailAddress") MAIL_ADDRESS("MailAddress"),
        @XmlEnumValue("HomeAddress") HOME_ADDRESS("HomeAddress"),
        @XmlEnumValue("HomeCity") HOME_CITY("HomeCity"),
        @XmlEnumValue("HomeState") HOME_STATE("HomeState"),
        @XmlEnumValue("HomeZip") HOME_ZIP("HomeZip"),
        @XmlEnumValue("WorkAddress") WORK_ADDRESS("WorkAddress"),
        @XmlEnumValue("WorkCity") WORK_CITY("WorkCity"),
        @XmlEnumValue("WorkState") WORK_STATE("WorkState"),
        @XmlEnumValue("WorkZip") WORK_ZIP("WorkZip");

        private final String value;

        Name(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }
}
