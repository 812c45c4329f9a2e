package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	public int frameHeight;
	private Image image;
	private Vector frames;
	private int frameWidth;

	public SpriteSheet() {
		this.frames = new Vector();
		this.frameHeight = 0;
		this.frameWidth = 0;
	}

	/**
	 * The second argument is the frame width; the image is cut into vertical strips of that width.
	 */
	public final void load(String string, int i) throws IOException {
		this.image = Image.createImage(string);
		this.frameHeight = this.image.getHeight();
		this.frameWidth = this.image.getWidth() / i;



		// This bound is the frame count, the image width divided by the strip width, despite the
		// field name.
		for (int i2 = 0; i2 < this.frameWidth; i2++) {
			Image frame = Image.createImage(i, this.frameHeight);
			frame.getGraphics().drawImage(this.image, -i * i2, 0, Graphics.TOP | Graphics.LEFT);
			// An immutable copy is stored.
			this.frames.addElement(Image.createImage(frame));
		}
	}

	public final Image getFrame(int i) {
		return (Image) this.frames.elementAt(i);
	}
}
