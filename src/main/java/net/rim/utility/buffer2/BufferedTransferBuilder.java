/*
 * Builds a BufferedTransfer of the configured size, on the builder's TransferFuture if one was
 * set. It then attaches the stage as reader and resumes reading before returning it. Policy and
 * handler options throw UnsupportedOperationException.
 */
package net.rim.utility.buffer2;

final class BufferedTransferBuilder extends SizedBuilder {

	final Stage source;

	BufferedTransferBuilder(Stage source) {
		this.source = source;
	}

	@Override
	public SizedBuilder withPolicy(PolicyFactory factory) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SizedBuilder withHandler(ChannelPolicy handler) {
		throw new UnsupportedOperationException();
	}

	@Override
	public SourceSink build() {
		BufferedTransfer transfer;
		if (buffer != null)
			transfer = new BufferedTransfer(bufferSize, buffer);
		else
			transfer = new BufferedTransfer(bufferSize);
		transfer.setSink(source);
		transfer.resumeRead();
		return transfer;
	}

}
