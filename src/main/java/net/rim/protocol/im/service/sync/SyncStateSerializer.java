/*
 * Appends each entry as <>key<>value after the identity name written by SyncStateCodec.serialize,
 * e.g. name<>a<>1<>b<>2 for two entries.
 */
package net.rim.protocol.im.service.sync;

final class SyncStateSerializer implements SyncStateVisitor {

    final StringBuilder builder;

    SyncStateSerializer(StringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void visit(SyncEntry entry) {
        builder.append("<>").append(entry.getKey());
        builder.append("<>").append(entry.value());
    }

}
