package net.rim.protocol.file;

/**
 * Common identity for files, directories and servers. UsageType tells them apart, with UNKNOWN
 * when the kind cannot be determined.
 */
public interface NetworkResource {

  /**
   * Indicates a specific type instance (like File).
   *
   * 
   * @return {@link UsageType#UNKNOWN} if the {@link NetworkFile}'s usage type isn't
   * determinable.
   */
  public UsageType getUsageType();
  
  /**
   * The path of this resource.
   */
  public NetworkPath getPath();

  /**
   * Identifies the type of {@link NetworkResource}.
   */
  public enum UsageType {
    
    /**
     * File as oppose to directory.
     */
    FILE,
    /**
     * Directory as oppose to file.
     */
    DIRECTORY,
    /**
     * The root container. Such as a share.
     */
    SERVER,
    /**
     * Used if the usage type cannot be deduced.
     */
    OTHER;
  }
}
