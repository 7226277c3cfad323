/*
 * Builds a DataTransfer on the given context or a new one and applies any channel policy before
 * attaching the reader. It then resumes reading, though data only flows once a writer is set.
 */
package net.rim.utility.buffer2;

final class ReaderTransferBuilder extends SinkBuilder {

	final Stage reader;

	ReaderTransferBuilder(Stage reader) {
		this.reader = reader;
	}

	@Override
	public BufferSink build() {
		DataTransfer transfer;
		if (buffer != null)
			transfer = DataTransfer.forContext(buffer);
		else
			transfer = DataTransfer.newTransfer();
		if (handler != null)
			transfer.setBufferPolicy(handler);
		transfer.setSink(reader);
		transfer.resumeRead();
		return transfer;
	}

}
