package net.rim.protocol.mpaklayer.environment;

/*
 * 
 * On every invocation of a MpakLayerPacket execute method an instance of
 * MpakLayerEnvironment or one of its subclasses is passed for use in the
 * context of the execution. The MpakLayerEnvironment and its subclasses defines
 * data associated with the stages of the layers life cycle.( e.g. when a packet
 * is being sent
 */

/**
 * MpakLayerEnvironment provides the context in which a MpakLayerPackets execute
 * method is to be invoked. Typically these environments will contain
 * OutputStream references to other MpakLayerPackets or facilities provided by
 * the layer
 */
public class MpakLayerEnvironment {

}
