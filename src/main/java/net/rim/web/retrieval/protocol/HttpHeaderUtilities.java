/*
 * Chooses a content encoding from the values of one header and wraps an output stream to match,
 * writing the chosen token into another header. addContentEncoding skips unacceptable values and
 * asks the gzip, compress and deflate strategies in turn whether each value should replace the
 * best so far; the winner then wraps the stream. Identity is the starting choice, so with no
 * winner the stream comes back unwrapped and the new header's value is set to null.
 */
package net.rim.web.retrieval.protocol;

import java.io.OutputStream;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class HttpHeaderUtilities
{


	/**
	 * Each constant is a strategy; the tie rules in shouldReplace rank them gzip, deflate,
	 * compress, identity.
	 */
	private enum CONTENT_ENCODING_TYPE
	{

		GZIP{

			@Override
			OutputStream addContentEncoding(final OutputStream os, final HttpHeader newHeader){

				OutputStream outStream;
				try
				{
					// The header value is set only after the stream is built, so a failure leaves
					// newHeader unchanged and returns the raw stream.
					outStream = new GZIPOutputStream(os);
					newHeader.setValue("gzip");
				} catch (final Exception e)
				{
					outStream = os;
				}
				return outStream;
			}

			@Override
			boolean shouldReplace(final CONTENT_ENCODING_TYPE currentEncodingType, final HttpHeaderValue headerValue, final HttpHeaderValue currentBestHeaderValue){

				boolean shouldReplace = false;
				final String name = headerValue.getName();
				if (name != null
						&& (name.equalsIgnoreCase("gzip") || name.equalsIgnoreCase("x-gzip") || name.equalsIgnoreCase("*")))
				{
					// A tie counts here, so gzip displaces any encoding of equal rank, and "*" is
					// taken as gzip whenever it ranks at least equal.
					shouldReplace = headerValue.compareTo(currentBestHeaderValue) >= 0;
				}
				return shouldReplace;
			}
		},

		DEFLATE{

			@Override
			OutputStream addContentEncoding(final OutputStream os, final HttpHeader newHeader){

				OutputStream outStream;
				try
				{
					outStream = new DeflaterOutputStream(os);
					newHeader.setValue("deflate");
				} catch (final Exception e)
				{
					outStream = os;
				}
				return outStream;
			}

			@Override
			boolean shouldReplace(final CONTENT_ENCODING_TYPE currentEncodingType, final HttpHeaderValue headerValue, final HttpHeaderValue currentBestHeaderValue){

				boolean shouldReplace = false;
				final String name = headerValue.getName();
				if (name != null && (name.equalsIgnoreCase("deflate") || name.equalsIgnoreCase("*")))
				{
					// On equal qualifiers, prefer gzip, then deflate, then compress.
					int compareRet = headerValue.compareTo(currentBestHeaderValue);
					if (compareRet > 0)
					{
						shouldReplace = true;
					}
					else if (compareRet == 0)
					{
						// On a tie deflate displaces compress or identity, never gzip.
						shouldReplace = currentEncodingType != GZIP;
					}
				}
				return shouldReplace;
			}
		},

		COMPRESS{

			@Override
			OutputStream addContentEncoding(final OutputStream os, final HttpHeader newHeader){

				OutputStream outStream;
				try
				{
					// putNextEntry opens the single entry that later writes go into; if it fails,
					// the catch drops the zip stream and returns os.
					outStream = new ZipOutputStream(os);
					((ZipOutputStream)outStream).putNextEntry(new ZipEntry("dummy"));
					newHeader.setValue("compress");
				} catch (final Exception e)
				{
					outStream = os;
				}
				return outStream;
			}

			@Override
			boolean shouldReplace(final CONTENT_ENCODING_TYPE currentEncodingType, final HttpHeaderValue headerValue, final HttpHeaderValue currentBestHeaderValue){

				boolean shouldReplace = false;
				final String name = headerValue.getName();
				if (name != null
						&& (name.equalsIgnoreCase("compress") || name.equalsIgnoreCase("x-compress") || name.equalsIgnoreCase("*")))
				{
					// On equal qualifiers, prefer gzip, then deflate, then compress.
					int compareRet = headerValue.compareTo(currentBestHeaderValue);
					if (compareRet > 0)
					{
						shouldReplace = true;
					}
					else if (compareRet == 0)
					{
						// Compress wins a tie only over identity, the lowest rank.
						shouldReplace = currentEncodingType == IDENTITY;
					}
				}
				return shouldReplace;
			}
		},

		IDENTITY{

			@Override
			OutputStream addContentEncoding(final OutputStream os, final HttpHeader newHeader){

				// Identity writes no token: the header value is cleared and the stream passes
				// through.
				newHeader.setValue(null);
				return os;
			}

			@Override
			boolean shouldReplace(final CONTENT_ENCODING_TYPE currentEncodingType, final HttpHeaderValue headerValue, final HttpHeaderValue currentBestHeaderValue){

				return false;
			}
		};


		abstract OutputStream addContentEncoding(final OutputStream os, final HttpHeader newHeader);


		abstract boolean shouldReplace(final CONTENT_ENCODING_TYPE currentEncodingType, final HttpHeaderValue headerValue, final HttpHeaderValue currentBestHeaderValue);
	}

	/**
	 * Returns os untouched, leaving newHeader alone, when any argument is null. The caller must
	 * finish or close the returned stream for the compressed trailer to be written.
	 */
	public static OutputStream addContentEncoding(final OutputStream os, final HttpHeader oldHeader, final HttpHeader newHeader){

		OutputStream outStream = os;
		if (os != null && oldHeader != null && newHeader != null)
		{
			final List values = oldHeader.getValues();
			CONTENT_ENCODING_TYPE currentEncodingType = CONTENT_ENCODING_TYPE.IDENTITY;
			HttpHeaderValue currentBestHeaderValue = null;
			for (final Object tmpValue : values)
			{
				HttpHeaderValue hvalue = (HttpHeaderValue)tmpValue;
				// A value with q=0 refuses its encoding, so it is never chosen.
				if (!hvalue.isAcceptable())
				{
					continue;
				}
				// Only "*" matches more than one strategy by name; gzip is asked first and takes
				// it on a tie or better, while the others need a strictly higher rank, so "*"
				// never yields compress or deflate. Example with equal qualifiers: deflate;q=0.5
				// is best, gzip;q=0.5 ties and replaces it, then compress;q=0.5 ties but loses
				// since the current choice is not identity.
				if (CONTENT_ENCODING_TYPE.GZIP.shouldReplace(currentEncodingType, hvalue, currentBestHeaderValue))
				{
					currentEncodingType = CONTENT_ENCODING_TYPE.GZIP;
					currentBestHeaderValue = hvalue;
				}
				else if (CONTENT_ENCODING_TYPE.COMPRESS.shouldReplace(currentEncodingType, hvalue, currentBestHeaderValue))
				{
					currentEncodingType = CONTENT_ENCODING_TYPE.COMPRESS;
					currentBestHeaderValue = hvalue;
				}
				else if (CONTENT_ENCODING_TYPE.DEFLATE.shouldReplace(currentEncodingType, hvalue, currentBestHeaderValue))
				{
					currentEncodingType = CONTENT_ENCODING_TYPE.DEFLATE;
					currentBestHeaderValue = hvalue;
				}
			}
			outStream = currentEncodingType.addContentEncoding(os, newHeader);
		}
		return outStream;
	}

	/** Private constructor */
	private HttpHeaderUtilities()
	{

	}
}
