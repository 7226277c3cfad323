/*
 * Chooses an id strategy by type: UUID gives a MessageIdGenerator, and every other value, null
 * included, gives a counter.
 */
package net.rim.protocol.im.service.soap;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates the identifiers that tag messages.
 */
public abstract class IdGeneratorBase {
    /**
     * ID gives increasing numbers from 1; UUID gives unique ids.
     */
    public static IdGeneratorBase create(IdType type) {
        if (type == IdType.UUID) {
            return new MessageIdGenerator();
        }
        return new IdGeneratorBase() {
            // Each generator has its own counter starting at 0, so the first id is 1, then 2.
            // AtomicLong gives each concurrent caller a distinct value.
            private final AtomicLong counter = new AtomicLong();

            @Override
            public String generateId() {
                return Long.toString(counter.incrementAndGet());
            }
        };
    }

    public abstract String generateId();
}
