/*
 * Draws a modal-style dialog on a full Canvas: a bevelled frame, a centred title, up to three
 * soft-key glyphs and a ScrollableTextBox body that the keypad scrolls. The constructor fixes the
 * frame geometry once and sizes the body to fit inside it. A title wider than the frame is turned
 * into a marquee by a low-priority thread that rotates the string and repaints only the title
 * strip. hideNotify and showNotify stop and restart that thread around visibility changes. Key
 * presses either move the body and repaint the body area, or forward one of the three commands to
 * the listener.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class DialogCanvas extends Canvas
{
    /**
     * Public so callers can reach the text box after construction; its paint origin matches the
     * region keyPressed repaints.
     */
    public ScrollableTextBox body;
    private int width;
    private int height;
    private int inset;
    private int offsetY;
    private int fontHeight;
    private String title = null;
    private Command leftCommand;
    private Command middleCommand;
    private Command rightCommand;
    private CommandListener listener;
    private Font font;
    /**
     * Null when the title fits; after showNotify it refers to a wrapper thread running the same
     * marquee Runnable.
     */
    private Thread titleScroller;
    /**
     * fontSize is passed to Font.getFont and the text box; extraHeight is added to the canvas
     * height before the frame is laid out.
     */
    public DialogCanvas(final Display display, final CommandListener listener, final Command leftCommand, final Command middleCommand, final Command rightCommand, final String title, final String text, final int fontSize, final int extraHeight) {
        this.listener = listener;
        this.leftCommand = leftCommand;
        this.middleCommand = middleCommand;
        this.rightCommand = rightCommand;
        this.title = title;
        // Layout example for a 240x320 canvas with extraHeight 0: width 240-8=232, height
        // 320-32=288; since 288>232, offsetY becomes 56 and height 222, giving a frame close to
        // square pushed down the screen.
        this.width = this.getWidth();
        this.height = this.getHeight() + extraHeight;
        this.inset = 4;
        this.offsetY = 16;
        this.width -= 2 * this.inset;
        this.height -= 2 * this.offsetY;
        if (this.height > this.width) {
            this.offsetY = this.height - this.width;
            this.height = this.width - 10;
        }
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
        this.fontHeight = this.font.getHeight();
        (this.body = new ScrollableTextBox(this.width - 10, this.height - 2 * this.fontHeight - 14, fontSize, 0)).addText(text);
        // The 12-pixel margin accounts for the frame's bevel on both sides.
        if (this.font.stringWidth(title) > this.width - 12) {
            // Title too wide: scroll it as a marquee in a background thread
            (this.titleScroller = new Thread() {
                public boolean running = true;
                // Field initialisers run before the initialiser block in textual order, so the
                // full title is captured here before the block blanks the shared field.
                private String text = DialogCanvas.this.title;
                // Example: width 232 and a 'D' 8 pixels wide give (232-20)/8 = 26 visible
                // characters.
                private int visibleChars = (DialogCanvas.this.width - 20) / DialogCanvas.this.font.charWidth('D');

                {
                    // Blank until the first tick so paint never draws the over-wide title.
                    DialogCanvas.this.title = "";
                }

                public final void run() {
                    while (this.running) {
                        // A title of fewer characters than visibleChars is shown whole.
                        DialogCanvas.this.title = this.text.substring(0, Math.min(this.visibleChars, this.text.length()));
                        // Rotates one character left per tick, e.g. "ABC" becomes "BCA", so the
                        // visible window scrolls through the title and wraps.
                        this.text = this.text.substring(1) + this.text.charAt(0);
                        // Repaints only the title strip, leaving the body and frame untouched.
                        DialogCanvas.this.repaint(DialogCanvas.this.inset + 10, DialogCanvas.this.offsetY + 5, DialogCanvas.this.width - 25, DialogCanvas.this.fontHeight + 5);
                        try {
                            Thread.sleep(500L);
                        }
                        // hideNotify interrupts the marquee; showNotify runs it again
                        catch (InterruptedException ex) {
                            // Returning ends the thread but keeps this object's rotated text, so a
                            // restart continues where it stopped.
                            return;
                        }
                    }
                }
            }).setPriority(Thread.MIN_PRIORITY);
            this.titleScroller.start();
        }
    }
    
    /**
     * Wraps the stopped marquee object as the Runnable of a fresh thread because a finished Thread
     * cannot be started again; the running flag and rotation state carry over.
     */
    protected final void showNotify() {
        if (this.titleScroller != null && !this.titleScroller.isAlive()) {
            (this.titleScroller = new Thread(this.titleScroller)).setPriority(Thread.MIN_PRIORITY);
            this.titleScroller.start();
        }
    }

    protected final void hideNotify() {
        if (this.titleScroller != null) {
            // Interrupts whichever thread currently runs the marquee; an interrupt during sleep
            // makes run return.
            this.titleScroller.interrupt();
        }
    }

    public final void setTitle(final String title) {
        // While the marquee runs, its next tick overwrites this value with the rotated text.
        this.title = title;
    }
    
    public final String getTitle() {
        return this.title;
    }
    
    public final void paint(final Graphics graphics) {
        // Six nested rectangles of different greys build a bevelled border, then the inner fill is
        // drawn four pixels in.
        graphics.setColor(50, 50, 50);
        graphics.drawRect(this.inset, this.offsetY, this.width - 1, this.height - 1);
        graphics.setColor(191, 193, 208);
        graphics.drawRect(this.inset + 1, this.offsetY + 1, this.width - 3, this.height - 3);
        graphics.setColor(241, 241, 241);
        graphics.drawRect(this.inset + 1, this.offsetY + 1, this.width - 4, this.height - 4);
        graphics.setColor(219, 222, 232);
        graphics.drawRect(this.inset + 2, this.offsetY + 2, this.width - 5, this.height - 5);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(this.inset + 2, this.offsetY + 2, this.width - 6, this.height - 6);
        graphics.setColor(212, 208, 200);
        graphics.drawRect(this.inset + 3, this.offsetY + 3, this.width - 7, this.height - 7);
        graphics.setColor(241, 243, 248);
        graphics.fillRect(this.inset + 4, this.offsetY + 4, this.width - 8, this.height - 8);
        graphics.setFont(this.font);
        graphics.setColor(0, 0, 0);
        // Centred on the frame; a negative x results when the title is wider than the frame.
        final int halfTitleWidth = this.font.stringWidth(this.title) / 2;
        // Four black copies offset by one pixel above, below, left and right, then a white copy on
        // top, give the title an outline.
        graphics.drawString(this.title, this.inset + this.width / 2 - halfTitleWidth, this.offsetY + 4, 0);
        graphics.setColor(0, 0, 0);
        graphics.drawString(this.title, this.inset + this.width / 2 - halfTitleWidth, this.offsetY + 6, 0);
        graphics.setColor(0, 0, 0);
        graphics.drawString(this.title, this.inset + this.width / 2 - halfTitleWidth - 1, this.offsetY + 5, 0);
        graphics.setColor(0, 0, 0);
        graphics.drawString(this.title, this.inset + this.width / 2 - halfTitleWidth + 1, this.offsetY + 5, 0);
        graphics.setColor(255, 255, 255);
        graphics.drawString(this.title, this.inset + this.width / 2 - halfTitleWidth, this.offsetY + 5, 0);
        // Each soft-key glyph uses the same outline trick and is drawn only when its command was
        // supplied; the left key is green, the middle blue and the right red.
        if (this.leftCommand != null) {
            graphics.setColor(0, 0, 0);
            graphics.drawString("v", this.inset + 10, this.offsetY + this.height - 7 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("v", this.inset + 10, this.offsetY + this.height - 5 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("v", this.inset + 9, this.offsetY + this.height - 6 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("v", this.inset + 11, this.offsetY + this.height - 6 - this.fontHeight, 0);
            graphics.setColor(0, 255, 0);
            graphics.drawString("v", this.inset + 10, this.offsetY + this.height - 6 - this.fontHeight, 0);
        }
        if (this.middleCommand != null) {
            graphics.setColor(0, 0, 0);
            graphics.drawString("+", this.inset + this.width / 2 - 2, this.offsetY + this.height - 7 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("+", this.inset + this.width / 2 - 2, this.offsetY + this.height - 5 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("+", this.inset + this.width / 2 - 3, this.offsetY + this.height - 6 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("+", this.inset + this.width / 2 - 1, this.offsetY + this.height - 6 - this.fontHeight, 0);
            graphics.setColor(0, 0, 255);
            graphics.drawString("+", this.inset + this.width / 2 - 2, this.offsetY + this.height - 6 - this.fontHeight, 0);
        }
        if (this.rightCommand != null) {
            graphics.setColor(0, 0, 0);
            graphics.drawString("x", this.inset + this.width - 15, this.offsetY + this.height - 7 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("x", this.inset + this.width - 15, this.offsetY + this.height - 5 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("x", this.inset + this.width - 16, this.offsetY + this.height - 6 - this.fontHeight, 0);
            graphics.setColor(0, 0, 0);
            graphics.drawString("x", this.inset + this.width - 14, this.offsetY + this.height - 6 - this.fontHeight, 0);
            graphics.setColor(255, 0, 0);
            graphics.drawString("x", this.inset + this.width - 15, this.offsetY + this.height - 6 - this.fontHeight, 0);
        }
        // The body origin sits below the title row and inside the bevel.
        this.body.paint(graphics, this.inset + 5, this.offsetY + this.fontHeight + 7);
    }
    
    public final void keyPressed(final int keyCode) {
        // The non-short-circuit | evaluates every comparison; each branch ends with return so only
        // the first matching action runs.
        if (this.getGameAction(keyCode) == UP | keyCode == KEY_NUM2) {
            this.body.scrollUp();
            // Repaints just the body rectangle, so the frame and title are not redrawn on scroll.
            this.repaint(this.inset + 5, this.offsetY + this.fontHeight + 7, this.width - 8, this.height - 2 * this.fontHeight - 12);
            return;
        }
        // Raw negative key codes are matched alongside game actions and digit keys.
        if (this.getGameAction(keyCode) == DOWN | keyCode == KEY_NUM8 | keyCode == -13) {
            this.body.scrollDown();
            this.repaint(this.inset + 5, this.offsetY + this.fontHeight + 7, this.width - 8, this.height - 2 * this.fontHeight - 12);
            return;
        }
        // LEFT and 3 call pageDown while RIGHT and 9 call pageUp.
        if (this.getGameAction(keyCode) == LEFT | keyCode == KEY_NUM3 | keyCode == -14) {
            this.body.pageDown();
            this.repaint(this.inset + 5, this.offsetY + this.fontHeight + 7, this.width - 8, this.height - 2 * this.fontHeight - 12);
            return;
        }
        if (this.getGameAction(keyCode) == RIGHT | keyCode == KEY_NUM9) {
            this.body.pageUp();
            this.repaint(this.inset + 5, this.offsetY + this.fontHeight + 7, this.width - 8, this.height - 2 * this.fontHeight - 12);
            return;
        }
        // Key 1 calls reset and key 7 scrollToEnd on the body.
        if (keyCode == KEY_NUM1) {
            this.body.reset();
            this.repaint(this.inset + 5, this.offsetY + this.fontHeight + 7, this.width - 8, this.height - 2 * this.fontHeight - 12);
            return;
        }
        if (keyCode == KEY_NUM7) {
            this.body.scrollToEnd();
            this.repaint(this.inset + 5, this.offsetY + this.fontHeight + 7, this.width - 8, this.height - 2 * this.fontHeight - 12);
            return;
        }
        if (this.getGameAction(keyCode) == FIRE | keyCode == KEY_NUM0) {
            // The listener receives a null Displayable, and a null command when that button was
            // not supplied.
            this.listener.commandAction(this.middleCommand, null);
            return;
        }
        // Star and two raw codes map to the left command.
        if (keyCode == KEY_STAR | keyCode == -6 | keyCode == -1) {
            this.listener.commandAction(this.leftCommand, null);
            return;
        }
        // Pound and two raw codes map to the right command; unmatched keys do nothing.
        if (keyCode == KEY_POUND | keyCode == -7 | keyCode == -4) {
            this.listener.commandAction(this.rightCommand, null);
        }
    }
}
