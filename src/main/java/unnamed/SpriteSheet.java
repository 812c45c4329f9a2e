/*
 * Cuts one loaded image into equal-width frames stored as separate images, fetched by index once
 * load has run.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	public int frameHeight;
	private Image image;
	private Vector frames;
	private int frameCount;

	public SpriteSheet() {
		this.frames = new Vector();
		this.frameHeight = 0;
		this.frameCount = 0;
	}

	/**
	 * The image is cut into vertical strips frameWidth wide.
	 */
	public final void load(String path, int frameWidth) throws IOException {
		this.image = Image.createImage(path);
		this.frameHeight = this.image.getHeight();
		// Integer division drops leftover columns: a 100-pixel-wide image with frameWidth 32 gives
		// 3 frames.
		this.frameCount = this.image.getWidth() / frameWidth;

		for (int index = 0; index < this.frameCount; index++) {
			Image frame = Image.createImage(frameWidth, this.frameHeight);
			// Shifting the sheet left by frameWidth*index places that strip at the frame's origin,
			// e.g. -64 for index 2.
			frame.getGraphics().drawImage(this.image, -frameWidth * index, 0, Graphics.TOP | Graphics.LEFT);
			this.frames.addElement(Image.createImage(frame));
		}
	}

	public final Image getFrame(int index) {
		return (Image) this.frames.elementAt(index);
	}
}
