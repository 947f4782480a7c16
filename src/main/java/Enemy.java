/*
 * Runs one patrolling enemy: it walks left and right (types 1, 2 and 5) or up and down (type 4)
 * inside a stored range, loses health to the player's punch, costs the player a life on contact,
 * and disappears with a score when its health runs out. The constructor sets size, health, start
 * position and direction by type. Each update does the player checks, moves, advances the frame
 * and then tests for removal. paint draws one frame from a static image per type, mirrored when
 * facing right; loadImages fills those images.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class Enemy extends Actor
{
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	public static final byte TYPE_5 = 5;
	public static final byte TYPE_6 = 6;
	public static final byte TYPE_7 = 7;
	public static final byte TYPE_8 = 8;
	/**
	 * Pixels moved per update, shared by every enemy since the fields are static.
	 */
	public static byte speedX = 3;
	public static byte speedY = 2;
	private static Image image1;
	private static Image image2;
	private static Image image4;
	private static Image image5;
	private static Image currentImage;
	/**
	 * Patrol bounds: rangeMin and rangeMax turn the horizontal walkers, rangeTop and rangeBottom
	 * turn type 4.
	 */
	private int rangeMin;
	private int rangeMax;
	private int rangeTop;
	private int rangeBottom;
	public int health;

	public Enemy() {}

	public Enemy(int topY, int bottomY, int type, int minX, int maxX)
	{
		show();

		rangeMin = minX;
		rangeMax = maxX;
		rangeTop = topY;
		rangeBottom = bottomY;
		// posY is the sprite's bottom edge, since paint draws from posY - height; types 1, 2 and 5
		// overwrite this to stand on rangeBottom.
		posY = topY;
		resetFrame();
		// Update and paint switch on the type, and only types 1, 2, 4
		// and 5 get size, health and movement.
		this.type = type;

		switch(type)
		{
			case TYPE_1:
				posX = UiUtil.randomInRange(minX, maxX);
				posY = rangeBottom;
				width = 22;
				height = 23;
				state = DIRECTION_LEFT;
				health = 2;
				break;

			case TYPE_2:
				posX = UiUtil.randomInRange(minX, maxX);
				posY = rangeBottom;
				width = 21;
				height = 21;
				state = DIRECTION_LEFT;
				health = 4;
				break;

			case TYPE_4:
				posX = minX;
				// The start height ignores topY, so if it lies outside rangeTop..rangeBottom the
				// enemy keeps going until it crosses a bound and turns.
				posY = UiUtil.randomInRange(20, 100);
				width = 18;
				height = 20;
				health = 8;
				state = DIRECTION_UP;
				break;

			case TYPE_5:
				posX = minX;
				posY = rangeBottom;
				width = 26;
				height = 23;
				state = DIRECTION_LEFT;
				health = 6;
				break;
		}

		// Cleared so contact damage applies at once. While flashing is set, paint counts flashTimer
		// down.
		flashing = false;
	}

	/**
	 * Field order must match readState: Actor fields, then health, rangeMin, rangeMax, rangeTop,
	 * rangeBottom. Errors are printed, not thrown.
	 */
	public final void writeState(DataOutputStream stream)
	{
		super.writeState(stream);

		try
		{
			stream.writeInt(health);
			stream.writeInt(rangeMin);
			stream.writeInt(rangeMax);
			stream.writeInt(rangeTop);
			stream.writeInt(rangeBottom);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads in the same order writeState writes; errors are printed and leave the remaining fields
	 * unchanged.
	 */
	public final void readState(DataInputStream stream)
	{
		super.readState(stream);

		try
		{
			health = stream.readInt();
			rangeMin = stream.readInt();
			rangeMax = stream.readInt();
			rangeTop = stream.readInt();
			rangeBottom = stream.readInt();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void loadImages()
	{
		// Each null check loads an image only once, so repeated calls cost nothing.
		if(image1 == null) image1 = UiUtil.loadImage("/images/enemy1.png");
		if(image2 == null) image2 = UiUtil.loadImage("/images/enemy2.png");
		if(image4 == null) image4 = UiUtil.loadImage("/images/enemy4.png");
		if(image5 == null) image5 = UiUtil.loadImage("/images/enemy5.png");
	}

	public final void update()
	{
		// With no lives left the enemy neither harms nor is harmed, but it keeps moving.
		if(game.player.lives > 0)
		{
			checkPlayerContact(game.player);
			checkPlayerHit(game.player);
		}

		switch(type)
		{
			case TYPE_1:
				moveHorizontal();
				updateFrame(2);
				break;

			case TYPE_2:
				moveHorizontal();
				updateFrame(5);
				break;

			case TYPE_4:
				moveVertical();
				updateFrame(2);
				break;

			case TYPE_5:
				moveHorizontal();
				updateFrame(1);
				break;
		}

		// Runs after moving, so the score and explosion appear at the updated position.
		attackPlayer();
	}

	// state 3 moves up to rangeTop, state 4 moves down to rangeBottom
	private final void moveVertical()
	{
		switch(state)
		{
			case DIRECTION_UP:
				moveY(-speedY);
				// The turn is tested after the move and the test is strict, so the enemy
				// overshoots: rangeTop 20, posY 21, speedY 2 gives 19, then it turns down.
				if(posY < rangeTop) state = DIRECTION_DOWN;
				break;

			case DIRECTION_DOWN:
				moveY(speedY);
				if(posY > rangeBottom) state = DIRECTION_UP;
				break;
		}
	}

	// state 1 moves left to rangeMin, state 2 moves right to rangeMax
	private final void moveHorizontal()
	{
		switch(state)
		{
			case DIRECTION_LEFT:
				moveX(-speedX);
				// As with the vertical turn, posX can reach rangeMin - speedX before it reverses.
				if(posX < rangeMin) state = DIRECTION_RIGHT;
				break;

			case DIRECTION_RIGHT:
				moveX(speedX);
				if(posX > rangeMax) state = DIRECTION_LEFT;
				break;
		}
	}

	public final void paint(Graphics g)
	{
		switch(type)
		{
			case TYPE_1:
				currentImage = image1;

				switch(state)
				{
					case DIRECTION_LEFT:
						if(assets.overlapsView(this))
						{
							// The source x of width * frame picks the frame from a horizontal
							// strip, e.g. type 2 at frame 3 reads from x 63.
							UiUtil.drawImageClipped(g, currentImage, assets.toScreenX(posX),
								posY - height, width * frame, 0, width, height);
						}
						break;

					case DIRECTION_RIGHT:
						if(assets.overlapsView(this))
						{
							// Facing right is drawn mirrored, so the image only needs frames
							// facing one way.
							UiUtil.drawImageMirrored(g, currentImage, assets.toScreenX(posX),
								posY - height, width * frame, 0, width, height);
						}
						break;
				}
				break;

			case TYPE_2:
				currentImage = image2;
		
				if(assets.overlapsView(this))
				{
					switch(state)
					{
						case DIRECTION_LEFT:
							UiUtil.drawImageClipped(g, currentImage, assets.toScreenX(posX),
								posY - height, width * frame, 0, width, height);
							break;

						case DIRECTION_RIGHT:
							UiUtil.drawImageMirrored(g, currentImage, assets.toScreenX(posX),
								posY - height, width * frame, 0, width, height);
							break;
					}
				}
				break;

			case TYPE_4:
				// Type 4 has a single facing, so it is never mirrored.
				currentImage = image4;

				if(assets.overlapsView(this))
				{
					UiUtil.drawImageClipped(g, currentImage, assets.toScreenX(posX),
						posY - height, width * frame, 0, width, height);
				}
				break;

			case TYPE_5:
				currentImage = image5;

				if(assets.overlapsView(this))
				{
					switch(state)
					{
						case DIRECTION_LEFT:
							UiUtil.drawImageClipped(g, currentImage, assets.toScreenX(posX),
								posY - height, width * frame, 0, width, height);
							break;

						case DIRECTION_RIGHT:
							UiUtil.drawImageMirrored(g, currentImage, assets.toScreenX(posX),
								posY - height, width * frame, 0, width, height);
							break;
					}
				}
				break;
		}

		// The flash countdown runs once per paint call, not per update.
		if(flashing)
		{
			flashTimer--;
			if(flashTimer <= 0) flashing = false;
		}
	}

	private final void attackPlayer()
	{
		// The player's special at frame 10 removes every visible enemy, each worth 10 points.
		if(assets.overlapsView(this) && game.player.type == Hero.ACTION_SPECIAL
			&& game.player.frame == 10)
		{
			hide();
			game.score += 10;
			game.explosions.spawnScore(posX, posY - height, 10);
			game.explosions.spawnExplosion(posX, posY);
		}

		// Health reaches zero through checkPlayerHit, e.g. type 1 with health 2 needs two updates
		// of overlap.
		if(health <= 0)
		{
			hide();
			game.score += 10;
			game.explosions.spawnScore(posX, posY - height, 10);
			game.explosions.spawnExplosion(posX, posY);
		}
	}

	public final void checkPlayerContact(Hero hero)
	{
		if(hero.invincibleTimer <= 0 && !flashing)
		{
			// The player in his special takes no contact damage.
			if(hero.type == Hero.ACTION_SPECIAL) return;

			// Each 3-pixel inset trims the box so grazing contact does not count: enemy posX 100,
			// width 22 and hero posX 120 give 119 > 120, which is false, so no hit.
			if(posX + 3 < hero.posX + hero.width
				&& posX + width - 3 > hero.posX
				&& posY > hero.posY - hero.height + 3
				&& posY - height < hero.posY)
			{
				hero.loseLife();
			}
		}
	}

	public final void checkPlayerHit(Hero hero)
	{
		// Health drops by one on every update the overlap lasts during the player's punch, reaching
		// 32 pixels beyond the player's facing side.
		if(hero.type != Hero.ACTION_FIRE) return;

		switch(hero.state)
		{
			case DIRECTION_LEFT:
				// The reach is hero.posX - 32 up to hero.posX: with hero.posX 150 and an enemy at
				// 125 of width 22, both 118 < 147 and 150 > 125 hold.
				if(hero.posX - 32 < posX + width
					&& hero.posX > posX
					&& hero.posY > posY - height + 3
					&& hero.posY - hero.height < posY)
				{
					health--;
				}
				break;

			case DIRECTION_RIGHT:
				// The enemy's right edge must lie past the hero's right side, and its left edge
				// within 32 pixels beyond it.
				if(hero.posX + hero.width < posX + width
					&& hero.posX + hero.width + 32 > posX
					&& hero.posY > posY - height + 3
					&& hero.posY - hero.height < posY)
				{
					health--;
				}
				break;
		}
	}

} // Enemy
