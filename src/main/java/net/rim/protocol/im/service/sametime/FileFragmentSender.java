/*
 * A processing stage that copies whatever bytes the upstream buffer holds into one fragment,
 * passes it to the transfer's input stream under the next sequence number, and signals the end
 * once input is exhausted; an IOException removes the listener and stops the file transfer.
 */
package net.rim.protocol.im.service.sametime;

import java.io.IOException;

import net.rim.protocol.im.transfer.TransferConfig;
import net.rim.utility.buffer.MarkableByteSource;
import net.rim.utility.buffer2.AbstractStage;
import net.rim.utility.buffer2.Source2;

/**
 * A stage that passes the received data on to the file transfer as fragments
 */
class FileFragmentSender extends AbstractStage
{
	final DeviceFileTransferListener transfer;

	FileFragmentSender(DeviceFileTransferListener transfer)
	{
		this.transfer = transfer;
	}

	@Override
	public int maxSize()
	{
		return TransferConfig.getInstance().getPacketSize();
	}

	@Override
	public void process()
	{
		try {
			Source2 input = requireSource();
			MarkableByteSource buffer = input.getBuffer();
			int size = buffer.remaining();
			if (size > 0) {
				byte[] fragment = new byte[size];
				buffer.getBytes(fragment);
				transfer.inputStream.addFragment(transfer.pendingCount++, fragment);
			}

			// Ends only when input is finished and the buffer is drained, so the last fragment
			// goes out before the end signal.
			if (input.isEndOfInput() && buffer.remaining() == 0) {
				transfer.inputStream.noMoreFragments();
			}
		}  catch (IOException e) {
			// stop the transfer
			transfer.fileTransfer.removeFileTransferListener(transfer);
			transfer.fileTransfer.stop();
		}
	}
}
