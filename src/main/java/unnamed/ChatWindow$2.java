/*
 * Shows every smiley from Assets.smiles in a grid and lets the arrow keys move a selection box
 * over it; fire inserts the chosen smiley's text into ChatWindow.inputBox. The grid is drawn once
 * into an off-screen image in the constructor, so paint only copies that image and draws the
 * selection rectangle over it. Frames and ColoredChatBox.smileys entries are matched by position
 * in row-major order, index = row * columns + column.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatWindow$2 extends Canvas {
    private int width;
    private int height;
    private int columns;
    /**
     * Holds the index of the last grid row, not the number of rows, so the drawing loop and the
     * key wrapping treat it as inclusive.
     */
    private int rows;
    private int cellSize;
    private Image buffer;
    private Graphics bufferGraphics;
    private int selectedColumn;
    private int selectedRow;
    public final ChatWindow chatWindow;

    public ChatWindow$2(ChatWindow chatWindow, int width, int height) {
        this.chatWindow = chatWindow;
        this.selectedColumn = 0;
        this.selectedRow = 0;
        this.width = width;
        this.height = height;
        // As many whole frames as fit across the width; e.g. width 176 with 16-pixel frames gives
        // 11 columns and a 16-pixel cell.
        this.columns = width / Assets.smiles.frameHeight;
        // e.g. 30 smileys in 11 columns: (30 - 1) / 11 = 2, so rows 0 to 2 exist and the last one
        // holds 8 smileys.
        this.rows = (ColoredChatBox.smileys.length - 1) / this.columns;
        this.cellSize = width / this.columns;
        this.buffer = Image.createImage(width, height);
        this.bufferGraphics = this.buffer.getGraphics();
        this.renderGrid(this.bufferGraphics);
    }

    private void renderGrid(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, this.width, this.height);
        int frame = 0;
        int remaining = ColoredChatBox.smileys.length;

        // remaining counts smileys not yet drawn and drops by a full row each pass, so the last
        // row stops at the final smiley; with 30 and 11 the rows get 11, 11 and 8.
        for(int row = 0; row <= this.rows; ++row) {
            for(int column = 0; column < remaining & column < this.columns; ++column) {
                // MIDP treats anchor 0 as top-left, so each frame sits at its cell's corner.
                graphics.drawImage(Assets.smiles.getFrame(frame), column * this.cellSize, row * this.cellSize, 0);
                ++frame;
            }

            remaining -= this.columns;
        }

    }

    private void drawSelection(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // The box is one frame wide and high, placed at the selected cell's corner.
        graphics.drawRect(this.selectedColumn * this.cellSize, this.selectedRow * this.cellSize, Assets.smiles.frameHeight, Assets.smiles.frameHeight);
    }

    public final void paint(Graphics graphics) {
        graphics.drawImage(this.buffer, 0, 0, 0);
        this.drawSelection(graphics);
    }

    public final void keyPressed(int keyCode) {
        switch(this.getGameAction(keyCode)) {
            case UP:
                // Moving up from the top row wraps to the last row.
                if (this.selectedRow == 0) {
                    this.selectedRow = this.rows;
                } else {
                    --this.selectedRow;
                }

                // The short last row can leave the cell past the final smiley, so the column is
                // pulled back onto it; e.g. 30 smileys, 11 columns, at row 0 column 10, UP goes to
                // row 2, 2 * 11 + 10 = 32 > 29, so the column becomes 29 - 22 = 7.
                if (this.selectedRow * this.columns + this.selectedColumn > ColoredChatBox.smileys.length - 1) {
                    this.selectedColumn = ColoredChatBox.smileys.length - 1 - this.selectedRow * this.columns;
                }

                this.repaint();
                break;
            case LEFT:
                if (this.selectedColumn == 0) {
                    this.selectedColumn = this.columns - 1;
                } else {
                    --this.selectedColumn;
                }

                // On the last row, wrapping left from column 0 lands on the final smiley instead
                // of an empty cell.
                if (this.selectedRow * this.columns + this.selectedColumn > ColoredChatBox.smileys.length - 1) {
                    this.selectedColumn = ColoredChatBox.smileys.length - 1 - this.selectedRow * this.columns;
                }

                this.repaint();
                break;
            case RIGHT:
                if (this.selectedColumn == this.columns - 1) {
                    this.selectedColumn = 0;
                } else {
                    ++this.selectedColumn;
                }

                // With the final smiley selected, RIGHT moves to an empty cell and this clamp puts
                // it back, so the selection stops there rather than wrapping.
                if (this.selectedRow * this.columns + this.selectedColumn > ColoredChatBox.smileys.length - 1) {
                    this.selectedColumn = ColoredChatBox.smileys.length - 1 - this.selectedRow * this.columns;
                }

                this.repaint();
                break;
            case DOWN:
                if (this.selectedRow == this.rows) {
                    this.selectedRow = 0;
                } else {
                    ++this.selectedRow;
                }

                if (this.selectedRow * this.columns + this.selectedColumn > ColoredChatBox.smileys.length - 1) {
                    this.selectedColumn = ColoredChatBox.smileys.length - 1 - this.selectedRow * this.columns;
                }

                this.repaint();
                break;
            case FIRE: // insert the selected smiley and return to the input box
                // The index uses the same row-major order as the frame counter in renderGrid, so
                // the inserted text matches the picture under the box.
                ChatWindow.inputBox.insert(ColoredChatBox.smileys[this.selectedRow * this.columns + this.selectedColumn], ChatWindow.inputBox.getCaretPosition());
                this.chatWindow.manager.show(ChatWindow.inputBox);
                break;
            default:
                break;
        }

    }
}
