import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * A windowless MicroEmulator device in the test JVM, set up as org.microemu.app.Headless does it
 * with an in-memory record store, and a GameCanvas built as GameMIDlet builds it, painted frame by
 * frame onto an off-screen image and sent keys.
 */
public abstract class GameHarness {

    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;
    static final int SOFT_LEFT = -21, SOFT_RIGHT = -22;
    /** GameMenu.menuState */
    static final int SPLASH = 1, MAIN_MENU = 2, SETTINGS = 3, HELP = 4, GAME_MENU = 5, RANKING = 6, INFO = 7,
            LOGO1 = 8, LOGO2 = 9;
    /** GameCanvas.screenState */
    static final int MENU = 0, PLAYING = 3, STAGE_CLEAR = 5, DEATH = 7, ALL_CLEAR = 8, GAME_OVER = 9, CREDITS = 10;
    /** Player.getState */
    static final int STOPPED = 300, STARTED = 400;

    static {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return GameHarness.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        new Common(context).initParams(new ArrayList(Arrays.asList(new String[] { "--rms", "memory" })),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // The running MIDlet, whose class the device reads the game's resources through.
        new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        };
    }

    protected GameCanvas game;
    protected final Image screen = Image.createImage(176, 204);
    protected final Graphics g = screen.getGraphics();

    @Before
    public void emptyRecordStore() {
        ((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
        game = new GameCanvas();
    }

    protected void frames(int count) {
        for (int i = 0; i < count; i++) {
            game.paint(g);
        }
    }

    /** A key as the phone sends it: a game action goes through the device's own key code. */
    protected void press(int key) {
        game.keyPressed(code(key));
    }

    protected void release(int key) {
        game.keyReleased(code(key));
    }

    protected void tap(int key) {
        press(key);
        release(key);
        frames(1);
    }

    private int code(int key) {
        return key > 0 && key < 9 ? game.getKeyCode(key) : key;
    }

    /** Logos, splash, then the main menu. */
    protected void toMainMenu() {
        frames(30);
        tap(FIRE);
    }

    /** Main menu row 0, through the loading steps, with the road-sign dialog closed. */
    protected void newGame() {
        toMainMenu();
        tap(FIRE);
        frames(11);
        tap('0');
    }

    /** Puts the hero on the ground at world x, the view following him as it does after a walk. */
    protected void placeHero(int x) {
        game.player.posX = x;
        game.player.posY = 160;
        game.scene.scrollX = x - 32;
    }

    protected boolean dialogShown() {
        return ((Boolean) field(game, "showDialog")).booleanValue();
    }

    /** The state of the music's Player, 0 when there is none. */
    protected int musicState() {
        Player player = (Player) field(field(game, "audio"), "player");
        return player == null ? 0 : player.getState();
    }

    protected int menuState() {
        return ((Integer) field(menu(), "menuState")).intValue();
    }

    protected int menuCursor() {
        return ((Integer) field(menu(), "menuCursor")).intValue();
    }

    protected GameMenu menu() {
        return (GameMenu) field(game, "menu");
    }

    protected int rgb(int x, int y) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
