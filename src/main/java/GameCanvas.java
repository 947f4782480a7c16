/*
 * Runs the whole game as one full-screen canvas driven by a fixed-rate loop: runGameLoop repaints
 * about every 100 ms, and paint both draws and advances the current screenState. Key events, the
 * menu and pickups change state through handleCommand, showStageClear and showDeath, and paint
 * then moves between the menu, loading, play, stage clear, death and end screens. Loading is
 * spread over frames: drawLoading does one step per paint, creating the level objects on the first
 * load and only resetting them afterwards. saveState and loadState handle the stage counters first
 * and then each game object in one fixed order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import score.ScoreStore;
import audio.AudioPlayer;
import ui.UiUtil;

public class GameCanvas extends Canvas
{
  /**
   * Frame counter shared by the stage clear, death and end screens; each resets it to 0 when its
   * delay runs out.
   */
  private int animTimer;/* animation timer */
  /**
   * Used for the full-screen fills and centring in this class; UiUtil keeps its own SCREEN_WIDTH
   * and SCREEN_HEIGHT.
   */
  public final int screenWidth = 176;/* screen width */
  public final int screenHeight = 204;/* screen height */
  public final int panelWidth = 160;/* panel width */
  public final int panelHeight = 152;/* panel height */
  /**
   * Runs from 1 to 4; clearing stage 4 leads to the all-clear screen instead of another load.
   */
  public int stage;/* current stage */
  /**
   * Counts spare tries. A new game starts at 2, and the death screen goes to game over only when
   * the count falls below 0, so the third death ends the game.
   */
  public int lives;/* player lives */
  public int score;/* player score */
  private final byte STATE_MENU = 0;/* menu state */
  private final byte STATE_LOADING = 1;/* loading state */
  public final byte STATE_PLAYING = 3;/* playing state */
  private final byte STATE_STAGE_CLEAR = 5;/* stage clear state */
  private final byte STATE_DEATH = 7;/* death state */
  private final byte STATE_ALL_CLEAR = 8;/* all stages clear */
  private final byte STATE_GAME_OVER = 9;/* game over */
  private final byte STATE_EXIT = 10;/* exit state */
  public byte screenState;/* current screen state */
  private boolean soundOn = true;/* sound enabled */
  private GameMenu menu;/* menu panel */
  private DialogPanel dialog;/* dialog panel */
  public Hero player;/* player hero */
  public LevelScene scene;/* level data */
  public LevelLayer monsters;/* monster layer */
  public ExplosionLayer explosions;/* effect layer */
  public PickupLayer pickups;/* pickup layer */
  private final Font font = UiUtil.font;/* panel font */
  private Image endImage;/* end image cache */
  private Image loadingImage;/* loading image */
  private AudioPlayer audio;/* audio player */
  /**
   * 0 until the energy-full dialog has been shown in the current stage, then 1. It is saved with
   * the game, so a reloaded stage does not show the dialog again.
   */
  private int subState;/* sub state */
  /**
   * Frames left during which the dialog stays painted even after showDialog has been cleared.
   */
  private int dialogTimer;/* dialog timeout */
  /**
   * True when the current loading run should restore a saved game instead of starting fresh;
   * cleared at the last step.
   */
  private boolean loading;/* load game flag */
  /**
   * Index of the next loading step. The last step sets it to -1, so the increment after the switch
   * brings it back to 0 for the next load.
   */
  private int loadStep = 0;/* loading step */
  /**
   * True until the first loading run finishes. While it holds, loading creates the dialog, scene,
   * hero and layers; afterwards it only reloads them.
   */
  private boolean needInit;/* need init flag */
  private boolean showDialog;/* show dialog flag */
  /**
   * False while the canvas is hidden, which stops the loop from repainting.
   */
  private boolean visible = true;/* running visible */
  /**
   * Set only by a second exit command; it ends runGameLoop.
   */
  private boolean quit = false;/* quit flag */

  public GameCanvas()
  {
    setFullScreenMode(true);/* full screen */
    initAudio();
    menu = new GameMenu(this);

    // Hands this canvas to the Actor and ObjectList statics so that game objects can reach the
    // shared game state.
    Actor.setGame(this);
    ObjectList.setGame(this);

    needInit = true;
    screenState = STATE_MENU;
    loadingImage = UiUtil.loadImage("/images/load.png");
  }

  public final void saveState(DataOutputStream output)
  {
    // The four counters come first, in the order loadState reads them. A write failure is only
    // printed, and the object sections are still written.
    try
    {
      output.writeInt(stage);
      output.writeInt(lives);
      output.writeInt(score);
      output.writeInt(subState);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    
    // Each object writes its own section; this order must match loadState exactly.
    player.writeState(output);
    scene.writeState(output);
    monsters.writeItems(output);
    explosions.writeItems(output);
    pickups.writeItems(output);
  }

  /**
   * Mirrors saveState field for field. It needs player, scene, monsters, explosions and pickups to
   * exist already, which is why loading calls it only at step 10.
   */
  public final void loadState(DataInputStream input)
  {
    try
    {
      // A read failure leaves the counters partly updated, and the objects still go on reading
      // from the stream.
      stage = input.readInt();
      lives = input.readInt();
      score = input.readInt();
      subState = input.readInt();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    
    player.readState(input);
    scene.readState(input);
    monsters.loadItems(input);
    explosions.loadExplosions(input);
    pickups.loadItems(input);
  }

  private void initAudio()/* init audio */
  {
    audio = new AudioPlayer();
  }

  public final void playMusic(String fileBase)
  {
    // With sound off nothing loads or plays. Only names ending in start have music; any other name
    // is ignored.
    if (!soundOn)/* skip */
    {
      return;
    }

    if (fileBase.endsWith("start"))
    {
      audio.load("/sound/start.mid");
      audio.setLoops(-1);
      audio.play();
    }
  }

  public final void resumeMusic()
  {
    // Reads the menu setting first, so a change made while paused decides between pausing and
    // restarting the start track.
    refreshSoundSetting();
    
    if (!soundOn)
    {
      audio.pause();
    }
    else
    {
      playMusic("start");
    }
  }

  public final void pauseMusic()/* pause audio */
  {
    if (!soundOn)
    {
      return;
    }
    
    audio.pause();
  }

  private void refreshSoundSetting()
  {
    soundOn = menu.isSoundOn();
  }

  public void setLoading(boolean isLoading)
  {
    loading = isLoading;
    
    // A new game resets the counters; a load keeps them until the saved values are read in.
    if (!isLoading)
    {
      lives = 2;/* default */
      score = 0;/* default */
      stage = 1;/* default */
      subState = 0;/* default */
    }
    
    screenState = STATE_LOADING;/* load state */
  }

  /**
   * Draws the loading screen and then performs step loadStep, one step per paint, so the bar grows
   * by one dot per frame. The dots start 48 px right of the image and sit 4 px apart: after three
   * steps they cover x + 48 to x + 58.
   */
  private void drawLoading(Graphics graphics, int progress)
  {
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, screenWidth, screenHeight);

    // Centred horizontally and placed 20 px above the bottom edge; anchor 20 is Graphics.TOP |
    // Graphics.LEFT.
    int x = (screenWidth - loadingImage.getWidth()) >> 1;
    int y = screenHeight - loadingImage.getHeight() - 20;
    graphics.drawImage(loadingImage, x, y, 20);/* draw loading image */

    graphics.setColor(0xff0000);
    for (int i = 0; i < loadStep; i++)
    {
      graphics.fillRect(x + 48 + i * 4, y + 11, 3, 6);/* draw dot */
    }

    switch (loadStep)
    {
    case 0:
      if (needInit)
      {
        dialog = new DialogPanel(this);
      }
      break;
      
    case 1:
      if (loading)
      {
        new RecordStorage().loadValue(this);/* load value */
      }
      break;
      
    case 2:
      if (needInit)
      {
        scene = new LevelScene(this);
      }
      // Reloaded on every load, including later stages that reuse the existing scene object.
      scene.loadLevel();/* reload scene */
      break;
      
    case 3:
      if (needInit)
      {
        player = new Hero();
      }
      player.resetState();/* reset player */
      break;
      
    case 4:
      if (needInit)
      {
      }
      break;
      
    case 5:
      if (needInit)
      {
        monsters = new LevelLayer(this);/* create enemy layer */
      }
      monsters.loadLevel();
      break;
      
    case 7:
      if (needInit)
      {
        explosions = new ExplosionLayer();/* create effect layer */
      }
      explosions.reset();
      break;
      
    case 8:
      refreshSoundSetting();
      break;
      
    case 9:
      try
      {
        if (needInit)
        {
          pickups = new PickupLayer(this);
        }
        pickups.buildLevel();/* reload pickup layer */
      }
      catch (Exception exception)
      {
        System.out.println("Exception");
      }
      break;
      
    case 10:
      // Set to -1 so the increment below restarts the next load at step 0.
      loadStep = -1;

      if (loading)
      {
        // The saved game is read at this step because by now every object it fills exists.
        new RecordStorage().loadState(this);/* load saved */
        loading = false;
        screenState = STATE_PLAYING;/* continue */
      }
      else
      {
        // A fresh start, or the next stage, opens with the road hint dialog.
        screenState = STATE_PLAYING;
        
        /* dialog help */
        showDialog = true;
        dialog.setType(DialogPanel.TYPE_ROAD);
      }
      needInit = false;
      break;
    }
    loadStep++;
  }

  /**
   * Reloads the same objects as loading steps 2 to 9 in a single call, without touching stage,
   * lives, score or subState.
   */
  private void resetStage()
  {
    player.resetState();
    scene.loadLevel();
    monsters.loadLevel();
    explosions.reset();
    pickups.buildLevel();
  }

  /**
   * Called once per loop pass. Besides drawing, each branch advances timers and may change
   * screenState, so every game tick happens here.
   */
  public void paint(Graphics graphics)
  {
    switch (screenState)
    {
    case STATE_MENU:/* menu state */
      menu.paint(graphics);/* draw menu */
      
      if (showDialog)
      {
        dialog.paintDialog(graphics);
      }
      break;
      
    case STATE_LOADING:/* load state */
      drawLoading(graphics, 186);
      break;
      
    case STATE_PLAYING:
      // Shows the energy-full dialog once per stage, when LevelScene.progress reaches its cap of
      // 5. subState 1 blocks repeats, and dialogTimer keeps the dialog up for at least 15 frames,
      // about 1.5 s at the 100 ms frame rate.
      if (subState == 0 && LevelScene.progress == 5)
      {
        showDialog = true;
        dialog.setType(DialogPanel.TYPE_ENERGY_FULL);
        
        subState = 1;
        dialogTimer = 15;
      }

      // Pickups and monsters are drawn under the hero, with explosions and the HUD on top.
      scene.paint(graphics);
      pickups.drawItems(graphics);
      monsters.paintItems(graphics);
      scene.updateState(player);
      player.paint(graphics);
      explosions.drawExplosions(graphics);
      scene.paintHud(graphics);
      
      if (showDialog || dialogTimer > 0)
      {
        dialog.paintDialog(graphics);
      }
      
      if (dialogTimer > 0)
      {
        dialogTimer--;
      }
      break;
      
    case STATE_STAGE_CLEAR:
      scene.paint(graphics);
      pickups.drawItems(graphics);
      monsters.paintItems(graphics);
      player.paint(graphics);
      explosions.drawExplosions(graphics);
      scene.paintHud(graphics);
      scene.updateState(player);

      graphics.setColor(0xff0000);/* pass color */
      graphics.setFont(font);
      String str = "恭喜过关";
      graphics.drawString(str, (screenWidth - font.stringWidth(str)) / 2, 92, 0);

      // After 26 frames, about 2.6 s, the next stage loads; clearing stage 4 shows the all-clear
      // screen instead. Because needInit is false by then, the loader only resets the existing
      // objects.
      animTimer++;
      if (animTimer > 25)
      {
        animTimer = 0;
        
        if (stage > 3)
        {
          screenState = STATE_ALL_CLEAR;
        }
        else
        {
          stage++;
          subState = 0;/* energy dialog again in the next stage */
          screenState = STATE_LOADING;
        }
      }
      break;
      
    case STATE_DEATH:
      scene.paint(graphics);
      pickups.drawItems(graphics);
      monsters.paintItems(graphics);
      explosions.drawExplosions(graphics);
      scene.paintHud(graphics);

      // After 21 frames a life is spent. For example, lives at 0 becomes -1, the game-over screen
      // follows and lives is shown as 0. The hero is not painted during this screen.
      animTimer++;
      if (animTimer > 20)
      {
        lives--;
        
        if (lives < 0)
        {
          screenState = STATE_GAME_OVER;
          lives = 0;
        }
        else
        {
          screenState = STATE_PLAYING;/* continue */
        }
        
        animTimer = 0;
      }
      break;
      
    case STATE_ALL_CLEAR:/* clear state */
      scene.paint(graphics);
      pickups.drawItems(graphics);
      monsters.paintItems(graphics);
      player.paint(graphics);
      explosions.drawExplosions(graphics);
      scene.paintHud(graphics);
      scene.updateState(player);

      // The end image is loaded on first use and dropped on leaving, so this screen and the
      // game-over screen each load their own picture into the shared field.
      if (endImage == null)
      {
        endImage = UiUtil.loadImage("/images/over.png");
      }
      
      graphics.drawImage(endImage, (screenWidth - endImage.getWidth()) / 2,
          (screenHeight - endImage.getHeight()) / 2, 0);/* draw */

      animTimer++;
      if (animTimer > 25)
      {
        animTimer = 0;
        endImage = null;
        // Returning to the main menu also records the score as a high score.
        handleCommand("主菜单");
      }
      
      break;
      
    case STATE_GAME_OVER:
      scene.paint(graphics);
      pickups.drawItems(graphics);
      monsters.paintItems(graphics);
      explosions.drawExplosions(graphics);
      scene.paintHud(graphics);
      scene.updateState(player);

      if (endImage == null)
      {
        endImage = UiUtil.loadImage("/images/gameover.png");
      }
      graphics.drawImage(endImage, (screenWidth - endImage.getWidth()) / 2,
          (screenHeight - endImage.getHeight()) / 2, 0);/* draw */

      animTimer++;
      if (animTimer > 25)
      {
        animTimer = 0;
        endImage = null;
        handleCommand("主菜单");
      }
      break;
      
    case STATE_EXIT:/* exit state */
      drawSplash(graphics);
      break;
      
    default:
      break;
    }
  }

  private final void drawSplash(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, screenWidth, screenHeight);
    // Draws eight credit lines, starting 40 px from the top.
    UiUtil.drawTextLines(g, UiUtil.creditLines, 0, 8, 40);
  }

  public final void showStageClear()
  {
    screenState = STATE_STAGE_CLEAR;
  }

  /**
   * Compares the score with the fifth entry of the stored list and writes the list back only when
   * the score beats it.
   */
  private final void saveHighScore()
  {
    ScoreStore scoreStore = new ScoreStore();
    
    int[] recordList = scoreStore.getScores();
    
    if (recordList[4] < score)/* last entry */
    {
      recordList[4] = score;
      scoreStore.saveScores(recordList);
    }
  }

  public void keyPressed(int keyCode)
  {
    // While a dialog is shown on the menu or in play, a key only closes it and does nothing else.
    int cmd = translateKey(keyCode);

    switch (screenState)
    {
    case STATE_MENU:/* menu state */
      if (showDialog)
      {
        showDialog = false;
      }
      else
      {
        menu.handleKey(cmd);
      }
      break;
      
    case STATE_PLAYING:/* playing state */
      if (showDialog)
      {
        showDialog = false;
      }
      else
      {
        switch (cmd)
        {
        // KEY_SOFT_2 reaches this switch only because translateKey passes it through unmapped.
        case UiUtil.KEY_SOFT_2:/* soft key */
          handleCommand("游戏菜单");
          break;
          
        // Pound saves and returns at once, as does every key passed on to the hero.
        case KEY_POUND:/* pound key */
          handleCommand("保存进度");
          return;
          
        default:
          player.onKeyPressed(cmd);
          return;
          
        }
      }
      break;
      
    case STATE_EXIT:/* exit state */
      // On the credits screen any key sends the second exit command, which sets quit because
      // screenState is already STATE_EXIT.
      pauseMusic();
      handleCommand("退出游戏");
      break;
      
    default:
      break;
      
    }
  }

  public void keyReleased(int keyCode)
  {
    int cmd = translateKey(keyCode);

    // Key releases reach the hero only during play.
    if (screenState == STATE_PLAYING)/* playing state */
    {
      player.onKeyReleased(cmd);
    }
  }

  private int translateKey(int keyCode)
  {
    int cmd;
    
    // Digits, both soft keys and pound keep their raw codes so the switches can test them. Every
    // other key becomes a game action such as UP or FIRE through getGameAction.
    if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == UiUtil.KEY_SOFT_2
        || keyCode == UiUtil.KEY_SOFT_1 || keyCode == KEY_POUND)
    {
      cmd = keyCode;/* raw key */
    }
    else
    {
      cmd = this.getGameAction(keyCode);
    }
    
    return cmd;
  }

  public final void handleCommand(String cmd)
  {
    // Commands arrive as the menu's label strings; a string that matches no branch does nothing.
    if (cmd.equals("主菜单"))
    {
      saveHighScore();
      
      screenState = STATE_MENU;
      menu.handleAction("主菜单");
    }
    else if (cmd.equals("游戏菜单"))
    {
      screenState = STATE_MENU;
      menu.handleAction("游戏菜单");
    }
    else if (cmd.equals("保存进度"))
    {
      saveProgress();
    }
    else if (cmd.equals("保存进度返回"))
    {
      showDialog = false;/* close dialog */
    }
    else if (cmd.equals("新游戏"))
    {
      setLoading(false);/* new game */
    }
    else if (cmd.equals("继续游戏"))
    {
      screenState = STATE_PLAYING;/* continue */
    }
    else if (cmd.equals("主角死亡继续"))
    {
      // resetStage rebuilds the stage before play resumes after a death.
      resetStage();
      screenState = STATE_PLAYING;/* continue */
    }
    else if (cmd.equals("开始游戏"))
    {
      screenState = STATE_PLAYING;
    }
    else if (cmd.equals("保存进度"))
    {
      saveProgress();
    }
    else if (cmd.equals("载入进度"))
    {
      setLoading(true);/* load */
    }
    else if (cmd.equals("游戏结束"))/* forced end */
    {
      screenState = STATE_GAME_OVER;
    }
    else if (cmd.equals("退出游戏"))/* exit */
    {
      // The first exit command shows the credits screen; only a second one, sent from a key press
      // there, ends the loop.
      if (STATE_EXIT == screenState)
      {
        quit = true;
      }
      else
      {
        screenState = STATE_EXIT;
      }
    }
  }

  public void showDeath()
  {
    screenState = STATE_DEATH;
  }

  private final void saveProgress()
  {
    // Writes the game, then shows the saved icon until the next key press.
    new RecordStorage().save(this);/* save */
    
    dialog.setType(DialogPanel.TYPE_SAVED);
    showDialog = true;
  }

  public void hideNotify()
  {
    pauseGame();
  }

  public void showNotify()
  {
    resumeGame();
  }

  private void pauseGame()
  {
    visible = false;/* stop */
    
    pauseMusic();
    
    // Releases any held key on the hero so it does not keep moving. Play is then swapped for the
    // game menu, so returning to the canvas does not resume play at once.
    if (screenState == STATE_PLAYING)
    {
      player.onKeyReleased(0);
      
      if (screenState == STATE_PLAYING)
      {
        /* force show menu */
        showDialog = false;
        dialogTimer = 0;
        handleCommand("游戏菜单");
      }
    }
  }

  private void resumeGame()
  {
    // Music restarts only when the canvas had actually been hidden, not on the first show.
    if (!visible)
    {
      resumeMusic();
    }
    
    visible = true;/* run */
  }

  /**
   * Blocks the calling thread until quit is set, then returns true. Each visible pass paints
   * synchronously and sleeps out the rest of 100 ms: 30 ms of work gives a 70 ms sleep, and a pass
   * of 100 ms or more starts the next one at once.
   */
  public boolean runGameLoop()
  {
    visible = true;/* init run */
    while (!quit)
    {
      if (visible)/* run */
      {
        long currentTime = System.currentTimeMillis();
        repaint();
        serviceRepaints();

        long workTime = System.currentTimeMillis() - currentTime;
        if (workTime < 100)/* frame time */
        {
          try
          {
            Thread.sleep(100L - workTime);/* wait */
          }
          catch (Exception exception)
          {
          }
        }
      }
    }
    return quit;
  }
  
  public static final boolean DEBUG = false;
}
