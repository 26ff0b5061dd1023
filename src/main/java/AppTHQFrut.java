/*
 * A MIDlet that, on its first start, builds the game screen and a scrolling text window, loads
 * UTF-8 text and a MIDI track from resources and starts the music with a fade-in. It then starts a
 * thread that every 50 ms ticks the text and the music, and repaints only when something has set
 * the dirty flag. Its static methods handle painting, key input, line breaking, the pausable tick
 * clock and per-channel volume levels. All state is static, and the synchronized methods share the
 * class lock.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class AppTHQFrut extends MIDlet implements Runnable
{
	private static final int MARGIN = 6;
	private static final int MUSIC = 1;
	private static final int FADE_IN = 2000;
	/**
	 * Indexed by a track's index; the MIDI bytes go into slot 0, which isDataLoaded checks.
	 */
	public static Object[] cachedObjects = new Object[1];
	/**
	 * Not final, so another PlayTimer can replace it before startApp; onHidden pauses it, so ticks
	 * stand still while hidden.
	 */
	static PlayTimer clock = new PlayTimer(null);
	static MediaPlayerChannel music;
	private static GameScreen screen;
	private static ScrollingText textWindow;
	private static volatile boolean running;
	private static boolean dirty;
	private static int keyState;
	private static int pressTick;
	private static int screenWidth;
	private static int screenHeight;
	private static int frameX;
	private static int frameY;
	private static int frames;
	/**
	 * Per-channel levels kept in 0..4 and starting at the top; each flag reports a change once,
	 * through isChannelDirty.
	 */
	private static final int[] levels = { 4, 4 };
	private static final boolean[] levelChanged = new boolean[2];

	public final void startApp()
	{
		// Setup runs only on the first start; a start after pauseApp just shows the screen again
		// and resumes.
		if (screen == null)
		{
			screen = new GameScreen();
			textWindow = new ScrollingText(0);
			layout(screen.getWidth(), screen.getHeight());

			try
			{
				textWindow.setText(new String(readResource("/text.txt"), "UTF-8"));
				byte[] data = readResource("/music.mid");
				// play fades up to track.volume over FADE_IN ms, so the music is at 40 after 1000
				// ms and at 80 after 2000.
				SoundInfo track = new SoundInfo(0, MUSIC, 1, 80, true, 0, data.length);
				cachedObjects[track.index] = data;
				music = new MediaPlayerChannel();
				music.setTrack(track);
				music.play(FADE_IN, track.volume);
			}
			catch (IOException e)
			{
				throw new RuntimeException(e.toString());
			}

			running = true;
			new Thread(this).start();
		}

		Display.getDisplay(this).setCurrent(screen);
		onShown();
	}

	public final void pauseApp()
	{
		onHidden();
	}

	public final void destroyApp(boolean unconditional)
	{
		running = false;
		music.reset(true);
	}

	public final void run()
	{
		while (running)
		{
			// step reads and clears the dirty flag under the class lock; the repaint request is
			// made outside it.
			if (step())
			{
				screen.repaint();
			}

			try
			{
				Thread.sleep(50L);
			}
			catch (InterruptedException ignored)
			{
			}
		}
	}

	private static synchronized boolean step()
	{
		textWindow.tick();
		music.update();
		boolean repaint = dirty;
		dirty = false;
		return repaint;
	}

	private static byte[] readResource(String name) throws IOException
	{
		InputStream in = AppTHQFrut.class.getResourceAsStream(name);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		for (int b = in.read(); b >= 0; b = in.read())
		{
			out.write(b);
		}

		in.close();
		return out.toByteArray();
	}

	private static void layout(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
		// Packs a start and an end into one long, in the high and low 32 bits, which startOf and
		// endOf read back; at 176x220 they are 6 and 202, with a width of 164.
		textWindow.setup(((long) MARGIN << 32) | (height - 3 * MARGIN), 0, width - 2 * MARGIN, 0);
	}

	public static final synchronized int getTickCount()
	{
		clock.updateElapsed();
		return clock.elapsed;
	}

	public static final int getLastPressTick()
	{
		return pressTick;
	}

	public static final synchronized void onShown()
	{
		clock.start();
		music.resume();
	}

	public static final synchronized void onHidden()
	{
		clock.pause();
		music.reset(false);
	}

	public static final void markDirty(boolean value)
	{
		dirty = value;
	}

	public static final void onMoreTextChanged()
	{
		markDirty(true);
	}

	private static int keyBit(int action)
	{
		return action == Canvas.UP ? 1 : action == Canvas.DOWN ? 4 : 0;
	}

	public static final synchronized void keyPressed(int keyCode)
	{
		int action = screen.getGameAction(keyCode);
		keyState |= keyBit(action);
		pressTick = getTickCount();

		if (action == Canvas.FIRE && ScrollingText.isDirty())
		{
			textWindow.scrollNext();
		}
		else if (action == Canvas.LEFT || action == Canvas.RIGHT)
		{
			// Each press moves the music level one step; from 4, one LEFT gives 3, and
			// scaleVolume(80) then yields 60.
			levels[MUSIC] = clamp(levels[MUSIC] + (action == Canvas.LEFT ? -1 : 1), 0, 4);
			levelChanged[MUSIC] = true;
		}
	}

	public static final synchronized void keyReleased(int keyCode)
	{
		keyState &= ~keyBit(screen.getGameAction(keyCode));
	}

	public static final int getKeyState()
	{
		return keyState;
	}

	public static final int computeHoldTicks(int since, int delay)
	{
		int now = getTickCount();
		// Returns the current tick once a key was pressed after since, or once delay ms have
		// passed; with no later press, since 1000 and delay 800, it gives -1 up to tick 1799 and
		// 1800 at tick 1800.
		return pressTick > since || now - since >= delay ? now : -1;
	}

	public static final synchronized void drawScreen(Graphics graphics, int width, int height)
	{
		if (width != screenWidth || height != screenHeight)
		{
			layout(width, height);
			textWindow.refresh();
		}

		graphics.setColor(0x000000);
		graphics.fillRect(0, 0, width, height);
		graphics.setColor(0xFFFFFF);
		textWindow.paint(graphics, MARGIN, MARGIN);

		if (ScrollingText.isDirty())
		{
			// A down arrow at the bottom centre; at 176x220 its corners are (82, 208), (94, 208)
			// and (88, 214).
			graphics.fillTriangle(width / 2 - MARGIN, height - 2 * MARGIN, width / 2 + MARGIN, height - 2 * MARGIN, width / 2, height - MARGIN);
		}
	}

	public static final int startOf(long window)
	{
		return (int) (window >> 32);
	}

	public static final int endOf(long window)
	{
		return (int) window;
	}

	public static final void beginFrame(long window, int x, int y)
	{
		frameX = x;
		frameY = y;
	}

	public static final int frameCount()
	{
		return ++frames;
	}

	/**
	 * Returns where the next line starts. brk tracks the start of the word after each run of
	 * spaces, and the last brk is returned once the text from pos through the current word is
	 * wider than width minus offsetX. With the width of "one two", "one two three" breaks at 8,
	 * and "one|ptwo" gives 5 because the two-character mark is skipped.
	 */
	public static final int nextBreak(int prev, String text, int pos, int width, int offsetX)
	{
		Font font = Font.getDefaultFont();
		int limit = findBreak(text, 'p', pos, text.length());
		if (limit < 0)
		{
			limit = text.length();
		}

		int brk = -1;
		for (int i = pos; i < limit; )
		{
			int space = text.indexOf(' ', i);
			int wordEnd = space < 0 || space > limit ? limit : space;
			// Requiring brk >= 0 keeps at least one word on each line, so "extraordinary words"
			// breaks at 14 even when that word is too wide.
			if (brk >= 0 && font.substringWidth(text, pos, wordEnd - pos) > width - offsetX)
			{
				return brk;
			}

			for (i = wordEnd; i < limit && text.charAt(i) == ' '; ++i)
			{
			}

			brk = i;
		}

		return limit < text.length() ? limit + 2 : limit;
	}

	public static final int measureBreak(int brk, int start, String text, int pos)
	{
		return brk - pos;
	}

	public static final int getFontHeight(int brk)
	{
		return Font.getDefaultFont().getHeight();
	}

	public static final int findBreak(String text, char mark, int from, int to)
	{
		int index = text.indexOf("|" + mark, from);
		return index < to ? index : -1;
	}

	public static final void drawScrollingText(Graphics graphics, int x, int y, String text, int offset, short[] lengths, int style, int first, int count, int width, int offsetX, int anchor, boolean rightToLeft)
	{
		graphics.setFont(Font.getDefaultFont());
		x += frameX + offsetX;
		y += frameY;
		width -= offsetX;

		if (rightToLeft)
		{
			anchor = Graphics.TOP | Graphics.RIGHT;
			x += width;
		}
		else if ((anchor & Graphics.HCENTER) != 0)
		{
			x += width / 2;
		}

		// lengths[line] is each line's character count from offset; anything from a "|p" mark
		// onward is cut off, and the rest is trimmed.
		for (int line = first; line < first + count; ++line)
		{
			int end = offset + lengths[line];
			int mark = findBreak(text, 'p', offset, end);
			graphics.drawString(text.substring(offset, mark < 0 ? end : mark).trim(), x, y, anchor);
			y += getFontHeight(end);
			offset = end;
		}
	}

	public static final boolean isRightToLeft(String text)
	{
		for (int i = 0; i < text.length(); ++i)
		{
			char c = text.charAt(i);
			// The Hebrew and Arabic Unicode blocks.
			if (c >= '\u0590' && c <= '\u06FF')
			{
				return true;
			}
		}

		return false;
	}

	public static final void stopChannel(int type)
	{
		if (type == MUSIC)
		{
			music.reset(false);
		}
	}

	public static final int getChannelLevel(int type)
	{
		return levels[type];
	}

	public static final boolean isChannelDirty(int type)
	{
		boolean changed = levelChanged[type];
		levelChanged[type] = false;
		return changed;
	}

	public static final boolean isDataLoaded()
	{
		return cachedObjects[0] != null;
	}

	public static final int clamp(int value, int low, int high)
	{
		return value < low ? low : value > high ? high : value;
	}

	public static final int min(int a, int b)
	{
		return Math.min(a, b);
	}
}
