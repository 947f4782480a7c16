/*
 * Holds the text or icon of one modal dialog and paints it over the game screen. GameCanvas picks
 * the content with setType, which resets to the first page and fills lines for the types that
 * carry text. It then calls paintDialog on each frame while the dialog is showing. paintDialog
 * sizes a rounded box per type with drawPanel and writes the rows through drawLines or
 * UiUtil.drawTextLines, while the saved type paints only its icon. lines and page are shared
 * between the two calls, so setType must run before the first paint.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

public class DialogPanel
{
  public static final byte TYPE_CLEAR = 1;/* clear */
  public static final byte TYPE_SAVED = 2;/* saved */
  public static final byte TYPE_ROAD = 3;/* road */
  public static final byte TYPE_FAIL = 4;/* fail */
  public static final byte TYPE_NOTICE = 5;/* notice */
  public static final byte TYPE_PLAIN = 6;/* plain */
  public static final byte TYPE_ENERGY_FULL = 7;/* energy */
  /**
   * Selects both the content chosen in setType and the layout branch taken in paintDialog.
   */
  private byte type;/* dialog type */
  private byte page;/* dialog page */
  /**
   * Indexed [page][row]; each type filled in setType has a single page of two or four rows.
   */
  private String[][] lines;/* dialog lines */
  private Font font = UiUtil.font;/* panel font */
  private GameCanvas game;
  /**
   * Loaded once at construction and reused every time the saved dialog is painted.
   */
  private Image saveIcon;/* save icon */

  public DialogPanel(GameCanvas game)
  {
    this.game = game;
    saveIcon = UiUtil.loadImage("/images/save.png");
  }

  public void setType(byte type)/* set type */
  {
    this.type = type;
    // Starting at page 0 matters because paintDialog indexes lines[page] directly.
    page = 0;/* base page */

    switch (this.type)
    {
    case TYPE_CLEAR:
      lines = new String[][] { { "恭喜过关", "按任意键继续" } };
      break;
      
    case TYPE_SAVED:
      lines = new String[][] { { "保存进度成功", "按任意键返回" } };
      break;
      
    case TYPE_ROAD:
      lines = new String[][] { { "找到路标，通过", "当前关卡。收集", "金币增加使用必", "杀所需能量！" } };
      break;
      
    // These three types leave lines as they were after the previous setType call.
    case TYPE_FAIL:
      break;
      
    case TYPE_NOTICE:
      break;
      
    case TYPE_PLAIN:
      break;
      
    case TYPE_ENERGY_FULL:
      lines = new String[][] { { "能量已经收集满", "可以使用必杀！" } };
      break;
      
    default:
      break;
      
    }
  }

  public void paintDialog(Graphics graphics)
  {
    int x, y, w, h;
    
    switch (type)
    {
    case TYPE_CLEAR:/* clear */
      // The box is centred on the first row's width and widened by 10 px, then drawn 5 px up and
      // left, which leaves a 5 px margin on each side of that row.
      x = (UiUtil.SCREEN_WIDTH - font.stringWidth(lines[page][0])) / 2;
      w = font.stringWidth(lines[page][0]) + 10;
      y = 92;
      h = font.getHeight() + 30;

      drawPanel(graphics, x - 5, y - 5, w, h);
      
      graphics.setColor(0xff0000);/* pass color */
      graphics.setFont(font);

      drawLines(graphics, lines[page], 0, lines[page].length, 0, y);
      break;
      
    case TYPE_SAVED:/* saved */
      // Centres the icon on the screen; MIDP Graphics treats anchor 0 as top-left.
      graphics.drawImage(saveIcon, (UiUtil.SCREEN_WIDTH - saveIcon.getWidth()) / 2,
          (UiUtil.SCREEN_HEIGHT - saveIcon.getHeight()) / 2, 0);
      break;
      
    case TYPE_ROAD:/* road */
      // Height covers every row of the single page, while width comes from a fixed seven-character
      // sample plus 20 px rather than from the rows. y centres a block one row taller than the
      // text: with a 16 px font and four rows, h is 64 and y is (SCREEN_HEIGHT - 80) / 2.
      h = font.getHeight() * lines[0].length;
      w = font.stringWidth("游戏中需要获取") + 20;
      x = (UiUtil.SCREEN_WIDTH - w) / 2;
      y = (UiUtil.SCREEN_HEIGHT - font.getHeight() * (lines[0].length + 1)) / 2;

      drawPanel(graphics, x, y, w, h);

      UiUtil.drawTextLines(graphics, lines[page], 0, lines[page].length, y);
      break;
      
    case TYPE_FAIL:
      System.out.println("fail");
      x = (UiUtil.SCREEN_WIDTH - font.stringWidth(lines[page][0])) / 2;
      w = font.stringWidth(lines[page][0]) + 10;
      y = 92;
      h = font.getHeight() + 30;

      drawPanel(graphics, x - 5, y - 5, w, h);
      
      graphics.setColor(0xff0000);/* pass color */
      graphics.setFont(font);

      drawLines(graphics, lines[page], 0, lines[page].length, 0, y);
      break;
      
    case TYPE_NOTICE:
      x = (UiUtil.SCREEN_WIDTH - font.stringWidth(lines[page][0])) / 2;
      w = font.stringWidth(lines[page][0]) + 10;
      y = 92;
      h = font.getHeight() + 30;

      drawPanel(graphics, x - 5, y - 5, w, h);
      
      graphics.setColor(0xff0000);/* pass color */
      graphics.setFont(font);

      drawLines(graphics, lines[page], 0, lines[page].length, 0, y);
      break;
      
    case TYPE_PLAIN:
      x = (UiUtil.SCREEN_WIDTH - font.stringWidth(lines[page][0])) / 2;
      w = font.stringWidth(lines[page][0]) + 10;
      y = 92;
      h = font.getHeight() + 30;

      drawPanel(graphics, x - 5, y - 5, w, h);

      drawLines(graphics, lines[page], 0, lines[page].length, 0, y);
      break;
      
    case TYPE_ENERGY_FULL:
      h = font.getHeight() * lines[0].length;
      w = font.stringWidth("游戏中需要获取") + 20;
      x = (UiUtil.SCREEN_WIDTH - w) / 2;
      y = (UiUtil.SCREEN_HEIGHT - font.getHeight() * (lines[0].length + 1)) / 2;

      drawPanel(graphics, x, y, w, h);

      UiUtil.drawTextLines(graphics, lines[page], 0, lines[page].length, y);
      break;

    default:
      break;
    }
  }

  private final void drawPanel(Graphics g, int x, int y, int w, int h)
  {
    // Fills a dark rounded rectangle and outlines it in white. Both shapes are raised 2 px and
    // made 2 px taller than requested, with 10 px corner arcs.
    g.setColor(0x222222);
    g.fillRoundRect(x, y - 2, w, h + 2, 10, 10);
    g.setColor(0xffffff);
    g.drawRoundRect(x, y - 2, w, h + 2, 10, 10);
  }

  /**
   * Draws rows start to end - 1, also stopping at the array end, one font height apart from y, in
   * red and the panel font. Rows without a T share the left edge that centres arr[index]. A row
   * containing T anywhere loses its first character and is centred on its own width. j counts from
   * 0, so the first drawn row sits at y whatever start is.
   */
  public final void drawLines(Graphics g, String[] arr, int start, int end, int index, int y)
  {
    int x = (UiUtil.SCREEN_WIDTH - font.stringWidth(arr[index])) / 2;
    int h = font.getHeight();
    g.setColor(0xff0000);
    g.setFont(font);

    for (int i = start, j = 0; i < end && i < arr.length; i++, j++)
    {
      if (arr[i].indexOf("T") != -1)
      {
        String str = arr[i].substring(1, arr[i].length());
        g.drawString(str, (UiUtil.SCREEN_WIDTH - font.stringWidth(str)) / 2, y + j * h, 0);
      }
      else
      {
        g.drawString(arr[i], x, y + j * h, 0);
      }
    }
  }
}
