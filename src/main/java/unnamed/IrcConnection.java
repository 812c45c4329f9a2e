package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Wraps one socket connection to an IRC server, buffering outgoing text and keeping byte counters
 * for both directions.
 */
public final class IrcConnection extends ConnectionBase
{
	private String pendingOutput;

	private boolean pollMode;

	private int bytesReceived; // Bytes received
	private int bytesSent; // Bytes sent
	private DataOutputStream output; // Output stream
	private DataInputStream input; // Input stream
	private StreamConnection socket; // Socket
	private String charset; // Character set
	private boolean connected; // Connection status

	public IrcConnection(boolean pollMode, String charset)
	{
		this.charset = charset; // Set character set
		this.bytesReceived = 0; // Reset bytes received
		this.bytesSent = 0; // Reset bytes sent
		this.pollMode = pollMode; // Set polling mode
		this.connected = false; // Reset connection status
	}

	/**
	 * Returns null on success or an error text on failure; a failure while sending the
	 * registration message is not reported here.
	 */
	public final String connect(String server, int port, String registrationMsg)
	{
		try
		{
			String connectionUrl = "socket://" + server + ":" + port;

			// Open TCP connection with read/write access
			this.socket = (StreamConnection) Connector.open(connectionUrl, Connector.READ_WRITE);

			// Get input/output streams from the socket connection
			this.input = this.socket.openDataInputStream();
			this.output = this.socket.openDataOutputStream();

			// Old unsent text is dropped on connect so it is not sent on the new socket.
			this.pendingOutput = null; // Clear pending output buffer
			this.connected = true; // Mark as connected

			// Send initial registration message to IRC server
			send(registrationMsg);
		}
		catch (Exception ex)
		{
			String errorMessage = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0441\u043e\u0435\u0434\u0438\u043d\u0435\u043d\u0438\u044f \u0441 IRC \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u043c, \u043e\u0442\u043c\u0435\u043d\u0430... " +
					"\u0418\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435: " + ex.getMessage();
			return errorMessage;
		}
		return null;
	}

	/**
	 * Closes the streams and the socket, also after a failed flush or read has marked the
	 * connection closed; does nothing once they are closed.
	 */
	public final void disconnect()
	{
		// Close input stream
		if (this.socket != null)
		{
			if (this.input != null)
			{
				try
				{
					this.input.close();
				}
				catch (IOException ex)
				{
				}
			}

			// Close output stream
			if (this.output != null)
			{
				try
				{
					this.output.close();
				}
				catch (IOException ex)
				{
				}
			}

			// Close socket connection
			try
			{
				this.socket.close();
			}
			catch (IOException ex)
			{
			}

			// Clear all references and set connected to false
			this.input = null;
			this.output = null;
			this.socket = null;
			this.connected = false;
		}
	}

	public final String flush()
	{

		// Check if there's data to write and socket is connected
		if (this.pendingOutput == null || !this.connected)
		{
			return null; // Nothing to flush
		}

		String errorMessage = null;

		try
		{
			// Convert pending output string to byte array using specified charset
			byte[] data = encode(this.pendingOutput, this.charset);

			// Write data to the output stream
			this.output.write(data);

			this.output.flush();

			// The sent count is updated only after write and flush both succeed, so failed writes
			// are not counted.
			this.bytesSent += data.length;

			// Clear the pending output buffer
			this.pendingOutput = null;
		}
		catch (Exception ex)
		{
			// Handle write exceptions
			errorMessage = "\u041e\u0448\u0438\u0431\u043a\u0430 \u0437\u0430\u043f\u0438\u0441\u0438 \u0447\u0442\u0435\u043d\u0438\u044f \u0441\u043e\u043a\u0435\u0442\u0430, \u043e\u0442\u043c\u0435\u043d\u0430... " +
					"\u0418\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435: " + ex.getMessage();

			// Mark connection as closed
			this.connected = false;
		}
		return errorMessage;
	}

	public final String readMessage()
	{
		String message = null;

		try
		{
			// Read a line of bytes from the IRC server
			byte[] rawMessage = TextUtils.readLine(this.input);

			if (rawMessage == null)
			{
				return null;
			}

			// Each received line is counted as its length plus 40, so a 60-byte line adds 100 to
			// the total.
			this.bytesReceived += rawMessage.length + 40; // Update received bytes count (including overhead)

			// Convert raw bytes to string using specified character set
			message = decode(rawMessage, this.charset);
		}
		catch (Exception ex)
		{
			// A read failure only marks the connection closed; the caller sees null, the same as
			// at end of stream.
			this.connected = false;
		}

		return message;
	}

	public final String send(String message)
	{

		// Append message to pending output buffer
		if (this.pendingOutput == null)
		{
			this.pendingOutput = message;
		}
		else
		{
			// Concatenate with existing pending data
			// Text left unsent by an earlier failed flush is kept and sent ahead of the new
			// message.
			this.pendingOutput += message;
		}

		// Flush data to network and return any error message
		return flush();
	}

	/**
	 * In poll mode this reports whether bytes are waiting to be read; otherwise it returns the
	 * connection flag, so callers may block in a read.
	 */
	public final boolean hasData()
	{
		if (this.pollMode)
		{
			// In polling mode, check if data is available in the input stream
			// Returns true if there's data ready to be read
			try
			{
				return this.input.available() > 0;
			}
			catch (Exception ex)
			{
				return false;
			}
		}
		else
		{
			// In non-polling mode, just return connection status
			return this.connected;
		}
	}

	public final boolean isConnected()
	{
		return this.connected;
	}

	public final int getBytesReceived()
	{
		return this.bytesReceived;
	}

	public final int getBytesSent()
	{
		return this.bytesSent;
	}
}
