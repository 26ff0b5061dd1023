import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts the real MIDlet in MicroEmulator, once a JVM, on a game clock that only the tests move.
final class Game
{
	static final PlayTimer time = new PlayTimer(null);
	static GameScreen screen;

	static GameScreen start() throws InterruptedException
	{
		if (screen == null)
		{
			// Must come before Headless starts the MIDlet, since startApp starts the clock.
			AppTHQFrut.clock = new PlayTimer(time);
			Headless.main(new String[] { "--usesystemclassloader", "--resizableDevice", "176", "220", "AppTHQFrut" });
		}

		// The MIDlet starts asynchronously, so this polls until the GameScreen is current.
		while (screen == null)
		{
			settle();
			screen = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		}

		return screen;
	}

	static void advance(int ms)
	{
		time.elapsed += ms;
	}

	// Gives the game loop time for a few of its steps.
	static void settle() throws InterruptedException
	{
		Thread.sleep(200L);
	}

	static void press(int gameAction) throws InterruptedException
	{
		int keyCode = start().getKeyCode(gameAction);
		// Moves the clock one tick, so each press gets a later tick than the one before.
		advance(1);
		screen.keyPressed(keyCode);
		settle();
		screen.keyReleased(keyCode);
	}
}
