/*
 * Starts the game: the constructor stores the singleton, shows a new GameCanvas and runs its game
 * loop on a new thread. The lifecycle callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable
{
	public static GameMIDlet instance;
	private GameCanvas gameCanvas;

	public GameMIDlet()
	{
		instance = this;
		gameCanvas = new GameCanvas();
		Display.getDisplay(instance).setCurrent(gameCanvas);
		startThread();
	}

	public void startApp() {}

	public void run()
	{
		// runGameLoop blocks this thread, and the MIDlet ends only if it returns true.
		if(gameCanvas.runGameLoop()) notifyDestroyed();
	}

	public void startThread()
	{
		Thread thread = new Thread(this);
		thread.start();
	}

	public void pauseApp() {}

	public void destroyApp(boolean unconditional) {}

}
