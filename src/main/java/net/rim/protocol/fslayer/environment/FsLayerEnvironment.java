package net.rim.protocol.fslayer.environment;

// Base class for the specific types of file system layer environment
public class FsLayerEnvironment {

}
