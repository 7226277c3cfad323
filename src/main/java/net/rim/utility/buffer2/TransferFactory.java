package net.rim.utility.buffer2;

import java.io.InputStream;
import java.io.OutputStream;

import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ByteSource;
import net.rim.utility.buffer.ByteOutput;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.codec.Codec;

/**
 * Static helpers that wire sources, sinks, stages and pipes together. Each wiring helper connects
 * both ends first and resumes last, so no data moves before the destination is attached.
 */
public class TransferFactory {

    /**
     * Block and buffer size used by every overload that takes no size.
     */
    public static final int DEFAULT_BUFFER_SIZE = 4096;

    /**
     * Creates a Stage that writes bytes to the given ByteOutput, using the
     * default buffer size.
     * 
     * @param out
     *            The destination where bytes are written to.
     * @return The Stage that is connected to the ByteOutput.
     */
    public static Stage createSink(ByteOutput out) {
        return createSink(out, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Creates a Stage that writes bytes to the given ByteOutput.
     * 
     * @param out
     *            The destination where bytes are written to.
     * @param bufferSize
     *            The buffer size of the stage
     * @return The Stage that is connected to the ByteOutput.
     */
    public static Stage createSink(ByteOutput out,
            int bufferSize) {
        return new LimitedCopy(bufferSize, out);
    }

    /**
     * Creates a SuspendableSource wrapping the input buffer.
     * 
     * @param buffer
     *            The source from which bytes are read from
     * @param bufferSize
     *            The block size used when reading from the input buffer.
     * @return The SuspendableSource that reads from the input buffer
     */
    public static SuspendableSource createSource(
            ByteSource buffer, int bufferSize) {
        return new ChunkedWriter(buffer, bufferSize);
    }

    /**
     * Creates a SuspendableSource over an empty buffer. This is
     * programmatically useful when the content length is unknown.
     * @return A SuspendableSource over an empty buffer.
     */
    public static SuspendableSource createEmptySource() {
        // The wrapped array is empty, so the source has no bytes to read.
        return TransferFactory.createSource(Buffers.
                wrap(new byte[0]), 1); // Create an empty buffer.
    }

    /**
     * Opens an OutputStream for writing to a BufferSink. This
     * method is shorthand for the following usage:
     * 
     * <code><pre>
     * BufferOutput writer = new BufferOutput(creditProvider);
     * sink.setWriter(writer);
     * writer.resume();
     * OutputStream out = writer.asOutputStream();
     * </pre></code>
     * 
     * @return An OutputStream that is attached to the sink
     */

    public static OutputStream openOutputStream(BufferSink sink,
            Capacity creditProvider) {
        BufferOutput writer = new BufferOutput(creditProvider);
        // The writer is attached before resume, so its first output has somewhere to go.
        sink.setWriter(writer);
        writer.resume();
        return writer.asOutputStream();
    }

    /**
     * Opens an OutputStream for writing to a BufferSink.
     * 
     * @return An OutputStream that is connected to a sink
     * @param sink
     *            The destination asynchronous sink
     * @param bufferSize
     *            The size of the buffer that will hold the written data before
     *            it is written to the sink
     * @param block
     *            Toggle the blocking behaviour
     */
    public static OutputStream openOutputStream(BufferSink sink,
            int bufferSize, boolean block) {
        // bufferSize must be at least 1, or BlockingStreamWriter throws IllegalArgumentException.
        // With block false, writes never wait for a suspended sink.
        BlockingStreamWriter writer = new BlockingStreamWriter(bufferSize, block);
        sink.setWriter(writer);
        writer.resume();
        return writer.asOutputStream();
    }

 
    /**
     * Creates an InputStream that reads data from the given asynchronous source
     * buffer, using the default buffer size.
     * 
     * @param source
     *            The latent source buffer
     * @return An InputStream to the buffer
     */
    public static InputStream openInputStream(Source2 source) {
        return openInputStream(source, DEFAULT_BUFFER_SIZE);
    }

    /**
     * Creates an InputStream that reads data from the given asynchronous source
     * buffer.
     * 
     * @param source
     *            The latent source buffer
     * @param xferWriterBufferSize
     *            The size of the buffer used to accept incoming data
     * @return An InputStream to the buffer
     */
    public static InputStream openInputStream(Source2 source,
            int xferWriterBufferSize) {
        BlockingInputBuffer destination = new BlockingInputBuffer(
                xferWriterBufferSize);
        // The sink is set before resumeRead, so nothing is read before the blocking buffer is
        // attached.
        source.setSink(destination);
        source.resumeRead();
        return destination.asInputStream();
    }

    /**
     * Creates an InputStream that reads data from the given asynchronous source
     * buffer.
     * 
     * @param source
     *            The latent source buffer
     * @param hint
     *            The size hint of the buffer used to accept incoming data
     * @return An InputStream to the buffer
     */
    public static InputStream openInputStream(Source2 source,
            SizeProvider hint) {
        // The buffer is sized from the hint rather than from a fixed number.
        BlockingInputBuffer destination = new BlockingInputBuffer(hint);
        source.setSink(destination);
        source.resumeRead();
        return destination.asInputStream();
    }

    /**
     * Creates a Source2 interface to the given SuspendableSource, built with
     * the default settings of the source builder.
     * 
     * @param source
     *            The source from which data is read asynchronously
     * @return A Source2 interface to SuspendableSource
     */
    public static Source2 toSourceAdapter(
            SuspendableSource source) {
        // The cast expects the builder to produce a Source2; any other type fails with
        // ClassCastException.
        return newSourceBuilder(source).build();
    }

    /**
     * Returns a builder that creates a Source2 interface to the given
     * SuspendableSource.
     * 
     * @param source
     *            The source from which data is read asynchronously
     * @return A builder that can be used to create the Source2 interface
     */
    public static SourceBuilder newSourceBuilder(
            SuspendableSource source) {
        return new WriterTransferBuilder(source);
    }

    /**
     * Creates a Source2 interface that reads from the given source through
     * the given codec.
     * 
     * @param source
     *            A source buffer
     * @param codec
     *            The codec through which the data passes
     * @return A latent read interface
     */
    public static Source2 throttle(Source2 source, Codec codec) {
        // The codec sits between the given source and whatever sink is set later on the result.
        return new PlainSourceReader(source, codec);
    }

    /**
     * Creates a Source2 interface to the given buffer, built with the default
     * settings of the source builder.
     * 
     * @param buffer
     *            The buffer from which data is read asynchronously
     * @return A Source2 interface to the buffer
     */
    public static Source2 toSourceAdapter(
            MarkableByteSource buffer) {
        return newSourceBuilder(buffer).build();
    }

    /**
     * Returns a builder that creates a Source2 interface to the given buffer.
     * 
     * @param buffer
     *            The buffer from which data is read asynchronously
     * @return A builder that can be used to create the Source2 interface
     */
    public static SourceBuilder newSourceBuilder(
            MarkableByteSource buffer) {
        return new ReceiverSourceBuilder(buffer);
    }

    /**
     * Creates a Source2 interface that lets the caller configure the Source2
     * by using the interface methods. This is useful when you want to create a
     * source that is set in a deferred manner.
     * 
     * @return A deferred source
     */
    public static Source2 createDeferredSource() {
        // Starts ACTIVE with no listeners, backed by its own TransferFuture and ReentrantLock.
        return new ReadOnlyTransfer(new TransferFuture());
    }

    /**
     * Returns a failed source. The source is created with a cause of failure.
     * 
     * @param cause
     *            The cause of the failure
     * @return A source that has a failed state
     */
    public static Source2 failedSource(Throwable cause) {
        // Built the same way as a deferred source, and failed before it is returned.
        Source2 source = createDeferredSource();
        source.fail(cause);
        return source;
    }

    /**
     * Creates a BufferSink interface to the given Stage.
     * 
     * @param reader
     *            The stage to which the sink writes
     * @return A sink using the given stage
     */
    public static BufferSink toSinkAdapter(Stage reader) {
        return newSinkBuilder(reader).build();
    }

    /**
     * Returns a builder that creates a BufferSink interface to the given
     * Stage.
     * 
     * @param reader
     *            The stage to which the sink writes
     * @return A SinkBuilder that lets the caller configure the
     *         BufferSink further.
     */
    public static SinkBuilder newSinkBuilder(Stage reader) {
        return new ReaderTransferBuilder(reader);
    }

    /**
     * Creates a BufferSink interface to the given ByteSinkBuffer.
     * 
     * @param buffer
     *            The buffer to which data is written asynchronously
     * @return The sink that writes bytes to the buffer
     */
    public static BufferSink toSinkAdapter(
            ByteSinkBuffer buffer) {
        return newSinkBuilder(buffer).build();
    }

    /**
     * Returns a builder that creates a BufferSink interface to the given
     * ByteSinkBuffer.
     * 
     * @param buffer
     *            The buffer to which data is written asynchronously
     * @return A SinkBuilder that lets the caller configure the
     *         sink further.
     */
    public static SinkBuilder newSinkBuilder(
            ByteSinkBuffer buffer) {
        return new SenderTransferBuilder(buffer);
    }

    /**
     * Returns a BufferSink that passes data through the given codec to the
     * destination BufferSink.
     * 
     * @param codec
     *            The codec through which the data passes
     * @param destination
     *            The destination sink
     * @return A throttled destination sink.
     */
    public static BufferSink throttleSink(Codec codec,
            BufferSink destination) {
        // Data written to the returned sink passes through the codec before it reaches
        // destination.
        return new TransferPump(codec, destination);
    }

    /**
     * Returns a BufferSink that passes data through the given codec to the
     * destination buffer.
     * 
     * @param codec
     *            The codec through which the data passes
     * @param destination
     *            The destination buffer
     * @return A throttled destination sink.
     */
    public static BufferSink throttleSink(Codec codec,
            ByteSinkBuffer destination) {
        // Adapts the buffer with default builder settings, then uses the BufferSink overload.
        return throttleSink(codec, toSinkAdapter(destination));
    }

    public static BufferSink createDeferredSink() {
        // Sink counterpart of createDeferredSource, with its own TransferFuture.
        return new DefaultSenderTransfer(new TransferFuture());
    }

    public static BufferSink failedSink(Throwable cause) {
        BufferSink sink = createDeferredSink();
        sink.fail(cause);
        return sink;
    }

    public static void pump(ByteSource source,
            BufferSink sink) {
        pump(source, sink, DEFAULT_BUFFER_SIZE);
    }

    public static void pump(ByteSource source,
            BufferSink sink, int bufferSize) {
        // The reader gets the sink before resume, so the first block has a destination.
        SuspendableSource reader = createSource(source, bufferSize);
        sink.setWriter(reader);
        reader.resume();
    }

    public static void pump(Source2 source, BufferSink sink) {
        pump(source, sink, DEFAULT_BUFFER_SIZE);
    }

    public static void pump(Source2 source, BufferSink sink, int bufferSize) {
        // The pipe joins both sides: the source writes into its sink end, and the sink takes its
        // source end as writer. resumeRead comes last so both sides are wired first.
        PipePair pipe = new PipePair(bufferSize);
        source.setSink(pipe.getSink());
        sink.setWriter(pipe.getSource());
        source.resumeRead();
    }

    public static void pump(SuspendableSource source, Stage stage) {
        Source2 source2 = toSourceAdapter(source);
        source2.setSink(stage);
        source2.resumeRead();
    }

    public static void pump(SuspendableSource source, Stage stage,
            Codec codec) {
        Source2 source2 = toSourceAdapter(source);
        // Throttling happens before setSink, so the stage receives the codec's output.
        source2 = throttle(source2, codec);
        source2.setSink(stage);
        source2.resumeRead();
    }
    
    /*
     * Methods to collect buffers
     */

    /**
     * Returns a SourceSink that collects multiple Source2 buffers into a
     * single Stage.
     * 
     * @param destination
     *            The stage that receives the collected buffers
     * @return A SourceSink that collects buffers into the given Stage
     */
    public static SourceSink toSinkQueue(Stage destination) {
        return (SourceSink) newSinkQueueBuilder(destination).build();
    }

    /**
     * Returns a SizedBuilder that builds a SourceSink that collects
     * multiple Source2 buffers into a single Stage.
     * 
     * @param destination
     *            The stage that receives the collected buffers
     * @return A SizedBuilder that configures the SourceSink
     */
    public static SizedBuilder newSinkQueueBuilder(Stage destination) {
        return new BufferedTransferBuilder(destination);
    }

    /**
     * Returns a SourceSink that collects multiple Source2 buffers into a
     * single BufferSink, through a pipe of the default buffer size.
     * @param destination
     *            The sink that receives the collected buffers
     * @return A SourceSink that collects buffers into a single BufferSink
     */
    public static SourceSink collect(BufferSink destination) {
        // Sources collected through the returned queue pass through a pipe of DEFAULT_BUFFER_SIZE
        // into destination.
        PipePair pipe = new PipePair(DEFAULT_BUFFER_SIZE);
        destination.setWriter(pipe.getSource());
        return toSinkQueue(pipe.getSink());
    }

    public static SizedBuilder collectAsSource(BufferSink destination) {
        // Same wiring as collect, but the caller configures and builds the queue.
        PipePair pipe = new PipePair(DEFAULT_BUFFER_SIZE);
        destination.setWriter(pipe.getSource());
        return newSinkQueueBuilder(pipe.getSink());
    }

}
