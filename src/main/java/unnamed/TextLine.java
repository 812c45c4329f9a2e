package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * A TextLine is a line of formatted text. It accepts 
 * all text sent to it UNLESS the max width is reached.
 * 
 */
public final class TextLine
{
    //components
    public final ScrollableTextBox owner;
    /**
     * width is the sum of run widths; height is the tallest run, which every run is stretched to
     * match.
     */
    public int width, height;
    private Vector runs;
    
    /**
     * 
     * Textline constructor.
     * 
     * @param box parent component.
     */
    public TextLine(ScrollableTextBox box)
    {
        owner = box;
        width = 0;
        height = 0;
        runs = new Vector();
    }
    
    /**
     * Similar to tryAddText (but for images).
     * 
     * @param tryImage
     * @return true if it succeeds.
     */
    public final boolean tryAddImage(Image tryImage)
    {
        // Strict less-than against box width minus 5 keeps a margin at the right edge.
        if (width + tryImage.getWidth() < owner.width - 5)
        {
            width += tryImage.getWidth();
            runs.addElement(new TextRun(owner, tryImage));
            // A taller item raises the line height, and every earlier run is stretched so all
            // share the same baseline.
            if (height < tryImage.getHeight())
            {
                height = tryImage.getHeight();
                for (int ctr = 0; ctr < runs.size(); ctr++)
                    if (((TextRun) runs.elementAt(ctr)).height < height)
                        ((TextRun) runs.elementAt(ctr)).height = height;
            }            
            else
                ((TextRun) runs.lastElement()).height = height;
            // On false, nothing on the line has changed.
            return true;
        }
        else
            return false;
    }
    
    /**
     * Attempts to add a piece of text to the end of the line.
     * Fails if the text length exceeds the text box / line legth.
     * In this case returns false, otherwise returns true.
     * 
     * @param text text to try and add.
     * @param textColour colour to set it.
     * @param backgroundColour background text color
     * @param font text font.
     * @return true if it succeeds.
     */
    public final boolean tryAddText(String text, int textColour, int backgroundColour, Font font)
    {
        // stringWidth is measured per call, so a trailing space counts toward the limit.
        if (width + font.stringWidth(text) < owner.width - 5) // can add
        {
            width += font.stringWidth(text);
            // A null image selects the text-only sizing path in TextRun.
            runs.addElement(new TextRun(owner, null, text, textColour, backgroundColour, font));
            if (height < font.getHeight())
            {
                height = font.getHeight();
                for (int ctr = 0; ctr < runs.size(); ctr++)
                    if (((TextRun) runs.elementAt(ctr)).height < height)
                        ((TextRun) runs.elementAt(ctr)).height = height;
            }
            else
                ((TextRun) runs.lastElement()).height = height;
            return true;
        }
        else
            return false;
    }
        
    /**
     * paints the line, will draw from the first run to
     * the last.
     * 
     * @param g
     * @param x
     * @param y
     */
    public final void paint(Graphics g, int x, int y)
    {
        // Runs are laid left to right with no gaps, each advancing x by its stored width.
        if (!runs.isEmpty())
        {
            for (int ctr = 0; ctr < runs.size(); ctr++)
            {
                ((TextRun) runs.elementAt(ctr)).paint(g, x, y);
                x += ((TextRun) runs.elementAt(ctr)).width;
            }
        }
    }
}
