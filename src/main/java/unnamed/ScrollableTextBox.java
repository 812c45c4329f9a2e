package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 
 * 
 * UI Component to display rich formatted text. Text is split into a number of
 * 'Paragraph's each of which is determined to fit within the box's specified
 * width. The Box can display several paragraphs and one of them can be
 * selected and highlighted - in this way it operates much like a
 * ListBox. Text runs can be of any colour and background colours can
 * also be used.
 *
 */
public class ScrollableTextBox
{

    //components
    /**
     * Each of the individual paragraphs are stored in a vector - such
     * that the text can later be removed or edited.
     */
    public Vector sections;
    
    /**
     * These define the size of the box
     */
    public int height, width;
    
    //editing attributes
    /**
     * general font size.
     */
    public int fontSize;
    
    /**
     * determines when the box is highlighted. numbers represent:<BR>
     * 
     * 0: no highlighting<BR>
     * 1: hightlighting<BR>
     *
     */
    public int highlight = 0;
    
    /**
     * selected paragraph.
     */
    public int selected = 0;
    
    /**
     * top row. should almost be ignored and the scroll 
     * methods used instead.
     */
    public int top = 0; // first row, though not necessarily first section
    
    /**
     * current vertical scroll. If moves up too far, then
     * the top row will be incremented.
     */
    public int scrollOffset = 0;
    
    // methods
    /**
     * Box constructor.
     * 
     * @param width maximum width of box.
     * @param height maximum height of box.
     * @param fontSize general font size.
     * @param highlight determines if paragraphs are highlightable.
     */
    public ScrollableTextBox(int width, int height, int fontSize, int highlight)
    {
        // Stored width and height are the inner area, 3 and 2 pixels less than given; paint() adds
        // them back for the frame and clip.
        this.width = width - 3;
        this.height = height - 2;
        this.fontSize = fontSize;
        this.highlight = highlight;
        sections = new Vector();
    }
    
    /**
     * Adds image to the end of the defined paragraph
     * 
     * @param image
     * @param section paragraph to save to.
     */
    public final void addImage(Image image, int section)
    {
        // An index at or past the end never targets that index: a new paragraph is appended
        // instead, whatever the gap.
        if (section < sections.size())
            ((Paragraph) sections.elementAt(section)).addImage(image);
        else
        {
            sections.addElement(new Paragraph(this));
            ((Paragraph) sections.lastElement()).addImage(image);
        }            
    }
    
    /**
     * 
     * Adds text to the box.
     * 
     * @param text text to include.
     */
    public final void addText(String text)
    {
        // Each call starts its own paragraph, so it becomes a separate selectable row.
        sections.addElement(new Paragraph(this));
        ((Paragraph) sections.lastElement()).addText(text);
    }
    
    /**
     * Adds styled text to the box.
     * 
     * @param text text to include.
     * @param colour test colour.
     * @param backgroundColour text background colour.
     * @param style text style, as defined by the Font class.
     * @param size text size, as defined by the Font class.
     */
    public final void addStyledText(String text, int colour, int backgroundColour, int style, int size)
    {
        sections.addElement(new Paragraph(this));
        ((Paragraph) sections.lastElement()).addStyledText(text, colour, backgroundColour, style, size);
    }    
    
    /**
     * 
     * Adds styled text to the box.
     * 
     * @param text text to include.
     * @param colour text colour.
     * @param backgroundColour text background colour.
     * @param style text style, as defined by the Font class.
     * @param size text size, as defined by the Font class.
     * @param section paragraph number - text RUN will be added to the end of this paragraph
     */
    public final void addStyledTextAt(String text, int colour, int backgroundColour, int style, int size, int section)
    {
        if (section < sections.size())
            ((Paragraph) sections.elementAt(section)).addStyledText(text, colour, backgroundColour, style, size);
        else
        {
            // Only valid when section equals the current size; a larger index makes elementAt
            // throw after the empty paragraph has already been appended.
            sections.addElement(new Paragraph(this));
            ((Paragraph) sections.elementAt(section)).addStyledText(text, colour, backgroundColour, style, size);
        }        
    }    
    
    /**
     * 
     * Requires 'defines' to be mapped to 'images'. Each 'define' starts with
     * a character which is used as a control character - any tag
     * matching a define will be replaced with the corresponding
     * image.
     * 
     * Will add an image for each corresponding tag and all text will be added
     * in the specified colour scheme.
     * 
     * @param text
     * @param images
     * @param defines
     * @param textColour
     * @param backgroundColour
     * @param textStyle
     * @param textSize
     * @param section
     */
    public final void addFormattedText(String text, SpriteSheet images, String[] defines, int textColour, int backgroundColour, int textStyle, int textSize, int section)
    {
        // The leading space makes startPos 0 sit before the first real character, so every slice
        // below starts at startPos + 1 without a special case for position 0.
        text = ' ' + text;
        //first pass. image check.
        int startPos = 0, ctr, ctrTwo;
        // defines must be non-empty and hold no empty strings, since charAt(0) is read on each
        // one.
        for (ctr = 0; ctr < text.length(); ctr++)
        {
            //now for each define
            for (ctrTwo = 0; ctrTwo < defines.length; ctrTwo++)
            {
                //check starts with a define tag
                if (defines[ctrTwo].charAt(0) == text.charAt(ctr))
                {
                    // The look-ahead starts at ctrTwo so a longer define sharing the same first
                    // character can still be matched by its exact position.
                    for (int ctrThree = ctrTwo; ctrThree < defines.length; ctrThree++) //MUST now identify which tag; looks ahead as well!
                    {
                        //now we have one which sort of overlaps?
                        if (text.substring(startPos).indexOf(defines[ctrThree]) + startPos == ctr) 
                        {
                            //save any text before the tag
                            if (startPos + 1 != ctr)
                                addStyledTextAt(text.substring(startPos + 1, ctr), textColour, backgroundColour, textStyle, textSize, section);
                            // Frame index equals define index, so the sprite sheet must be ordered
                            // like defines.
                            addImage(images.getFrame(ctrThree), section);
                            //set the pointers to the new position
                            ctr += defines[ctrThree].length() - 1;
                            // startPos now marks the last character of the tag, so the next text
                            // slice begins just after it.
                            startPos = ctr;
                            // Setting both counters to the array length ends both inner loops
                            // after the first match.
                            ctrThree = ctrTwo = defines.length; //and break (esque) out.
                        }
                    }
                }
            }
        }
        //and save the final bit of text, if a tag did not end it
        if (startPos + 1 != text.length())
            addStyledTextAt(text.substring(startPos + 1), textColour, backgroundColour, textStyle, textSize, section);
    }
    
    /**
     * 
     * Determins if the first row of paragraph should be incremented or not.
     * 
     */
    public final void scrollUp()
    {
        if (canScrollUp())
        {
            // While the selection is below the top row, moving it needs no scrolling.
            if (selected > top)
                selected--;
            else //can actually scroll
            {
                // A negative offset means the top paragraph is partly scrolled off; reveal it 24
                // pixels at a time before moving to the previous one.
                if (scrollOffset < 0) //hopefully one row should bring it within range
                {
                    scrollOffset += 24;
                    if (scrollOffset > 0)
                        scrollOffset = 0;
                }
                else
                {
                    scrollOffset = 0;
                    // A paragraph taller than the box is shown with its bottom aligned, e.g.
                    // height 100 in a box of 80 gives offset -20.
                    top--; selected--;
                    if (((Paragraph) sections.elementAt(selected)).height > height)
                        scrollOffset = height - ((Paragraph) sections.elementAt(selected)).height;
                }
            }
        }
    }
    
    /**
     * 
     * Increase the scroll.
     * 
     */
    public final void scrollDown()
    {
        if (canScrollDown())
        {
            // Moves the selection only while the paragraphs from top through selected still fit in
            // the visible height.
            if (sumHeights(top, selected) + scrollOffset < height) //attempt, should work
                selected++;

            // The selection now runs past the bottom edge, so the offset is pulled up to bring it
            // into view.
            if (sumHeights(top, selected) + scrollOffset >= height) // this one has overfilled, so focus should be one higher
            {
                //but if still needs more then must be higher max scroll than paragraph itself
                if (scrollOffset + ((Paragraph) sections.elementAt(selected)).height > height)
                {
                    // A paragraph taller than the box is stepped through 24 pixels per call
                    // instead of jumping to its end.
                    scrollOffset -= 24;
                }
                //now just a normal case of not highlighting the first 
                else if (sumHeights(top, selected) + scrollOffset == height) //just filled the page, so focus on next
                {
                    // The page is exactly full, so selection moves on once more, if anything
                    // follows.
                    if (selected < sections.size() - 1)
                        selected++;
                    if (scrollOffset + ((Paragraph) sections.elementAt(selected)).height > height) //still not ready for this tall paragraph? Then just go to top - can't do anything up in this one!
                        scrollOffset -= 24;
                    else
                        scrollOffset -= (sumHeights(top, selected) + scrollOffset - height);
                }
                //set the scroll location
                else
                    scrollOffset -= (sumHeights(top, selected) + scrollOffset - height);
            }

            //increase the top
            while (scrollOffset + ((Paragraph) sections.elementAt(top)).height < 0 & top < sections.size() - 2)
            {
                // Paragraphs scrolled fully above the view drop off top, and their height moves
                // back into the offset to keep the view steady. The loop keeps top at most two
                // below the last index.
                scrollOffset += ((Paragraph) sections.elementAt(top)).height;
                top++;
            }
        }
    }

    /**
     * 
     * Whether scrollUp changes anything. Selection 0 is already the first paragraph; only its part
     * scrolled off is left to reveal.
     */
    private boolean canScrollUp()
    {
        return selected > 0 | scrollOffset < 0;
    }

    /**
     * 
     * Whether scrollDown changes anything. On the last paragraph only the part below the box is
     * left to reveal; nothing happens on an empty box.
     */
    private boolean canScrollDown()
    {
        return selected < sections.size() - 1 | sumHeights(top, sections.size() - 1) + scrollOffset > height;
    }

    /**
     * 
     * Page down - increases the paragraph.
     */
    public final void pageDown()
    {
          // Stops once the paragraphs from the starting top through the current top cover about
          // one page, less 24 pixels of overlap, or once scrollDown can no longer change state.
          int startTop = top;
          while (sumHeights(startTop, top) + scrollOffset < height - 24 & canScrollDown())
            scrollDown();
    }
    
    /**
     * 
     * Page up - decreases the paragraph.
     */
    public final void pageUp()
    {
        // Loops until the page-height condition is met, or until scrollUp can no longer change state.
        int startTop = top;
        while (sumHeights(top, startTop) - scrollOffset < height - 24 & canScrollUp())
            scrollUp();
    }
    
    /**
     * 
     * Does what it says, sets the top paragraph and the paragraph scroll.
     */
    public final void scrollToEnd()
    {
        // Measured from paragraph 0 so the offset is first computed against the whole list, then
        // folded into top below.
        top = 0;
        selected = sections.size() - 1;
        // Content that fits leaves offset and top at 0; the last paragraph is still selected.
        if (sumHeights(0, selected) > height)
        {
            // Negative offset aligns the last paragraph's bottom with the box bottom, e.g. total
            // 300 in height 200 gives -100.
            scrollOffset = height - sumHeights(0, selected);
            while (scrollOffset + ((Paragraph) sections.elementAt(top)).height < 0 & top < sections.size() - 2)
            {
                scrollOffset += ((Paragraph) sections.elementAt(top)).height;
                top++;
            }
        }
    }
    
    /**
     * 
     * Sets all scroll attributes back to nil and the top paragraph to zero.
     */
    public final void reset()
    {
        // Paragraphs are kept; only the view and selection go back to the start.
        scrollOffset = 0;
        selected = top = 0;
    }
    
    /**
     * 
     * This is the one everyone want, removes all paragraphs and scroll attributes - 
     * leaves a blank box.
     */
    public final void clear()
    {
        sections.removeAllElements();
        scrollOffset = top = selected = 0;
    }
    
    /**
     * 
     * Quick method to sum heights of paragraphs. An end index 
     * below the start index gives zero.
     * 
     * @param firstSection start index.
     * @param lastSection end index.
     * @return sum-height.
     */
    private int sumHeights(int firstSection, int lastSection)
    {
        // This local height hides the box height field within this method.
        int ctr, height = 0;
        // Inclusive at both ends; an end below the start returns 0, which paintScrollBar relies on
        // when top is 0.
        for (ctr = firstSection ; ctr <= lastSection; ctr++)
            height += ((Paragraph) sections.elementAt(ctr)).height;
        return height;
    }
    
    //graphics
    /**
     * 
     * Paints the list of sections.
     * 
     * @param g
     * @param drawX
     * @param drawY
     */
    private void paintItems(Graphics g, int drawX, int drawY)
    {
        if (!sections.isEmpty())
        {
            // startDrawY undoes the offset paint() adds to drawY, so the loop measures drawn
            // height from the box's own top.
            int ctr = top, startDrawY = drawY - scrollOffset;

            // Stops once the visible height is covered, so paragraphs below the view are never
            // painted.
            while (drawY - startDrawY < height & ctr < sections.size())
            {
                // Non-short-circuit &, so both sides are always evaluated; both are plain
                // comparisons, so the result is unchanged.
                if (highlight == 1 & ctr == selected) //highlighted row
                {
                    g.setColor(219, 225, 231);
                    g.fillRect(drawX + 3, drawY, width - 5, ((Paragraph) sections.elementAt(ctr)).height);
                    g.setColor(180, 180, 180);
                    g.drawLine(drawX + 2, drawY, drawX + 2, drawY + ((Paragraph) sections.elementAt(ctr)).height - 1);
                    // The outline sits one pixel above and one below the fill, so it surrounds the
                    // paragraph rather than covering its edges.
                    g.drawLine(drawX + 3, drawY - 1, drawX + width - 3, drawY - 1);
                    g.drawLine(drawX + 3, drawY + ((Paragraph) sections.elementAt(ctr)).height, drawX + width - 3, drawY + ((Paragraph) sections.elementAt(ctr)).height); 
                    g.drawLine(drawX + width - 3, drawY, drawX + width - 3, drawY + ((Paragraph) sections.elementAt(ctr)).height - 1);
                }
                ((Paragraph) sections.elementAt(ctr)).paint(g, drawX, drawY);
                drawY += ((Paragraph) sections.elementAt(ctr)).height;
                ctr++;
            }
        }
    }
    
    /**
     * 
     * Paints the scroll bar for the sections.
     * 
     * @param g
     * @param drawX
     * @param drawY
     */
    private void paintScrollBar(Graphics g, int drawX, int drawY)
    {
        // The bar sits just right of the text area, in the 3 pixels of width the constructor set
        // aside.
        drawX += width;

        g.setColor(180, 180, 180); // track outline
        g.drawRect(drawX - 1, drawY, 4, height);
        g.setColor(230, 230, 230);
        g.drawRect(drawX, drawY, 1, height);

        int scrollPageSize, scrollSizeLinear, scrollFocusLocation;


        if (!sections.isEmpty())
        {
            //focus size based on sections so far.
            scrollSizeLinear = (sumHeights(0, sections.size() - 1) + scrollOffset) * 1000 / height;

            // Thumb position is the height above top, shrunk by the same ratio as the page.
            scrollFocusLocation = drawY + sumHeights(0, top - 1) * 1000 / scrollSizeLinear;
            scrollPageSize = height * 1000 / scrollSizeLinear;

            // The thumb is drawn only when content is taller than the box; otherwise it would fill
            // the whole track.
            if (scrollPageSize < height)
            {
                g.setColor(170, 200, 250); // active colour
                g.fillRect(drawX, scrollFocusLocation, 2, scrollPageSize);
                g.setColor(100, 130, 180); // edge colour
                g.fillRect(drawX + 1, scrollFocusLocation, 1, scrollPageSize);
                g.setColor(100, 100, 100); // outer colour
                g.drawRect(drawX - 1, scrollFocusLocation, 3, scrollPageSize);
            }
        }
    }
    
    /**
     * 
     * Draws the text box. Draws a background then the paragraphs on file, then the scrollbar.
     * 
     * @param g
     * @param x
     * @param y
     */
    public final void paint(Graphics g, int x, int y)
    {
        int clipX, clipY, clipWidth, clipHeight;
        // The caller's clip is saved here and put back at the end, so clipping to the box leaks no
        // further.
        clipX = g.getClipX(); clipY = g.getClipY(); clipWidth = g.getClipWidth(); clipHeight = g.getClipHeight();
        g.setClip(x, y, width + 3, height + 2);

        g.setColor(255, 255, 255);
        g.fillRect(x, y + 1, width + 3, height);

        // The offset is added here and taken back out in paintItems for its height check, while
        // paragraphs are still drawn shifted.
        paintItems(g, x, y + scrollOffset);
        paintScrollBar(g, x, y + 1);

        g.setColor(100, 100, 100);
        g.drawRect(x, y, width + 2, height + 1);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
