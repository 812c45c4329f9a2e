/*
 * Loads two sprite sheets and one image into static fields whenever an Assets instance is
 * constructed, so other code reads them through the class afterwards.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class Assets
{
    public static SpriteSheet smiles;
    public static SpriteSheet icons;
    public static Image xmas;
    public Assets() {
        loadAssets();
    }
    
    private static void loadAssets() {
        Assets.smiles = new SpriteSheet();
        Assets.icons = new SpriteSheet();
        try {
            Assets.smiles.load("/images/smiles.png", 16);
            Assets.icons.load("/images/icons.png", 14);
            // An IOException ends loading silently; sheets created above stay assigned and xmas
            // keeps its previous value.
            Assets.xmas = Image.createImage("/images/xmas.png");
        }
        catch (IOException ex) {}
    }
}
