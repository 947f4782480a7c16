/*
 * Holds a level's pickup items in one list. buildLevel fills it from a fixed table for the current
 * stage, loadItems rebuilds it from a saved stream, and drawItems paints visible items and removes
 * hidden ones. Both fill methods clear the list first, so calling either again replaces the items
 * rather than adding to them.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class PickupLayer extends ObjectList {

    public PickupLayer(GameCanvas canvas) {
    }

    /**
     * A failed count read leaves count at 0 and the list empty. Items here go straight through
     * add, which is all that addItem does too.
     */
    public final void loadItems(DataInputStream stream) {
        this.clear();
        int count = 0;

        try {
            count = stream.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int index = 0; index < count; ++index) {
            PickupItem item = new PickupItem();
            item.readState(stream);
            this.add(item);
        }

    }

    /**
     * Loads the item images before filling the list. Stages 1 and 3 share one table, as do stages
     * 2 and 4, and any other stage leaves items null, so that level gets no pickups.
     */
    public final void buildLevel() {
        this.clear();
        PickupItem.loadImages();
        // x, y and kind of each item for the current stage
        int[][] items = (int[][]) null;
        switch (ObjectList.game.stage) {
            case 1:
                // Rows are sorted by x, and every table ends with kind 10 at x 2470, y 163.
                items = new int[][]{{327, 96, 1}, {378, 96, 1}, {429, 77, 1}, {715, 97, 1}, {927, 96, 1}, {997, 79, 1}, {1077, 96, 1}, {1206, 96, 6}, {1532, 79, 1}, {1566, 79, 1}, {1985, 89, 1}, {2019, 89, 1}, {2053, 89, 1}, {2470, 163, 10}};
                break;
            case 2:
                items = new int[][]{{226, 96, 1}, {260, 96, 1}, {294, 77, 1}, {328, 58, 1}, {362, 58, 6}, {454, 96, 1}, {541, 73, 1}, {611, 105, 1}, {628, 105, 1}, {662, 86, 1}, {889, 105, 1}, {965, 80, 1}, {1047, 105, 1}, {1199, 95, 1}, {1252, 110, 6}, {1286, 110, 1}, {1339, 95, 1}, {1618, 110, 1}, {1669, 110, 1}, {1703, 110, 1}, {1771, 91, 1}, {1822, 110, 1}, {2061, 110, 1}, {2470, 163, 10}};
                break;
            case 3:
                items = new int[][]{{327, 96, 1}, {378, 96, 1}, {429, 77, 1}, {715, 97, 1}, {927, 96, 1}, {997, 79, 1}, {1077, 96, 1}, {1206, 96, 6}, {1532, 79, 1}, {1566, 79, 1}, {1985, 89, 1}, {2019, 89, 1}, {2053, 89, 1}, {2470, 163, 10}};
                break;
            case 4:
                items = new int[][]{{226, 96, 1}, {260, 96, 1}, {294, 77, 1}, {328, 58, 1}, {362, 58, 6}, {454, 96, 1}, {541, 73, 1}, {611, 105, 1}, {628, 105, 1}, {662, 86, 1}, {889, 105, 1}, {965, 80, 1}, {1047, 105, 1}, {1199, 95, 1}, {1252, 110, 6}, {1286, 110, 1}, {1339, 95, 1}, {1618, 110, 1}, {1669, 110, 1}, {1703, 110, 1}, {1771, 91, 1}, {1822, 110, 1}, {2061, 110, 1}, {2470, 163, 10}};
        }

        if (items != null && items.length > 0) {
            for (int index = 0; index < items.length; ++index) {
                // Each row is passed on as x, y and kind, in that order.
                this.addItemAt(items[index][0], items[index][1], items[index][2]);
            }

        }
    }

    public final void addItemAt(int x, int y, int kind) {
        this.addItem(new PickupItem(x, y, kind));
    }

    public final void drawItems(Graphics graphics) {
        // Same removal walk as in ExplosionLayer: the index advances only after a visible item, so
        // no entry is skipped after a removal.
        for (int index = 0; index < this.size(); ) {
            PickupItem item = (PickupItem) this.get(index);
            if (item.visible) {
                item.drawItem(graphics);
                ++index;
            } else {
                this.removeAt(index);
            }
        }

    }

    public final void addItem(PickupItem item) {
        this.add(item);
    }
}
