/*
 * Builds a DataTransfer on the given context or a new one and sets any channel policy before
 * setWriter, because setWriter creates the buffer from it. It then connects the writer; no reader
 * is attached here.
 */
package net.rim.utility.buffer2;

final class WriterTransferBuilder extends SourceBuilder {
	final SuspendableSource writer;

	WriterTransferBuilder(SuspendableSource writer) {
		this.writer = writer;
	}

	@Override
	public Source2 build() {
		DataTransfer transfer;
		if (buffer != null)
			transfer = DataTransfer.forContext(buffer);
		else
			transfer = DataTransfer.newTransfer();
		if (handler != null)
			transfer.setBufferPolicy(handler);
		transfer.setWriter(writer);
		return transfer;
	}

}
