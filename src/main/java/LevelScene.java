/*
 * Runs one side-scrolling level: it keeps the obstacle rows of the current stage, a camera offset,
 * the images of the level, drawing of the backdrop, ground, obstacles and HUD, and collision
 * queries against the Hero. The constructor registers the scene in Actor.assets, and loadLevel
 * must run before paint or any collision query, because it picks the images and the layout array
 * for game.stage and resets scrollX and progress. Each frame paint eases the camera toward the
 * hero and then draws, and paintObstacles runs handleBoxHit before drawing. updateState,
 * canMoveForward and isBlockedBySide read the same layout rows and scrollX, so off-screen
 * obstacles are skipped in collision too.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class LevelScene {
    /**
     * Obstacle type codes stored in column 2 of each layout row; every switch over obstacles
     * dispatches on these values.
     */
    public static final byte OBSTACLE_HOLE = 1;
    public static final byte OBSTACLE_BOX = 3;
    public static final byte OBSTACLE_SHORT_WALL = 2;
    public static final byte OBSTACLE_TALL_WALL = 4;
    /**
     * Depth of the vertical band under a box top in canMoveForward: a box whose top is at 95
     * catches a hero whose feet are between 95 and 115.
     */
    public static final int WALL_HEIGHT = 20;
    /**
     * Short-wall height: drawing and collision both place its top 16 px above the row's base y, so
     * base 163 gives a top of 147.
     */
    public static final int LOW_OBSTACLE_HEIGHT = 16;
    /**
     * Tall-wall height: base 163 gives a top at 138 for drawing, support and side blocking.
     */
    public static final int HIGH_OBSTACLE_HEIGHT = 25;
    public static final int MID_OBSTACLE_HEIGHT = 20;
    /**
     * Box height: a box row with base 114 has its top at 95 in canMoveForward and isBlockedBySide.
     */
    public static final int BOX_HEIGHT = 19;
    public static final int SPRITE_HEIGHT = 36;
    /**
     * Hole pieces are drawn at GROUND_Y + 13, which is 160, the same y as the ground tiles and the
     * ground line in canMoveForward.
     */
    public static int GROUND_Y = 147;
    public static final int FLOOR_Y = 163;

    private byte difficulty =4;
    /**
     * Power-bar fill level read by paintHud, where 5 means a full 52-px bar; loadLevel resets it
     * to 0.
     */
    public static int progress = 0;
    /**
     * Each row is {world x, base y, type, bump state}. The type is an OBSTACLE_ value, and the bump
     * state is written by handleBoxHit and cleared in paintObstacles.
     */
    private final int[][] stageOneLayout = {{126, 163, 2, 0}, {146, 163, 4, 0}, {195, 163, 1, 0}, {232, 163, 2, 0}, {252, 163, 4, 0},
            {310, 114, 3, 0}, {361, 114, 3, 0}, {412, 95, 3, 0}, {428, 163, 1, 0}, {572, 163, 2, 0}, {592, 163, 4, 0},
            {632, 163, 1, 0}, {681, 115, 3, 0}, {772, 163, 4, 0}, {830, 163, 1, 0}, {842, 114, 3, 0}, {893, 114, 3, 0},
            {980, 97, 3, 0}, {1060, 114, 3, 0}, {1120, 163, 2, 0}, {1140, 163, 4, 0}, {1206, 114, 3, 0},
            {1257, 97, 3, 0}, {1312, 163, 1, 0}, {1358, 114, 3, 0}, {1409, 114, 3, 0}, {1532, 97, 3, 0},
            {1584, 163, 2, 0}, {1604, 163, 4, 0}, {1616, 115, 3, 0}, {1702, 163, 2, 0}, {1722, 163, 4, 0},
            {1762, 163, 1, 0}, {1800, 163, 2, 0}, {1820, 163, 4, 0}, {1884, 123, 3, 0}, {1935, 123, 3, 0},
            {1985, 107, 3, 0}, {2036, 107, 3, 0}, {2098, 163, 1, 0}, {2176, 163, 2, 0}, {2196, 163, 4, 0},
            {2236, 163, 1, 0}, {2288, 113, 3, 0}, {2350, 163, 2, 0}, {2370, 163, 4, 0}};
    /**
     * Same row format as stageOneLayout.
     */
    private final int[][] stageTwoLayout = {{104, 163, 2, 0}, {124, 163, 4, 0}, {164, 163, 1, 0}, {226, 114, 3, 0}, {277, 95, 3, 0},
            {328, 76, 3, 0}, {345, 163, 2, 0}, {365, 163, 4, 0}, {406, 163, 1, 0}, {420, 114, 3, 0}, {498, 163, 1, 0},
            {524, 91, 3, 0}, {560, 153, 3, 0}, {594, 123, 3, 0}, {645, 104, 3, 0}, {724, 163, 4, 0}, {794, 163, 1, 0},
            {872, 123, 3, 0}, {948, 98, 3, 0}, {950, 163, 2, 0}, {970, 163, 4, 0}, {1006, 163, 1, 0}, {1030, 123, 3, 0},
            {1138, 163, 1, 0}, {1182, 113, 3, 0}, {1252, 128, 3, 0}, {1322, 113, 3, 0}, {1373, 153, 3, 0},
            {1424, 153, 3, 0}, {1516, 163, 1, 0}, {1584, 147, 3, 0}, {1601, 128, 3, 0}, {1652, 128, 3, 0},
            {1703, 128, 3, 0}, {1754, 109, 3, 0}, {1805, 128, 3, 0}, {1885, 163, 2, 0}, {1905, 163, 4, 0},
            {2044, 128, 3, 0}, {2098, 163, 1, 0}, {2168, 163, 1, 0}, {2250, 128, 3, 0}};
    /**
     * Holds the same rows as stageOneLayout but is its own array, so bump states written into one
     * stage never show in the other.
     */
    private final int[][] stageThreeLayout = {{126, 163, 2, 0}, {146, 163, 4, 0}, {195, 163, 1, 0}, {232, 163, 2, 0}, {252, 163, 4, 0},
            {310, 114, 3, 0}, {361, 114, 3, 0}, {412, 95, 3, 0}, {428, 163, 1, 0}, {572, 163, 2, 0}, {592, 163, 4, 0},
            {632, 163, 1, 0}, {681, 115, 3, 0}, {772, 163, 4, 0}, {830, 163, 1, 0}, {842, 114, 3, 0}, {893, 114, 3, 0},
            {980, 97, 3, 0}, {1060, 114, 3, 0}, {1120, 163, 2, 0}, {1140, 163, 4, 0}, {1206, 114, 3, 0},
            {1257, 97, 3, 0}, {1312, 163, 1, 0}, {1358, 114, 3, 0}, {1409, 114, 3, 0}, {1532, 97, 3, 0},
            {1584, 163, 2, 0}, {1604, 163, 4, 0}, {1616, 115, 3, 0}, {1702, 163, 2, 0}, {1722, 163, 4, 0},
            {1762, 163, 1, 0}, {1800, 163, 2, 0}, {1820, 163, 4, 0}, {1884, 123, 3, 0}, {1935, 123, 3, 0},
            {1985, 107, 3, 0}, {2036, 107, 3, 0}, {2098, 163, 1, 0}, {2176, 163, 2, 0}, {2196, 163, 4, 0},
            {2236, 163, 1, 0}, {2288, 113, 3, 0}, {2350, 163, 2, 0}, {2370, 163, 4, 0}};
    /**
     * Holds the same rows as stageTwoLayout, in its own array for the same reason as stage three.
     */
    private final int[][] stageFourLayout = {{104, 163, 2, 0}, {124, 163, 4, 0}, {164, 163, 1, 0}, {226, 114, 3, 0}, {277, 95, 3, 0},
            {328, 76, 3, 0}, {345, 163, 2, 0}, {365, 163, 4, 0}, {406, 163, 1, 0}, {420, 114, 3, 0}, {498, 163, 1, 0},
            {524, 91, 3, 0}, {560, 153, 3, 0}, {594, 123, 3, 0}, {645, 104, 3, 0}, {724, 163, 4, 0}, {794, 163, 1, 0},
            {872, 123, 3, 0}, {948, 98, 3, 0}, {950, 163, 2, 0}, {970, 163, 4, 0}, {1006, 163, 1, 0}, {1030, 123, 3, 0},
            {1138, 163, 1, 0}, {1182, 113, 3, 0}, {1252, 128, 3, 0}, {1322, 113, 3, 0}, {1373, 153, 3, 0},
            {1424, 153, 3, 0}, {1516, 163, 1, 0}, {1584, 147, 3, 0}, {1601, 128, 3, 0}, {1652, 128, 3, 0},
            {1703, 128, 3, 0}, {1754, 109, 3, 0}, {1805, 128, 3, 0}, {1885, 163, 2, 0}, {1905, 163, 4, 0},
            {2044, 128, 3, 0}, {2098, 163, 1, 0}, {2168, 163, 1, 0}, {2250, 128, 3, 0}};
    private Image backImage;
    private Image groundImage;
    private Image ground2Image;
    private Image ground3Image;
    private Image tiledGroundImage;
    private Image holeImage;
    private Image dirtImage;
    private Image woodenImageA;
    private Image woodenImageB;
    private Image boxImage;
    private Image bloodImage;
    private Image lifeImage;
    private Image powerImage;
    /**
     * Static because the static paintNumber draws with it; loadLevel loads it once and every
     * instance then shares it.
     */
    private static Image numberFont;
    private GameCanvas game;
    private final int maxStage = 2;
    private final int maxJumps = 2;
    private final int startX = 65;
    private final int hudMargin = 8;
    private final int hudRightX = 144;
    private final int hudY = 8;
    /**
     * Left edge of the view in world pixels; screen x is world x minus this value.
     */
    public int scrollX;
    public int cameraMin;
    /**
     * Camera target that paint recomputes from the hero each frame and that scrollX moves halfway
     * toward.
     */
    public int targetScrollX;
    /**
     * Rows of the current stage chosen by loadLevel; it stays null, or keeps the previous stage,
     * when game.stage is not 1 to 4.
     */
    public int[][] layout;

    /**
     * Saves only the camera offset; any stream error is printed and then ignored, so the caller
     * gets no failure signal.
     */
    public void writeState(DataOutputStream stream) {
        try {
            stream.writeInt(this.scrollX);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void readState(DataInputStream stream) {
        try {
            this.scrollX = stream.readInt();
            // Setting the target to the loaded offset lets the easing in paint start from the
            // restored view instead of pulling toward an older target.
            this.targetScrollX = scrollX;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int toScreenX(int worldX) {
        return worldX - scrollX;
    }

    public int toScreenXAlt(int worldX) {
        return worldX - scrollX;
    }

    /**
     * True when the actor's horizontal span overlaps the view: with scrollX 100, an actor at posX
     * 90 with width 20 ends at 110 > 100 and counts as visible.
     */
    public boolean overlapsView(Actor actor) {
        return (actor.posX + actor.width > scrollX && actor.posX < scrollX + UiUtil.SCREEN_WIDTH);
    }
    public LevelScene(GameCanvas game) {
        this.game = game;
        // Stores this scene in a static field of Actor, so the most recently built LevelScene is
        // the one actors reach.
        Actor.assets = this;
    }
    public void loadLevel() {
        backImage = null;
        // Stages 1 and 2 load ground1.png into groundImage and stages 3 and 4 into
        // tiledGroundImage, which matches the branch paint takes on game.stage < 3.
        switch (game.stage) {
            case 1: {
                backImage = UiUtil.loadImage("/images/back1.png");
                groundImage = UiUtil.loadImage("/images/ground1.png");
                break;
            }
            case 2: {
                backImage = UiUtil.loadImage("/images/back2.png");
                groundImage = UiUtil.loadImage("/images/ground1.png");
                break;
            }
            case 3: {
                backImage = UiUtil.loadImage("/images/back3.png");
                tiledGroundImage = UiUtil.loadImage("/images/ground1.png");
                break;
            }
            case 4: {
                backImage = UiUtil.loadImage("/images/back4.png");
                tiledGroundImage = UiUtil.loadImage("/images/ground1.png");
                break;
            }
        }
        // Images shared by every stage are loaded only on the first call, so later stage changes
        // reuse them.
        if (holeImage == null) {
            holeImage = UiUtil.loadImage("/images/hole.png");
        }
        if (powerImage == null) {
            powerImage = UiUtil.loadImage("/images/power.png");
        }
        if (woodenImageA == null) {
            woodenImageA = UiUtil.loadImage("/images/wodden1.png");
        }
        if (woodenImageB == null) {
            woodenImageB = UiUtil.loadImage("/images/wodden2.png");
        }
        if (boxImage == null) {
            boxImage = UiUtil.loadImage("/images/box.png");
        }
        if (ground2Image == null) {
            ground2Image = UiUtil.loadImage("/images/ground2.png");
        }
        if (ground3Image == null) {
            ground3Image = UiUtil.loadImage("/images/ground3.png");
        }
        if (dirtImage == null) {
            dirtImage = UiUtil.loadImage("/images/dici1.png");
        }
        if (bloodImage == null) {
            bloodImage = UiUtil.loadImage("/images/imgBlood.png");
        }
        if (numberFont == null) {
            numberFont = UiUtil.loadImage("/images/number.png");
        }
        if (lifeImage == null) {
            lifeImage = UiUtil.loadImage("/images/life.png");
        }
        // The camera restarts at the level start and the power bar empties on every load.
        scrollX = 0;
        progress = 0;
        switch (game.stage) {
            case 1: {
                layout = stageOneLayout;
                break;
            }
            case 2: {
                layout = stageTwoLayout;
                break;
            }
            case 3: {
                layout = stageThreeLayout;
                break;
            }
            case 4: {
                layout = stageFourLayout;
                break;
            }
        }
    }

    public void paint(Graphics g) {
        if (game.player.visible) {
            switch (game.player.state) {
                case Actor.DIRECTION_LEFT: {
                    // Facing left puts the target so the hero settles 112 px from the left edge,
                    // and facing right 32 px, which leaves more room ahead of him; other states
                    // keep the last target.
                    targetScrollX = game.player.posX - 112;
                    break;
                }
                case Actor.DIRECTION_RIGHT: {
                    targetScrollX = game.player.posX - 32;
                    break;
                }
            }

        } else {
            // While the player is hidden, the camera follows the saved position and facing
            // instead.
            switch (game.player.savedFacing) {
                case Actor.DIRECTION_LEFT: {
                    targetScrollX = game.player.savedX - 112;
                    break;
                }
                case Actor.DIRECTION_RIGHT: {
                    targetScrollX = game.player.savedX - 32;
                    break;
                }
            }

        }
        // Halving the gap each frame gives an eased pan: from 0 toward 100 the offset goes 50, 75,
        // 87, 93 and so on.
        scrollX = (scrollX + targetScrollX) >> 1;
        if (scrollX < 0) {
            scrollX = 0;
        }
        // The level is 2500 px wide, so the view never scrolls past its right end.
        if (scrollX > 2500 - UiUtil.SCREEN_WIDTH) {
            scrollX = 2500 - UiUtil.SCREEN_WIDTH;
        }
        // Two backdrop copies 176 px apart, shifted by scrollX modulo 176, tile endlessly: at
        // scrollX 200 they are drawn at -24 and 152.
        int backOffset = scrollX % 176;
        g.drawImage(backImage, -backOffset, 0, 0);
        g.drawImage(backImage, 176 - backOffset, 0, 0);
        // Ground tiles repeat every 96 px; five of them starting at minus the offset cover the
        // view.
        int groundOffset = scrollX % 96;

        for (int tile = 0; tile < 5; tile++) {
            if (game.stage < 3) {
                g.drawImage(groundImage, -groundOffset + tile * 96, 160, 0);
            } else {
                // The tiled ground image is clipped to a single 96 by 17 cell.
                UiUtil.drawImageClipped(g, tiledGroundImage, -groundOffset + tile * 96, 160, 0, 0, 96, 17);
            }

        }
        paintObstacles(g);
    }
    private final void paintObstacles(Graphics g) {
        // Runs the head-bump test first, so a crate bumped this frame is drawn raised in this same
        // paint.
        handleBoxHit(game.player);

        for (int i = 0; i < layout.length; i++) {
            int x = layout[i][0] - scrollX;
            int y = layout[i][1];
            // 51 px is the widest obstacle (a box), so anything further left is fully off screen.
            if (x <= -51 || x >= UiUtil.SCREEN_WIDTH) continue;
            // Only obstacles within the screen are drawn

            switch (layout[i][2]) {
                case LevelScene.OBSTACLE_HOLE:
                    // Draw the hole and its ground edges
                    if (game.stage < 3) {
                        // Stages 1 and 2 draw the pit plus two edge images, with ground2 shifted
                        // 100 px left of the hole; stages 3 and 4 draw only a 50 by 17 piece of
                        // the pit image.
                        g.drawImage(dirtImage, x + 2, LevelScene.GROUND_Y + 13, 0);
                        UiUtil.drawImageClipped(g, ground2Image, x - 100, LevelScene.GROUND_Y + 13, 0, 0, 16, 57);
                        g.drawImage(ground3Image, x + 70, LevelScene.GROUND_Y + 13, 0);
                    } else {
                        UiUtil.drawImageClipped(g, dirtImage, x + 2, LevelScene.GROUND_Y + 13, 0, 0, 50, 17);
                    }
                    break;

                case LevelScene.OBSTACLE_SHORT_WALL:
                    // Draw short wooden block
                    g.drawImage(woodenImageA, x, y - LevelScene.LOW_OBSTACLE_HEIGHT, 0);
                    break;

                case LevelScene.OBSTACLE_BOX:
                    // A box is a 51-px strip of three 17-px crates; the bump state picks which
                    // crate is drawn 2 px higher.
                    int state = layout[i][3];

                    if (state == 1) {
                        // left side crate bumped
                        UiUtil.drawImageClipped(g, boxImage, x, y - 19 - 2, 0, 0, 17, 19);
                        UiUtil.drawImageClipped(g, boxImage, x + 17, y - 19, 17, 0, 17, 19);
                        UiUtil.drawImageClipped(g, boxImage, x + 34, y - 19, 34, 0, 17, 19);
                        // Clearing the state after drawing makes each bump last one painted frame
                        // unless handleBoxHit sets it again.
                        layout[i][3] = 0; // reset state
                    } else if (state == 2) {
                        // middle crate bumped
                        UiUtil.drawImageClipped(g, boxImage, x, y - 19, 0, 0, 17, 19);
                        UiUtil.drawImageClipped(g, boxImage, x + 17, y - 19 - 2, 17, 0, 17, 19);
                        UiUtil.drawImageClipped(g, boxImage, x + 34, y - 19, 34, 0, 17, 19);
                        layout[i][3] = 0;
                    } else if (state == 4) {
                        // right side crate bumped
                        UiUtil.drawImageClipped(g, boxImage, x, y - 19, 0, 0, 17, 19);
                        UiUtil.drawImageClipped(g, boxImage, x + 17, y - 19, 17, 0, 17, 19);
                        UiUtil.drawImageClipped(g, boxImage, x + 34, y - 19 - 2, 34, 0, 17, 19);
                        layout[i][3] = 0;
                    } else {
                        // default box
                        UiUtil.drawImageClipped(g, boxImage, x, y - 19, 0, 0, 51, 19);
                    }
                    break;

                case LevelScene.OBSTACLE_TALL_WALL:
                    // Draw tall wooden obstacle
                    g.drawImage(woodenImageB, x, y - LevelScene.HIGH_OBSTACLE_HEIGHT, 0);
                    break;
            }
        }
    }
    /**
     * Support test used by updateState: returns false when something holds the hero up, after
     * snapping his feet onto it, and true when nothing supports him or he is over a hole.
     */
    public final boolean canMoveForward(Hero hero) {
        // Check hero collision with obstacles or holes
        int obstacleCount = layout.length;

        for (int i = 0; i < obstacleCount; i++) {
            int obstacleX = layout[i][0];
            int top = 0;

            // Obstacles outside the view are ignored for support as well as for drawing.
            if (toScreenX(obstacleX) < -51 || toScreenX(obstacleX) > UiUtil.SCREEN_WIDTH) {
                continue; // Skip if obstacle is off-screen
            }

            switch (layout[i][2]) {
                case OBSTACLE_SHORT_WALL: {
                    top = layout[i][1] - LevelScene.LOW_OBSTACLE_HEIGHT;

                    // A short wall supports only when the hero's right edge lies in (x+3, x+23]:
                    // for a wall at 126 with base 163, a hero at 110, width 20, posY 150 is
                    // snapped to posY 147.
                    if (hero.posX + hero.width > obstacleX + 3 &&
                            hero.posX + hero.width <= obstacleX + 3 + 20) {
                        if (hero.posY >= top) {
                            hero.posY = top;
                            return false;
                        }
                    }
                    break;
                }

                case OBSTACLE_BOX: {
                    top = layout[i][1] - LevelScene.BOX_HEIGHT;

                    // A box supports across x+3 to x+48 while the feet are between its top and 20
                    // px below it, so a hero jumping up from well below passes through.
                    if (hero.posX + hero.width > obstacleX + 3 &&
                            hero.posX < obstacleX + 51 - 3) {
                        if (hero.posY >= top &&
                                hero.posY <= top + LevelScene.WALL_HEIGHT) {
                            hero.posY = top;
                            return false;
                        }
                    }
                    break;
                }

                case OBSTACLE_TALL_WALL: {
                    top = layout[i][1] - LevelScene.HIGH_OBSTACLE_HEIGHT;

                    // The tall wall counts as solid over x+3 to x+37, its 40-px width minus 3 px
                    // at each side.
                    if (hero.posX + hero.width > obstacleX + 3 &&
                            hero.posX < obstacleX + 40 - 3) {

                        // The tall wall snaps the hero onto its top only while he falls, jumps or
                        // dives. In any other phase it counts as support only if the hero already
                        // stands exactly on its top.
                        if ((hero.type == Hero.ACTION_FALL || hero.type == Hero.ACTION_FLY
                                || hero.type == Hero.ACTION_DIVE) &&
                                hero.posY >= top) {
                            hero.posY = top;
                            return false;
                        } else if (hero.posY == top) {
                            return false;
                        }
                    }
                    break;
                }
            }
        }

        // Ground collision check
        if (hero.posY >= 160) {
            // Obstacles are tested before the ground, so a hero standing on an obstacle above a
            // hole is held up and not counted as over the hole.
            if (hasHoleAhead(hero)) {
                // Reaching the ground line over a hole costs a life, and true is returned so
                // updateState treats the hero as unsupported.
                hero.lives--; // Lose a life if on hole
                hero.isAttacking = false;
                return true;
            }

            // Anchor to ground
            if (hero.posY >= 160) {
                // On solid ground the feet are clamped to y 160.
                hero.posY = 160;
                return false;
            }
        }

        return true;
    }




    /**
     * Horizontal blocking test: returns false when an obstacle face stops the hero in his facing
     * direction, moving him flush to it when he is just short of it, and true when the way is
     * clear.
     */
    public final boolean isBlockedBySide(Hero hero) {

        int heroY = hero.posY;

        // Feet below the ground line are treated as at 160, so a hero sinking into a hole still
        // hits faces whose band reaches the ground.
        if (heroY > 160) {

            heroY = 160;

        }

        for (int i = 0; i < layout.length; i++) {

            int xi = layout[i][0];

            // Faces of off-screen obstacles are never tested.
            if ((toScreenX(xi) <= -51) || (toScreenX(xi) >= UiUtil.SCREEN_WIDTH)) {

                continue;

            }

            // check side collision

            switch (layout[i][2]) {

                case OBSTACLE_SHORT_WALL: {

                    int yi = layout[i][1] - LOW_OBSTACLE_HEIGHT; // top of obstacle

                    switch (hero.state) {

                        // Facing right, only the obstacle's left face is tested, with 5 px
                        // of look-ahead past the hero's right edge. Returns false when blocked.
                        case Actor.DIRECTION_RIGHT: {

                            // check hero right side against obstacle left side

                            if (((hero.posX + hero.width + 5) >= xi)

                                    &&

                                    (hero.posX < xi)

                                    && ((heroY > yi) && (heroY <= (yi + LOW_OBSTACLE_HEIGHT)))) {

                                // Only a hero still in the 5-px look-ahead gap is moved; with the
                                // wall at 126 and width 20, posX 102 becomes 106, so his right
                                // edge touches the face, and a hero already overlapping stays
                                // where he is.
                                if (hero.posX < (xi - hero.width))

                                    hero.posX = xi - hero.width;

                                return false;

                            }

                        }

                        break;


                    }

                    break;

                }

                case OBSTACLE_TALL_WALL: {

                    int yi = layout[i][1] - HIGH_OBSTACLE_HEIGHT; // top of obst

                    switch (hero.state) {

                        // Facing left, only the tall wall's right face (xi + 40) is tested.
                        case Actor.DIRECTION_LEFT: {

                            // Mirror of the right-facing test: the hero's left edge, looking 5 px
                            // ahead, meets the face at x+40, and posX is clamped to that face.
                            if (((hero.posX - 5) <= (xi + 40))

                                    &&

                                    (hero.posX > xi)

                                    && ((heroY > yi) && (heroY <= (yi + HIGH_OBSTACLE_HEIGHT)))) {

                                if (hero.posX > (xi + 40))

                                    hero.posX = xi + 40;

                                return false;

                            }

                        }

                        break;

                        case Actor.DIRECTION_RIGHT: {

                            // check hero right side against obstacle left side

                            if (((hero.posX + hero.width + 5) >= xi)

                                    &&

                                    (hero.posX < xi)

                                    && ((heroY > yi) && (heroY <= (yi + HIGH_OBSTACLE_HEIGHT)))) {

                                if (hero.posX < (xi - hero.width))

                                    hero.posX = xi - hero.width;

                                return false;

                            }

                        }

                        break;


                    }

                    break;

                }

                case OBSTACLE_BOX: {

                    int yi = layout[i][1] - BOX_HEIGHT; // top of obstacle

                    switch (hero.state) {

                        case Actor.DIRECTION_LEFT: {

                            // For a box, the left-facing test reaches its right face at x+51.
                            if (((hero.posX - 5) <= (xi + 51))
                                    && (hero.posX > xi)) {

                                // Samples seven points from the feet up to 30 px above them, so
                                // the body, not only the feet, meets the box: with the box top at
                                // 95 and base 114, feet at 140 are blocked through the point at
                                // 110.
                                for (int j = 0; j <= 6; j++) {


                                    if ((heroY - (j * 5)) > yi
                                            && (heroY - (j * 5)) <= (yi + BOX_HEIGHT)) {

                                        if (hero.posX > (xi + 51))

                                            hero.posX = xi + 51;

                                        return false;

                                    }

                                }

                            }

                        }

                        break;

                        case Actor.DIRECTION_RIGHT: {

                            // For a box, the right-facing test reaches its left face and uses the
                            // same 30-px body sampling as the left-facing case.
                            if (((hero.posX + hero.width + 5) >= xi)
                                    && (hero.posX < xi)) {

                                for (int j = 0; j <= 6; j++) {

                                    if ((heroY - (j * 5)) > yi
                                            && (heroY - (j * 5)) <= (yi + BOX_HEIGHT)) {

                                        if (hero.posX < (xi - hero.width))

                                            hero.posX = xi - hero.width;

                                        return false;

                                    }

                                }

                            }

                        }

                        break;

                    }

                    break;

                }

            }

        }

        return true;

    }


    /**
     * Head-bump test, run from paintObstacles: for a rising hero under a box it pushes him down,
     * sets the bump state of the crate hit and flags or releases that crate's pickup; it returns
     * false on a hit or when he is not rising, and true otherwise.
     */
    public  final boolean handleBoxHit(Hero hero) {

        // A velocityY below 0 means moving up, so a falling or standing hero can never bump a box.
        if (hero.velocityY >= 0) { // not moving up

            return false;

        }

        for (int i = 0; i < layout.length; i++) {

            if (OBSTACLE_BOX == layout[i][2]) {

                int xi = layout[i][0];

                int yi = layout[i][1];

                // Hit when the spans overlap with 3-px insets, the head (30 px above the feet) is
                // above the box base and the feet are below base minus 7; for a box at 310,114, a
                // hero at 320 with width 20 and posY 140 hits.
                if (hero.posX + hero.width - 3 > xi && hero.posX + 3 < xi + 51 && hero.posY - 30 < yi && hero.posY > yi - 7) {
                    // The feet move to 28 px below the base, never under the ground line, and
                    // velocityY of 4 turns the jump into a descent.
                    hero.posY = yi + 35 - 7;
                    if (hero.posY > 160) {
                        hero.posY = 160;
                    }
                    hero.velocityY = 4;
                    // The crate is chosen by the point 10 px into the hero: in the example that
                    // point is 330, inside (327, 344), so the middle crate gets state 2.
                    if ((hero.posX + 10) >= xi && (hero.posX + 10) <= (xi + 17)) {
                        layout[i][3] = 1;
                        for (int j = 0; j < game.pickups.size(); j++) {
                            PickupItem p = ((PickupItem) game.pickups.get(j));
                            // Pickups are matched to a crate only by an exact posX equal to the
                            // crate's left edge; the first bump sets special, and a bump on an
                            // already special pickup calls startFloat.
                            if (p.posX == xi) {
                                if (!p.special) p.special = true;
                                else p.startFloat();
                            }
                        }
                        return false;
                    } else if ((hero.posX + 10) > (xi + 17) && (hero.posX + 10) < (xi + 34)) {
                        layout[i][3] = 2;
                        for (int j = 0; j < game.pickups.size(); j++) {
                            PickupItem p = ((PickupItem) game.pickups.get(j));
                            if (p.posX == xi + 17) {
                                if (!p.special) p.special = true;
                                else p.startFloat();
                            }
                        }
                        return false;
                    } else if ((hero.posX + 10) >= (xi + 34) && (hero.posX + 10) <= (xi + 51)) {
                        layout[i][3] = 4;
                        for (int j = 0; j < game.pickups.size(); j++) {
                            PickupItem p = ((PickupItem) game.pickups.get(j));
                            if (p.posX == (xi + 34)) {
                                if (!p.special) p.special = true;
                                else p.startFloat();
                            }
                        }
                        return false;
                    } else {
                        // When the reference point misses all three crates and the next row is a
                        // box on the same base, that row's left crate is bumped if its edge lies
                        // inside the hero, and pickups at this box's right crate are flagged.
                        if (i + 1 < layout.length && layout[i][1] == layout[i + 1][1]) {
                            if (layout[i + 1][0] > hero.posX && layout[i + 1][0] < hero.posX + hero.width) {
                                layout[i + 1][3] = 1;
                            }
                            for (int j = 0; j < game.pickups.size(); j++) {
                                PickupItem p = ((PickupItem) game.pickups.get(j));
                                if (p.posX == (xi + 34)) {
                                    p.special = true;
                                }
                            }
                        }
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * True when the hero's horizontal span meets any hole: posX + width/4 must pass the hole's x
     * and posX + 15 must stay below x + 32, so with width 20 posX must lie between x-5 and x+17,
     * both excluded.
     */
    private final boolean hasHoleAhead(Hero hero) {
        // Check hero collision on holes
        for (int i = 0; i < layout.length; i++) {

            if (layout[i][2] != LevelScene.OBSTACLE_HOLE) {

                continue;

            }

            int xi = layout[i][0];

            if (((hero.posX + hero.width / 4) > xi)
                    && (hero.posX
                    + 15 < xi + 32)) {

                return true;

            }

        }

        return false;

    }

    /**
     * If nothing supports the hero while he walks or stands, startFall is called. If support is
     * found while he falls, land is called.
     */
    public void updateState(Hero hero) {
        // Other action types are left alone, so support is checked only for walking, standing and
        // falling.
        switch (hero.type) {
            case Hero.ACTION_WALK:
            case Hero.ACTION_STAY:
                if(canMoveForward(hero)){
                    hero.startFall();
                }
                break;
            case Hero.ACTION_FALL:
                if(!canMoveForward(hero)){
                    // Landed on the ground or an obstacle
                    hero.land();
                }
                break;
        }
    }
    /**
     * Left HUD shows the life icon, the power bar and game.lives as two digits; right HUD shows
     * the second icon part and the score as four digits.
     */
    public void paintHud(Graphics g) {
        UiUtil.drawImageClipped(g, lifeImage, 2, 2, 0, 0, 35, 19);
        UiUtil.drawImageClipped(g, powerImage, 2, 22, 0, 0, 52, 9);
        // The fill row sits 9 px below the empty row in powerImage, and its width scales progress
        // over 5: progress 3 gives 52 * 3 / 5 = 31 px.
        UiUtil.drawImageClipped(g, powerImage, 2, 22, 0, 9, (52 * progress) / 5, 9);
        paintNumber(g, game.lives, 2, 32, 8);
        for (int i = 0; i < game.player.lives; i++) {
            // One blood icon per remaining hero life, each spaced 1 px after the previous one.
            g.drawImage(bloodImage, 65 + i * bloodImage.getWidth() + i, 8, 0);
        }
        UiUtil.drawImageClipped(g, lifeImage, 118, 2, 35, 0, 24, 19);
        paintNumber(g, game.score, 4, 144, 8);
    }


    public void scrollBy(int delta) {
        // A step that would leave [0, 1960) is dropped entirely and not clamped: at 1950 a delta
        // of 20 is ignored and scrollX stays 1950.
        if (scrollX + delta < 0 || scrollX + delta >= 1960)
            return;
        this.scrollX += delta;
    }
    /**
     * number.png holds digits as 7 by 10 cells side by side, so digit n starts at x = n * 7.
     */
    private static final void paintDigit(Graphics g, int x, int y, int number) {
        UiUtil.drawImageClipped(g, numberFont, x, y, number * 7, 0, 7, 10);
    }

    /**
     * Draws number zero-padded to exactly digits glyphs, 7 px apart from screenX; higher digits
     * that do not fit are dropped, so 1234 in two digits shows 34, and 0 shows all zeros.
     */
    public static final void paintNumber(Graphics g, int number, int digits, int screenX, int y) {
        int[] digitsArray = new int[digits];
        int num = number;
        int index = 0;
        for (int i = digitsArray.length - 1; i >= 0; i--) {
            digitsArray[i] = 0;
        }
        // Digits are stored least significant first: 42 in four places becomes {2, 4, 0, 0}.
        while (num != 0 && index < digitsArray.length) {
            digitsArray[index] = num % 10;
            index++;
            num /= 10;
        }
        // Walking the array from its end draws the most significant digit leftmost, so {2, 4, 0,
        // 0} appears as 0042.
        for (int i = digitsArray.length - 1; i >= 0; i--) {
            paintDigit(g, screenX + 7 * (digitsArray.length - 1 - i), y, digitsArray[i]);
        }
    }

}
