/*
 * Drives the profile screens through the Phone harness by pressing commands and filling fields by
 * their Russian labels, then checks that Settings persisted the changes. Stored profiles and the
 * static Irc screens are shared between tests, so each test first counts the profiles already
 * present and indexes the new ones from that count. Settings is checked directly in the last test,
 * without the user interface.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import inettools.Irc;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfilesTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    /**
     * Makes the main screen current and waits for a List to be shown, which is the list of
     * profiles.
     */
    static List profileList() throws InterruptedException {
        Irc.display.setCurrent(Irc.mainScreen);
        return Phone.waitFor(List.class);
    }

    /**
     * Opens the new-profile form from the current list, fills all five fields by label, and saves;
     * channels and ignored names are joined with ';'.
     */
    static void newProfile(String host, int port, String nick, String channels, String ignored) throws InterruptedException {
        Phone.press("Новый");
        Phone.fill("Сервер", host);
        Phone.fill("Порт", String.valueOf(port));
        Phone.fill("Ник", nick);
        Phone.fill("Каналы (через ;)", channels);
        Phone.fill("Игнорировать (через ;)", ignored);
        Phone.press("Сохранить");
    }

    @Test
    public void startShowsTheSavedProfiles() throws InterruptedException {
        List list = (List) Irc.mainScreen;
        // The start screen must be the list titled with the Russian word for profiles, holding one
        // entry per stored profile name.
        assertEquals("Профили", list.getTitle());
        String[] names = Irc.settings.loadProfileList();
        assertEquals(names.length, list.size());
        // Confirms that the last smiley frame and icon frame 4 were loaded at startup.
        assertNotNull(Assets.smiles.getFrame(ColoredChatBox.smileys.length - 1));
        assertNotNull(Assets.icons.getFrame(4));
        Phone.press("Новый");
        Phone.press("Назад");
        // Opening a new form and pressing back must return to the same main screen object.
        assertEquals(Irc.mainScreen, Phone.waitFor(List.class));
    }

    @Test
    public void profilesMadeEditedAndDeletedAreKept() throws InterruptedException {
        List list = profileList();
        // Profiles left over from earlier tests stay in storage, so positions are counted from
        // first.
        int first = list.size();
        newProfile("127.0.0.1", 6667, "tester", "#one;#two", "");
        newProfile("irc.second", 6668, "other", "", "");
        // Entries show the server host as the profile name, and new profiles are appended in the
        // order they were saved.
        assertEquals("127.0.0.1", list.getString(first));
        assertEquals("irc.second", list.getString(first + 1));

        list.setSelectedIndex(first, true);
        Phone.press("Изменить");
        Phone.fill("Ник", "renamed");
        Phone.press("Сохранить");
        list.setSelectedIndex(first + 1, true);
        Phone.press("Удалить");
        assertEquals(first + 1, list.size());

        // A fresh Settings object reads back from storage, so the edit and the deletion must have
        // been written there, not only kept in memory.
        Settings reread = new Settings();
        reread.loadSettings();
        assertEquals(first + 1, reread.loadProfileList().length);
        reread.loadProfile(first);
        assertEquals("127.0.0.1", reread.profileName);
        assertEquals("renamed", reread.nickname);
        assertEquals(6667, reread.port);
        // The stored channel text "#one;#two" is split on ';' into two names.
        assertArrayEquals(new String[] {"#one", "#two"}, reread.getChannels());
    }

    @Test
    public void profileIndexAppendsEditsInPlaceAndDeletesInTheMiddle() {
        Settings settings = new Settings();
        settings.loadSettings();
        int first = settings.loadProfileList().length;
        String[] names = {"a.example", "b.example", "c.example"};
        for (String name : names) {
            // Called with -1 before each new profile is filled in; each pass then sets a name and
            // a nick and appends the profile.
            settings.loadProfile(-1);
            settings.profileName = name;
            settings.nickname = name + "-nick";
            settings.saveNewProfile();
        }

        settings.loadProfile(first + 1);
        settings.profileName = "b.edited";
        settings.saveProfile(first + 1);
        assertEquals("b.edited", settings.loadProfileList()[first + 1]);
        // Saving at an index replaces the name in place, so recordIds still holds first + 3
        // entries.
        assertEquals(first + 3, settings.recordIds.length);

        settings.deleteProfile(first + 1);
        String[] left = settings.loadProfileList();
        assertEquals(first + 2, left.length);
        assertEquals("a.example", left[first]);
        assertEquals("c.example", left[first + 1]);
        settings.loadProfile(first + 1);
        // After the middle profile is deleted, index first + 1 loads c's record, so names and
        // record ids shift together.
        assertEquals("c.example-nick", settings.nickname);

        settings.selectedIndex = first + 1;
        settings.deleteProfile(first + 1);
        // With first + 2 profiles and the last one selected, the deletion leaves first + 1
        // profiles, so the selection steps back to first.
        assertEquals(first, settings.selectedIndex);
    }
}
