package net.rim.protocol.im.service.soap;

import org.apache.activemq.util.IdGenerator;

/**
 * Generates unique message identifiers with the ActiveMQ identifier generator.
 */
final class MessageIdGenerator extends IdGeneratorBase {
    /**
     * Each instance holds one ActiveMQ generator, and every id produced comes from it.
     */
    private final IdGenerator generator = new IdGenerator();

    /**
     * Generates a unique message id.
     * 
     * @return the message id.
     */
    @Override
    public String generateId() {
        return generator.generateId();
    }
}
