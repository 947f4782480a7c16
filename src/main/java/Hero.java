/*
 * Drives and draws the player character of a side-scrolling game. paint runs once per frame and
 * does more than draw: it advances the current action's physics or animation, handles death and
 * respawn, and counts down the timers. onKeyPressed and onKeyReleased only switch the action held
 * in type and the facing held in state, and paint then acts on that choice. Vertical motion uses
 * velocityY, with 2 added each paint while airborne. While standing, the hero records a safe
 * position, and a hidden hero is restored there after 21 paints. writeState and readState must
 * keep their fields in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ui.UiUtil;

/**
 * Player actor. It reuses Actor's type field for the current ACTION_ code and Actor's state field
 * for the facing, DIRECTION_LEFT or DIRECTION_RIGHT.
 */
public class Hero extends Actor {

      /**
       * Action codes stored in type. paint and onKeyPressed both switch on them, so a new code
       * needs a case in each. ACTION_FLY is the plain jump started by startJumpUp. ACTION_DIVE
       * follows the same arc with isAttacking set.
       */
      public static final byte ACTION_WALK = 1;
      public static final byte ACTION_FLY = 2;
      public static final byte ACTION_DIVE = 12;
      public static final byte ACTION_FIRE = 3;
      public static final byte ACTION_STAY = 4;
      public static final byte ACTION_FALL = 6;
      public static final byte ACTION_SPECIAL = 7;

      /**
       * Launch velocity for both jump and dive. With 2 added per paint the moves are -14, -12 …
       * -2, then 0 on the eighth paint. The hero therefore rises 56 px before velocityY reaches 0
       * and the landing checks begin.
       */
      private static final byte FLY_START_OFFSET = -16;
  	/**
  	 * Static, so it is shared by every Hero. initialize resets it to 0, and the KEY_NUM9 branch
  	 * requires it to be below 3.
  	 */
  	public static byte comboStep = 0;
  	private static final byte STEP_SIZE = 2;
  	/**
  	 * Read only by the ACTION_SPECIAL drawing, where it is usually added twice and lifts those
  	 * sprites 30 px. For example, the flame row is drawn at posY - 40 + 13 - 30 = posY - 57.
  	 */
  	private int aimOffset= -15;

      /**
       * The walk, fire, stay and fly sheets without a suffix are drawn when facing
       * DIRECTION_RIGHT. The matching sheets ending in 0 are drawn when facing DIRECTION_LEFT.
       */
      private Image walkImage;
      private Image fireImage;
      private Image jumpImage;
      private Image stayImage;
      private Image flyImage;
      /**
       * chiImage, guangImage, fireImage1, fireImage2 and wanImage are drawn only in
       * ACTION_SPECIAL. The chi sheet is cut into 18x18 cells at source x 0, 18, 36, 54 and source
       * y 0 or 18.
       */
      private Image chiImage;
      private Image guangImage;
      private Image fireImage1;
      private Image fireImage2;
      private Image wanImage;
      private Image walkImage0;
      private Image fireImage0;
      private Image jumpImage0;
      private Image stayImage0;
      private Image flyImage0;

	/**
	 * Set to 3 by initialize and decremented by loseLife. Reaching 0 starts the death sequence.
	 */
	public int lives;
	/**
	 * Vertical speed in pixels per paint, negative upward. Flight and falling add 2 before each
	 * move, and land sets it back to 0.
	 */
	public int velocityY;
	/**
	 * Counts down once per visible paint. While it is positive the walk and stay sprites skip some
	 * paints, and loseLife only starts the death sequence when lives reach 0. It starts at 10 on
	 * initialize and is set to 25 after a survived hit.
	 */
	public int invincibleTimer;      
	/**
	 * Paints left before FIRE may start again. It is set to 6 when a shot starts and decremented
	 * at the end of every visible paint.
	 */
	private int cooldown = 0;
	/**
	 * Counts paints while the hero is hidden, and the hero respawns once it passes 20. It is also
	 * written and read with the saved state.
	 */
	private int frameCounter;
	private int fallStartX = 0;
	private int jumpHeight=24;
	/**
	 * When set during ACTION_FLY or ACTION_DIVE, each paint calls adjustPosition, shifting the
	 * hero 5 px sideways in the facing direction.
	 */
	public boolean isAttacking;
	/**
	 * Position, scroll and facing from the most recent standing paint. paint copies them back when
	 * a hidden hero respawns.
	 */
	public int savedX;
	public int savedY;
	public int savedScroll;
	public int savedFacing;
	
    /**
     * Loads each sprite sheet through the shared UiUtil instance. Size, position, lives and action
     * keep their defaults until resetState runs.
     */
    public Hero() {
        if (walkImage == null){
            walkImage = UiUtil.instance.loadImage("/images/walk.png");
        }
        if (fireImage == null){
            fireImage = UiUtil.instance.loadImage("/images/fire.png");
        }
        if (jumpImage == null){
            jumpImage = UiUtil.instance.loadImage("/images/jump.png");
        }
        if (stayImage == null){
            stayImage = UiUtil.instance.loadImage("/images/stay.png");
        }
        if (flyImage == null){
            flyImage = UiUtil.instance.loadImage("/images/fly.png");
        }
        if (walkImage0 == null){
            walkImage0 = UiUtil.instance.loadImage("/images/walk0.png");
        }
        if (fireImage0 == null){
            fireImage0 = UiUtil.instance.loadImage("/images/fire0.png");
        }
        if (jumpImage0 == null){
            jumpImage0 = UiUtil.instance.loadImage("/images/jump0.png");
        }
        if (stayImage0 == null){
            stayImage0 = UiUtil.instance.loadImage("/images/stay0.png");
        }
        if (flyImage0 == null){
            flyImage0 = UiUtil.instance.loadImage("/images/fly0.png");
        }
        if (chiImage == null){
            chiImage = UiUtil.instance.loadImage("/images/chi.png");
        }
        if (guangImage == null){
            guangImage = UiUtil.instance.loadImage("/images/guang.png");
        }
        if (fireImage1 == null){
            fireImage1 = UiUtil.instance.loadImage("/images/fire1.png");
        }
        if (fireImage2 == null){
            fireImage2 = UiUtil.instance.loadImage("/images/fire2.png");
        }
        if (wanImage == null){
            wanImage = UiUtil.instance.loadImage("/images/wan.png");
        }

    }
    
    /**
     * Appends four ints after Actor's own fields. readState must read them back in this order. An
     * exception is printed and swallowed, so the caller is not told that the record may be
     * incomplete.
     */
    public final void writeState(DataOutputStream ds) {
        super.writeState(ds);
        try {
            ds.writeInt(lives);
            ds.writeInt(velocityY);
            ds.writeInt(invincibleTimer);
            ds.writeInt(frameCounter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads in the same order writeState wrote. If the stream fails partway, the fields read
     * before the error keep their new values and the rest keep their old ones.
     */
    public final void readState(DataInputStream ds) {
        super.readState(ds);
        try {
            lives = ds.readInt();
            velocityY = ds.readInt();
            invincibleTimer = ds.readInt();
            frameCounter = ds.readInt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Public entry to initialize. paint also calls initialize directly when it respawns a hidden
	 * hero.
	 */
	public final void resetState() {
		initialize();
	}
	

    /**
     * Sets the start values: a 20x31 box at (20, 160), with posY as the bottom edge. It also gives
     * 3 lives, the standing action facing right, and 10 paints of invincibility. cooldown, the
     * flash state and the saved safe position are left untouched.
     */
    private final void initialize() {

       width = 20;
       height = 31;
       invincibleTimer = 10;
       velocityY = 0;
       isAttacking = false;
       comboStep = 0;
       visible = true;
       type = ACTION_STAY;
       posX = 20;
       posY = 160;
       lives = 3;
       state = DIRECTION_RIGHT;

    }
   
    /**
     * The per-frame update as well as the drawing. Skipping a call pauses movement, animation,
     * respawn and every timer. The action switch runs first and the timer countdowns last.
     */
    public void paint(Graphics g) {

    	if (!visible) {
        	//frameCounter used for restarting after a delay
            frameCounter++;
            // The respawn runs on the 21st hidden paint. initialize restores 3 lives and the start
            // values, then the saved safe position overrides its start position and facing.
            // Because of the return below, none of the end-of-paint timers run while hidden.
            if (frameCounter > 20) {
                frameCounter = 0;
                initialize();
				//rewind to safe position
				posX = savedX;
				posY = savedY;
				state = savedFacing;
				// The scroll is restored together with posX so the view lines up with the restored
				// hero.
				game.scene.scrollX = savedScroll;
            }
            return;
        }
        //posY is bottom y
        int drawY = posY - height;

        // In this class type holds the current action (one of the ACTION_ constants) and state
        // holds the facing, 1 or 2.
        switch (type) {
        case ACTION_WALK:
            {
                switch (state) {
                    case DIRECTION_LEFT:
                    	// Drawing is skipped only while the timer is positive and a multiple of 3.
                    	// For example, 25 draws, 24 skips, 23 and 22 draw and 21 skips, which
                    	// makes the sprite blink.
                    	if(invincibleTimer % 3 > 0||invincibleTimer<=0) {
							// Source x is 32 * frame, picking one 32x34 cell per animation frame.
							// The -4 and -6 screen shifts place the wider cell over the 20-px box.
							UiUtil.instance.drawImageClipped(g, walkImage0,
	                        game.scene.toScreenX(posX) - 4, drawY, 32 * frame, 0, 32, 34);
				}
                        break;
                    case DIRECTION_RIGHT:
                    	if(invincibleTimer % 3 > 0||invincibleTimer<=0) {
                        UiUtil.instance.drawImageClipped(g, walkImage,
                        game.scene.toScreenX(posX) - 6, drawY, 32 * frame, 0, 32, 34);
				}
                        break;
                }
                // Walking itself changes position only through adjustPosition, which moves 5 px
                // per paint when the scene check allows it.
                updateFrame(4);
				adjustPosition();
                onFrameEnd();
            }
            break;
        case ACTION_FLY:
        case ACTION_DIVE:
            {
                // Gravity is added before moving, so the first move after a -16 launch is -14 and
                // each later move is 2 larger.
                velocityY += 2;
        		moveY(velocityY);
        		// Box hits are tested on every flight paint, whether rising or falling.
        		game.scene.handleBoxHit(this);

                // Landing and death are tested only once the hero is no longer rising. Death
                // happens when the box top (posY - height) has reached SCREEN_HEIGHT, meaning the
                // whole box is below the screen. Otherwise the hero lands when canMoveForward
                // returns false.
                if (velocityY >= 0) {
                    if (posY - height >= UiUtil.SCREEN_HEIGHT) {
        			    game.showDeath();
        			    hide();
        		    } else if (!game.scene.canMoveForward(this)) {
    			    	resetFrame();
    			    	land();
    		    }
        		}
            	
            	// isAttacking is set by left or right keys in the air and by a dive start. A plain
            	// jump clears it, so it rises and falls in place.
            	if(isAttacking)
						adjustPosition();

                // choose image based on facing
                switch (state) {
                    case DIRECTION_LEFT:
                        // Column 0 of the 25-px-wide fly sheet is shown while rising, and column
                        // 25 once velocityY is 0 or more.
                        if (velocityY < 0)
                            UiUtil.instance.drawImageClipped(g, flyImage0, game.scene.toScreenX(posX) - 3, drawY, 0, 0, 25, 34);
                        else
                            UiUtil.instance.drawImageClipped(g, flyImage0, game.scene.toScreenX(posX) - 3, drawY, 25, 0, 25, 34);
                        break;
                    case DIRECTION_RIGHT:
                        if (velocityY < 0)
                            UiUtil.instance.drawImageClipped(g, flyImage, game.scene.toScreenX(posX) - 2, drawY, 0, 0, 25, 34);
                        else
                            UiUtil.instance.drawImageClipped(g, flyImage, game.scene.toScreenX(posX) - 2, drawY, 25, 0, 25, 34);
                        break;
                    }
            }
            break;
        case ACTION_FIRE:
        {
            switch (state) {
                case DIRECTION_LEFT:
                    // The left sheet is drawn 38 px left of posX so its 60-px cell extends behind
                    // the facing side. Source x 60 * frame steps through the cells.
                    UiUtil.instance.drawImageClipped(g, fireImage0,
                    game.scene.toScreenX(posX) - 38, drawY - 3, 60 * frame, 0, 60, 40);
					// The shot animates until frame reaches 3, and then land returns to standing.
					// The cooldown set when the shot started keeps counting down meanwhile.
					if(frame<3)
						nextFrame();
					else
						land();
                    break;
                case DIRECTION_RIGHT:
                    UiUtil.instance.drawImageClipped(g, fireImage,
                    game.scene.toScreenX(posX) - 2, drawY - 3, 60 * frame, 0, 60, 40);
					if(frame<3)
						nextFrame();
					else
						land();
                    break;
                }
        }
            break;
        case ACTION_STAY:
            switch (state) {
                case DIRECTION_LEFT:
                // The same blink rule as walking: no draw while invincibleTimer is positive and a
                // multiple of 3.
                if(invincibleTimer % 3 > 0||invincibleTimer<=0)
                    UiUtil.instance.drawImageClipped(g, stayImage0,
                    game.scene.toScreenX(posX), drawY, 0, 0,
                    20, 34);
                    break;
                case DIRECTION_RIGHT:
                if(invincibleTimer % 3 > 0||invincibleTimer<=0)
                    UiUtil.instance.drawImageClipped(g, stayImage,
                    game.scene.toScreenX(posX), drawY, 0, 0,
                    20, 34);
                    break;
                }
			// onFrameEnd has an empty body, so this call has no effect on the state check below.
			onFrameEnd();
			//record safe position
			if(type ==	ACTION_STAY) {
				savedX=posX;savedY=posY;savedFacing=state;
				savedScroll=game.scene.scrollX;
			}
            break;

        case ACTION_FALL:
            {
                // Falling reuses the first cell of the walk sheets, with the same x shifts as
                // walking.
                switch (state) {
                    case DIRECTION_LEFT:
                        UiUtil.instance.drawImageClipped(g,walkImage0,
                        game.scene.toScreenX(posX) - 4, drawY, 0, 0, 32, 34);
                        break;
                    case DIRECTION_RIGHT:
                        UiUtil.instance.drawImageClipped(g, walkImage,
                        game.scene.toScreenX(posX) - 6, drawY, 0, 0, 32, 34);
                        break;
                }
        		//posY is bottom y
		        if (posY - height >= UiUtil.SCREEN_HEIGHT) {
		            game.showDeath();
		            hide();
		        } else {
		            // startFall sets velocityY to 3, so the moves are 5, 7, 9 … px per paint.
		            applyGravity();
		        }
            }
            break;
        // A 15-picture sequence chosen by frame, 0 through 14, ending in land. Frames 5, 7, 9, 11
        // and 13 first paint the whole screen black, so those pictures appear on a black
        // background.
        case ACTION_SPECIAL:
        {
            switch (frame) {
                case 0:
                    if (state == DIRECTION_RIGHT)
                        UiUtil.instance.drawImageClipped(g, stayImage,
                        game.scene.toScreenX(posX), drawY, 0, 0, 20,34);
                    else
                        UiUtil.instance.drawImageClipped(g, stayImage0,
                        game.scene.toScreenX(posX), drawY, 0, 0, 20,34);
                    break;	
                // There is no break, so frame 1 draws this fly sprite, the case 2 fly sprite and
                // the case 3 flame. Frame 2 draws the last two.
                case 1:
                    if (state == DIRECTION_RIGHT)
                        UiUtil.instance.drawImageClipped(g, flyImage,
                        game.scene.toScreenX(posX) - 2, posY - 40 + 13 + aimOffset, 0, 0, 25,34);
                    else
                        UiUtil.instance.drawImageMirrored(g, flyImage,
                        game.scene.toScreenX(posX) - 3, posY - 40 + 13 + aimOffset, 0, 0, 25,34);
                    // fall through
                case 2:						
                    if (state == DIRECTION_RIGHT)
                        UiUtil.instance.drawImageClipped(g, flyImage,
                        game.scene.toScreenX(posX) - 2, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 25,34);
                    else
                        UiUtil.instance.drawImageMirrored(g, flyImage,
                        game.scene.toScreenX(posX) - 3, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 25,34);
                    // fall through
                case 3:
                    if(state==DIRECTION_RIGHT)
                        UiUtil.instance.drawImageClipped(g, fireImage2,
                        game.scene.toScreenX(posX) - 1, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 60,40);
                    else
                        UiUtil.instance.drawImageClipped(g, fireImage1,
                        game.scene.toScreenX(posX) - 36, posY - 40 + 13 + aimOffset + aimOffset, 180, 0, 60,40);
                    break;
                // Uses the second 32x32 cell of the guang sheet (source x 32). Frame 9 uses the
                // third cell (source x 64).
                case 4:
                    UiUtil.instance.drawImageClipped(g, guangImage,
                    game.scene.toScreenX(posX) - 6, posY - 32 + 13 + aimOffset + aimOffset, 32, 0, 32,32);
                    break;
                // Draws eight chi cells around the hero, four from each row of the chi sheet.
                // Later frames move copies 10, 20 or 30 px farther out.
                case 5:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, UiUtil.SCREEN_WIDTH, UiUtil.SCREEN_HEIGHT);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 - 30 + 8 + aimOffset + aimOffset, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 - 5 + aimOffset + aimOffset, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10, posY + 15 -5 -17-5 + aimOffset + aimOffset, 36, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY -18 -30+10+5 +aimOffset + aimOffset, 0, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15, posY -18 -30+10+5 + aimOffset + aimOffset, 18, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY +15-5 +aimOffset + aimOffset, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15, posY +15 -5 + aimOffset + aimOffset, 54, 18,18,18);
                    break;
                // Draws the left flame plus the eight chi cells of frame 5 and a second ring of
                // eight shifted 20 or 30 px outward.
                case 6:
                    UiUtil.instance.drawImageClipped(g, fireImage1,
                    game.scene.toScreenX(posX) - 36, posY - 40 + 13 + aimOffset + aimOffset, 180, 0, 60,40);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 - 30 + 8 + aimOffset + aimOffset, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 - 5 + aimOffset + aimOffset, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10, posY + 15 -5 -17-5 + aimOffset + aimOffset, 36, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY -18 -30+10+5 +aimOffset + aimOffset, 0, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15, posY -18 -30+10+5 + aimOffset + aimOffset, 18, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY +15-5 +aimOffset + aimOffset, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15, posY +15 -5 + aimOffset + aimOffset, 54, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 -30 + 8 - 30 + aimOffset + aimOffset, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 -5+30 + aimOffset + aimOffset, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10-20, posY + 15 -5 -17-5 + aimOffset + aimOffset, 36, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5+20, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20, posY -18 -30+10+5-20 +aimOffset + aimOffset, 0, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15 +20, posY -18 -30+10+5-20 + aimOffset + aimOffset, 18, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20, posY +15-5 +20 +aimOffset + aimOffset, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15+20, posY +15 -5 +20 + aimOffset + aimOffset, 54, 18,18,18);
                    break;
                case 7:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, UiUtil.SCREEN_WIDTH, UiUtil.SCREEN_HEIGHT);

                    UiUtil.instance.drawImageClipped(g, fireImage1,
                    game.scene.toScreenX(posX) - 36, posY - 40 + 13 + aimOffset + aimOffset, 180, 0, 60,40);
                    UiUtil.instance.drawImageClipped(g, fireImage2,
                    game.scene.toScreenX(posX) - 1, posY - 40 + 13 + aimOffset + aimOffset, 180, 0, 60,40);

                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 - 30 + 8 + aimOffset + aimOffset, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 - 5 + aimOffset + aimOffset, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY -18 -30+10+5 +aimOffset + aimOffset, 0, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15, posY -18 -30+10+5 + aimOffset + aimOffset, 18, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY +15-5 +aimOffset + aimOffset, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15, posY +15 -5 + aimOffset + aimOffset, 54, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 -30 + 8 - 30 + aimOffset + aimOffset, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 -5+30 + aimOffset + aimOffset, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5 +20, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20, posY -18 -30+10+5-20 +aimOffset + aimOffset, 0, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15 +20, posY -18 -30+10+5-20 + aimOffset + aimOffset, 18, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20, posY +15-5 +20 +aimOffset + aimOffset, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15+20, posY +15 -5 +20 + aimOffset + aimOffset, 54, 18,18,18);
                    break;
                // Draws a single 23x32 cell of the wan sheet at the hero's x.
                case 8:
                    UiUtil.instance.drawImageClipped(g, wanImage,
                    game.scene.toScreenX(posX), posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 23,32);
                    break;
                case 9:
                    g.setColor(0x000000);
                    g.fillRect(0, 0, UiUtil.SCREEN_WIDTH, UiUtil.SCREEN_HEIGHT);

                    UiUtil.instance.drawImageClipped(g, fireImage2,
                    game.scene.toScreenX(posX) - 1, posY - 40 + 13 + aimOffset + aimOffset, 180, 0, 60,40);
                    UiUtil.instance.drawImageClipped(g, guangImage,
                    game.scene.toScreenX(posX) +20-20, posY - 32 + 13 + aimOffset + aimOffset, 64, 0, 32,32);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 - 30 + 8 + aimOffset + aimOffset, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 - 5 + aimOffset + aimOffset, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10, posY + 15 -5 -17-5 + aimOffset + aimOffset, 36, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY -18 -30+10+5 +aimOffset + aimOffset, 0, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15, posY -18 -30+10+5 + aimOffset + aimOffset, 18, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY +15-5 +aimOffset + aimOffset, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15, posY +15 -5 + aimOffset + aimOffset, 54, 18,18,18);
                    break;
                // Draws both flames from source x 0, with the chi ring pushed 10 px outward.
                case 10:
                    UiUtil.instance.drawImageClipped(g, fireImage2,
                    game.scene.toScreenX(posX) - 1, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 60,40);
                    UiUtil.instance.drawImageClipped(g, fireImage1,
                    game.scene.toScreenX(posX) - 36, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 60,40);

                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 - 30 + 8 - 10+ aimOffset + aimOffset, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 - 5 + 10 +aimOffset + aimOffset, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10-10, posY + 15 -5 -17-5 + aimOffset + aimOffset, 36, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5+10, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-10, posY -18 -30+10+5-10 +aimOffset + aimOffset, 0, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15 +10, posY -18 -30+10+5-10 + aimOffset + aimOffset, 18, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-10, posY +15-5 +10 +aimOffset + aimOffset, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15+10, posY +15 -5 +10 + aimOffset + aimOffset, 54, 18,18,18);
                    break;  
                case 11:
                g.setColor(0x000000);
                g.fillRect(0, 0, UiUtil.SCREEN_WIDTH, UiUtil.SCREEN_HEIGHT);

                UiUtil.instance.drawImageClipped(g, fireImage1,
                game.scene.toScreenX(posX)-36 , posY - 40 + 13+ aimOffset + aimOffset, 0, 0, 60,40);
                UiUtil.instance.drawImageClipped(g, fireImage2,
                game.scene.toScreenX(posX)-1 , posY - 40 + 13+ aimOffset + aimOffset, 0, 0, 60,40);

                UiUtil.instance.drawImageClipped(g, chiImage,
                game.scene.toScreenX(posX)+10+40 -10-5, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                UiUtil.instance.drawImageClipped(g, chiImage,
                game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY -18 -30+10+5 +aimOffset + aimOffset, 0, 18,18,18);
                UiUtil.instance.drawImageClipped(g, chiImage,
                game.scene.toScreenX(posX)+10-5 +15, posY -18 -30+10+5 + aimOffset + aimOffset, 18, 18,18,18);
                UiUtil.instance.drawImageClipped(g, chiImage,
                game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY +15-5 +aimOffset + aimOffset, 36, 18,18,18);
                UiUtil.instance.drawImageClipped(g, chiImage,
                game.scene.toScreenX(posX)+10-5 +15, posY +15 -5 + aimOffset + aimOffset, 54, 18,18,18);
                UiUtil.instance.drawImageClipped(g, chiImage,
                game.scene.toScreenX(posX)+10-5, posY - 18 -30 + 8 - 30 + aimOffset + aimOffset, 0, 0, 18,18);
                UiUtil.instance.drawImageClipped(g, chiImage,
                game.scene.toScreenX(posX)+10-5, posY + 15 -5+30 + aimOffset + aimOffset, 18, 0, 18,18);
                break; 
                case 12:
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10+40 -10-5+20, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20, posY -18 -30+10+5 -20 +aimOffset + aimOffset, 0, 18,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 +15+20,          posY -18 -30+10+5-20 + aimOffset + aimOffset, 18, 18,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20, posY +15-5 +20 +aimOffset + aimOffset, 36, 18,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 +15+20, posY +15 -5 +20 + aimOffset + aimOffset, 54, 18,18,18);
                        break; 
                case 13:
                        g.setColor(0x000000);
                        g.fillRect(0, 0, UiUtil.SCREEN_WIDTH, UiUtil.SCREEN_HEIGHT);

                        UiUtil.instance.drawImageClipped(g, fireImage2,
                        game.scene.toScreenX(posX) - 1, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 60,40);
                        UiUtil.instance.drawImageClipped(g, fireImage1,
                        game.scene.toScreenX(posX) - 36, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 60,40);

                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5, posY - 18 - 30 + 8 + aimOffset + aimOffset, 0, 0, 18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5, posY + 15 - 5 + aimOffset + aimOffset, 18, 0, 18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 -15-20+10, posY + 15 -5 -17-5 + aimOffset + aimOffset, 36, 0,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10+40 -10-5, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY -18 -30+10+5 +aimOffset + aimOffset, 0, 18,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 +15, posY -18 -30+10+5 + aimOffset + aimOffset, 18, 18,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 -15-20+10+5+3, posY +15-5 +aimOffset + aimOffset, 36, 18,18,18);
                        UiUtil.instance.drawImageClipped(g, chiImage,
                        game.scene.toScreenX(posX)+10-5 +15, posY +15 -5 + aimOffset + aimOffset, 54, 18,18,18);
                        break; 
                // The widest spread: chi copies are drawn up to 90 px from the hero, pairs along
                // each direction, with both flames below them.
                case 14:
                    UiUtil.instance.drawImageClipped(g, fireImage2,
                    game.scene.toScreenX(posX) - 1, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 60,40);
                    UiUtil.instance.drawImageClipped(g, fireImage1,
                    game.scene.toScreenX(posX) - 36, posY - 40 + 13 + aimOffset + aimOffset, 0, 0, 60,40);

                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 - 30 + 8 -30- 30+ aimOffset + aimOffset, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY - 18 - 30 + 8 -30-30+ aimOffset + aimOffset-20, 0, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 - 5 + 30 + 30 +aimOffset + aimOffset, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5, posY + 15 - 5 + 30 + 30 +aimOffset + aimOffset+20, 18, 0, 18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10-20-30, posY + 15 -5 -17-5 + aimOffset + aimOffset, 36, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10-20-30-40, posY + 15 -5 -17-5 + aimOffset + aimOffset, 36, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5+20+30+40, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10+40 -10-5+20+30, posY -18 + 8 +aimOffset + aimOffset, 54, 0,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20-30, posY -18 -30+10+5-20-30 +aimOffset + aimOffset, 0, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15 +20+30, posY -18 -30+10+5-20-30 + aimOffset + aimOffset, 18, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20-30, posY +15-5 +20+30 +aimOffset + aimOffset, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 -15-20+10+5+3-20-30-20, posY +15-5 +20+30 +aimOffset + aimOffset+30, 36, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15+20+30, posY +15 -5 +20+30 + aimOffset + aimOffset, 54, 18,18,18);
                    UiUtil.instance.drawImageClipped(g, chiImage,
                    game.scene.toScreenX(posX)+10-5 +15+20+30+20, posY +15 -5 +20+30 + aimOffset + aimOffset+30, 54, 18,18,18);                                                                                                
                    break;
                }  
            // After picture 14, land sets velocityY to 0, sets the standing action and resets the
            // frame.
            if(frame<14)
                nextFrame();
            else
                land();
         }   
            break;  

        }

        // These countdowns run only in visible paints, because a hidden hero returns before
        // reaching them.
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        // Handle cooldown for fire throw
        if (cooldown > 0) {
            // For example, a shot at cooldown 0 sets it to 6. FIRE is accepted again once six
            // visible paints have brought it back to 0.
            cooldown--;
        }
        // flashTimer counts the hit flash down. loseLife sets it to 6, so onKeyPressed is
        // blocked for 6 paints.
        if (flashing) {
            flashTimer--;
            if (flashTimer <= 0) flashing = false;
        }
    }

	/**
	 * Moves 5 px in the facing direction, and scrolls the scene the same amount, only when
	 * game.scene.isBlockedBySide returns true. On the left it stops below posX 5, so 5 goes to 0
	 * and 4 stays. On the right, 2475 goes to 2480 and 2476 stays.
	 */
	private final void adjustPosition() {
	    if (game.scene.isBlockedBySide(this)) {
	        switch (state) {
	            case DIRECTION_LEFT:
	                if (posX >= 5) {
	                    moveX(-5);// move hero left
	                    // Scrolling by the same 5 px as the hero keeps the hero at the same screen
	                    // x.
	                    game.scene.scrollBy(-5);
	                }
	                break;
	            case DIRECTION_RIGHT:
	                if (posX + 5 <= 2480) {
	                   moveX(5);// move hero right
	                   game.scene.scrollBy(5);
	                }else if (posX <= 2460){
	                    moveX(5);
	                }
	                break;
				}
		   }
	}
			
	/**
	 * Called after walk and stay drawing. It has an empty body.
	 */
	private final void onFrameEnd() {
	
	}
			
	/**
	 * Switches to ACTION_FALL and records fallStartX. paint then draws the fall and applies
	 * gravity every visible paint.
	 */
	public final void startFall() {
			    // Re-entry is ignored, so a second call during the fall does not restart it.
			    // velocityY of 3 starts the fall downward immediately.
			    if (type == ACTION_FALL) {
			        return;
			    }
			    type = ACTION_FALL;
			    fallStartX = posX;
			    velocityY = 3;
			}
			
	public final void loseLife() {
			    // A hidden hero, for example during the respawn countdown, takes no further hits.
			    if (!visible) return;
			    flashing = true;
			    // The flash lasts 6 visible paints, counted down at the end of paint, and key
			    // presses are ignored for that time.
			    flashTimer = 6;
			    lives--;
			    // At zero lives the death state starts, the hero hides, and an explosion
			    // spawns at his last position. Otherwise he gets 25 paints of invincibility,
			    // during which the walk and stay sprites blink.
			    if (lives <= 0) {
			        game.showDeath();
			        hide();
						game.explosions.spawnExplosion(posX,posY);				    	
			    } else {
			        invincibleTimer = 25;
			    }
			}

	/**
	 * Used by the falling action. Flight applies the same +2 per paint inline in paint.
	 */
	public final void applyGravity() {
        // Gravity
        velocityY += 2;
			moveY(velocityY);
	}
		
	/**
	 * The common exit of fire, the special sequence and flight landing. It sets zero vertical
	 * speed and the standing action, and restarts the animation frame. isAttacking is left as it
	 * is.
	 */
	public final void land() {
			velocityY = 0;
			type = ACTION_STAY;
				resetFrame();
	}
		
	/**
	 * Keys are handled only in ACTION_FLY, ACTION_DIVE and ACTION_STAY. A press while walking,
	 * firing, falling or in the special sequence does nothing, so walking ends only on release.
	 */
	public void onKeyPressed(int keyCode) {
		if (!visible || flashing) return;
	
		switch (type) {
		case ACTION_FLY:
		case ACTION_DIVE:
			// In the air only left and right keys count. Each one changes the facing and sets
			// isAttacking, which makes paint push the hero sideways.
			switch (keyCode) {
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
				setStateOne();
				isAttacking = true;
				break;
		
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				setStateTwo();
				isAttacking = true;
				break;
		
			default:
				break;
			}
		
			break;
		case ACTION_STAY:
			// Either the Canvas game action or its keypad key is accepted.
			switch (keyCode) {
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:
			setStateOne();
			// Walking starts from frame zero. Each paint then advances the animation and may move
			// the hero, until the key is released.
			type = ACTION_WALK;
			resetFrame();
				break;
				
				case Canvas.RIGHT:
				case Canvas.KEY_NUM6:
					setStateTwo();
					type = ACTION_WALK;
				 resetFrame();
					break;
			
				case Canvas.UP:
				case Canvas.KEY_NUM2:
					// Launches straight up at -16 with isAttacking cleared.
					startJumpUp();
					break;
				case Canvas.FIRE:
				case Canvas.KEY_NUM5:
					
					// A shot starts only once the previous cooldown has fully run out. Otherwise
					// the key is ignored and the hero keeps standing.
					if (cooldown ==0) {
						cooldown = 6;
						type = ACTION_FIRE;
						resetFrame();
					}
					break;
				// Keypad '1' and '3' start a diagonal dive. It uses the same -16 launch as a jump,
				// but in ACTION_DIVE with isAttacking set.
				case Canvas.KEY_NUM1:
					setStateOne();
					startDiveAttack();
					break;
				case Canvas.KEY_NUM3:
					setStateTwo();
					startDiveAttack();
					break;
				case Canvas.KEY_NUM9:
					// The special sequence needs comboStep below 3 and LevelScene.progress equal
					// to 5. Starting it sets progress to 0, so progress must reach 5 again before
					// the next one.
					if(comboStep<3&&LevelScene.progress==5)
					{
						comboStep++;
						LevelScene.progress=0;
						comboStep=0;
						type=ACTION_SPECIAL;
						resetFrame();
					}
				// KEY_NUM9 falls through to here, which only breaks, so nothing else runs after
				// the special check.
				default:
					break;
	}
	break;
	}
	}

	/**
	 * Clearing isAttacking makes a plain jump rise and fall in place unless a left or right key is
	 * pressed in the air.
	 */
	private final void startJumpUp() {
		isAttacking = false; 
		type = ACTION_FLY;
		velocityY = FLY_START_OFFSET;
		resetFrame();
	}

   /**
    * The same launch as a jump, but with isAttacking set, so paint shifts the hero 5 px per paint
    * in the facing direction for the whole arc.
    */
   private final void startDiveAttack() {
		isAttacking = true;
		type = ACTION_DIVE;
		velocityY = FLY_START_OFFSET;
		resetFrame();
	}
	 
	/**
	 * Releasing any key while walking returns the hero to standing. In ACTION_FLY a release stops
	 * push-back. ACTION_DIVE is not listed, so a dive keeps isAttacking set.
	 */
	public void onKeyReleased(int keyCode) {
		// A release ends only walking or the sideways push of a plain jump. Fire and the special
		// sequence run until their own land call, and falling continues in paint.
		switch (type) {
		case ACTION_WALK:
			type = ACTION_STAY;
			break;
		case ACTION_FLY:
			isAttacking = false;
			break;

		default:
			break;
		}
	}

}
