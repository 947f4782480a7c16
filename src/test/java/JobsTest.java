/*
 * Drives a GameCanvas through the harness with one test per feature. Each test starts from an
 * emptied record store and a fresh canvas, paints frames and taps keys, then reads the canvas,
 * menu and record stores back through public fields and reflection. Many assertions expect a
 * change on an exact frame, so a change to a game timer means changing the frame counts here. The
 * private helpers at the end chain common moves that several tests reuse: walking, dropping into
 * the hole past x 186, emptying record 1 of the save store and reaching the stage's end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import score.ScoreStore;

/** One short test for each job in shared/JOBS.md. */
public class JobsTest extends GameHarness {

    @Test
    public void job01_start() {
        // Logo 1 holds for 14 frames and logo 2 for the next 15. The splash is up by frame 30 with
        // the music started, and the main menu comes on frame 45.
        frames(14);
        assertEquals(LOGO1, menuState());
        frames(1);
        assertEquals(LOGO2, menuState());
        frames(15);
        assertEquals(SPLASH, menuState());
        assertEquals(STARTED, musicState());
        frames(14);
        assertEquals(SPLASH, menuState());
        frames(1);
        assertEquals(MAIN_MENU, menuState());

        // A second canvas is on the splash after 31 frames, and a digit key, not only fire, takes
        // it to the main menu.
        game = new GameCanvas();
        frames(31);
        tap('7');
        assertEquals(MAIN_MENU, menuState());
    }

    @Test
    public void job02_mainMenu() {
        toMainMenu();
        // With no save, down from row 0 jumps to row 2, and up from row 0 wraps to the last row,
        // 6.
        tap(DOWN);
        assertEquals("the load row is skipped without a save", 2, menuCursor());
        tap(UP);
        assertEquals(0, menuCursor());
        tap(UP);
        assertEquals(6, menuCursor());
        tap(UP);
        // Up from row 6 lands on row 5, the row job15 opens as info, and the right soft key
        // confirms it as fire would.
        tap(SOFT_RIGHT);
        assertEquals(INFO, menuState());
    }

    @Test
    public void job03_newGame() {
        toMainMenu();
        tap(FIRE);
        // The tap already painted one frame, so loadStep reads 1 here and then rises by one per
        // frame while screenState is 1. After step 10 the stage is playing.
        for (int step = 1; step <= 10; step++) {
            assertEquals(1, game.screenState);
            assertEquals(step, ((Integer) field(game, "loadStep")).intValue());
            frames(1);
        }
        assertEquals(PLAYING, game.screenState);
        assertEquals(1, game.stage);
        assertEquals(2, game.lives);
        assertEquals(0, game.score);
        assertTrue(dialogShown());
        // The hero starts at x 20, and the key that only closes the opening dialog leaves him
        // there.
        tap(RIGHT);
        assertFalse(dialogShown());
        assertEquals("the key that closes the dialog does not walk", 20, game.player.posX);
    }

    @Test
    public void job04_heroControl() {
        newGame();
        game.monsters.clear();
        // Twenty-two frames of walking would carry him past 106, so ending at 106 shows the wall
        // stopped him.
        walk(RIGHT, 22);
        assertEquals("stopped by the short wall at 126", 106, game.player.posX);
        tap(UP);
        // Up starts a jump, and holding right through it lands him on the tall wall's top at y
        // 138, against the ground's 160.
        press(RIGHT);
        frames(16);
        release(RIGHT);
        assertEquals("stands on the tall wall", 138, game.player.posY);
        assertEquals(Hero.ACTION_STAY, game.player.type);
        walk(LEFT, 3);
        assertEquals(1, game.player.state);
        assertTrue(game.player.posX < 176);

        tap(FIRE);
        assertEquals(Hero.ACTION_FIRE, game.player.type);
        frames(5);
        // The fire action has ended after 5 frames, and '9' does nothing while LevelScene.progress
        // is under 5. At 5 it starts the special and empties the energy.
        tap('9');
        assertEquals("no special without full energy", Hero.ACTION_STAY, game.player.type);
        LevelScene.progress = 5;
        tap('9');
        assertEquals(Hero.ACTION_SPECIAL, game.player.type);
        assertEquals(0, LevelScene.progress);
    }

    @Test
    public void job05_enemies() {
        newGame();
        frames(10);
        Enemy walker = enemyOfType(1);
        // Ten pixels ahead is close enough for contact: one blood goes (3 to 2) and the
        // invincibility timer starts.
        walker.posX = game.player.posX + 10;
        frames(1);
        assertEquals(2, game.player.lives);
        assertTrue(game.player.invincibleTimer > 0);

        frames(30);
        // The 30 frames let the invincibility run out before the hero punches a walker 24 pixels
        // ahead. The knock-out adds two explosions, with the rising score number "10" first in the
        // list.
        walker.posX = game.player.posX + 24;
        walker.state = 2;
        press(FIRE);
        frames(2);
        assertFalse(walker.visible);
        assertEquals(10, game.score);
        assertEquals(2, game.explosions.size());
        Explosion number = (Explosion) game.explosions.get(0);
        assertEquals(10, number.width);
        int y = number.posY;
        frames(1);
        assertTrue("the 10 rises", number.posY < y);
    }

    @Test
    public void job06_boxesAndPickups() {
        newGame();
        game.monsters.clear();
        // The first pickup is the coin at 327 from the stage 1 table, and placing the hero at 320
        // puts him under the box at 310.
        PickupItem coin = (PickupItem) game.pickups.get(0);
        assertEquals(327, coin.posX);
        placeHero(320);
        LevelScene.progress = 4;
        // The first bump only reveals the coin. After 20 frames to land, a second jump collects
        // it, which adds 10 points and lifts progress from 4 to 5. On the next frame the
        // energy-full dialog opens.
        tap(UP);
        frames(4);
        assertTrue("the first bump shows the coin", coin.special);
        frames(20);
        tap(UP);
        frames(8);
        assertFalse(coin.visible);
        assertEquals(10, game.score);
        assertEquals(5, LevelScene.progress);
        frames(1);
        assertTrue(dialogShown());
        tap('0');
        frames(20);
        assertFalse("the energy-full dialog shows once", dialogShown());
    }

    @Test
    public void job07_deathAndGameOver() {
        newGame();
        game.monsters.clear();
        // One fall costs a life (2 to 1) but keeps the stage playing. After 21 more frames the
        // hero is shown again at the spot placeHero last set, x 186 on the ground.
        fallIntoHole();
        assertEquals(1, game.lives);
        assertEquals(PLAYING, game.screenState);
        frames(21);
        assertTrue(game.player.visible);
        assertEquals("back at his last safe place", 186, game.player.posX);
        assertEquals(160, game.player.posY);

        game.score = 40;
        game.lives = 0;
        // With no lives left the fall ends the game, and 26 frames later the main menu is back
        // with the score of 40 first in the ranking.
        fallIntoHole();
        assertEquals(GAME_OVER, game.screenState);
        frames(26);
        assertEquals(MENU, game.screenState);
        assertEquals(MAIN_MENU, menuState());
        assertEquals(40, new ScoreStore().getScores()[0]);
    }

    @Test
    public void job08_stageClear() {
        newGame();
        for (int stage = 1; stage < 4; stage++) {
            // Each stage's energy dialog is opened and closed before the walk to the end. Each
            // clear adds 200 to the score, so it reads 200, 400 and 600 after stages 1 to 3. The
            // clear screen lasts 26 frames, then loading takes 11.
            LevelScene.progress = 5;
            frames(1);
            assertTrue("the energy-full dialog shows in stage " + stage, dialogShown());
            tap('0');
            reachSignpost();
            assertEquals(STAGE_CLEAR, game.screenState);
            assertEquals(200 * stage, game.score);
            frames(26);
            assertEquals(1, game.screenState);
            frames(11);
            assertEquals(stage + 1, game.stage);
            assertEquals(PLAYING, game.screenState);
            tap('0');
        }
        reachSignpost();
        // Clearing stage 4 brings the all-clear screen, then the main menu, with the final 800
        // saved as the best score.
        frames(26);
        assertEquals(ALL_CLEAR, game.screenState);
        frames(26);
        assertEquals(MAIN_MENU, menuState());
        assertEquals(800, new ScoreStore().getScores()[0]);
    }

    @Test
    public void job09_gameMenu() {
        newGame();
        // The right soft key during play switches the canvas to the menu screen on the game menu,
        // and fire on row 0 resumes.
        tap(SOFT_RIGHT);
        assertEquals(MENU, game.screenState);
        assertEquals(GAME_MENU, menuState());
        tap(FIRE);
        assertEquals(PLAYING, game.screenState);

        tap(SOFT_RIGHT);
        tap(DOWN);
        // Row 1 saves and opens a dialog. Once a save is made, down skips the save row, and down
        // from row 2 twice reaches the row that goes back to the main menu.
        tap(FIRE);
        assertTrue(dialogShown());
        tap('0');
        tap(DOWN);
        assertEquals("save is skipped after saving", 2, menuCursor());
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertEquals(MAIN_MENU, menuState());
        tap(DOWN);
        // On the main menu the load row, 1, is now reachable because a save exists.
        assertEquals("the saved game shows the load row", 1, menuCursor());
    }

    @Test
    public void job10_save() throws Exception {
        newGame();
        game.score = 70;
        // '#' during play saves straight away. Record 1 of "HDYX_Info" starts with the stage, the
        // lives and the score as ints: 1, 2, 70.
        tap('#');
        assertTrue(dialogShown());
        RecordStore store = RecordStore.openRecordStore("HDYX_Info", false);
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(1, saved.readInt());
        assertEquals(2, saved.readInt());
        assertEquals(70, saved.readInt());
        tap('0');
        assertFalse(dialogShown());
        assertEquals(PLAYING, game.screenState);

        withoutRecordOne();
        // With record 1 gone, save reports false rather than adding a new record.
        assertFalse(new RecordStorage().save(game));
        RecordStore.deleteRecordStore("HDYX_Info");
    }

    @Test
    public void job11_load() throws Exception {
        newGame();
        // Every part of the state is moved away from a fresh stage first, so each assertion after
        // the load proves it was restored and not rebuilt. The stage table has 14 pickups, so the
        // 13 read back show that one removed item stayed removed.
        frames(20);
        game.lives = 1;
        game.score = 120;
        placeHero(700);
        game.monsters.removeAt(0);
        game.pickups.removeAt(0);
        game.explosions.spawnScore(720, 100, 30);
        frames(1);
        game.player.lives = 2;
        int enemies = game.monsters.size();
        int enemyX = ((Enemy) game.monsters.get(3)).posX;
        int scroll = game.scene.scrollX;
        game.stage = 3;
        // press alone saves without painting a frame, so the stage value of 3 set just above is
        // what gets written.
        press('#');

        game = new GameCanvas();
        toMainMenu();
        tap(DOWN);
        assertEquals(1, menuCursor());
        tap(FIRE);
        frames(10);
        assertEquals(PLAYING, game.screenState);
        assertEquals(3, game.stage);
        assertEquals(1, game.lives);
        assertEquals(120, game.score);
        assertEquals(700, game.player.posX);
        assertEquals(2, game.player.lives);
        assertEquals(scroll, game.scene.scrollX);
        assertEquals(enemies, game.monsters.size());
        assertEquals(enemyX, ((Enemy) game.monsters.get(3)).posX);
        assertEquals(1, game.explosions.size());
        assertEquals(13, game.pickups.size());

        withoutRecordOne();
        // Neither load may throw while record 1 is missing, and the test asserts nothing beyond
        // finishing.
        new RecordStorage().loadValue(game);
        RecordStore.deleteRecordStore("HDYX_Info");
        withoutRecordOne();
        new RecordStorage().loadState(game);
        RecordStore.deleteRecordStore("HDYX_Info");
    }

    @Test
    public void job12_settings() {
        toMainMenu();
        assertEquals(STARTED, musicState());
        tap(DOWN);
        // Main menu row 2 is settings, and settings row 1 turns sound off and returns to the main
        // menu, stopping the music.
        tap(FIRE);
        assertEquals(SETTINGS, menuState());
        tap(DOWN);
        tap(FIRE);
        assertEquals(MAIN_MENU, menuState());
        assertFalse(menu().isSoundOn());
        assertEquals("sound off stops the music", STOPPED, musicState());

        tap(FIRE);
        tap(UP);
        // Backing out with the left soft key applies nothing, and settingsCursor reads 1 again
        // even though up had moved it to 0.
        tap(SOFT_LEFT);
        assertEquals(MAIN_MENU, menuState());
        assertFalse("back keeps the old setting", menu().isSoundOn());
        assertEquals(1, ((Integer) field(menu(), "settingsCursor")).intValue());

        tap(FIRE);
        tap(UP);
        tap(FIRE);
        assertTrue(menu().isSoundOn());
        assertEquals("sound on starts it again", STARTED, musicState());
    }

    @Test
    public void job13_help() {
        toMainMenu();
        tap(DOWN);
        tap(DOWN);
        // Main menu row 3 is help, and fire opens the selected topic's page.
        tap(FIRE);
        assertEquals(HELP, menuState());
        tap(FIRE);
        assertEquals(Boolean.TRUE, field(menu(), "helpPageOpen"));
        tap(DOWN);
        // Down stops at the topic's last page, so two presses on the two-page story leave it on
        // page 1.
        tap(DOWN);
        assertEquals("the story has two pages", 1, helpPage());
        tap(SOFT_LEFT);
        // Up from help row 0 wraps to row 3, whose topic has a single page.
        tap(UP);
        tap(FIRE);
        assertEquals(3, ((Integer) field(menu(), "helpCursor")).intValue());
        tap(DOWN);
        assertEquals("the items have one page", 0, helpPage());
        tap(SOFT_LEFT);
        assertEquals(HELP, menuState());
        tap(SOFT_LEFT);
        assertEquals(MAIN_MENU, menuState());
    }

    @Test
    public void job14_ranking() {
        // Each pass starts a game from main menu row 0, sets the score, drops the hero into the
        // hole with no lives left and waits out the game-over screen, which stores the score.
        int[] played = { 230, 90, 0 };
        toMainMenu();
        for (int i = 0; i < played.length; i++) {
            tap(FIRE);
            frames(11);
            tap('0');
            game.monsters.clear();
            game.score = played[i];
            game.lives = 0;
            fallIntoHole();
            frames(26);
        }
        tap(DOWN);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertEquals(RANKING, menuState());
        // Three games fill the first three ranks in order, and the ranks never played read 0.
        assertArrayEquals(new int[] { 230, 90, 0, 0, 0 }, (int[]) field(menu(), "scores"));
        tap(SOFT_LEFT);
        assertEquals(MAIN_MENU, menuState());
    }

    @Test
    public void job15_info() {
        toMainMenu();
        tap(UP);
        tap(UP);
        tap(FIRE);
        assertEquals(INFO, menuState());
        // Red-heavy pixels on screen count as proof that the page's text lines were drawn.
        assertTrue("publisher lines are drawn", redPixels() > 0);
        tap(DOWN);
        tap(DOWN);
        // Down stops on the last info page, 1.
        assertEquals(1, ((Integer) field(menu(), "infoPage")).intValue());
        assertTrue("developer lines are drawn", redPixels() > 0);
        tap(SOFT_LEFT);
        assertEquals(MAIN_MENU, menuState());
    }

    @Test
    public void job16_exit() {
        toMainMenu();
        tap(UP);
        tap(FIRE);
        // Row 6 shows the credits without quitting, and any key there ends the loop, which
        // runGameLoop reports as true.
        assertEquals(CREDITS, game.screenState);
        assertFalse(((Boolean) field(game, "quit")).booleanValue());
        tap('1');
        assertTrue("the loop ends and the MIDlet with it", game.runGameLoop());
    }

    @Test
    public void job17_pauseAndResume() {
        newGame();
        // hideNotify during play acts like the right soft key and also stops the music, and
        // showNotify starts it again.
        game.hideNotify();
        assertEquals(MENU, game.screenState);
        assertEquals(GAME_MENU, menuState());
        assertEquals(STOPPED, musicState());
        game.showNotify();
        assertEquals(STARTED, musicState());
    }

    private void walk(int key, int count) {
        press(key);
        frames(count);
        release(key);
        // The extra frame after release lets the stop take effect before the caller asserts.
        frames(1);
    }

    private void fallIntoHole() {
        // x 186 is on the ground just left of the hole that RulesTest finds at 191 to 211. Twelve
        // frames of walking right reach the hole, and the death screen takes 21 frames.
        placeHero(186);
        frames(1);
        press(RIGHT);
        frames(12);
        release(RIGHT);
        assertEquals(DEATH, game.screenState);
        frames(21);
    }

    /** The save store as it is when its record 1 is gone; deleting it later fails while it is left open. */
    private void withoutRecordOne() throws Exception {
        RecordStore store = RecordStore.openRecordStore("HDYX_Info", true);
        // No record has ever been added when the next ID is 1. In that case a 4-byte record is
        // added so that record 1 exists to delete, and RMS never hands a deleted ID out again.
        if (store.getNextRecordID() == 1) {
            store.addRecord(new byte[4], 0, 4);
        }
        store.deleteRecord(1);
        store.closeRecordStore();
    }

    private void reachSignpost() {
        // Enemies are cleared so that none interrupts the six-frame walk from 2440 to the stage's
        // end.
        game.monsters.clear();
        placeHero(2440);
        press(RIGHT);
        frames(6);
        release(RIGHT);
    }

    private Enemy enemyOfType(int type) {
        // Returns the first match in list order and fails the test if none has that type.
        for (int i = 0; i < game.monsters.size(); i++) {
            Enemy enemy = (Enemy) game.monsters.get(i);
            if (enemy.type == type) {
                return enemy;
            }
        }
        throw new AssertionError("no enemy of type " + type);
    }

    private int helpPage() {
        return ((Integer) field(menu(), "helpPage")).intValue();
    }

    private int redPixels() {
        // Only the top 180 rows of the 176×204 screen are scanned. A pixel counts when its red
        // byte is above 0x80 and its green byte below 0x40, and blue is ignored.
        int count = 0;
        for (int y = 0; y < 180; y++) {
            for (int x = 0; x < 176; x++) {
                if ((rgb(x, y) & 0xff0000) > 0x800000 && (rgb(x, y) & 0xff00) < 0x4000) {
                    count++;
                }
            }
        }
        return count;
    }
}
