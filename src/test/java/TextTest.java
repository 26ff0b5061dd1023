/*
 * Checks the text window through key presses and the MIDlet's text helpers. Arrows scroll by a
 * line, and FIRE pages until the end, where nothing moves further. Lines break at word ends and
 * "|p" marks, a held key repeats after 800 ms, and Hebrew is drawn against the right edge.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextTest
{
	@Test
	public void keysScrollAndPageTheTextBetweenItsStartAndEnd() throws Exception
	{
		Game.start();
		Game.press(Canvas.DOWN);
		assertEquals(1, ScrollingText.lineIndex);
		Game.press(Canvas.UP);
		Game.press(Canvas.UP);
		// The second UP cannot go above the first line.
		assertEquals(0, ScrollingText.lineIndex);

		int page = ScrollingText.lineSpan;
		Game.press(Canvas.FIRE);
		assertEquals(page, ScrollingText.lineIndex);

		// At most nine more pages, so the loop ends even if the text never reports its end.
		for (int pages = 0; pages < 9 && ScrollingText.isDirty(); ++pages)
		{
			Game.press(Canvas.FIRE);
		}

		assertFalse(ScrollingText.isDirty());
		int last = ScrollingText.lineIndex;
		Game.press(Canvas.FIRE);
		Game.press(Canvas.DOWN);
		assertEquals(last, ScrollingText.lineIndex);
	}

	@Test
	public void linesBreakAtWholeWordsAndParagraphMarks() throws Exception
	{
		Game.start();
		int width = Font.getDefaultFont().stringWidth("one two");
		// The width of "one two" fits two words, so the break is at 8; one pixel less leaves only
		// "one " and a break at 4.
		assertEquals(8, AppTHQFrut.nextBreak(-1, "one two three", 0, width, 0));
		assertEquals(4, AppTHQFrut.nextBreak(-1, "one two three", 0, width - 1, 0));
		assertEquals(5, AppTHQFrut.nextBreak(-1, "one|ptwo", 0, width, 0));
		assertEquals(14, AppTHQFrut.nextBreak(-1, "extraordinary words", 0, width, 0));
	}

	@Test
	public void aHeldKeyRepeatsEvery800Ms() throws Exception
	{
		Game.start();
		Game.press(Canvas.GAME_A);
		int pressed = AppTHQFrut.getTickCount();
		// A press after since counts at once; with since equal to the press, the 800 ms must run
		// out first.
		assertEquals(pressed, AppTHQFrut.computeHoldTicks(pressed - 1, 800));
		assertEquals(-1, AppTHQFrut.computeHoldTicks(pressed, 800));
		Game.advance(799);
		assertEquals(-1, AppTHQFrut.computeHoldTicks(pressed, 800));
		Game.advance(1);
		assertEquals(pressed + 800, AppTHQFrut.computeHoldTicks(pressed, 800));
	}

	@Test
	public void rightToLeftTextIsAlignedRight() throws Exception
	{
		Game.start();
		String hebrew = "\u05e9\u05dc\u05d5\u05dd";
		assertTrue(AppTHQFrut.isRightToLeft(hebrew));
		assertFalse(AppTHQFrut.isRightToLeft("hello"));

		Image image = Image.createImage(100, 20);
		AppTHQFrut.beginFrame(0L, 0, 0);
		// Four Hebrew letters drawn right-to-left in a 100-pixel area must leave the left half in
		// the background colour.
		AppTHQFrut.drawScrollingText(image.getGraphics(), 0, 0, hebrew, 0, new short[] { 4 }, -1, 0, 1, 100, 0, 20, true);
		int[] row = new int[100];
		for (int y = 0; y < 20; ++y)
		{
			image.getRGB(row, 0, 100, 0, y, 100, 1);
			for (int x = 0; x < 50; ++x)
			{
				assertEquals(row[0], row[x]);
			}
		}
	}
}
