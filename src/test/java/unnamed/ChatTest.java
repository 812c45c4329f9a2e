package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import inettools.Irc;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatTest {
    /** Plays the IRC server: one client, lines in the profile's default charset. */
    static final class Server implements Closeable {
        final ServerSocket listener;
        Socket socket;
        BufferedReader in;
        OutputStream out;

        Server() throws IOException {
            listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            listener.setSoTimeout(5000);
        }

        String read() throws IOException {
            if (socket == null) {
                socket = listener.accept();
                socket.setSoTimeout(5000);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "windows-1251"));
                out = socket.getOutputStream();
            }
            return in.readLine();
        }

        void send(String line) throws IOException {
            out.write((line + "\r\n").getBytes("windows-1251"));
            out.flush();
        }

        public void close() throws IOException {
            if (socket != null) {
                socket.close();
            }
            listener.close();
        }
    }

    @BeforeClass
    public static void start() {
        Phone.start();
    }

    static void connect(int port, String nick, String channels, String ignored) throws InterruptedException {
        List list = ProfilesTest.profileList();
        ProfilesTest.newProfile("127.0.0.1", port, nick, channels, ignored);
        list.setSelectedIndex(list.size() - 1, true);
        Phone.press("Соединить");
    }

    static ChatWindow showing(String name) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            if (Phone.current() instanceof ChatWindow && ((ChatWindow) Phone.current()).name.equals(name)) {
                return (ChatWindow) Phone.current();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("window " + name + " not shown: " + Phone.current());
    }

    // A window is shown a moment before the reader adds its first line
    static String lastMessage(ChatWindow window) throws InterruptedException {
        for (int tries = 0; tries < 100 && window.chatBox.messages.isEmpty(); tries++) {
            Thread.sleep(50);
        }
        return (String) window.chatBox.messages.lastElement();
    }

    @Test
    public void connectJoinChatAndQuit() throws Exception {
        try (Server server = new Server()) {
            connect(server.listener.getLocalPort(), "tester", "#one;#two", "");
            assertEquals("NICK tester", server.read());
            assertEquals("USER User 0 * :User", server.read());
            server.send(":irc.test 001 tester :Welcome to the test net");
            assertEquals("JOIN #one", server.read());
            assertEquals("JOIN #two", server.read());
            server.send(":tester!t@host JOIN :#one");
            ChatWindow channel = showing("#one");
            server.send(":bob!b@host PRIVMSG #one :\u00034red text");
            server.send(":bob!b@host PRIVMSG tester :hi there");
            ChatWindow query = showing("bob");
            assertTrue(lastMessage(channel).endsWith("<bob> \u00034red text"));
            assertTrue(lastMessage(query).endsWith("<bob> hi there"));
            assertTrue(((String) Irc.manager.statusWindow.chatBox.messages.firstElement()).endsWith(":Welcome to the test net"));

            Phone.press("Написать");
            ChatWindow.inputBox.setString("hello bob");
            Phone.press("Отправить");
            assertEquals("PRIVMSG bob :hello bob", server.read());
            assertTrue(lastMessage(showing("bob")).endsWith("<tester> hello bob"));

            Phone.key(Canvas.LEFT);
            showing("#one");
            Phone.press("Закрыть");
            assertEquals("PART #one", server.read());
            showing("");
            Phone.press("Написать");
            ChatWindow.inputBox.setString("JOIN #raw");
            Phone.press("Отправить");
            assertEquals("JOIN #raw", server.read());
            Phone.press("Отключиться");
            assertEquals("QUIT :", server.read());
            assertEquals(Irc.mainScreen, Phone.waitFor(List.class));
        }
    }

    @Test(timeout = 20000)
    public void refusedConnectionShowsTheErrorUntilTheRightKey() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        connect(port, "tester", "", "");
        DialogCanvas dialog = Phone.waitFor(DialogCanvas.class);
        assertEquals("Ошибка", dialog.getTitle());
        Phone.key(Canvas.LEFT);
        Phone.key(Canvas.RIGHT);
        dialog.keyPressed(-6);
        assertEquals(dialog, Phone.current());
        dialog.keyPressed(-7);
        assertEquals(Irc.mainScreen, Phone.waitFor(List.class));
    }

    @Test
    public void handlerAnswersPingTakesTheAltNickDropsIgnoredAndFollowsOwnNickAndJoin() throws Exception {
        try (Server server = new Server()) {
            connect(server.listener.getLocalPort(), "first", "", "spammer");
            server.read();
            server.read();
            server.send(":irc.test 433 * first :Nickname is already in use");
            assertEquals("NICK Guest", server.read());
            server.send(":irc.test 001 Guest :Welcome");
            server.send(":spammer!s@host PRIVMSG Guest :buy now");
            server.send(":Guest!u@host NICK :second");
            server.send(":other!o@host JOIN :#theirs");
            server.send(":second!u@host JOIN :#mine");
            server.send("PING :sync");
            assertEquals("PONG :sync", server.read());
            assertEquals("second", WindowManager.currentNick);
            assertNotNull(Irc.manager.channelWindows.get("#MINE"));
            assertEquals(2, Irc.manager.getWindowTypes().length);
            assertFalse(Irc.manager.statusWindow.chatBox.messages.toString().contains("buy now"));

            server.socket.close();
            assertEquals(Irc.mainScreen, Phone.waitFor(List.class));
        }
    }

    @Test
    public void historyIsTrimmedToItsLimit() {
        ChatWindow window = new WindowManager(Irc.settings, Irc.display).getOrCreateChannel("#long");
        for (int line = 0; line < 60; line++) {
            window.addMessage("line " + line);
        }
        assertEquals(Irc.settings.maxMessages - 1, window.chatBox.messages.size());
        assertEquals(Irc.settings.maxMessages - 1, window.chatBox.sections.size());
        assertTrue(((String) window.chatBox.messages.firstElement()).endsWith("line 11"));
    }

    @Test
    public void windowsSwitchWithWrapAndMarkUnreadLines() throws Exception {
        WindowManager manager = new WindowManager(Irc.settings, Irc.display);
        ChatWindow channel = manager.getOrCreateChannel("#one");
        manager.getOrCreateQuery("two");
        showing("two");
        channel.addMessage("unread");
        assertArrayEquals(new int[] {0, 1, 4}, manager.getWindowTypes());
        Phone.key(Canvas.RIGHT);
        showing("");
        assertArrayEquals(new int[] {4, 1, 0}, manager.getWindowTypes());
        Phone.key(Canvas.LEFT);
        showing("two");
        Phone.key(Canvas.LEFT);
        showing("#one");
        Phone.key(Canvas.LEFT);
        showing("");
        assertArrayEquals(new int[] {4, 0, 0}, manager.getWindowTypes());
    }
}
