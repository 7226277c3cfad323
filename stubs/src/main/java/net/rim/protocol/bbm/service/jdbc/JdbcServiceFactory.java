/*
 * Stand-in for the JDBC service factory of the device messenger server, a separate product whose
 * code is not in the sources: it hands on to the server's own JdbcSessionFactory with the
 * Database.* settings of config/rimpublic.property.
 */
package net.rim.protocol.bbm.service.jdbc;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.service.jdbc.JdbcSessionFactory;

public class JdbcServiceFactory extends JdbcSessionFactory {

    public JdbcServiceFactory() {
        super(RimPublicProperties.getInstance());
    }
}
