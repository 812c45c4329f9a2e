package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Converts between text and the bytes of a connection, in the charset the settings name.
 */
public abstract class ConnectionBase
{
	protected final byte[] encode(String text, String charset) throws UnsupportedEncodingException
	{
		// An unknown charset name throws UnsupportedEncodingException rather than using a default.
		return text.getBytes(charset);
	}

	protected final String decode(byte[] data, String charset) throws UnsupportedEncodingException
	{
		return new String(data, charset);
	}
}
