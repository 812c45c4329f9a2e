package javax.microedition.lcdui;

import inettools.Irc;

import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet once in MicroEmulator's headless host, then works its screens as a
 * user does, by command label and by key. It sits in the lcdui package to reach a screen's commands
 * and listener.
 */
public final class Phone {
    private static boolean started;

    public static void start() {
        // The headless host starts only once per JVM, and every test class calls start.
        if (!started) {
            started = true;
            Headless.main(new String[] {"--usesystemclassloader", "inettools.Irc"});
        }
    }

    public static Displayable current() {
        return Irc.display.getCurrent();
    }

    // Waits for a screen that has the command, as the screens change a moment after setCurrent
    public static void press(String label) throws InterruptedException {
        // 100 tries of 50 ms allow about 5 s before failing.
        for (int tries = 0; tries < 100; tries++) {
            Displayable screen = current();
            for (Object command : screen.getCommands()) {
                if (((Command) command).getLabel().equals(label)) {
                    // The listener is called directly on the test thread, not through the
                    // emulator's event queue.
                    screen.getCommandListener().commandAction((Command) command, screen);
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no command " + label + " on " + current());
    }

    public static void key(int gameAction) {
        Canvas canvas = (Canvas) current();
        // The game action is mapped to this canvas's key code before the key is pressed.
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    public static void fill(String label, String text) throws InterruptedException {
        Form form = waitFor(Form.class);
        for (int index = 0; index < form.size(); index++) {
            if (label.equals(form.get(index).getLabel())) {
                ((TextField) form.get(index)).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label);
    }

    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int tries = 0; tries < 100 && !type.isInstance(current()); tries++) {
            Thread.sleep(50);
        }
        // After about 5 s a screen of the wrong type makes the cast throw ClassCastException.
        return type.cast(current());
    }
}
