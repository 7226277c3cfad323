/*
 * Decodes each incoming payload with MessageCodec into DataElements and routes it by the integer
 * in the first element. A reset gets an owner reply, and a self-info request is echoed back.
 * Anything else goes to the subclass's handleCommand with the remaining elements. sendResponse
 * checks that each outgoing element can be read as its declared type before encoding and sending
 * it with status 0. A failure in either path sends status 10 with no payload.
 */
package net.rim.shared.agent.service;

import java.io.EOFException;

import net.rim.shared.SharedLogger;

/**
 * Implements dispatching requests sent as encoded instances of DataElement
 *
 */
abstract public class AgentRequestHandler extends AbstractAgentService {

    /**
     * handleCommand receives NO_OPCODE when the first element is not an int; that element is still
     * dropped from the arguments.
     */
    public static final int NO_OPCODE = -1;
    public static final int OP_RESET = 0;
    public static final int OP_SELF_INFO = 9999;
    
	@Override
	public void dispatch(String srcAddress, byte[] payload)
	{
        try {
            DataElement[] elements = null;
            int opcode = AgentRequestHandler.NO_OPCODE;
            // An empty payload produces no reply at all. A decode to an empty array makes
            // elements[0] throw, and the catch turns that into the status 10 reply.
            if (payload.length > 0){
                elements = MessageCodec.decode(payload);
                if (elements != null) {
                    if (elements[0].getType() == DataElement.TYPE_INT) {
                        opcode = elements[0].readInt();
                        if (opcode == AgentRequestHandler.OP_RESET) {
                            sendInfoReply(srcAddress);
                            return;
                        }
                        if (opcode == AgentRequestHandler.OP_SELF_INFO) {
                            // Echoes the decoded elements back, sent under the agent id. The opcode
                            // element was already read, so it is rewound for sendResponse.
                            elements[0].setBytes(elements[0].getBytes());
                            sendResponse(srcAddress,agentInfo.getId(),elements);
                            return;
                        }						
                    }
                    // Example: decoded [int 5, string, long] calls handleCommand with opcode 5 and
                    // the string and long elements.
                    DataElement[] cmdElements = new DataElement[elements.length -1];
                    for(int i = 0; i < cmdElements.length; i++){
                        cmdElements[i] = elements[i+1];
                    }
					handleCommand(srcAddress,opcode,cmdElements);
                }
            }
        }catch(Throwable t){
            // Any throwable ends here, including one from handleCommand, and the error reply goes
            // back under the agent id.
            SharedLogger.log(1, "Agent request - parsing error");
            messageSender.send(srcAddress, agentInfo.getId(), 10, null);
        }
        
	}
	
	abstract public void handleCommand(String reqId, int opcode, DataElement[] elements);

	
	private void  sendInfoReply(String id){
		// The reset reply is [int 0, owner string], sent under the agent id with status 0.
		DataElement[] reply = new DataElement[2];
		reply[0] = new DataElement(AgentRequestHandler.OP_RESET);
		reply[1] = new DataElement(agentInfo.getOwner());
		messageSender.send(id, agentInfo.getId(), 0, MessageCodec.encode(reply));
	}

	
	/**
	 * results is the id the reply is sent under. Each element is read once to prove its bytes
	 * parse as its declared type.
	 */
	public void sendResponse(String reqId, String results, DataElement[] out_elements){
        try {
            for (int i=0;i<out_elements.length;i++) {

                DataElement element = out_elements[i];
                switch(element.getType()) {
                    case DataElement.TYPE_BOOLEAN:   element.readBoolean();      // value is thrown out
                                                     break;
                    case DataElement.TYPE_BYTES:     element.readByteArray();    // byte[] is thrown out
                                                     break;
                    case DataElement.TYPE_INT:       element.readInt();          // int value is thrown out
                                                     break;  
                    case DataElement.TYPE_INT_ARRAY: element.readIntArray();     // int[] is thrown out
                                                     break;
                    case DataElement.TYPE_LONG:      element.readLong();         // long value is thrown out
                                                     break;
                    case DataElement.TYPE_SHORT:      element.readShort();         // short value is thrown out
                                                     break;
                    case DataElement.TYPE_STRING:    element.readString();       // String is thrown out
                                                     break;
                    case DataElement.TYPE_STRING_ARRAY: element.readStringArray();// String[] is thrown out
                                                     break;  
                    // Types outside the listed cases, such as TYPE_RESERVED or the unset type 0,
                    // are rejected and produce the error reply.
                    default:                         throw new EOFException();  
                }
            }   
            messageSender.send(reqId, results, 0, MessageCodec.encode(out_elements));
        }
        catch(Throwable t){
            SharedLogger.log(1, "Agent request - parsing error");
            messageSender.send(reqId, agentInfo.getId(), 10, null);
        }
	}
}
