package unnamed;

import java.util.Vector;

/**
 * A ChatBox that supports mIRC colors and styles.
 *
 */
public final class ColoredChatBox extends ScrollableTextBox {

    public static final String smileys[] = {":-)", ":-X", "B-)", ">:-$", ":-D", ":'-(", "0:-)", "]:->", ":-$", ":8)",
                                            ":-*", "8-)", ";-)", "*IN LOVE*",":bobik:",":cat:",":bat:",":coffee:",
                                            ":coctail:",":beer:",":music:",":pot:",":film:",":mobile:",":mail:",
                                            ":idea:",":clock:",":moon:",":love:",":hatrid:",":present:",":cake:",
                                            ":flower:",":grass:","lips",":man:",":woman:",":colple:",":good:",":bad:",
                                            ":yes:",":no:",};

    /**
     * All the messages
     */
    public Vector messages = new Vector();
    private int maxSize;

    /**
     * Constructs a ColoredChatBox
     *
     * @param width the width
     * @param height the height
     * @param fontSize the font size
     * @param highlight 1 if the selected message is highlighted
     * @param maxSize the maximum amount of lines stored.
     */
    public ColoredChatBox(int width, int height, int fontSize, int highlight, int maxSize) {
        super(width, height, fontSize, highlight);
        this.maxSize = maxSize;
    }

    /**
     * Returns the currently selected message
     *
     * @return the currently selected message
     */
    public final String getCurrentMessage() {
        // selected must be a valid index into messages.
        return (String) messages.elementAt(selected);
    }

    /**
     * Append unstyled text to the chatbox.
     * @param text the text
     * @param section the paragraph the text is added to
     * @param smiles if smilies should be parsed.
     */
    public final void appendText(String text, int section, boolean smiles) {
        // Starts with no mods, black on white, at the widget's current font size.
        appendFormatted(text, 0, 0xFFFFFF, 0, fontSize, section, smiles);
    }

    /**
     * Append styled text to the ColoredChatBox.
     * @param text the text
     * @param fgc foreground color.
     * @param bgc background color.
     * @param mods style mods.
     * @param fontsize fontsize
     * @param section the paragraph the text is added to
     */
    public final void appendFormatted(String text, int fgc, int bgc, int mods, int fontsize, int section, boolean smiles) {
        // maps mIRC color numbers to palette indices
        int[] colors = {15, 0, 4, 2, 9, 1, 5, 3, 11, 10, 6, 14, 12, 13, 8, 7};

        for (int x = 0; x < text.length(); ++x) {
            char c;
            // Control bytes 0x02, 0x03, 0x16 and 0x1F end the current run; text before the byte is
            // flushed with the style in effect so far, then the style changes for what follows.
            if((c = text.charAt(x)) == 0x02 | c == 0x03 | c == 0x16 | c == 0x1F){
                if(!text.substring(0,x).equals("")){
                    if(smiles){
                        addFormattedText(text.substring(0,x),Assets.smiles,smileys,fgc,bgc,mods,fontsize,section);
                    }else{
                        addStyledTextAt(text.substring(0,x),fgc,bgc,mods,fontsize,section);
                    }
                }
                text = text.substring(x + 1);
                // Scanning restarts from index 0 of the shortened text, because the loop's ++x
                // turns -1 into 0.
                x = -1;
                switch(c){
                    case 0x02: // bold
                        // Bit 1 of mods is bold; each 0x02 toggles it, so two in a row cancel.
                        mods ^= 1;
                        break;
                    case 0x03: // hex 3 = colorcode
                        String endcol[] = new String[2];
                        // Reads an optional foreground number of at most two digits, optionally
                        // followed by a comma and a background number of at most two digits, and
                        // leaves any following text in place. The end of the text ends a number
                        // like any other character.
                        for (int y = 0; y <= text.length(); ++y) {
                            char d;
                            if ((d = y < text.length() ? text.charAt(y) : ' ') !=',' & !Character.isDigit(d) | y == 2 & d != ','){
                                if(y != 0){
                                    if(endcol[0] == null){
                                        endcol[0] = text.substring(0,y);
                                    }else{
                                        endcol[1] = text.substring(0,y);
                                    }
                                    text = text.substring(y);
                                }
                                break;
                            }else if(d == ',' & endcol[0] != null){
                                if(y != 0){
                                    endcol[1] = text.substring(0,y);
                                    text = text.substring(y);
                                }
                                break;
                            }else if(d == ','){
                                if(y == 0){
                                    text.substring(y + 1);
                                    break;
                                } else {
                                    endcol[0] = text.substring(0,y);
                                    // A comma is only taken as a separator when a digit follows
                                    // it; otherwise the comma stays as ordinary text.
                                    if(y != text.length() -1 && Character.isDigit(text.charAt(y + 1))){
                                        text = text.substring(y + 1);
                                        // Restarts the scan on the background digits, where the
                                        // next ++y makes y 1, so the first background digit is
                                        // passed over before the ',' or end checks run.
                                        y = 0;
                                    }else{
                                        text = text.substring(y);
                                        break;
                                    }
                                }
                            }
                        }
                        // A bare 0x03 with no number resets to black on white.
                        if(endcol[0] == null){
                            fgc = 0;
                            bgc = 0xFFFFFF;
                        } else {
                            // A code that does not parse or falls outside 0..15 keeps the current
                            // color; for example "4" maps through colors[4] = 9 to 0xFF4444.
                            fgc = mircColor(colors, endcol[0], fgc);
                            if(endcol[1] != null) bgc = mircColor(colors, endcol[1], bgc);
                        }
                        break;
                    case 0x16: // hex 16 = reverse
                        // Reverse swaps the two colors, so a second 0x16 restores them.
                        int swap = fgc;
                        fgc = bgc;
                        bgc = swap;
                        break;
                    case 0x1F:
                        // Bit 4 of mods is underline, toggled the same way.
                        mods ^= 4;
                        break;
                }
            }
        }

        // Flushes what remains after the last control byte, or the whole text if none was found.
        if(!text.equals("")){
            if(smiles){
                addFormattedText(text, Assets.smiles, smileys, fgc, bgc, mods, fontsize, section);
            }else{
                addStyledTextAt(text,fgc,bgc,mods,fontsize,section);
            }
        }

    }

    /**
     * Removes the oldest line from the ColoredChatBox.
     */
    public final void removeOldestLine() {
        // Removes a line only once the stored count reaches maxSize and both top and selected are
        // past the first line, so neither index goes below 0 after the shift.
        if (sections.size() >= maxSize & top > 0 & selected > 0) {
            sections.removeElementAt(0);
            // sections and messages are removed together so that their indices stay aligned with
            // selected.
            messages.removeElementAt(0);
            --top;
            --selected;
        } 
    }
    /**
     * Converts an mIRC color number to an RGB value through the colors mapping.
     */
    private static int mircColor(int[] colors, String code, int current){
        int n;
        try {
            n = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return current;
        }
        if (n < 0 || n >= colors.length) {
            return current;
        }
        return paletteColor(colors[n]);
    }
    private static int paletteColor(int i){
        switch(i){
            case 0:
                return 0x000000;
            case 1:
                return 0xAA0000;
            case 2:
                return 0x00D200;
            case 3:
                return 0xAA5522;
            case 4:
                return 0x0000AA;
            case 5:
                return 0xAA00AA;
            case 6:
                return 0x00AAAA;
            case 7:
                return 0xAAAAAA;
            case 8:
                return 0x444444;
            case 9:
                return 0xFF4444;
            case 10:
                return 0x44FF44;
            case 11:
                return 0xFFFF44;
            case 12:
                return 0x4444FF;
            case 13:
                return 0xFF44FF;
            case 14:
                return 0x44FFFF;
            case 15:
                return 0xFFFFFF;
        }
        // Any index outside 0..15 gives white.
        return 0xFFFFFF;
    }
}
