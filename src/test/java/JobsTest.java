import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** One short test for each job in shared/JOBS.md. */
public class JobsTest extends GameHarness {

    static final int SPLASH = 1, MAIN_MENU = 2, SETTINGS = 3, HELP = 4, GAME_MENU = 5, RANKING = 6, INFO = 7,
            LOGO1 = 8, LOGO2 = 9;

    @Test
    public void job01_start() {
        frames(14);
        assertEquals(LOGO1, menuState());
        frames(1);
        assertEquals(LOGO2, menuState());
        frames(15);
        assertEquals(SPLASH, menuState());
        frames(14);
        assertEquals(SPLASH, menuState());
        frames(1);
        assertEquals(MAIN_MENU, menuState());
    }

    @Test
    public void job03_newGame() {
        toMainMenu();
        tap(FIRE);
        assertEquals(1, game.screenState);
        frames(10);
        assertEquals(game.TYPE_THREE, game.screenState);
        assertEquals(1, game.stage);
        assertEquals(2, game.lives);
        assertEquals(0, game.score);
        assertTrue(((Boolean) field(game, "showDialog")).booleanValue());
        tap(RIGHT);
        assertTrue(!((Boolean) field(game, "showDialog")).booleanValue());
    }
}
