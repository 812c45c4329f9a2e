/*
 * Owns the ordered list of chat windows, with the status window at position 0 and then channel and
 * private query windows in creation order, and switches the display between them. Channel and
 * query windows are also indexed by trimmed, upper-cased name, so repeated lookups return the same
 * window. Settings values are copied once in the constructor and passed to each new ChatWindow, so
 * later changes to Settings do not reach them. It also keeps a contact list, stored in the
 * "contacts" record store as a single record holding a count followed by names.
 */
package unnamed;

import inettools.Irc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public final class WindowManager {
    private Display display;
    public ChatWindow statusWindow;
    private boolean timestamps;
    private boolean notifications;
    /**
     * While this is true, selectWindow ignores every request, so windows added then are not shown
     * and next or previous do nothing.
     */
    public boolean active;
    private boolean notifyEnabled;
    private int scrollOffset;
    private int historyLimit;
    public Hashtable channelWindows;
    private Hashtable queryWindows;
    private Vector windows;
    public Vector contacts;
    /**
     * Position in windows of the shown window; -1 after clearWindows.
     */
    private int currentIndex;
    private String defaultText;
    public String defaultWindowName;
    private boolean hideJoinPart;
    private boolean autoReconnect;
    private int maxMessages;
    public static String currentNick;
    public static String currentUserName;
    public boolean alertOnNew;

    public WindowManager(Settings settings, Display display) {
        currentNick = settings.nickname;
        this.alertOnNew = false;
        this.timestamps = settings.soundEnabled;
        this.notifications = settings.logEnabled;
        this.defaultText = settings.greeting;
        this.scrollOffset = settings.scrollOffset;
        this.historyLimit = settings.maxMessages;
        this.notifyEnabled = settings.notifyEnabled;
        this.hideJoinPart = settings.autoReconnect;
        this.autoReconnect = settings.useSsl;
        this.maxMessages = settings.colorScheme;
        this.display = display;
        this.defaultWindowName = settings.note;
        this.active = false;
        this.channelWindows = new Hashtable();
        this.queryWindows = new Hashtable();
        this.windows = new Vector();
        this.loadContacts();
        this.currentIndex = 0;
        // Type 0 is the status window; removeWindow treats 1 as a channel and 2 as a query.
        this.statusWindow = new ChatWindow(this, "", 0, this.defaultText, this.timestamps, this.notifications, this.notifyEnabled, this.scrollOffset, this.historyLimit, this.hideJoinPart, this.autoReconnect, this.maxMessages);
        this.addWindow(this.statusWindow);
    }

    public final ChatWindow getOrCreateChannel(String name) {
        name = name.trim();
        ChatWindow window;
        // The key is upper-cased, so "#Foo" and "#FOO" share one window, which keeps the casing of
        // the first call.
        if ((window = (ChatWindow)this.channelWindows.get(name.toUpperCase())) == null) {
            this.channelWindows.put(name.toUpperCase(), window = new ChatWindow(this, name, 1, this.defaultText, this.timestamps, this.notifications, this.notifyEnabled, this.scrollOffset, this.historyLimit, this.hideJoinPart, this.autoReconnect, this.maxMessages));
            this.addWindow(window);
        }

        return window;
    }

    public final ChatWindow getOrCreateQuery(String name) {
        name = name.trim();
        ChatWindow window;
        if ((window = (ChatWindow)this.queryWindows.get(name.toUpperCase())) == null) {
            this.queryWindows.put(name.toUpperCase(), window = new ChatWindow(this, name, 2, this.defaultText, this.timestamps, this.notifications, this.notifyEnabled, this.scrollOffset, this.historyLimit, this.hideJoinPart, this.autoReconnect, this.maxMessages));
            this.addWindow(window);
            // The alarm sound plays only when a new query window is made, not when an existing one
            // is returned.
            if (this.alertOnNew) {
                this.playAlert(true);
            }
        }

        return window;
    }

    private void addWindow(ChatWindow window) {
        this.windows.addElement(window);
        // -1 wraps to the last position, which holds the window just appended, so each new window
        // is brought to the front.
        this.selectWindow(-1);
    }

    // The current window is reported as 4, the others with their own status
    public final int[] getWindowTypes() {
        int[] types = new int[this.windows.size()];

        for(int index = 0; index < this.windows.size(); ++index) {
            if (index == this.currentIndex) {
                types[index] = 4;
            } else {
                types[index] = ((ChatWindow)this.windows.elementAt(index)).status;
            }
        }

        return types;
    }

    public final void nextWindow() {
        this.selectWindow(this.currentIndex + 1);
    }

    public final void previousWindow() {
        this.selectWindow(this.currentIndex - 1);
    }

    private void selectWindow(int index) {
        if (this.active) {
            return;
        }

        // Wraps both ways; e.g. with 4 windows, next from 3 goes to 0 and previous from 0 goes to
        // 3.
        if (index >= this.windows.size()) {
            index = 0;
        } else if (index < 0) {
            index = this.windows.size() - 1;
        }

        if (index != this.currentIndex) {
            ((ChatWindow)this.windows.elementAt(this.currentIndex)).status = 0;
            this.show((ChatWindow)this.windows.elementAt(index));
            this.currentIndex = index;
        }

        System.gc();
    }

    public final void removeWindow(ChatWindow window) {
        if (window.type == 2) {
            this.queryWindows.remove(window.name.toUpperCase());
        }

        if (window.type == 1) {
            this.channelWindows.remove(window.name.toUpperCase());
        }

        this.windows.removeElement(window);
        // After removal the display moves to the position one lower than the current index was.
        --this.currentIndex;
        this.show((ChatWindow)this.windows.elementAt(this.currentIndex));
    }

    public final void show(Displayable displayable) {
        this.display.setCurrent(displayable);
    }

    public final void repaintAll() {
        // The status window is reset here, so the loop below stops at position 1.
        this.statusWindow.reset();

        // After clearWindows the index is -1, so the display is not switched.
        if (this.currentIndex >= 0) {
            this.show(this.statusWindow);
            this.currentIndex = 0;
        }

        for(int index = this.windows.size() - 1; index >= 1; --index) {
            ((ChatWindow)this.windows.elementAt(index)).reset();
        }

        this.statusWindow.repaint();
    }

    public final void clearWindows() {
        this.windows.removeAllElements();
        this.channelWindows.clear();
        this.queryWindows.clear();
        // -1 marks that no window is current.
        this.currentIndex = -1;
        System.gc();
        this.show(Irc.mainScreen);
    }

    public final boolean playAlert(boolean alarm) {
        // Returns the result of AlertType.playSound, false when no sound was played.
        return alarm ? AlertType.ALARM.playSound(this.display) : AlertType.INFO.playSound(this.display);
    }

    private void loadContacts() {
        try {
            RecordStore store = RecordStore.openRecordStore("contacts", true);
            this.contacts = new Vector();
            if (store.getNumRecords() > 0) {
                // Only the first enumerated record is read; saveContacts keeps the store to one
                // record.
                byte[] data = store.enumerateRecords(null, null, false).nextRecord();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int count = in.readInt();

                for(int index = 0; index < count; ++index) {
                    this.contacts.addElement(in.readUTF());
                }

                in.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void saveContacts() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);

        try {
            out.writeInt(this.contacts.size());

            for(int index = 0; index < this.contacts.size(); ++index) {
                out.writeUTF((String)this.contacts.elementAt(index));
            }

            out.close();
            bytes.close();
            // The store is deleted and recreated so it holds only the new record, in the
            // count-then-names layout that loadContacts reads.
            RecordStore.deleteRecordStore("contacts");
            RecordStore store = RecordStore.openRecordStore("contacts", true);
            byte[] data = bytes.toByteArray();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Keeps the contact list sorted
    public final void addContact(String contact) {
        for(int index = 0; index < this.contacts.size(); ++index) {
            // compareTo orders by character code, so upper case sorts before lower case; an equal
            // name goes after its existing copies, so duplicates are kept. E.g. adding "b" to ann,
            // bob inserts it before bob.
            if (contact.compareTo((String)this.contacts.elementAt(index)) < 0) {
                this.contacts.insertElementAt(contact, index);
                return;
            }
        }

        this.contacts.addElement(contact);
    }

    public final void removeContact(String contact) {
        // Removes the first equal entry; the change stays in memory until saveContacts runs.
        this.contacts.removeElement(contact);
    }
}
