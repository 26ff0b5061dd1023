/*
 * Drives the emulated game screen. It fills the 176x220 display, records key presses on the game
 * clock and shrinks its text page when the display shrinks. It also freezes the clock while hidden
 * and prints a backlight call at set ticks after a key. Every test reuses the one started MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;

public class ScreenTest
{
	@Test
	public void gameScreenFillsTheScreenTakesKeysAndRepaintsAtANewSize() throws Exception
	{
		GameScreen screen = Game.start();
		assertEquals(176, screen.getWidth());
		assertEquals(220, screen.getHeight());

		Game.press(Canvas.GAME_A);
		assertEquals(AppTHQFrut.getTickCount(), AppTHQFrut.getLastPressTick());

		int lines = ScrollingText.lineSpan;
		AppTHQFrut.drawScreen(Image.createImage(120, 20).getGraphics(), 120, 20);
		((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, 120, 110));
		MIDletBridge.getMIDletAccess().getDisplayAccess().sizeChanged();
		Game.settle();
		assertEquals(110, screen.getHeight());
		// A 110-pixel display fits fewer lines than 220, so the page span shrinks.
		assertTrue(ScrollingText.lineSpan < lines);
	}

	@Test
	public void clockStandsStillWhileHidden() throws Exception
	{
		GameScreen screen = Game.start();
		Game.advance(100);
		int shown = AppTHQFrut.getTickCount();
		screen.hideNotify();
		Game.advance(1000);
		// While hidden, 1000 ms on the test clock add nothing to the tick count.
		assertEquals(shown, AppTHQFrut.getTickCount());
		screen.showNotify();
		Game.advance(100);
		assertEquals(shown + 100, AppTHQFrut.getTickCount());
	}

	@Test
	public void backlightIsLitEveryFiveSecondsUntilAMinuteAfterTheLastKey() throws Exception
	{
		GameScreen screen = Game.start();
		Game.press(Canvas.GAME_A);
		Game.advance(4000);
		assertFalse(litOnPaint(screen));
		Game.advance(1000);
		// At 5000 ms after the press the backlight is set again; the next time is due at 10000.
		assertTrue(litOnPaint(screen));
		Game.advance(4999);
		assertFalse(litOnPaint(screen));
		Game.advance(50000);
		assertTrue(litOnPaint(screen));
		Game.advance(5000);
		// At 64999 ms, more than a minute after the key, the light is no longer set.
		assertFalse(litOnPaint(screen));
	}

	private static boolean litOnPaint(GameScreen screen)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		screen.paint(Image.createImage(176, 220).getGraphics());
		System.setOut(out);
		// The backlight stub reports by printing, so stdout is captured around one paint.
		return printed.toString().contains("setLights(0, 100)");
	}
}
