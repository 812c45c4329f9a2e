/*
 * Runs the IRC client: a profile list and edit form on the UI side, and a reader thread per
 * connection. Choosing Connect copies the selected profile into the shared settings and starts
 * run() on a new thread. run() registers with the server, builds the window manager and passes
 * each received line to handle(). handle() answers PING, routes PRIVMSG text to channel or query
 * windows, reacts to welcome, nick-in-use, own JOIN and own NICK, and echoes the rest to the
 * status window. The static fields are shared with the chat windows, which send through send().
 */
package inettools;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.Assets;
import unnamed.DialogCanvas;
import unnamed.IrcConnection;
import unnamed.Settings;
import unnamed.TextUtils;
import unnamed.WindowManager;

/**
 * The MIDlet: the profile list and its form, the connection to the selected profile's server,
 * and the reader thread that hands each line the server sends to the chat windows.
 */
public final class Irc extends MIDlet implements CommandListener, Runnable {
    /**
     * Set once by startApp; a non-null value means the MIDlet was already started.
     */
    public static Display display;
    /**
     * The profile list; Back from the profile form or the error dialog returns here.
     */
    public static Displayable mainScreen;
    public static Settings settings;
    /**
     * Replaced on every Connect; send() always writes to the newest one.
     */
    public static IrcConnection connection;
    /**
     * Created only after a successful connect, so handle() never runs before it exists.
     */
    public static WindowManager manager;
    /**
     * Given to DialogCanvas as its listener, so the dialog's Back command comes to commandAction.
     */
    private static Irc midlet;

    private static final Command connectCommand = new Command("Соединить", Command.SCREEN, 1);
    private static final Command newCommand = new Command("Новый", Command.SCREEN, 2);
    private static final Command editCommand = new Command("Изменить", Command.SCREEN, 3);
    private static final Command deleteCommand = new Command("Удалить", Command.SCREEN, 4);
    private static final Command exitCommand = new Command("Выход", Command.EXIT, 5);
    /**
     * The form and the error dialog share these commands, so commandAction handles both screens
     * the same way.
     */
    private static final Command saveCommand = new Command("Сохранить", Command.OK, 1);
    private static final Command backCommand = new Command("Назад", Command.BACK, 2);

    // One label per profile field, in the order of showProfileForm's values
    private static final String[] labels = {"Сервер", "Ник", "Другой ник", "Пароль", "Порт", "Каналы (через ;)",
            "Игнорировать (через ;)", "Имя пользователя", "Настоящее имя", "Сообщение при выходе", "О себе"};

    private List profileList;
    private TextField[] fields;
    /**
     * Profile slot the open form writes back to, or -1 for a new profile.
     */
    private int editedIndex;

    public void startApp() {
        // MIDP calls startApp again on resume; this guard keeps the list and settings from being
        // rebuilt.
        if (display != null) {
            return;
        }

        midlet = this;
        display = Display.getDisplay(this);
        // Only built for the work its constructor does; the instance is not kept.
        new Assets();
        settings = new Settings();
        // Settings must be loaded before showProfiles asks for the profile names.
        settings.loadSettings();
        this.profileList = new List("Профили", List.IMPLICIT);
        this.profileList.addCommand(connectCommand);
        this.profileList.addCommand(newCommand);
        this.profileList.addCommand(editCommand);
        this.profileList.addCommand(deleteCommand);
        this.profileList.addCommand(exitCommand);
        this.profileList.setCommandListener(this);
        mainScreen = this.profileList;
        this.showProfiles();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    private void showProfiles() {
        String[] names = settings.loadProfileList();
        // The list is rebuilt from storage each time, so a list position is always the profile
        // index that loadProfile and deleteProfile take.
        this.profileList.deleteAll();

        for(int index = 0; index < names.length; ++index) {
            this.profileList.append(names[index], null);
        }

        display.setCurrent(this.profileList);
    }

    // An index of -1 fills the form with the defaults and saves it as a new profile
    private void showProfileForm(int index) {
        this.editedIndex = index;
        settings.loadProfile(index);
        String[] values = {settings.profileName, settings.nickname, settings.altNickname, settings.password,
                String.valueOf(settings.port), settings.channels, settings.ignoredNicks, settings.userName,
                settings.realName, settings.quitMessage, settings.aboutText};
        Form form = new Form("Профиль");
        this.fields = new TextField[values.length];

        for(int field = 0; field < values.length; ++field) {
            // Field 3 is masked as a password and field 4, the port, takes only numbers; these
            // positions must match labels, values and saveProfileForm.
            int constraints = field == 3 ? TextField.PASSWORD : field == 4 ? TextField.NUMERIC : TextField.ANY;
            this.fields[field] = new TextField(labels[field], values[field], 255, constraints);
            form.append(this.fields[field]);
        }

        form.addCommand(saveCommand);
        form.addCommand(backCommand);
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    private void saveProfileForm() {
        settings.profileName = this.fields[0].getString();
        settings.nickname = this.fields[1].getString();
        settings.altNickname = this.fields[2].getString();
        settings.password = this.fields[3].getString();
        // The field order here must stay the same as in showProfileForm's values array.
        settings.port = Integer.parseInt(this.fields[4].getString());
        settings.channels = this.fields[5].getString();
        settings.ignoredNicks = this.fields[6].getString();
        settings.userName = this.fields[7].getString();
        settings.realName = this.fields[8].getString();
        settings.quitMessage = this.fields[9].getString();
        settings.aboutText = this.fields[10].getString();
        // Decides between adding a new record and overwriting the edited one.
        if (this.editedIndex < 0) {
            settings.saveNewProfile();
        } else {
            settings.saveProfile(this.editedIndex);
        }

        this.showProfiles();
    }

    // DialogCanvas hands on null for the commands it was not given; no branch takes it
    public void commandAction(Command command, Displayable displayable) {
        if (command == connectCommand) {
            // On an empty list, getSelectedIndex gives -1.
            settings.selectedIndex = this.profileList.getSelectedIndex();
            settings.saveSelectedIndex();
            // The settings fields must hold this profile before the reader thread reads them.
            settings.loadProfile(settings.selectedIndex);
            // The blocking connect and read loop run off the UI event thread.
            new Thread(this).start();
        } else if (command == newCommand) {
            this.showProfileForm(-1);
        } else if (command == editCommand) {
            this.showProfileForm(this.profileList.getSelectedIndex());
        } else if (command == deleteCommand) {
            // Deleting shifts the later profiles down, so the list is rebuilt to keep positions
            // and indexes in step.
            settings.deleteProfile(this.profileList.getSelectedIndex());
            this.showProfiles();
        } else if (command == saveCommand) {
            this.saveProfileForm();
        } else if (command == backCommand) {
            display.setCurrent(mainScreen);
        } else if (command == exitCommand) {
            this.notifyDestroyed();
        }
    }

    // Connects to the loaded profile's server, then reads until the connection ends
    public void run() {
        connection = new IrcConnection(false, settings.charset);
        // PASS is sent only when a password is set. For example, nick "tester", user "User" and
        // real name "User" give "NICK tester\r\nUSER User 0 * :User\r\n".
        String registration = (TextUtils.isBlank(settings.password) ? "" : "PASS " + settings.password + "\r\n")
                + "NICK " + settings.nickname + "\r\n" + "USER " + settings.userName + " 0 * :" + settings.realName + "\r\n";
        // The profile name, labelled Server in the form, is used as the host to connect to.
        String error = connection.connect(settings.profileName, settings.port, registration);
        // A non-null result is the error text; the dialog replaces the current screen and no
        // windows are created.
        if (error != null) {
            showError(error);
            return;
        }

        manager = new WindowManager(settings, display);
        manager.alertOnNew = settings.notifyEnabled;
        display.setCurrent(manager.statusWindow);

        // A null line is skipped; the loop ends only when hasData reports false.
        while(connection.hasData()) {
            String line = connection.readMessage();
            if (line != null) {
                handle(line);
            }
        }

        // Once the stream ends, the connection is closed and every chat window is dropped.
        connection.disconnect();
        manager.clearWindows();
    }

    private static void handle(String line) {
        if (line.startsWith("PING ")) {
            // Everything after "PING " is sent back unchanged, so "PING :sync" is answered with
            // "PONG :sync".
            send("PONG " + line.substring(5));
            return;
        }

        // A line with a prefix: ":nick!user@host COMMAND target ..."
        String[] words = line.startsWith(":") ? TextUtils.splitOnDelimiter(line, " ") : null;
        // A prefix, a command and a target are needed; shorter lines and lines without a prefix go
        // straight to the status window.
        if (words != null && words.length > 2) {
            String nick = words[0].substring(1);
            // ":bob!b@host" becomes "bob". A server prefix such as ":irc.test" has no '!' and is
            // kept whole.
            if (nick.indexOf('!') > 0) {
                nick = nick.substring(0, nick.indexOf('!'));
            }

            // Strips a leading colon, so "JOIN :#one" gives the target "#one".
            String target = words[2].startsWith(":") ? words[2].substring(1) : words[2];
            if (words[1].equals("PRIVMSG")) {
                String[] ignored = settings.getIgnoredNicks();
                for(int index = 0; ignored != null && index < ignored.length; ++index) {
                    // Nicks are compared ignoring case. A matching message is dropped entirely and
                    // never reaches the status window.
                    if (ignored[index].equalsIgnoreCase(nick)) {
                        return;
                    }
                }

                // Takes the text after the first " :"; ":bob!b@host PRIVMSG #one :hi" becomes
                // "<bob> hi".
                String text = "<" + nick + "> " + line.substring(line.indexOf(" :") + 2);
                if (TextUtils.isChannelName(target)) {
                    manager.getOrCreateChannel(target).addMessage(text);
                } else {
                    // A private message is filed under the sender's nick, not under the target,
                    // which is our own nick.
                    manager.getOrCreateQuery(nick).addMessage(text);
                }

                // PRIVMSG lines return here, so they never appear in the status window.
                return;
            }

            if (words[1].equals("001")) {
                // Joins are sent only after the welcome numeric 001. A setting of "#one;#two"
                // sends two JOIN lines.
                String[] channels = settings.getChannels();
                for(int index = 0; channels != null && index < channels.length; ++index) {
                    send("JOIN " + channels[index]);
                }
            } else if (words[1].equals("433")) {
                // After 433 (nick in use) the alternative nick is sent, and currentNick is set
                // without waiting for the server to confirm it.
                send("NICK " + settings.altNickname);
                WindowManager.currentNick = settings.altNickname;
            } else if (words[1].equals("JOIN") && nick.equalsIgnoreCase(WindowManager.currentNick)) {
                manager.getOrCreateChannel(target);
            } else if (words[1].equals("NICK") && nick.equalsIgnoreCase(WindowManager.currentNick)) {
                // The target is the new nick once its colon is stripped, so ":Guest!u@host NICK
                // :second" gives "second".
                WindowManager.currentNick = target;
            }
        }

        // Numerics, JOIN, NICK and unprefixed lines are all echoed here, as well as being handled
        // above.
        manager.statusWindow.addMessage(line);
    }

    /**
     * Sends one IRC line; an error text from the connection is shown in a dialog.
     */
    public static void send(String line) {
        // Adds the CRLF line end; a non-null result is an error text.
        String error = connection.send(line + "\r\n");
        if (error != null) {
            showError(error);
        }
    }

    private static void showError(String text) {
        // Built with the MIDlet as listener and backCommand, so leaving the dialog lands on the
        // profile list; this is also called from the reader thread.
        display.setCurrent(new DialogCanvas(display, midlet, null, null, backCommand, "Ошибка", text, settings.fontSize, 0));
    }
}
