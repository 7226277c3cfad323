package net.rim.utility.httpcompression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import net.rim.utility.httpcompression.coders.Coder;

/**
 * Encodes and decodes HTTP start lines through one Coder. Response lines drop a reason phrase that
 * the decoder can restore from ResponseMessageTable.
 */
public class MessageLineCoder
{
	private final Coder _coder;

	/**
	 * construct a message line coder with a specific method to encode and/or decode a message line.
	 * @param coder Coder instance used to code the message line.
	 */
	protected MessageLineCoder(Coder coder)
	{
		_coder = coder;
	}

	/**
	 * encode a request-line.
	 * @param request request line to be encoded.
	 * @param os output stream to write the encoded stream to.
	 * @throws IOException if an error occurs on the output stream.
	 */
	public void encodeRequestLine(String request, OutputStream os) throws IOException
	{
		_coder.encode(request, os);
	}

	/**
	 * decode the coded input stream, an write the result to the output string buffer.
	 * @param is input stream to be decoded.
	 * @param sb result string buffer.
	 * @throws IOException if an error occurs on the input stream.
	 */
	public void decodeRequestLine(InputStream is, StringBuffer sb) throws IOException
	{
		_coder.decode(is, sb);
	}

	/**
	 * encode a response-line.
	 * @param response response line to be encoded.
	 * @param os output stream to write the encoded stream to.
	 * @throws IOException if an error occurs on the output stream.
	 */
	public void encodeResponseLine(String response, OutputStream os) throws IOException
	{
		// The line needs at least a version and a status token. Fewer throws
		// NoSuchElementException, and a non-numeric status throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(response, " ");
		String[] parts = new String[3];
		parts[0] = st.nextToken();
		parts[1] = st.nextToken();
		// The offset assumes single spaces: "HTTP/1.1 200 OK" gives 8 + 3 + 2 = 13, so the reason
		// is "OK".
		int index = parts[0].length()
            + parts[1].length() + 2;
		if(index < response.length()) {
			parts[2] = response.substring(index).trim();
		} else {
			parts[2] = "";
		}

		String result;
		String statuscode = parts[1];
		String reason = ResponseMessageTable.getResponseMessage(Integer.parseInt(statuscode));

		// A standard reason phrase is omitted and restored when decoding
		if (reason != null && reason.equals(parts[2]))
		{
			StringBuffer sb = new StringBuffer();
			sb.append(parts[0]);
			sb.append(' ');
			sb.append(parts[1]);
			result = sb.toString();
		}
		else
		{
			// A non-standard reason is kept, for example "HTTP/1.1 200 Fine", so the decoder sees
			// a third token and adds nothing.
			result = response.trim();
		}

		_coder.encode(result, os);
	}

	/**
	 * decode the coded input stream, an write the result to the output string buffer.
	 * @param is input stream to be decoded.
	 * @param sb result string buffer.
	 * @throws IOException if an error occurs on the input stream.
	 */
	public void decodeResponseLine(InputStream is, StringBuffer sb) throws IOException
	{
		_coder.decode(is, sb);
		String response = sb.toString();
		StringTokenizer st = new StringTokenizer(response, " ");
		String[] parts = new String[3];
		parts[0] = st.nextToken();
		parts[1] = st.nextToken();
		// Only a two-token line gets the table phrase appended. Any third token means the reason
		// was sent as is.
		if (st.hasMoreTokens() == true)
		{
			parts[2] = st.nextToken();
		}
		else
		{
			String reason = ResponseMessageTable.getResponseMessage(Integer.parseInt(parts[1]));
			if (reason != null)
			{
				sb.append(' ');
				sb.append(reason);
			}
		}
	}
}
