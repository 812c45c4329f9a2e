package unnamed;

import inettools.Irc;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
    public static Class ircClass;

    public static void playSound(String fileName) {
        try {
            Class resourceClass = ircClass;
            if (ircClass == null) {
                try {
                    resourceClass = Class.forName("inettools.Irc");
                } catch (ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }

                ircClass = resourceClass;
            }

            Player player = Manager.createPlayer(resourceClass.getResourceAsStream("/sounds/" + fileName + ""), "audio/x-mpeg");
            player.prefetch();
            player.realize();
            player.start();
        } catch (Exception e) {
        }
    }

    public static void vibrate() {
        Irc.display.vibrate(500);
    }
}
