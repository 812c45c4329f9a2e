package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * A TextRun is a unit of text with one formatting and is likely 
 * to contain no spaces. A text line will accept more than run and
 * comprise all the within one fixed width.
 * 
 */
public final class TextRun {
    
    //members
    public String text;
    public Image image;
    public int color, height, width, backgroundColor;
    private Font font; //created only once
    
    //methods
    /**
     * Constructs a new text run with all attributes set.
     * 
     * @param box parent box
     * @param img image to include in the run
     * @param str text to include
     * @param colour colour of the text.
     * @param backgroundColour background colour of the text; white draws no background.
     * @param font text font.
     */
    public TextRun(ScrollableTextBox box, Image img, String str, int colour, int backgroundColour, Font font)
    {
        image = img;
        text = str;
        color = colour;
        backgroundColor = backgroundColour;
        this.font = font;
        // With an image, the width covers the image followed by the text.
        width = (img == null) ? font.stringWidth(str) : img.getWidth() + font.stringWidth(str);
        // The height is the taller of image and font; TextLine may raise it later to the line
        // height.
        height = (img == null) ? font.getHeight() : (img.getHeight() > font.getHeight()) ? img.getHeight() : font.getHeight();
    }
    
    /**
     * Constructs a new text run with an image, 
     * but no text atributes set.
     * 
     * @param box parent box
     * @param img image to set.
     */
    public TextRun(ScrollableTextBox box, Image img)
    {
        image = img;
        // The empty string is not null, so paint still sets the font and colour for this image
        // run.
        text = "";
        color = 0;
        // White means the background fill is skipped.
        backgroundColor = 0xFFFFFF;
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, box.fontSize);
        width = img.getWidth();
        height = img.getHeight();
    }
    
    /**
     * 
     * This paints the on line, does NOT reset the 
     * colour.
     * 
     * @param g
     * @param x
     * @param y
     */
    public final void paint(Graphics g, int x, int y)
    {
        if (image != null)
        {
            // y + height - image height bottom-aligns the image in the line.
            g.drawImage(image, x, y + height - image.getHeight(), Graphics.TOP | Graphics.LEFT);
            x += image.getWidth();
        }
        if (text != null)
        {
            g.setFont(font);
            //draw background.
            if (backgroundColor != 0xFFFFFF) //i.e white
            {
                g.setColor(backgroundColor);
                // The background covers only the text's own height, aligned to the bottom of the
                // run.
                g.fillRect(x, y + height - font.getHeight(), font.stringWidth(text), font.getHeight());
            }
            //draw foreground
            g.setColor(color);
            g.drawString(text, x, y + height - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
