/*
 * Models a collectible lying in the level: coins of types 1 to 5, medicine and the stage-exit pass
 * item. drawItem is the per-frame entry point; it skips items outside the view, tests collection
 * against the hero through checkPickup and draws from four shared images loaded by loadImages.
 * Collection can also start through startFloat, which begins a short upward float that pays out a
 * few frames later in drawItem. Either path adds score, refills lives or ends the stage through
 * the shared GameCanvas, and then hides the item.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

/**
 * The item type: 1 to 5 are coins, 6 is medicine, 10 is the pass item.
 */
public class PickupItem extends Actor
{
  public static final byte TYPE_COIN = 1;/* coin */
  public static final byte TYPE_PASS = 10;/* pass */
  public static final byte TYPE_MEDICINE = 6;/* medicine */
  /**
   * Shared by all items and loaded once by loadImages, which must run before any item is drawn.
   */
  private static Image moneyImage;/* money img */
  private static Image passImage;/* pass img */
  private static Image medicineImage;/* medicine img */
  private static Image gemImage;/* gem img */
  /**
   * 0 while the item rests. startFloat sets it to -2, and each drawItem then lifts the item 3 px
   * more until the reward is paid.
   */
  private int floatOffset;/* float offset */
  /**
   * The constructor sets this only for the pass item. Coins and medicine that are not special are
   * drawn with the gem image and are not collected by touch in drawItem.
   */
  public boolean special;/* is special */

  public PickupItem()
  {
    super();
  }

  public static void loadImages()/* load images */
  {
    if (moneyImage == null)
    {
      moneyImage = UiUtil.loadImage("/images/money.png");
    }
    if (passImage == null)
    {
      passImage = UiUtil.loadImage("/images/pass.png");
    }
    if (medicineImage == null)
    {
      medicineImage = UiUtil.loadImage("/images/medicine.png");
    }
    if (gemImage == null)
    {
      gemImage = UiUtil.loadImage("/images/baoshi.png");
    }
  }

  /**
   * Adds nothing to what Actor writes, so floatOffset and special are not stored by this class.
   */
  public final void writeState(DataOutputStream output)
  {
    super.writeState(output);
  }
  
  public final void readState(DataInputStream input)
  {
    super.readState(input);
  }

  /**
   * tileX and tileY go straight into posX and posY; the special-item drawing treats posY as the
   * item's bottom edge.
   */
  public PickupItem(int tileX, int tileY, int type)
  {
    super();

    show();

    posX = tileX;
    posY = tileY;
    this.type = type;/* item type */

    /* init body size */
    switch (type)
    {
    case TYPE_COIN:
    case 2:
    case 3:
    case 4:
    case 5:
      width = 17;
      height = 17;
      break;
      
    case TYPE_MEDICINE:/* medicine */
      width = 18;
      height = 18;
      break;
      
    case TYPE_PASS:
      width = 29;
      height = 31;
      special = true;
      break;
      
    }
    resetFrame();/* init frame */
  }

  public void drawItem(Graphics graphics)
  {
    // Items outside the view are neither drawn nor tested for collection.
    if (!Actor.assets.overlapsView(this))/* in view */
    {
      return;
    }

    switch (type)/* item type */
    {
    case TYPE_COIN:/* coin */
    case 2:
    case 3:
    case 4:
    case 5:
      // Only special coins animate and can be picked up. frame selects a 17 px cell across the
      // coin strip, so frame 2 reads from x 34.
      if (special)
      {
        checkPickup(Actor.game.player);
        
        updateFrame(6);

        UiUtil.drawImageClipped(graphics, moneyImage, Actor.assets.toScreenX(posX), posY + floatOffset - height, width
            * frame, 0, width, height);
      }
      else
      {
        // Other coins are drawn as a gem, 5 px right of and 6 px below the position.
        UiUtil.drawImageClipped(graphics, gemImage, Actor.assets.toScreenX(posX) + 5, posY + 6, 0, 0,
            width, height);/* gem */
      }
      break;
      
    case TYPE_MEDICINE:/* medicine */
      if (special)
      {
        checkPickup(Actor.game.player);
        
        if (Actor.assets.overlapsView(this))
        {
          UiUtil.drawImageClipped(graphics, medicineImage, Actor.assets.toScreenX(posX), posY + floatOffset - height, 0,
              0, width, height);/* medicine */
        }
      }
      else
      {
        UiUtil.drawImageClipped(graphics, gemImage, Actor.assets.toScreenX(posX) + 5, posY + 6, 0, 0,
            width, height);/* gem */
      }
      break;
      
    case TYPE_PASS:/* pass */
      checkPickup(Actor.game.player);

      updateFrame(6);

      if (Actor.assets.overlapsView(this))
      {
        UiUtil.drawImageClipped(graphics, passImage, Actor.game.scene.toScreenX(posX), posY + floatOffset - height, 0,
            0, width, height);/* item */
      }
      break;
      
    default:
      break;
    }

    // Float trace: -2 becomes -5, then -8, then -11, which passes -9, so the reward is paid on the
    // third frame after startFloat.
    if (floatOffset < 0)/* offset */
    {
      floatOffset -= 3;
      
      if (floatOffset < -9)/* end */
      {
        switch (type)
        {
        case TYPE_COIN:/* coin */
        case 2:
        case 3:
        case 4:
        case 5:
          // A coin of type t is worth 5 + 5t, from 10 for type 1 to 30 for type 5, the same as a
          // touch pickup.
          Actor.game.score += 5 + 5 * type;
          Actor.game.explosions.spawnScore(posX, posY - height, 5 + 5 * type);
          hide();

          // Coins raise the energy meter only while Hero.comboStep is below 3. The meter stops at
          // 5, the value that triggers the energy-full dialog in GameCanvas.
          if (Hero.comboStep < 3)
          {
            LevelScene.progress++;
            if (LevelScene.progress > 5)
            {
              LevelScene.progress = 5;
            }
          }
          break;
          
        case TYPE_MEDICINE:/* medicine */
          // Medicine adds one hero life, capped at 3.
          Actor.game.player.lives++;
          if (Actor.game.player.lives > 3)
          {
            Actor.game.player.lives = 3;/* max */
          }
          hide();
          break;
          
        case TYPE_PASS:/* pass */
          Actor.game.score += 200;
          Actor.game.explosions.spawnScore(posX, posY - height, 200);
          hide();

          // Switches the canvas to the stage-clear screen, which loads the next stage after its
          // delay.
          Actor.game.showStageClear();
          break;
          
        default:
          break;
        }
      }
    }
  }

  public final void startFloat()/* enter float */
  {
    // A float starts only from rest, so repeated calls cannot restart or stack one; the pass item
    // never floats.
    if (floatOffset == 0)
    {
      switch (type)
      {
      case TYPE_COIN:/* coin */
      case 2:
      case 3:
      case 4:
      case 5:
        floatOffset = -2;
        break;

      case TYPE_MEDICINE:/* medicine */
        floatOffset = -2;
        break;

      default:
        break;
      }
    }
  }

  /**
   * Overlap test on the hero's box, with a 3 px inset on each side and 10 px at the item top. A
   * hidden or dead hero, or one punching or standing, collects nothing.
   */
  private final void checkPickup(Hero player)// item collect
  {
    // Example: a coin at posX 100 and posY 150, 17 px square, is taken when the hero's right edge
    // passes 103, its left edge is below 114, its bottom posY is above 143 and its top is above
    // 150.
    if (player.visible 
        && player.lives > 0 
        && player.type != Hero.ACTION_FIRE 
        && player.type != Hero.ACTION_STAY 
        && posX + 3 < player.posX + player.width 
        && posX + width - 3 > player.posX
        && posY - height + 10 < player.posY
        && posY > player.posY - player.height)
    {
      switch (type)
      {
      case TYPE_COIN:/* coin */
      case 2:
      case 3:
      case 4:
      case 5:
        Actor.game.score += 5 + 5 * type;
        Actor.game.explosions.spawnScore(posX, posY - height, 5 + 5 * type);
        
        if (Hero.comboStep < 3)
        {
          LevelScene.progress++;
          
          if (LevelScene.progress > 5)
          {
            LevelScene.progress = 5;
          }
        }
        hide();
        break;

      case TYPE_MEDICINE:/* medicine */
        Actor.game.player.lives++;
        
        if (Actor.game.player.lives > 3)
        {
          Actor.game.player.lives = 3;/* max */
        }
        hide();
        break;

      case TYPE_PASS:/* pass */
        Actor.game.score += 200;
        Actor.game.explosions.spawnScore(posX, posY - height, 200);
        hide();

        Actor.game.showStageClear();
        break;

      default:
        break;
      }
    }
  }
}
