/*
 * Runs IrcConnection against a loopback ServerSocket, and TextUtils.readLine against an in-memory
 * stream. The first test checks the byte counters, and checks that text sent after the peer resets
 * the socket is queued in the private pendingOutput field. The second test checks how line ends
 * are stripped and how a line of 512 bytes or more is refused.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConnectionTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void countsBytesAndKeepsPendingOutputAfterAFailedFlush() throws Exception {
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            IrcConnection connection = new IrcConnection(false, "Windows-1251");
            // A null result means success; the NICK line is 8 ASCII bytes, which is the sent count
            // checked below.
            assertNull(connection.connect("127.0.0.1", listener.getLocalPort(), "NICK a\r\n"));
            Socket peer = listener.accept();
            peer.getOutputStream().write("Привет\r\n".getBytes("windows-1251"));
            assertEquals("Привет", connection.readMessage());
            assertEquals(6 + 40, connection.getBytesReceived());
            assertEquals(8, connection.getBytesSent());

            // Linger on with a zero timeout makes close reset the connection, so the client's
            // later writes fail instead of being buffered.
            peer.setSoLinger(true, 0);
            peer.close();
            // Gives the reset time to reach the client socket before the send loop starts.
            Thread.sleep(200);
            int sent = 8;
            String line = "PRIVMSG x :lost\r\n";
            // Each send that returns null adds the line's 17 ASCII bytes; the first failing send
            // must not be counted.
            while (connection.send(line) == null) {
                sent += line.length();
            }
            assertFalse(connection.isConnected());
            assertEquals(sent, connection.getBytesSent());
            // While disconnected, send still returns null and appends its text after the line
            // whose send failed.
            assertNull(connection.send("QUIT\r\n"));
            Field pending = IrcConnection.class.getDeclaredField("pendingOutput");
            pending.setAccessible(true);
            assertEquals(line + "QUIT\r\n", pending.get(connection));
        }
    }

    @Test
    public void readLineStripsLineEndsAndRefusesLinesOf512Bytes() throws IOException {
        String longest = new String(new char[511]).replace('\0', 'x');
        // The third line fits in 511 bytes, while the fourth holds 513 bytes before its newline.
        InputStream in = new ByteArrayInputStream(("one\r\ntwo\n" + longest + "\n" + longest + "yz\n").getBytes());
        assertArrayEquals("one".getBytes(), TextUtils.readLine(in));
        assertArrayEquals("two".getBytes(), TextUtils.readLine(in));
        assertEquals(511, TextUtils.readLine(in).length);
        // The refused line consumes 512 bytes (511 x's plus y), so the next call returns the
        // leftover "z".
        assertNull(TextUtils.readLine(in));
        assertArrayEquals("z".getBytes(), TextUtils.readLine(in));
        try {
            // Once the stream is exhausted, readLine throws EOFException instead of returning
            // null.
            TextUtils.readLine(in);
            throw new AssertionError("no end of stream");
        } catch (EOFException expected) {
        }
    }
}
