/*
 * Service graph definition for the "hbes" configuration. On initialize it sets the process-wide
 * mode to HOMEBES, the type to MDSCS and the log type to MDAT. It then enables a fixed set of
 * protocol features, including the "bbconnect." variants. When the inherited properties are a
 * RimPublicProperties object, it fills in "webconfig" as "hbes" unless that key is already set.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

public class HomeBesServiceGraphConfiguration extends BesServiceGraphConfiguration
{
  public HomeBesServiceGraphConfiguration(Properties properties)
  {
    super(properties);
  }

  public String getName()
  {
    return "hbes";
  }

  public void initialize()
  {
    // Mode, type and the MDSLog system property are global settings, so they change behaviour for
    // the whole process and not just this object.
    MDSMode.setMode(MDSMode.HOMEBES);
    MDSType.setType(MDSType.MDSCS);
    System.setProperty(IPProxyServiceConstants.MDS_LOG_PROPERTY, IPProxyServiceConstants.MDAT_LOG_TYPE);

    Features.addFeatures("db");
    Features.addFeatures("defaulthandler");
    Features.addFeatures("http");
    Features.addFeatures("httpc");
    Features.addFeatures("httpcgen");
    Features.addFeatures("https");
    Features.addFeatures("ippp");
    Features.addFeatures("ldap");
    Features.addFeatures("ocsp");
    Features.addFeatures("pap");
    Features.addFeatures("tls");
    Features.addFeatures("dftp");
    Features.addFeatures("bsm");
    Features.addFeatures("bbconnect.http");
    Features.addFeatures("bbconnect.httpc");
    Features.addFeatures("bbconnect.https");
   Features.addFeatures("bbconnect.defaulthandler");
    Features.addFeatures("bbconnect.bsm");
    // The default is applied only to a RimPublicProperties instance; a plain Properties object, or
    // a null one, is left untouched.
    if (   this.properties != null
        &&  ( this.properties instanceof RimPublicProperties ) )
    {
      if ( this.properties.getProperty( "webconfig" ) == null )
      {
        this.properties.setProperty( "webconfig", "hbes" );
      }
    }
  }
}
