/*
 * Draws and drives one chat screen. addMessage stamps, stores and lays out each line in a
 * ColoredChatBox, and marks the window unread when it is not on screen. paint draws a title bar
 * with the window name, or byte counters for the status window, then one icon per window from the
 * manager, then the chat box. Keys scroll the box or switch windows. The commands either send
 * through Irc.send or open a shared input box or contact list. The window that opens one of those
 * makes itself the listener, so the commands from that screen come back to it.
 */
package unnamed;

import inettools.Irc;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * One chat screen: the status window (type 0), a channel (1) or a query (2). Its messages are
 * shown in a ColoredChatBox under a title bar that holds the name and one indicator per window.
 */
public final class ChatWindow extends Canvas implements CommandListener {
    // One input box and one contact list for all windows; the window that opens one becomes its listener
    public static TextBox inputBox = new TextBox("Сообщение", "", 400, TextField.ANY);
    /**
     * Filled again by showContacts each time it opens.
     */
    private static List contactList = new List("Контакты", List.IMPLICIT);
    private static final Command writeCommand = new Command("Написать", Command.SCREEN, 1);
    private static final Command closeCommand = new Command("Закрыть", Command.SCREEN, 2);
    private static final Command contactsCommand = new Command("Контакты", Command.SCREEN, 3);
    private static final Command addContactCommand = new Command("В контакты", Command.SCREEN, 4);
    private static final Command disconnectCommand = new Command("Отключиться", Command.SCREEN, 5);
    /**
     * Send, Smileys and Back live on the input box; Open and Remove below live on the contact
     * list.
     */
    private static final Command sendCommand = new Command("Отправить", Command.OK, 1);
    private static final Command smilesCommand = new Command("Смайлы", Command.SCREEN, 2);
    private static final Command backCommand = new Command("Назад", Command.BACK, 3);
    private static final Command openCommand = new Command("Открыть", Command.OK, 1);
    private static final Command removeCommand = new Command("Удалить", Command.SCREEN, 2);

    static {
        // Runs once for the class, so the shared screens never get their commands twice.
        inputBox.addCommand(sendCommand);
        inputBox.addCommand(smilesCommand);
        inputBox.addCommand(backCommand);
        contactList.addCommand(openCommand);
        contactList.addCommand(removeCommand);
        contactList.addCommand(backCommand);
    }

    /**
     * addMessage sets this to 1 when a line arrives while the window is hidden.
     */
    public int status;
    public int type;
    /**
     * The channel or nick, used as the PRIVMSG and PART target and as the query's contact name.
     */
    public String name;
    WindowManager manager;
    private String defaultText;
    private boolean timestamps;
    private boolean notifications;
    private boolean notifyEnabled;
    private int scrollOffset;
    private int historyLimit;
    private boolean hideJoinPart;
    private boolean autoReconnect;
    private int maxMessages;
    ColoredChatBox chatBox;
    /**
     * The taller of the default font and an icon frame, plus 2; with a 16 px font and 14 px icons
     * this is 18.
     */
    private int titleHeight;

    public ChatWindow(WindowManager manager, String name, int type, String defaultText, boolean timestamps, boolean notifications, boolean notifyEnabled, int scrollOffset, int historyLimit, boolean hideJoinPart, boolean autoReconnect, int maxMessages) {
        this.manager = manager;
        this.name = name;
        this.type = type;
        this.defaultText = defaultText;
        this.timestamps = timestamps;
        this.notifications = notifications;
        this.notifyEnabled = notifyEnabled;
        this.scrollOffset = scrollOffset;
        this.historyLimit = historyLimit;
        this.hideJoinPart = hideJoinPart;
        this.autoReconnect = autoReconnect;
        this.maxMessages = maxMessages;
        this.status = 0;
        this.addCommand(writeCommand);
        // The status window (type 0) cannot be closed, and only a query (type 2) can be added to
        // contacts.
        if (type != 0) {
            this.addCommand(closeCommand);
        }

        this.addCommand(contactsCommand);
        if (type == 2) {
            this.addCommand(addContactCommand);
        }

        this.addCommand(disconnectCommand);
        this.setCommandListener(this);
        this.titleHeight = Math.max(Font.getDefaultFont().getHeight(), Assets.icons.frameHeight) + 2;
        // The chat box takes the full width and all the height below the title bar.
        this.chatBox = new ColoredChatBox(this.getWidth(), this.getHeight() - this.titleHeight, Irc.settings.fontSize, 1, historyLimit);
    }

    /**
     * Synchronized with paint, because the reader thread adds lines while the UI thread draws.
     */
    public final synchronized void addMessage(String text) {
        if (this.timestamps) {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            // Hours and minutes are zero-padded, so 9:05 gives "[09:05] ".
            text = "[" + (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + "] " + text;
        }

        this.chatBox.messages.addElement(text);
        // The stored text is also laid out as a new section at the end, numbered by the current
        // section count.
        this.chatBox.appendText(text, this.chatBox.sections.size(), true);
        this.chatBox.removeOldestLine();
        // Scrolling comes after the trim, so the view is placed against the final content.
        this.chatBox.scrollToEnd();
        this.repaint();
        // The unread mark and any alerts apply only when this window is not the one on screen.
        if (!this.isShown()) {
            this.status = 1;
            // The window on screen draws the indicators
            if (Irc.display.getCurrent() instanceof Canvas) {
                ((Canvas)Irc.display.getCurrent()).repaint();
            }

            // The sound and the vibration go off only for queries, each under its own setting.
            if (this.type == 2 && this.notifications) {
                SoundPlayer.playSound("message.mp3");
            }

            if (this.type == 2 && this.notifyEnabled) {
                SoundPlayer.vibrate();
            }
        }
    }

    public final void reset() {
        this.chatBox.reset();
    }

    public final synchronized void paint(Graphics graphics) {
        graphics.setColor(219, 225, 231);
        graphics.fillRect(0, 0, this.getWidth(), this.titleHeight);
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getDefaultFont());
        // The status window shows received and sent byte counts in place of a name.
        String title = this.type == 0 ? Irc.connection.getBytesReceived() + " / " + Irc.connection.getBytesSent() : this.name;
        graphics.drawString(title, 2, 1, Graphics.TOP | Graphics.LEFT);
        int[] types = this.manager.getWindowTypes();

        for(int index = 0; index < types.length; ++index) {
            // Icons are right-aligned in 15 px slots; with three windows, they start at width-45,
            // width-30 and width-15.
            graphics.drawImage(Assets.icons.getFrame(types[index]), this.getWidth() - (types.length - index) * 15, 1, Graphics.TOP | Graphics.LEFT);
        }

        this.chatBox.paint(graphics, 0, this.titleHeight);
    }

    public final void keyPressed(int keyCode) {
        // UP and DOWN scroll, LEFT and RIGHT switch windows, and FIRE acts as the Write command.
        switch(this.getGameAction(keyCode)) {
            case UP:
                this.chatBox.scrollUp();
                this.repaint();
                break;
            case DOWN:
                this.chatBox.scrollDown();
                this.repaint();
                break;
            case LEFT:
                this.manager.previousWindow();
                break;
            case RIGHT:
                this.manager.nextWindow();
                break;
            case FIRE:
                this.commandAction(writeCommand, this);
                break;
            default:
                break;
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == writeCommand) {
            // The input box is shared, so this window claims its listener before showing it.
            inputBox.setCommandListener(this);
            this.manager.show(inputBox);
        } else if (command == closeCommand) {
            // Only a channel sends PART; closing a query just removes the window.
            if (this.type == 1) {
                Irc.send("PART " + this.name);
            }

            this.manager.removeWindow(this);
        } else if (command == disconnectCommand) {
            Irc.send("QUIT :" + Irc.settings.quitMessage);
            Irc.connection.disconnect();
            this.manager.clearWindows();
        } else if (command == addContactCommand) {
            this.manager.addContact(this.name);
            this.manager.saveContacts();
        } else if (command == sendCommand) {
            String text = inputBox.getString();
            // The box is cleared and this window shown again before sending, so an error dialog
            // from Irc.send ends up on top.
            inputBox.setString("");
            this.manager.show(this);
            if (this.type == 0) {
                // In the status window the typed text is sent as a raw IRC command, for example
                // "JOIN #raw".
                Irc.send(text);
            } else {
                Irc.send("PRIVMSG " + this.name + " :" + text);
                // The line is added locally under the current nick, giving "<tester> hello bob".
                this.addMessage("<" + WindowManager.currentNick + "> " + text);
            }
        } else if (command == smilesCommand) {
            this.manager.show(new ChatWindow$2(this, this.getWidth(), this.getHeight()));
        } else if (command == backCommand) {
            this.manager.show(this);
        } else if (command == openCommand) {
            this.manager.show(this.manager.getOrCreateQuery(contactList.getString(contactList.getSelectedIndex())));
        } else if (command == removeCommand) {
            // The list is saved and rebuilt so it matches the manager's contacts after the
            // removal.
            this.manager.removeContact(contactList.getString(contactList.getSelectedIndex()));
            this.manager.saveContacts();
            this.showContacts();
        } else if (command == contactsCommand) {
            this.showContacts();
        }
    }

    private void showContacts() {
        contactList.deleteAll();

        for(int index = 0; index < this.manager.contacts.size(); ++index) {
            contactList.append((String)this.manager.contacts.elementAt(index), null);
        }

        // The contact list is shared too, so Open and Remove act on the window that opened it.
        contactList.setCommandListener(this);
        this.manager.show(contactList);
    }
}
