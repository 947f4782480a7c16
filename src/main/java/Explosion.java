/*
 * Shows short-lived on-screen effects: a five-image blast animation or a rising score number. Each
 * effect is an Actor whose draw call both paints it and advances its frame, until it hides itself.
 * The five blast images are static fields shared by every instance, so loadImages must run before
 * the first blast is drawn; ExplosionLayer's constructor calls it. State is saved and restored
 * only through Actor's writeState and readState.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class Explosion extends Actor {

    /**
     * These are the two values that draw switches on.
     */
    public static final byte TYPE_BLAST = 1;
    public static final byte TYPE_NUMBER = 2;
    /**
     * The blast images for frames 0 to 4 are static and shared by all instances, and stay null
     * until loadImages runs.
     */
    private static Image explodeFrame1;
    private static Image explodeFrame2;
    private static Image explodeFrame3;
    private static Image explodeFrame4;
    private static Image explodeFrame5;

    /**
     * Leaves every field at Actor's defaults so that readState can fill it in, as
     * ExplosionLayer.loadExplosions does.
     */
    public Explosion() {
    }

    public Explosion(int x, int y, int type) {
        this.visible = true;
        this.posX = x;
        this.posY = y;
        this.resetFrame();
        // The type is narrowed to a byte, so only the low 8 bits of type choose the
        // case below.
        this.type = (byte) type;
        switch (this.type) {
            case TYPE_BLAST:
                // The height also lifts the image in draw, so posY ends up as the blast's bottom
                // edge.
                this.width = 45;
                this.height = 46;
                break;
            default:
                // any other type shows the given number
                this.width = type;
                // Here width carries the value to paint, not a size. type becomes TYPE_NUMBER
                // whatever type was passed.
                this.type = TYPE_NUMBER;
        }

    }

    /**
     * Writes only what Actor writes; anything added here must be read back in the same order by
     * readState.
     */
    public final void writeState(DataOutputStream stream) {
        super.writeState(stream);
    }

    public final void readState(DataInputStream stream) {
        super.readState(stream);
    }

    /**
     * Skips each image that is already loaded, so calling this once per ExplosionLayer does not
     * load the files again.
     */
    public static void loadImages() {
        if (explodeFrame1 == null) {
            explodeFrame1 = UiUtil.loadImage("/images/explode1.png");
        }

        if (explodeFrame2 == null) {
            explodeFrame2 = UiUtil.loadImage("/images/explode2.png");
        }

        if (explodeFrame3 == null) {
            explodeFrame3 = UiUtil.loadImage("/images/explode3.png");
        }

        if (explodeFrame4 == null) {
            explodeFrame4 = UiUtil.loadImage("/images/explode4.png");
        }

        if (explodeFrame5 == null) {
            explodeFrame5 = UiUtil.loadImage("/images/explode5.png");
        }

    }

    /**
     * Painting also advances the animation, so the effect lasts a fixed number of draw calls
     * rather than a fixed time.
     */
    public final void draw(Graphics graphics) {
        switch (this.type) {
            case TYPE_BLAST:
                switch (this.frame) {
                    case 0:
                        // In MIDP, anchor 0 means top-left, so the image's top is height pixels
                        // above posY. The x value is mapped through assets.toScreenX, while y is
                        // used as is.
                        graphics.drawImage(explodeFrame1, assets.toScreenX(this.posX), this.posY - this.height, 0);
                        break;
                    case 1:
                        graphics.drawImage(explodeFrame2, assets.toScreenX(this.posX), this.posY - this.height, 0);
                        break;
                    case 2:
                        graphics.drawImage(explodeFrame3, assets.toScreenX(this.posX), this.posY - this.height, 0);
                        break;
                    case 3:
                        graphics.drawImage(explodeFrame4, assets.toScreenX(this.posX), this.posY - this.height, 0);
                        break;
                    case 4:
                        graphics.drawImage(explodeFrame5, assets.toScreenX(this.posX), this.posY - this.height, 0);
                }

                // At frame 4 the last image is painted and the same call hides the blast, so
                // nextFrame is not called past 4.
                if (this.frame >= 4) {
                    this.hide();
                    return;
                }

                this.nextFrame();
                break;
            case TYPE_NUMBER:
                // The number is drawn at posY itself, with no height offset.
                LevelScene.paintNumber(graphics, this.width, 3, assets.toScreenX(this.posX), this.posY);
                // Once frame reaches 8 the number hides after being painted. Before that, each
                // call moves it by -6 in y, making it climb the screen.
                if (this.frame >= 8) {
                    this.hide();
                    return;
                }

                this.moveY(-6);
                this.nextFrame();
        }

    }
}
