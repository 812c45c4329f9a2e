/*
 * Tests the smiley grid (ChatWindow$2), both through key presses on screen and by calling its key
 * handler directly, and tests the contact list that is kept in the "contacts" record store. Chosen
 * smileys land in the static ChatWindow.inputBox, and ChatTest.showing waits until the named
 * window is current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import inettools.Irc;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

public class SmileysAndContactsTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    @Test
    public void smilesPutTheChosenSmileyIntoTheInputBox() throws Exception {
        new WindowManager(Irc.settings, Irc.display).getOrCreateChannel("#smiles");
        ChatTest.showing("#smiles");
        ChatWindow.inputBox.setString("");
        Phone.press("Написать");
        Phone.press("Смайлы");
        // The grid starts at index 0; two RIGHT presses reach index 2, which must be "B-)".
        Phone.waitFor(ChatWindow$2.class);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.RIGHT);
        Phone.key(Canvas.FIRE);
        assertEquals(ChatWindow.inputBox, Phone.waitFor(TextBox.class));
        assertEquals("B-)", ChatWindow.inputBox.getString());
    }

    // Presses the keys on the grid, then FIRE into an empty input box
    static String pick(ChatWindow$2 grid, int... actions) {
        // The grid keeps its cursor between calls, so each pick moves from wherever the last one
        // stopped.
        for (int action : actions) {
            grid.keyPressed(grid.getKeyCode(action));
        }
        // Cleared first so that the returned text holds only the smiley FIRE inserted.
        ChatWindow.inputBox.setString("");
        grid.keyPressed(grid.getKeyCode(Canvas.FIRE));
        return ChatWindow.inputBox.getString();
    }

    @Test
    public void smileyGridWrapsAroundItsEdges() {
        ChatWindow window = new WindowManager(Irc.settings, Irc.display).statusWindow;
        // 176 / 16 = 11 columns; rows 0 to 3, the last holding smileys 33 to 41
        ChatWindow$2 grid = new ChatWindow$2(window, 176, 176);
        assertEquals(":-)", pick(grid));
        // With 11 columns, LEFT from index 0 wraps to 10, the end of row 0; the next RIGHT wraps
        // back to 0.
        assertEquals(ColoredChatBox.smileys[10], pick(grid, Canvas.LEFT));
        assertEquals(":-)", pick(grid, Canvas.RIGHT));
        // UP from row 0 wraps to row 3, column 0, which is index 33.
        assertEquals(ColoredChatBox.smileys[33], pick(grid, Canvas.UP));
        // LEFT from the start of the short last row wraps to its last filled cell, 41.
        assertEquals(ColoredChatBox.smileys[41], pick(grid, Canvas.LEFT));
        // DOWN from 41 in column 8 wraps to row 0, column 8; with 7 columns, UP from 0 lands on
        // row 5, index 35.
        assertEquals(ColoredChatBox.smileys[8], pick(grid, Canvas.DOWN));
        // 7 columns make 6 full rows
        assertEquals(ColoredChatBox.smileys[35], pick(new ChatWindow$2(window, 112, 176), Canvas.UP));
    }

    @Test
    public void contactsAreSortedRemovedOpenedAndKept() throws Exception {
        try {
            // Starts from an empty store so that contacts from earlier runs do not change the
            // order or the count; a missing store is ignored.
            RecordStore.deleteRecordStore("contacts");
        } catch (RecordStoreNotFoundException none) {
        }
        WindowManager manager = new WindowManager(Irc.settings, Irc.display);
        manager.getOrCreateQuery("zed");
        ChatTest.showing("zed");
        // The contacts are added in the order zed, amy, kim.
        Phone.press("В контакты");
        manager.getOrCreateQuery("amy");
        ChatTest.showing("amy");
        Phone.press("В контакты");
        manager.getOrCreateQuery("kim");
        ChatTest.showing("kim");
        Phone.press("В контакты");

        Phone.press("Контакты");
        List contacts = Phone.waitFor(List.class);
        // The list is expected in alphabetical order, not in the order the contacts were added.
        assertEquals("amy", contacts.getString(0));
        assertEquals("kim", contacts.getString(1));
        assertEquals("zed", contacts.getString(2));
        contacts.setSelectedIndex(1, true);
        Phone.press("Удалить");
        assertEquals(2, contacts.size());
        // After kim at index 1 is removed, zed moves to index 1, so opening it must show the zed
        // query.
        contacts.setSelectedIndex(1, true);
        Phone.press("Открыть");
        ChatTest.showing("zed");

        // A new WindowManager reads contacts back from storage, so the removal must have been
        // saved.
        assertEquals("[amy, zed]", new WindowManager(Irc.settings, Irc.display).contacts.toString());
    }
}
