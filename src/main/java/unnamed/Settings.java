/*
 * Keeps the client's preferences and named connection profiles in two MIDP record stores and
 * copies them to and from public fields. The "settings" store holds a version string in record 1,
 * the selected profile index in record 2 and the preference values in record 3; the "profiles"
 * store holds an index in record 1 listing names with record ids, plus one record per profile.
 * loadSettings must run first: it creates or reads both stores, then loads the profile list and
 * the selected profile. recordIds mirrors the index record and is rebuilt by updateIndex on each
 * add, rename or delete, so saveProfile and deleteProfile rely on it matching the store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class Settings {
    public String profileName;
    public String nickname;
    public String altNickname;
    public String password;
    public int port;
    public String channels;
    public String userName;
    public String realName;
    public String quitMessage;
    public String ignoredNicks;
    public String aboutText;
    /**
     * -1 means no stored profile is chosen; loadProfile then fills the built-in defaults.
     */
    public int selectedIndex = -1;
    /**
     * recordIds[i] is the store record id of the i-th profile in the index; null until
     * loadProfileList has run.
     */
    public int[] recordIds;
    public boolean soundEnabled = true;
    public boolean logEnabled = true;
    public boolean notifyEnabled = true;
    public boolean timestampsEnabled = true;
    public boolean hideJoinPart = false;
    public boolean autoReconnect = false;
    public boolean useSsl = false;
    public int fontSize = 0;
    public int colorScheme = 8;
    public String charset = "Windows-1251";
    public String greeting = "";
    public String slogan = "Я счастливый пользователь программы InetTools IRC";
    public String note = "";
    public int maxMessages = 50;
    public int scrollOffset = 0;

    public final void loadSettings() {
        try {
            RecordStore store = RecordStore.openRecordStore("settings", true);
            store.getNumRecords();
            String version;
            try {
                // A missing record throws here, which counts as an empty version and so leads to a
                // reset.
                byte[] record = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
                version = in.readUTF();
            } catch (Exception e) {
                version = "";
            }

            // Data stored by another version is discarded and rebuilt with defaults
            if (!version.equals("1.5.7")) {
                // RMS will not delete a record store that is still open, so it is closed first.
                store.closeRecordStore();
                try {
                    RecordStore.deleteRecordStore("settings");
                    RecordStore.deleteRecordStore("profiles");
                } catch (Exception e) {
                }
                // A fresh store numbers its records from 1, so the version and the three empty
                // placeholders become records 1 to 4; the placeholders let saveSelectedIndex and
                // saveSettings replace records 2 and 3 with the current field values.
                store = RecordStore.openRecordStore("settings", true);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF("1.5.7");
                byte[] data = bytes.toByteArray();
                out.close();
                store.addRecord(data, 0, data.length);
                data = new byte[0];
                store.addRecord(data, 0, data.length);
                store.addRecord(data, 0, data.length);
                store.addRecord(data, 0, data.length);
                this.saveSelectedIndex();
                this.saveSettings();
            } else {
                // The read order must match saveSettings exactly; changing either one needs the
                // other changed and the version string changed too, so that old data is discarded.
                byte[] data = store.getRecord(2);
                this.selectedIndex = new DataInputStream(new ByteArrayInputStream(data)).readInt();
                data = store.getRecord(3);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                this.logEnabled = in.readBoolean();
                this.notifyEnabled = in.readBoolean();
                this.soundEnabled = in.readBoolean();
                this.autoReconnect = in.readBoolean();
                this.useSsl = in.readBoolean();
                this.hideJoinPart = in.readBoolean();
                this.timestampsEnabled = in.readBoolean();
                this.fontSize = in.readInt();
                this.colorScheme = in.readInt();
                this.charset = in.readUTF();
                this.scrollOffset = in.readInt();
                this.maxMessages = in.readInt();
                this.greeting = in.readUTF();
                this.slogan = in.readUTF();
                this.note = in.readUTF();
                in.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when loading failed, with selectedIndex at -1 or at the stored value.
        this.loadProfileList();
        this.loadProfile(this.selectedIndex);
    }

    // Record 1 holds the profile count followed by name / record id pairs
    public final String[] loadProfileList() {
        String[] names = null;
        try {
            RecordStore store = RecordStore.openRecordStore("profiles", true);
            if (store.getNumRecords() != 0) {
                byte[] data = store.getRecord(1);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // The record is already copied into a byte array, so the store can be closed
                // before parsing.
                store.closeRecordStore();
                // Returns null on any error, and recordIds may then be partly filled.
                names = new String[in.readInt()];
                this.recordIds = new int[names.length];

                for(int index = 0; index < names.length; ++index) {
                    names[index] = in.readUTF();
                    this.recordIds[index] = in.readInt();
                }

                in.close();
                return names;
            } else {
                // The four zero bytes read back as a count of 0, so a new store yields an empty
                // list.
                store.addRecord(new byte[4], 0, 4);
                store.closeRecordStore();
                this.recordIds = new int[0];
                names = new String[0];
                return names;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return names;
    }

    /**
     * An index at or past recordIds.length changes nothing, so the fields keep their previous
     * values; a non-negative index needs loadProfileList to have run.
     */
    public final void loadProfile(int index) {
        if (index < 0) {
            this.profileName = "Default";
            this.nickname = "Guest";
            this.altNickname = "Guest";
            this.password = "";
            this.port = 6667;
            this.channels = "#inettools;#dimonvideo;#j2me;#x";
            this.userName = "User";
            this.realName = "User";
            this.quitMessage = "";
            this.ignoredNicks = "";
            this.aboutText = "InetTools IRC " + "1.5.7" + "  от ЗЕНИТа";
        } else if (index < this.recordIds.length) {
            try {
                int recordId = this.recordIds[index];
                RecordStore store = RecordStore.openRecordStore("profiles", false);
                // Only positive record ids are read, but the store is closed either way.
                if (recordId > 0) {
                    byte[] data = store.getRecord(recordId);
                    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                    // Field order matches what saveProfile writes.
                    this.profileName = in.readUTF();
                    this.nickname = in.readUTF();
                    this.altNickname = in.readUTF();
                    this.password = in.readUTF();
                    this.port = in.readInt();
                    this.channels = in.readUTF();
                    this.userName = in.readUTF();
                    this.realName = in.readUTF();
                    this.quitMessage = in.readUTF();
                    this.ignoredNicks = in.readUTF();
                    this.aboutText = in.readUTF();
                }

                store.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void saveNewProfile() {
        // An index equal to the list length lies outside it, so updateIndex appends an entry and
        // an empty record, and saveProfile then writes the fields into it; e.g. with 2 profiles
        // the new one gets index 2.
        this.saveProfile(this.recordIds.length);
    }

    public final void saveProfile(int index) {
        try {
            RecordStore store = RecordStore.openRecordStore("profiles", false);
            // updateIndex runs first because it puts into recordIds the id that setRecord below
            // writes to; for an existing index it only replaces the name.
            this.updateIndex(store, index, this.profileName);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(this.profileName);
            out.writeUTF(this.nickname);
            out.writeUTF(this.altNickname);
            out.writeUTF(this.password);
            out.writeInt(this.port);
            out.writeUTF(this.channels);
            out.writeUTF(this.userName);
            out.writeUTF(this.realName);
            out.writeUTF(this.quitMessage);
            out.writeUTF(this.ignoredNicks);
            out.writeUTF(this.aboutText);
            byte[] data = bytes.toByteArray();
            out.close();
            store.setRecord(this.recordIds[index], data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void deleteProfile(int index) {
        try {
            RecordStore store = RecordStore.openRecordStore("profiles", false);
            // The data record is deleted while recordIds still holds the old positions, then the
            // index is rewritten without that entry.
            store.deleteRecord(this.recordIds[index]);
            this.updateIndex(store, index, null);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // A null name removes the entry at index; an index outside the list appends a new entry
    private void updateIndex(RecordStore store, int index, String name) throws Exception {
        byte[] data = store.getRecord(1);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        int count = in.readInt();
        boolean append = false;
        // e.g. entries A, B, C and index 1: count becomes 2, A is copied, B is skipped and C moves
        // to position 1.
        if (name == null && index >= 0 && index < count) {
            --count;
            this.recordIds = new int[count];
            // The selected profile keeps its place when one before it is deleted
            if (index < this.selectedIndex) {
                --this.selectedIndex;
            }
        } else if (index >= 0 && index < count) {
            if (name == null) {
                return;
            }
        } else {
            ++count;
            this.recordIds = new int[count];
            append = true;
        }

        out.writeInt(count);

        int position;
        // When appending, the last slot is left for the new entry, so only the old entries are
        // copied.
        for(position = 0; position < count && (position != count - 1 || !append); ++position) {
            if (position == index) {
                if (name != null) {
                    in.readUTF();
                    out.writeUTF(name);
                    this.recordIds[position] = in.readInt();
                    out.writeInt(this.recordIds[position]);
                    continue;
                }

                // The removed entry's name and id are read and dropped, then execution falls
                // through to copy the next old entry into this position.
                in.readUTF();
                in.readInt();
            }

            out.writeUTF(in.readUTF());
            this.recordIds[position] = in.readInt();
            out.writeInt(this.recordIds[position]);
        }

        if (append) {
            out.writeUTF(name);
            // The id is taken before addRecord, so the id written in the index is the one the
            // empty record receives.
            this.recordIds[position] = store.getNextRecordID();
            out.writeInt(this.recordIds[position]);
            data = new byte[0];
            store.addRecord(data, 0, data.length);
        }

        data = bytes.toByteArray();
        in.close();
        out.close();
        store.setRecord(1, data, 0, data.length);
        // Deleting the last profile while it is selected moves the selection to the new last
        // entry; an empty list gives -1 and with it the defaults.
        if (this.selectedIndex >= this.recordIds.length) {
            this.selectedIndex = this.recordIds.length - 1;
        }

    }

    public final String[] getChannels() {
        // Channels are separated by semicolons; a blank value gives null rather than an empty
        // array.
        return TextUtils.isBlank(this.channels) ? null : TextUtils.splitOnDelimiter(this.channels, ";");
    }

    public final String[] getIgnoredNicks() {
        return TextUtils.isBlank(this.ignoredNicks) ? null : TextUtils.splitOnDelimiter(this.ignoredNicks, ";");
    }

    public final void saveSelectedIndex() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(this.selectedIndex);
            byte[] data = bytes.toByteArray();
            out.close();
            bytes.close();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            // setRecord needs record 2 to exist; any failure is only printed.
            store.setRecord(2, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void saveSettings() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The write order must match the read order in loadSettings.
            out.writeBoolean(this.logEnabled);
            out.writeBoolean(this.notifyEnabled);
            out.writeBoolean(this.soundEnabled);
            out.writeBoolean(this.autoReconnect);
            out.writeBoolean(this.useSsl);
            out.writeBoolean(this.hideJoinPart);
            out.writeBoolean(this.timestampsEnabled);
            out.writeInt(this.fontSize);
            out.writeInt(this.colorScheme);
            out.writeUTF(this.charset);
            out.writeInt(this.scrollOffset);
            out.writeInt(this.maxMessages);
            out.writeUTF(this.greeting);
            out.writeUTF(this.slogan);
            out.writeUTF(this.note);
            byte[] data = bytes.toByteArray();
            out.close();
            bytes.close();
            RecordStore store = RecordStore.openRecordStore("settings", true);
            store.setRecord(3, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
