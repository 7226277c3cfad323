/*
 * Routes a PDU to the visitor method for its command code, using a table of handlers built once
 * when the class loads.
 */
package net.rim.protocol.im.service.header;

import java.util.HashMap;
import java.util.Map;

class PduDispatcher {
    private static final Map handlers = new HashMap();
    static {
        handlers.put(new Short(Pdu.TYPE_129), new Type129Handler());
        handlers.put(new Short(Pdu.TYPE_130), new Type130Handler());
        handlers.put(new Short(Pdu.TYPE_132), new Type132Handler());
        handlers.put(new Short(Pdu.TYPE_131), new Type131Handler());
        handlers.put(new Short(Pdu.TYPE_0), new Type0Handler());
        handlers.put(new Short(Pdu.TYPE_16), new Type16Handler());
        handlers.put(new Short(Pdu.TYPE_255), new Type255Handler());
    }

    public static boolean dispatch(Pdu pdu, PduVisitor visitor) {
        // Keys are boxed Short values, so the lookup matches by numeric value, and the command
        // must be boxed as a Short, because an Integer key would never match.
        PduHandler handler = (PduHandler) handlers.get(new Short(pdu
            .getCommand()));
        // Commands with no handler, including TYPE_1 to TYPE_4, go to visitUnknown.
        if (handler == null)
            return visitor.visitUnknown(pdu);
        return handler.handle(pdu, visitor);
    }
}
