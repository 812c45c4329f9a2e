package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChatBoxTest {
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    // The runs of a paragraph, blank ones left out: text/colour/background/style, or [smiley index]
    static String runs(ScrollableTextBox box, int section) throws Exception {
        Field lines = Paragraph.class.getDeclaredField("lines");
        Field runs = TextLine.class.getDeclaredField("runs");
        Field font = TextRun.class.getDeclaredField("font");
        lines.setAccessible(true);
        runs.setAccessible(true);
        font.setAccessible(true);
        StringBuilder out = new StringBuilder();
        for (Object line : (Vector) lines.get(box.sections.elementAt(section))) {
            for (Object item : (Vector) runs.get(line)) {
                TextRun run = (TextRun) item;
                if (run.image != null) {
                    for (int frame = 0; frame < ColoredChatBox.smileys.length; frame++) {
                        if (Assets.smiles.getFrame(frame) == run.image) {
                            out.append(" [").append(frame).append(']');
                        }
                    }
                } else if (run.text.trim().length() > 0) {
                    out.append(' ').append(run.text).append('/').append(Integer.toHexString(run.color)).append('/')
                            .append(Integer.toHexString(run.backgroundColor)).append('/').append(((Font) font.get(run)).getStyle());
                }
            }
        }
        return out.toString().trim();
    }

    @Test
    public void mircCodesSetColoursBoldUnderlineAndReverse() throws Exception {
        ColoredChatBox box = new ColoredChatBox(176, 150, Font.SIZE_MEDIUM, 1, 50);
        box.appendText("a\u00034,12b\u0003c\u00039,x", 0, false);
        assertEquals("a/0/ffffff/0 b/ff4444/4444ff/0 c/0/ffffff/0 ,x/44ff44/ffffff/0", runs(box, 0));
        box.appendText("\u0002b\u001Fbu\u0002u\u001Fp", 1, false);
        assertEquals("b/0/ffffff/1 bu/0/ffffff/5 u/0/ffffff/4 p/0/ffffff/0", runs(box, 1));
        box.appendText("\u0003033r\u0016v\u0016n\u00034", 2, false);
        assertEquals("3r/d200/ffffff/0 v/ffffff/d200/0 n/d200/ffffff/0", runs(box, 2));
    }

    @Test
    public void smileysBecomeImagesBetweenAtTheStartInARowAndAtTheEnd() throws Exception {
        ScrollableTextBox box = new ScrollableTextBox(176, 150, Font.SIZE_MEDIUM, 1);
        String[] texts = {"a :-) b", ":-Dx", ":-):-D", "hi B-)", ">:-$ :-$"};
        for (int section = 0; section < texts.length; section++) {
            box.addFormattedText(texts[section], Assets.smiles, ColoredChatBox.smileys, 0, 0xFFFFFF, 0, Font.SIZE_MEDIUM, section);
        }
        assertEquals("a/0/ffffff/0 [0] b/0/ffffff/0", runs(box, 0));
        assertEquals("[4] x/0/ffffff/0", runs(box, 1));
        assertEquals("[0] [4]", runs(box, 2));
        assertEquals("hi/0/ffffff/0 [2]", runs(box, 3));
        assertEquals("[3] [8]", runs(box, 4));
    }
}
