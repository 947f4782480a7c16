/*
 * Keeps live blasts and score numbers in one list. The spawn methods add effects, drawExplosions
 * paints each one and drops those that hid themselves, and loadExplosions rebuilds the list from a
 * saved stream. The constructor loads the shared blast images before any blast can be drawn.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class ExplosionLayer extends ObjectList {

    public ExplosionLayer() {
        Explosion.loadImages();
    }

    /**
     * If the count cannot be read, count stays 0 and the list is left empty.
     */
    public final void loadExplosions(DataInputStream stream) {
        this.clear();
        int count = 0;

        try {
            count = stream.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int index = 0; index < count; ++index) {
            Explosion explosion = new Explosion();
            explosion.readState(stream);
            this.addExplosion(explosion);
        }

    }

    public final void drawExplosions(Graphics graphics) {
        // The index only moves past a visible entry, so after removeAt the same index is checked
        // again.
        for (int index = 0; index < this.size(); ) {
            Explosion explosion = (Explosion) this.get(index);
            if (explosion.visible) {
                explosion.draw(graphics);
                ++index;
            } else {
                this.removeAt(index);
            }
        }

    }

    public final void reset() {
        this.clear();
    }

    private void addExplosion(Explosion explosion) {
        this.add(explosion);
    }

    public final void spawnExplosion(int x, int y) {
        this.addExplosion(new Explosion(x, y, Explosion.TYPE_BLAST));
    }

    public final void spawnScore(int x, int y, int points) {
        this.addExplosion(new Explosion(x, y, points));
    }
}
