/*
 * Drives the title and menu screens of a fixed 176x204 MIDP game as one state machine held in
 * menuState. Each paint call draws one frame of the current screen and counts frames to advance
 * the timed logo and splash screens. handleKey moves cursors, opens sub-screens and records
 * previousState, so settings and help can return to whichever menu opened them. Actions that
 * affect the game itself go through handleAction, which forwards them as command strings to the
 * canvas. Cursor, page and save-availability fields persist between calls, so a screen reopens
 * where it was left unless its entry path resets them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import score.ScoreStore;
import ui.UiUtil;

public class GameMenu {
    /**
     * Values stored in menuState; startup runs LOGO1, LOGO2, SPLASH, then MAIN_MENU, each step
     * taken by frame counts in paint.
     */
    private final byte STATE_SPLASH = 1;
    private final byte STATE_MAIN_MENU = 2;
    private final byte STATE_SETTINGS = 3;
    private final byte STATE_HELP = 4;
    private final byte STATE_GAME_MENU = 5;
    private final byte STATE_RANKING = 6;
    private final byte STATE_INFO = 7;
    private final byte STATE_LOGO1 = 8;
    private final byte STATE_LOGO2 = 9;
    /**
     * Starts on STATE_LOGO1, so the first paint shows the first logo.
     */
    private int menuState = STATE_LOGO1;
    /**
     * Highlighted row shared by the main menu (0-6) and the in-game menu (0-5); handleAction
     * resets it to 0 whenever it switches between them.
     */
    private int menuCursor;
    private Image splashImage;

    private final int SCREEN_WIDTH = 176; // 屏幕宽度
    private final int SCREEN_HEIGHT = 204; // 屏幕高度
    private final Font font = UiUtil.instance.font;
    /**
     * True when a saved game exists; read in the constructor and on return to the main menu, it
     * lets the main-menu cursor reach row 1 (load).
     */
    private boolean hasSavedGame;
    /**
     * Cleared after choosing save in the in-game menu so the cursor then skips row 1; set back to
     * true when handleAction opens the in-game menu.
     */
    private boolean canSave = true;
    /**
     * 0 means sound on and 1 off; it is applied to soundOn only on confirm.
     */
    private int settingsCursor;
    private boolean soundOn = true;
    /**
     * True while a help topic's text is shown, false while the four-item topic list is shown;
     * helpCursor picks the topic.
     */
    private boolean helpPageOpen = false;
    private int helpCursor = 0;
    /**
     * Fourteen lines, shown seven per page as helpPage 0 and 1.
     */
    private final String controlsText[] = { "T菜单操作", "上/下键：移动光标", "右软键/确定键：确定", "左软键：返回", "T游戏操作", "1键：向左斜跳", "3键：向右斜跳",
            "4/左键：左移主角", "6/右键：右移主角", "2/上键：主角跳起", "5/确定键：普通攻击", "9键：特殊攻击", "#键：保存游戏", "右软键：调出菜单" };

    /**
     * Twelve lines, passed to drawTextLines in windows of seven by drawStoryPage.
     */
    private final String storyText[] = { "炎魔为了得到大地的", "统治权，引出了地核", "之火，世界仿佛出现", "了10个太阳一般，炙", "烈的火焰烘烤大地，", "大量的生命在失去水", "分的情况下没有了生", "机，只有一切生命的", "起源水结晶才能平息", "这场浩劫，危难时刻", "小仙人掌维达勇敢的", "站了出来……" };

    private final String gameplayText[] = { "游戏中玩家利用拳击", "或大招攻击敌人。玩", "家需要躲避敌人和坑", "洼的陷阱洞穴。" };

    private final String itemsText[] = { "游戏中有金币，吃到", "加上相应的分数。在", "失血的情况下吃到血", "瓶加一格血。到达关", "底路标位置，进入下", "一关。" };

    /**
     * Page within the open help topic; handleKey keeps it at 0 or 1 and resets it to 0 each time a
     * topic is opened.
     */
    private int helpPage = 0;

    private final int HELP_LINE_SPACING = 20;

    /**
     * Page of the info screen, 0 or 1, reset to 0 on entry from the main menu.
     */
    private int infoPage = 0;

    private final int INFO_LINE_SPACING = 20;

    private GameCanvas canvas;

    /**
     * Menu state to return to from settings or help, set just before entering either, so the same
     * screens serve both the main menu and the in-game menu.
     */
    private int previousState;

    private Image gameMenuImage;

    private Image gameMenuSelectImage;

    private Image helpImage;

    private Image helpSelectImage;

    private Image settingsImage;

    private Image settingsSelectImage;

    private Image softKeyImage;

    private Image flagImage;

    private Image backgroundImage;

    private Image mainMenuImage;

    private Image mainMenuSelectImage;

    /**
     * Current 11-pixel cell of the flag strip, 0 to 3, stepped once per drawSelector call.
     */
    private int flagFrame = 0;

    /**
     * Filled by loadScores each time the ranking is opened; drawRanking draws one row per entry.
     */
    private int[] scores;

    /**
     * Paint count for the current timed screen; reset to 0 at each switch, so each logo and the
     * splash last 15 paints.
     */
    private int frameCounter = 0;

    /**
     * Loads every menu image up front and reads the save state, so the first paint can show logo1
     * at once.
     */
    public GameMenu(GameCanvas c) {
        canvas = c;
        softKeyImage = UiUtil.instance.loadImage( "/images/1.png");
        gameMenuImage = UiUtil.instance.loadImage( "/images/game.png" );
        gameMenuSelectImage = UiUtil.instance.loadImage(  "/images/gameSelect.png");
        splashImage = UiUtil.instance.loadImage(  "/images/logo1.png" );
        settingsImage = UiUtil.instance.loadImage(   "/images/set.png" );
        settingsSelectImage = UiUtil.instance.loadImage(   "/images/setSelect.png" );
        helpImage = UiUtil.instance.loadImage(  "/images/help.png" );
        helpSelectImage = UiUtil.instance.loadImage(  "/images/helpSelect.png" );
        flagImage = UiUtil.instance.loadImage( "/images/flag.png" );
        backgroundImage = UiUtil.instance.loadImage(   "/images/menuBack.png" );
        mainMenuImage = UiUtil.instance.loadImage(  "/images/menu.png" );
        mainMenuSelectImage = UiUtil.instance.loadImage(  "/images/menuSelect.png" );
        refreshSaveState();
    }

    // 右下角的确定键图标
    private final void drawConfirmKey(Graphics g) {
        // softKeyImage holds two 17x17 cells side by side: the cell at source x 0 is drawn
        // bottom-right at (151,184), the cell at 17 bottom-left at (8,184).
        UiUtil.instance.drawImageClipped(g, softKeyImage, 151, 184, 0, 0, 17, 17);
    }

    // 左下角的返回键图标
    private final void drawBackKey(Graphics g) {
        UiUtil.instance.drawImageClipped(g, softKeyImage, 8, 184, 17, 0, 17, 17);
    }

    /**
     * Draws the same cell at the same spot as drawConfirmKey.
     */
    private final void drawConfirmKeyAlt(Graphics g) {
        UiUtil.instance.drawImageClipped(g, softKeyImage, 151, 184 , 0, 0, 17, 17);
    }

    /**
     * Draws the same cell at the same spot as drawBackKey.
     */
    private final void drawBackKeyAlt(Graphics g) {
        UiUtil.instance.drawImageClipped(g, softKeyImage, 8, 184, 17, 0, 17, 17);
    }

    private void refreshSaveState() {
        // Uses a fresh RecordStorage on each call, so a save made during play shows up when the
        // main menu is reopened through handleAction("主菜单").
        hasSavedGame = (new RecordStorage()).getActive();
    }

    /**
     * Draws the menu background, then two animated flags at x 40 and 122 beside the highlighted
     * row; the +2 offset centres the 11-pixel flag on a 13-pixel row. Example: spacing 14, y 48,
     * index 3 puts the flags at y 92. Because the background is drawn here, callers must call this
     * before drawing their rows, or the rows would be painted over.
     */
    private void drawSelector(Graphics g, int x, int y, int spacing, int itemCount, int selectedIndex) {
        drawBackground(g);
        drawImageFlag(g, 40, y + spacing * selectedIndex + 2);
        drawImageFlag(g, 122, y + spacing * selectedIndex + 2);
        // Advances the animation one frame per paint, cycling 0, 1, 2, 3.
        flagFrame = (flagFrame + 1) % 4;
    }

    private void drawImageFlag(Graphics g, int x, int y) {
        // Source x 11*flagFrame picks one frame; frame 2 is copied from x 22.
        UiUtil.instance.drawImageClipped(g, flagImage, x, y, 11 * flagFrame, 0, 11, 11);
    }

    public final void drawBackground(Graphics g) {
        UiUtil.instance.drawImageClipped(g, backgroundImage, 0, 0, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    /**
     * mainMenuImage is a vertical strip of seven 13-pixel labels; row i is copied from source y
     * 13*i to screen y + 14*i, then the matching slice of mainMenuSelectImage covers the
     * highlighted row. Example: with y 48 and cursor 3, source y 39 is drawn at screen y 90.
     */
    private void drawMainMenu(Graphics g, int x, int y) {
        drawSelector(g, x, y, 14, 7, menuCursor); // 画背旗

        for (int i = 0; i < 7; i++) {
            UiUtil.instance.drawImageClipped(g, mainMenuImage, x, y + i * 14, 0, (i * 13), mainMenuImage.getWidth(), 13);
        }

        UiUtil.instance.drawImageClipped(g, mainMenuSelectImage, x, y + 14 * menuCursor, 0, 13 * menuCursor,
                mainMenuSelectImage.getWidth(), 13);

        drawConfirmKey(g);
    }

    /**
     * Same layout as the main menu but with six labels; paint places it at y 52.
     */
    private void drawGameMenu(Graphics g, int x, int y) {
        drawSelector(g, x, y, 14, 6, menuCursor); // 画背旗

        for (int i = 0; i < 6; i++) {
            UiUtil.instance.drawImageClipped(g, gameMenuImage, x, y + i * 14, 0, (i * 13), gameMenuImage.getWidth(), 13);
        }

        UiUtil.instance.drawImageClipped(g, gameMenuSelectImage, x, y + menuCursor * 14, 0, menuCursor * 13,
                gameMenuSelectImage.getWidth(), 13);

        drawConfirmKey(g);
    }

    /**
     * Two 13-pixel labels 20 pixels apart, with both soft-key icons because this screen can be
     * cancelled.
     */
    private void drawSettingsMenu(Graphics g, int x, int y) {
        drawSelector(g, x, y, 20, 2, settingsCursor); // 画背旗

        for (int i = 0; i < 2; i++) {
            UiUtil.instance.drawImageClipped(g, settingsImage, x, y + i * 20, 0, (i * 13), settingsImage.getWidth(), 13);
        }

        UiUtil.instance.drawImageClipped(g, settingsSelectImage, x, y + settingsCursor * 20, 0, settingsCursor * 13,
                settingsSelectImage.getWidth(), 13);

        g.setColor(0x00ff0000);
        drawConfirmKey(g);
        drawBackKey(g);
    }

    private void drawHelpScreen(Graphics g) {
        // With no topic open, the four-topic list is centred horizontally and drawn 15 pixels
        // above vertical centre.
        if (!helpPageOpen) {
            drawHelpMenu(g, (SCREEN_WIDTH - helpImage.getWidth()) / 2, (SCREEN_HEIGHT - helpImage.getHeight()) / 2 - 15);
        } else {
            drawBackground(g);
            // Topic by helpCursor: 0 story, 1 gameplay, 2 controls, 3 items.
            switch (helpCursor) {
            case 0:
                drawStoryPage(g);
                break;

            case 1:
                drawGameplayPage(g);
                break;

            case 2:
                drawControlsPage(g);
                break;

            case 3:
                drawItemsPage(g);
                break;
            }
        }
    }

    private void drawHelpMenu(Graphics g, int x, int y) {
        drawSelector(g, x, y, 15, 4, helpCursor); // 画背旗

        for (int i = 0; i < 4; i++) {
            UiUtil.instance.drawImageClipped(g, helpImage, x, y + i * 15, 0, (i * 13), helpImage.getWidth(), 13);
        }

        UiUtil.instance.drawImageClipped(g, helpSelectImage, x, y + helpCursor * 15, 0,
                helpCursor * 13, helpSelectImage.getWidth(), 13);

        g.setColor(0x00ff0000);
        drawConfirmKey(g);
        drawBackKey(g);
    }

    private void drawStoryPage(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        // helpPage picks which seven-line window of storyText goes to drawTextLines.
        switch (helpPage) {
        case 0:
            UiUtil.instance.drawTextLines(g, storyText, 0, 7, 20);
            break;

        case 1:
            UiUtil.instance.drawTextLines(g, storyText, 7, 14, 20);
            break;

        case 2:
            UiUtil.instance.drawTextLines(g, storyText, 14, 21, 20);
            break;
        }

        drawBackKey(g);
    }

    /**
     * Clears to black and draws a seven-line window of gameplayText chosen by helpPage, then the
     * back icon.
     */
    private void drawGameplayPage(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (helpPage) {
        case 0:
            UiUtil.instance.drawTextLines(g, gameplayText, 0, 7, 20);
            break;

        case 1:
            UiUtil.instance.drawTextLines(g, gameplayText, 7, 14, 20);
            break;
        }

        drawBackKey(g);
    }

    private void drawControlsPage(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (helpPage) {
        case 0:
            UiUtil.instance.drawTextLines(g, controlsText, 0, 7, 20);
            break;

        case 1:
            UiUtil.instance.drawTextLines(g, controlsText, 7, 14, 20);
            break;
        }

        drawBackKey(g);
    }

    private void drawItemsPage(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (helpPage) {
        case 0:
            UiUtil.instance.drawTextLines(g, itemsText, 0, 7, 20);
            break;

        case 1:
            UiUtil.instance.drawTextLines(g, itemsText, 7, 14, 20);
            break;
        }

        drawBackKey(g);
    }

    private void loadScores() {
        // Uses a fresh ScoreStore on each visit, so the ranking reflects scores saved since the
        // last visit.
        ScoreStore store = new ScoreStore();
        scores = store.getScores();
    }

    /**
     * 绘制排行榜
     */
    private final void drawRanking(Graphics g, int x, int y, int spacing) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
        g.setColor(0x00ff0000);
        g.setFont(font);

        String scoreText = "";

        // Rank labels sit 20 pixels left of x, and each score is right-aligned by subtracting its
        // width. With x 60, y 40, spacing 25: ranks start at x 40, each score ends at x 136, and
        // the second row (i=1) is at y 65.
        for (int i = 0; i < scores.length; i++) {
            scoreText = Integer.toString(scores[i]);
            final int nPrintOffsetX = font.stringWidth(scoreText);
            g.drawString((i + 1) + ".", x
                    - 20, y + spacing * i, 0);
            g.drawString(scoreText, SCREEN_WIDTH - x - nPrintOffsetX
                    + 20, y + spacing * i, 0);
        }

        drawBackKey(g);
    }

    /**
     * 重绘
     */
    public void paint(Graphics g) {
        // Each call draws one frame; the startup states also count frames and switch state, so
        // their timing depends on how often paint runs.
        switch (menuState) {
        case STATE_LOGO1:
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(splashImage, (SCREEN_WIDTH - splashImage.getWidth()) / 2,
                    (SCREEN_HEIGHT - splashImage.getHeight()) / 2, 0);
            frameCounter++;

            // After 15 paints logo1 is replaced by logo2; clearing the reference first means the
            // old image need not stay reachable during the load.
            if (frameCounter >= 15) {
                splashImage = null;
                splashImage = UiUtil.instance.loadImage("/images/logo2.png");
                menuState = STATE_LOGO2;
                frameCounter = 0;
            }

            break;

        case STATE_LOGO2:
            g.setColor(0x00FFFFFF);
            g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.drawImage(splashImage, (SCREEN_WIDTH - splashImage.getWidth()) / 2,
                    (SCREEN_HEIGHT - splashImage.getHeight()) / 2, 0);
            frameCounter++;

            if (frameCounter >= 15) {
                splashImage = null;
                splashImage = UiUtil.instance.loadImage("/images/splash.png");
                menuState = STATE_SPLASH;
                frameCounter = 0;
                // Music starts only as the splash begins.
                canvas.playMusic("start");
            }

            break;

        case STATE_SPLASH:
            drawBackground(g);
            g.drawImage(splashImage, 0, 0, 0);
            g.setColor(0x00ff0000);

            // 提示文字闪烁
            if (frameCounter % 3 != 1) {
                // With frameCounter running 0 to 14, the prompt is hidden on counts 1, 4, 7, 10
                // and 13, so it blinks every third frame.
                g.drawString("按任意键继续", 88, 182, Graphics.TOP
                        | Graphics.HCENTER);
            }

            frameCounter++;

            // Leaves the splash for the main menu after 15 paints even without a key press.
            if (frameCounter >= 15) {
                frameCounter = 0;
                splashImage = null;
                menuState = STATE_MAIN_MENU;
            }
            break;

        case STATE_MAIN_MENU:
            // Centred horizontally, with its top fixed at y 48.
            drawMainMenu(g, (SCREEN_WIDTH - mainMenuImage.getWidth()) / 2, 48);

            break;

        case STATE_SETTINGS:
            drawSettingsMenu(g, (SCREEN_WIDTH - settingsImage.getWidth()) / 2, (SCREEN_HEIGHT - settingsImage
                    .getHeight()) / 2 - 15);

            break;

        case STATE_HELP:
            drawHelpScreen(g);

            break;

        case STATE_GAME_MENU:
            drawGameMenu(g, (SCREEN_WIDTH - gameMenuImage.getWidth()) / 2, 52);

            break;

        case STATE_RANKING:
            // Numbers sit left of x 60, the top row is at y 40, and rows are 25 pixels apart.
            drawRanking(g, 60, 40, 25);

            break;

        case STATE_INFO:
            drawInfoPage(g);

            break;
        }
    }

    /**
     * 绘制信息页面
     */
    private void drawInfoPage(Graphics g) {
        g.setColor(0x00000000);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);

        // infoPage picks a seven-line window of UiUtil.infoLines.
        switch (infoPage) {
        case 0:
            UiUtil.instance.drawTextLines(g, UiUtil.infoLines, 0, 7, 20);
            break;

        case 1:
            UiUtil.instance.drawTextLines(g, UiUtil.infoLines, 7, 14, 20);
            break;
        }

        drawBackKey(g);
    }

    /**
     * 按键处理方法
     */
    public void handleKey(int nKeyCode) {
        // 启动画面按任意键进入主菜单
        if (menuState == STATE_SPLASH) {
            // Any key on the splash goes straight to the main menu and returns, so the same press
            // is not also taken as a menu selection.
            splashImage = null;
            menuState = STATE_MAIN_MENU;
            return;
        }

        // 光标移动：1 为上，6 为下
        switch (menuState) {
        // The key code is matched against the MIDP game-action constants Canvas.UP and
        // Canvas.DOWN; with two rows, both keys just toggle between 0 and 1.
        case STATE_SETTINGS:

            switch (nKeyCode) {
            case Canvas.UP:
                settingsCursor++;
                settingsCursor %= 2;

                break;

            case Canvas.DOWN:
                settingsCursor++;
                settingsCursor %= 2;

                break;
            }
            break;
        case STATE_MAIN_MENU:

            switch (nKeyCode) {
            case Canvas.UP:

                // 没有存档时跳过"载入进度"
                if ((menuCursor == 2) && !hasSavedGame) {
                    // Without a save, moving up from row 2 lands on row 0, so row 1 (load) is
                    // never highlighted.
                    menuCursor = 0;
                }

                else {
                    // Otherwise the cursor wraps: adding 6 mod 7 steps up one row, so row 0 goes
                    // to row 6.
                    menuCursor = (menuCursor + 6) % 7;
                }

                break;

            case Canvas.DOWN:

                // Mirrors the up case: without a save, row 0 steps to row 2, skipping row 1.
                if ((menuCursor == 0) && !hasSavedGame) {
                    menuCursor = 2;
                }

                else {
                    menuCursor = (menuCursor + 1) % 7;
                }

                break;
            }

            break;

        case STATE_HELP:

            if (helpPageOpen) {
                // Only topics 0 and 2 page, and helpPage stays within 0 to 1.
                switch (helpCursor) {
                case 0:
                case 2:

                    switch (nKeyCode) {
                    case Canvas.UP:

                        if (helpPage > 0) {
                            helpPage--;
                        }

                        break;

                    case Canvas.DOWN:

                        if (helpPage < 1) {
                            helpPage++;
                        }

                        break;
                    }

                    break;

                default:
                    break;
                }

            }

            else {
                switch (nKeyCode) {
                case Canvas.UP:

                    // The topic list wraps both ways between 0 and 3.
                    if (helpCursor > 0) {
                        helpCursor--;
                    }

                    else {
                        helpCursor = 3;
                    }

                    break;

                case Canvas.DOWN:

                    if (helpCursor < 3) {
                        helpCursor++;
                    }

                    else {
                        helpCursor = 0;
                    }

                    break;
                }
            }

            break;

        case STATE_GAME_MENU:

            switch (nKeyCode) {
            case Canvas.UP:

                // 已保存后跳过"保存进度"
                if (!canSave && menuCursor == 2) {
                    // After saving, up from row 2 lands on row 0 and down from row 0 on row 2, so
                    // row 1 cannot be chosen again until canSave is reset.
                    menuCursor = 0;
                }

                else {
                    // Adding 5 mod 6 steps up with wrap, so row 0 goes to row 5.
                    menuCursor = (menuCursor + 5) % 6;
                }

                break;

            case Canvas.DOWN:

                if (!canSave && menuCursor == 0) {
                    menuCursor = 2;
                }

                else {
                    menuCursor = (menuCursor + 1) % 6;
                }

                break;
            }

            break;

        case STATE_INFO:

            switch (nKeyCode) {
            case Canvas.UP:
                if (infoPage > 0) {
                    infoPage--;
                }
                break;

            case Canvas.DOWN:
                if (infoPage < 1) {
                    infoPage++;
                }
                break;

            default:
                break;
            }

            break;
        }

        // 选择里的决定（确定键或右软键）
        if (Canvas.FIRE == nKeyCode || nKeyCode == UiUtil.KEY_SOFT_2) {
            // Confirm acts on the cursor for the current state; ranking and info have no case
            // here, so confirm does nothing on those screens.
            switch (menuState) {
            case STATE_MAIN_MENU:

                switch (menuCursor) {
                case 0:
                    handleAction("新游戏");

                    break;

                case 1:
                    handleAction("载入进度");

                    break;

                case 2:
                    // Recording the main menu here lets settings and help return to it.
                    previousState = menuState;
                    menuState = STATE_SETTINGS;

                    break;

                case 3:
                    previousState = menuState;
                    menuState = STATE_HELP;

                    break;

                case 4:
                    // The ranking's back key always goes to the main menu, so previousState is not
                    // set here.
                    loadScores();
                    menuState = STATE_RANKING;

                    break;

                case 5:
                    // Each visit starts at the first info page.
                    infoPage = 0;
                    menuState = STATE_INFO;

                    break;

                case 6:
                    handleAction("退出游戏");

                default:
                    break;
                }

                break;

            case STATE_SETTINGS:

                // Cursor 0 turns sound on and 1 turns it off; resumeMusic is called in both cases
                // before returning to previousState.
                if (settingsCursor == 0) {
                    soundOn = true;
                }

                else {
                    soundOn = false;
                }

                canvas.resumeMusic();
                menuState = previousState;

                break;

            case STATE_HELP:

                if (!helpPageOpen) {
                    // Opening a topic always starts at its first page; confirm while a topic is
                    // open does nothing.
                    helpPage = 0;
                    helpPageOpen = true;
                }

                break;

            case STATE_GAME_MENU:

                switch (menuCursor) {
                case 0:
                    handleAction("继续游戏");

                    break;

                case 1:
                    // Disables the save row and moves the cursor to row 0 before the save command
                    // is forwarded, so the cursor never rests on the row that is now skipped.
                    canSave = false;
                    menuCursor = 0;
                    handleAction("保存进度");

                    break;

                case 2:
                    previousState = menuState;
                    menuState = STATE_SETTINGS;

                    break;

                case 3:
                    previousState = menuState;
                    menuState = STATE_HELP;

                    break;

                case 4:
                    handleAction("主菜单");

                    break;

                case 5:
                    handleAction("退出游戏");

                    break;
                }

                break;
            }
        }

        // 左软键：返回
        if (nKeyCode == UiUtil.KEY_SOFT_1) {
            switch (menuState) {
            case STATE_SETTINGS:

                // Cancelling realigns the cursor with the stored sound setting, so an unconfirmed
                // toggle is discarded.
                if (soundOn) {
                    settingsCursor = 0;
                }

                else {
                    settingsCursor = 1;
                }

                menuState = previousState;

                break;

            case STATE_RANKING:
                menuState = STATE_MAIN_MENU;
                break;

            case STATE_HELP:
                // Back first closes an open topic to the topic list; a second back resets
                // helpCursor and leaves help.
                if (helpPageOpen) {
                    helpPageOpen = false;
                }

                else {
                    helpCursor = 0;
                    menuState = previousState;
                }

                break;

            case STATE_INFO:
                menuState = STATE_MAIN_MENU;
                break;
            }
        }
    }

    /**
     * Matches the label and either forwards it to the canvas or switches menus locally; any other
     * label does nothing.
     */
    public void handleAction(String info) {
        if (info.equals("新游戏")) {
            canvas.handleCommand("新游戏");
        }

        else if (info.equals("继续游戏")) {
            canvas.handleCommand("继续游戏");
        }

        else if (info.equals("主菜单")) {
            // Re-reads the save flag so the load row becomes reachable if a save was made during
            // play.
            refreshSaveState();
            menuCursor = 0;
            menuState = STATE_MAIN_MENU;
        }

        else if (info.equals("游戏菜单")) {
            // This class's key handling never passes "游戏菜单"; that branch re-enables save and opens
            // the in-game menu at row 0.
            canSave = true;
            menuCursor = 0;
            menuState = STATE_GAME_MENU;
        }

        else if (info.equals("保存进度")) {
            canvas.handleCommand("保存进度");
        }

        else if (info.equals("载入进度")) {
            canvas.handleCommand("载入进度");
        }

        else if (info.equals("退出游戏")) {
            canvas.handleCommand("退出游戏");
        }
    }

    /**
     * Reports the setting last confirmed on the settings screen, which is on by default.
     */
    public boolean isSoundOn() {
        return soundOn;
    }
}
