/*
 * Reuses the BES graph unchanged but for its name and mode: initialize() runs the parent's setup
 * first and then sets the mode to SIMULATOR, so this later call wins over the parent's.
 */
package net.rim.application.ipproxyservice;

import java.util.Properties;

/**
 * The BES graph (IPPP over GME over SRP) run as a simulator ("-rbessim"): it loads the same layers
 * and shared services as the "bes" graph, but the process runs in simulator mode.
 */
public class BesSimServiceGraphConfiguration extends BesServiceGraphConfiguration
{
  public BesSimServiceGraphConfiguration(Properties properties)
  {
    super(properties);
  }

  public String getName()
  {
    return "bessim";
  }

  public void initialize()
  {
    super.initialize();
    MDSMode.setMode(MDSMode.SIMULATOR);
  }
}
