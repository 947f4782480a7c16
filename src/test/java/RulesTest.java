/*
 * Checks single game rules by calling scene, hero, enemy, pickup and canvas methods directly after
 * newGame, instead of steering with keys. Each test places the hero and other objects by hand, so
 * its numbers are tied to the stage 1 layout: the box at 310, the short wall, the tall wall, the
 * hole and the items from the pickup table. Results are read from public fields or through the
 * harness's reflection helper.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import score.ScoreStore;

/** The rules the jobs rest on: collisions, box bumps, pickups, saved state and the ranking. */
public class RulesTest extends GameHarness {

    @Test
    public void boxBumpPicksTheThirdUnderTheHerosHead() {
        newGame();
        Hero hero = game.player;
        int[] box = game.scene.layout[5];
        assertEquals(310, box[0]);
        // box[3] records which third of the box was hit, as 1, 2 or 4. Each bump replaces the
        // value, so x 300 to 317 gives 1, 318 to 333 gives 2 and 334 on gives 4. Each bump also
        // pushes the hero down to y 142 and sets his fall speed to 4.
        int[] heroX = { 300, 317, 318, 333, 334, 341 };
        int[] third = { 1, 1, 2, 2, 4, 4 };
        for (int i = 0; i < heroX.length; i++) {
            hero.posX = heroX[i];
            hero.posY = 110;
            hero.velocityY = -6;
            game.scene.handleBoxHit(hero);
            assertEquals("hero at " + heroX[i], third[i], box[3]);
            assertEquals("pushed below the box", 142, hero.posY);
            assertEquals(4, hero.velocityY);
        }
        // The loop has left velocityY at 4, falling, so the hero stays at 110, which is 142 − 32.
        hero.posY = 110;
        game.scene.handleBoxHit(hero);
        assertEquals("a falling hero bumps nothing", 142 - 32, hero.posY);

        PickupItem middle = (PickupItem) game.pickups.get(0);
        assertTrue(middle.special);
        hero.velocityY = -6;
        hero.posX = 320;
        game.scene.handleBoxHit(hero);
        // The first bump revealed the coin, and this second bump in its third moves it up by 2
        // pixels.
        assertEquals("the second bump makes it float", -2, ((Integer) field(middle, "floatOffset")).intValue());
    }

    @Test
    public void wallsAndBoxesBlockFromTheSidesTheyHave() {
        newGame();
        Hero hero = game.player;
        game.scene.scrollX = 100;

        // isBlockedBySide returns false when blocked and snaps the hero against the face: walking
        // right from 101 he is put at 106.
        hero.setStateTwo();
        hero.posX = 101;
        assertFalse("short wall, walking right", game.scene.isBlockedBySide(hero));
        assertEquals(106, hero.posX);
        hero.setStateOne();
        hero.posX = 128;
        assertTrue("the short wall has no right face", game.scene.isBlockedBySide(hero));

        // The tall wall stops a hero walking left at 186, but one standing on its top at y 138
        // passes.
        hero.posX = 190;
        assertFalse("tall wall, walking left", game.scene.isBlockedBySide(hero));
        assertEquals(186, hero.posX);
        hero.posY = 138;
        hero.posX = 190;
        assertTrue("standing on its top", game.scene.isBlockedBySide(hero));

        game.scene.scrollX = 250;
        hero.setStateTwo();
        hero.posX = 287;
        hero.posY = 125;
        // A hero at y 125 overlaps the box's height band and is pushed back to 290, while one at
        // ground level, 160, passes under.
        assertFalse("a box blocks a hero taller than its band", game.scene.isBlockedBySide(hero));
        assertEquals(290, hero.posX);
        hero.posY = 160;
        hero.posX = 287;
        assertTrue("walks under the box", game.scene.isBlockedBySide(hero));
    }

    @Test
    public void holeCatchesOnlyAHeroOverIt() {
        newGame();
        Hero hero = game.player;
        // Only x 191 to 211 is over the hole. There, a grounded hero makes canMoveForward return
        // true and loses one blood.
        int[] heroX = { 190, 191, 211, 212 };
        boolean[] falls = { false, true, true, false };
        for (int i = 0; i < heroX.length; i++) {
            hero.posX = heroX[i];
            hero.posY = 160;
            hero.lives = 3;
            assertEquals("hero at " + heroX[i], falls[i], game.scene.canMoveForward(hero));
            assertEquals(falls[i] ? 2 : 3, hero.lives);
        }
        hero.posX = 200;
        hero.posY = 150;
        // A hero in the air over the hole also gets true, but keeps his blood.
        assertTrue("in the air over the hole", game.scene.canMoveForward(hero));
        assertEquals(3, hero.lives);
    }

    @Test
    public void contactAndPunchesFollowTheHerosFacing() {
        newGame();
        frames(10);
        Hero hero = game.player;
        Enemy enemy = (Enemy) game.monsters.get(1);
        enemy.posY = 160;
        // An enemy 25 pixels to the left is behind a hero facing right, so the punch misses and
        // health stays at 2. Once he faces left with setStateOne, the punch lands.
        enemy.posX = hero.posX - 25;
        hero.type = Hero.ACTION_FIRE;
        enemy.checkPlayerHit(hero);
        assertEquals("behind the hero", 2, enemy.health);
        hero.setStateOne();
        enemy.checkPlayerHit(hero);
        assertEquals(1, enemy.health);

        hero.type = Hero.ACTION_SPECIAL;
        enemy.posX = hero.posX;
        enemy.checkPlayerContact(hero);
        assertEquals("the special takes no contact damage", 3, hero.lives);
        // Contact at one blood hides the hero and switches the canvas to the death screen.
        hero.lives = 1;
        hero.type = Hero.ACTION_STAY;
        enemy.checkPlayerContact(hero);
        assertFalse("the last blood hides the hero", hero.visible);
        assertEquals(DEATH, game.screenState);
    }

    @Test
    public void specialClearsEveryEnemyInView() {
        newGame();
        game.scene.scrollX = 300;
        game.player.type = Hero.ACTION_SPECIAL;
        game.player.frame = 10;
        game.monsters.paintItems(g);
        int hidden = 0;
        for (int i = 0; i < game.monsters.size(); i++) {
            Enemy enemy = (Enemy) game.monsters.get(i);
            // Exactly the enemies that overlap the view at scrollX 300 are hidden, at 10 points
            // each.
            assertEquals(game.scene.overlapsView(enemy), !enemy.visible);
            hidden += enemy.visible ? 0 : 1;
        }
        assertTrue(hidden > 0);
        assertEquals(10 * hidden, game.score);
    }

    @Test
    public void medicineGivesOneBloodUpToThree() {
        newGame();
        game.monsters.clear();
        // Pickup 7 is the medicine at 1206, the kind-6 row in the stage table, and drawing it with
        // a walking hero level with it applies it at once.
        PickupItem medicine = (PickupItem) game.pickups.get(7);
        assertEquals(6, medicine.type);
        medicine.special = true;
        placeHero(1200);
        game.player.lives = 2;
        game.player.type = Hero.ACTION_WALK;
        game.player.posY = 96;
        medicine.drawItem(g);
        assertEquals(3, game.player.lives);
        assertFalse(medicine.visible);

        PickupItem coin = (PickupItem) game.pickups.get(1);
        coin.special = true;
        placeHero(coin.posX);
        game.player.posY = coin.posY;
        game.player.type = Hero.ACTION_STAY;
        // The coin drawn with a standing hero on it stays visible.
        coin.drawItem(g);
        assertTrue("a standing hero picks up nothing", coin.visible);
    }

    @Test
    public void savedStateReadsBackFieldForField() throws Exception {
        newGame();
        // Odd values in the hero, the explosions and a floating pickup make the saved bytes cover
        // more than a fresh stage would.
        frames(7);
        game.score = 55;
        game.player.velocityY = -6;
        game.player.invincibleTimer = 9;
        game.explosions.spawnExplosion(400, 120);
        game.explosions.spawnScore(410, 100, 20);
        ((PickupItem) game.pickups.get(2)).startFloat();
        byte[] saved = save(game);

        GameCanvas first = game;
        game = new GameCanvas();
        toMainMenu();
        tap(FIRE);
        frames(10);
        game.loadState(new DataInputStream(new ByteArrayInputStream(saved)));
        // Loading into a second canvas and saving again gives the same bytes, so every field
        // written is also read back in the same order.
        assertArrayEquals(saved, save(game));
        assertEquals(55, game.score);
        assertEquals(first.monsters.size(), game.monsters.size());
        assertEquals(((Enemy) first.monsters.get(4)).health, ((Enemy) game.monsters.get(4)).health);
    }

    @Test
    public void rankingKeepsTheFiveBestHighestFirst() {
        // Each handleCommand call here stores the current score. Of the seven scores, 10 and 5
        // fall out, and the rest come back as 200, 120, 80, 60, 50.
        int[] played = { 50, 120, 80, 10, 200, 5, 60 };
        newGame();
        for (int i = 0; i < played.length; i++) {
            game.score = played[i];
            game.handleCommand("主菜单");
        }
        assertArrayEquals(new int[] { 200, 120, 80, 60, 50 }, new ScoreStore().getScores());
    }

    private static byte[] save(GameCanvas canvas) {
        // Captures saveState's output as bytes so that two saves can be compared directly.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        canvas.saveState(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }
}
