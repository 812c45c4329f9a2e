package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * A 'paragraph' is the set fundemental building blocks for text entry.
 * A paragraph is made up of a number of 'TextLine's which should be saved
 * to together using an 'addText' call. If an image is added at the same 
 * time then it will be used to increase the height of the TextLine.
 *
 */
public class Paragraph {
    
    //components
    
    /**
     * 
     * Parent Box.
     */
    public final ScrollableTextBox owner;
    
    /**
     * 
     * Based on the lines held withing the paragraph.
     */
    public int height;
    
    /**
     * 
     * Each text line on file. All lines must fit within the box width.
     */
    private Vector lines;
    
    /**
     * 
     * Paragraph construcor.
     * @param box parent box.
     */
    public Paragraph(ScrollableTextBox box)
    {
        // Height starts at 0 and is only recomputed by updateHeight after lines are added.
        owner = box;
        height = 0;
        lines = new Vector();
    }
    
    /**
     * Adds image to line on file, will either occur on the first line
     * or spill over into the next line.
     * 
     * @param image image to add.
     */
    public final void addImage(Image image)
    {
        // A paragraph always has at least one line before anything is appended to it.
        if (lines.isEmpty())
            lines.addElement(new TextLine(owner));
        // An image too wide for an empty line is still given a new line; the second tryAddImage
        // result is ignored, so that image is not added.
        if (!((TextLine) lines.lastElement()).tryAddImage(image)) // doesn't fit
        {
            lines.addElement(new TextLine(owner));
            ((TextLine) lines.lastElement()).tryAddImage(image);
        }
        // Height must be recomputed after every change, since ScrollableTextBox reads it for
        // scrolling and painting.
        updateHeight();
    }
    
    /**
     * Saves a normal, unstyled string to the paragraph text box.
     * 
     * @param text
     */
    public final void addText(String text)
    {
        // Black text; white background, which TextRun treats as no background.
        addStyledText(text, 0, 0xFFFFFF, Font.STYLE_PLAIN, owner.fontSize);
    }

    /**
     * 
     * Adds styled text to the paragraph.
     * 
     * @param text text to include.
     * @param colour text colour.
     * @param backgroundColour text background colour.
     * @param style text style, as defined by the Font class.
     * @param size text size, as defined by the Font class.
     */
    public final void addStyledText(String text, int colour, int backgroundColour, int style, int size)
    {
        if (lines.isEmpty())
            lines.addElement(new TextLine(owner));
        String convertedString;
        // \r\n is replaced first so one Windows line end is not turned into two breaks.
        convertedString = StringUtils.replaceAll(text, "\r\n", "\n");
        convertedString = StringUtils.replaceAll(convertedString, "\r", "\n");// if no \r\n in there, try a \r

        int ctr, ctrTwo;

        // Each word is added to the last TextLine; each line break in the input starts a new one.
        String[] originalLines = StringUtils.splitByDelimiter(convertedString, "\n"), originalWords;
        for (ctr = 0; ctr < originalLines.length; ctr++)
        {
            if (ctr > 0)
                lines.addElement(new TextLine(owner));
            originalWords = StringUtils.splitByDelimiter(originalLines[ctr], " ");
            for (ctrTwo = 0; ctrTwo < originalWords.length; ctrTwo++)
            {
                // The space after each word is a run of its own; a space that does not fit is
                // dropped.
                if (!((TextLine) lines.lastElement()).tryAddText(originalWords[ctrTwo], colour, backgroundColour, Font.getFont(Font.FACE_SYSTEM, style, size)))
                {
                    //tried to add, didn't accept
                    lines.addElement(new TextLine(owner));
                    // A word that does not fit even an empty line is broken into width-fitting
                    // pieces.
                    if (!((TextLine) lines.lastElement()).tryAddText(originalWords[ctrTwo], colour, backgroundColour, Font.getFont(Font.FACE_SYSTEM, style, size)))
                    {
                        //now MUST split the word somehow - use wrapToWidth to get the correctly decomposed words!
                        // Pieces are sized with the runs' own font to at most width - 6, as
                        // tryAddText takes only widths below width - 5, so each fits an empty line.
                        String[] splitWords = StringUtils.wrapToWidth(originalWords[ctrTwo], Font.getFont(Font.FACE_SYSTEM, style, size), owner.width - 6);
                        for (int innerCtr = 0; innerCtr < splitWords.length; innerCtr++)
                        {
                            //add all the broken pieces
                            if (!((TextLine) lines.lastElement()).tryAddText(splitWords[innerCtr], colour, backgroundColour, Font.getFont(Font.FACE_SYSTEM, style, size)))
                            {
                                //add new line for each part if required
                                lines.addElement(new TextLine(owner));
                                ((TextLine) lines.lastElement()).tryAddText(splitWords[innerCtr], colour, backgroundColour, Font.getFont(Font.FACE_SYSTEM, style, size));
                            }
                        }
                        //finish with a space
                        ((TextLine) lines.lastElement()).tryAddText(" ", colour, backgroundColour, Font.getFont(Font.FACE_SYSTEM, style, size));
                    }
                    else
                        //add a space after each word on original add.
                        ((TextLine) lines.lastElement()).tryAddText(" ", colour, backgroundColour, Font.getFont(Font.FACE_SYSTEM, style, size));
                }
                else //just add a space after each word on original add.
                      ((TextLine) lines.lastElement()).tryAddText(" ", colour, backgroundColour, Font.getFont(Font.FACE_SYSTEM, style, size));
            }
        }
        // Recomputed once after all words, not per line.
        updateHeight();
    }
    
    /**
     * 
     * Draws the paragraph. Stops once the box height is filled.
     * 
     * @param g
     * @param x
     * @param y
     */
    public final void paint(Graphics g, int x, int y)
    {
        // Height is measured from the paragraph's own top; the part scrolled above the box is added
        // to the box height, so a tall paragraph draws every line now visible.
        int startDrawY = y;
        // The 3-pixel indent keeps text clear of the highlight border drawn by paintItems.
        x += 3;
        if (!lines.isEmpty())
        {
            int ctr = 0;

            while (ctr < lines.size() & y - startDrawY < owner.height - owner.scrollOffset)
            {
                // Lines entirely above y 0 are skipped but still counted in the y advance.
                if (y + ((TextLine) lines.elementAt(ctr)).height >= 0)
                    ((TextLine) lines.elementAt(ctr)).paint(g, x, y);
                y += ((TextLine) lines.elementAt(ctr)).height;
                ctr++;
            }
        }
    }
    
    /**
     * 
     * Should be called whenever new lines are added to the paragraph. Ensures
     * that the height is valid and that the paragraph can be used by the page.
     * 
     */
    private void updateHeight()
    {
        // Sum of all line heights, rebuilt from scratch so repeated calls do not add twice.
        int ctr;
        height = 0;
        for (ctr = 0; ctr < lines.size(); ctr++)
            height += ((TextLine) lines.elementAt(ctr)).height;
    }
}
