package addressbook.sametime;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/*
 * Stand-in for the binding of the Sametime address book answer (not served by any registry):
 * <userinfo><user><field name="...">...</field>...</user></userinfo>.
 */
@XmlRootElement(name = "userinfo")
@XmlAccessorType(XmlAccessType.FIELD)
public class Userinfo {

    private User user;

    public User getUser() {
        return user;
    }

    /** The details of one user. */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class User {

        @XmlElement(name = "field", type = Field.class)
        private List fields = new ArrayList();

        public List getFields() {
            return fields;
        }
    }
}
