package audio;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI track through MIDP's media Player. Errors are printed and swallowed, so a device
 * without sound still runs the game.
 */
public class AudioPlayer
{
  private Player player;/* current track */

  /**
   * Drops the previous player and makes a new one from the resource at path.
   */
  public void load(String path)
  {
    if (player != null)
    {
      player.close();
      player = null;
    }

    try
    {
      player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * -1 loops for ever.
   */
  public void setLoops(int count)
  {
    try
    {
      if (player != null)
      {
        player.setLoopCount(count);
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public void play()
  {
    try
    {
      if (player != null)
      {
        player.start();
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }

  public void pause()
  {
    try
    {
      if (player != null)
      {
        player.stop();
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
  }
}
