/*
 * Plays short sound resources bundled under /sounds/ and vibrates the device, through static calls
 * that return without waiting.
 */
package unnamed;

import inettools.Irc;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer {
    public static void playSound(String fileName) {
        try {
            // Any failure, such as a missing resource or an unsupported format, is swallowed, so
            // no sound plays and the caller is not told.
            Player player = Manager.createPlayer(Irc.class.getResourceAsStream("/sounds/" + fileName), "audio/x-mpeg");
            player.prefetch();
            player.realize();
            // Each player is closed once its sound has played, so no players pile up
            player.addPlayerListener(new PlayerListener() {
                public void playerUpdate(Player player, String event, Object data) {
                    if (PlayerListener.END_OF_MEDIA.equals(event)) {
                        player.close();
                    }
                }
            });
            // start returns at once and the sound plays in the background.
            player.start();
        } catch (Exception e) {
        }
    }

    public static void vibrate() {
        // Vibrates for 500 milliseconds.
        Irc.display.vibrate(500);
    }
}
