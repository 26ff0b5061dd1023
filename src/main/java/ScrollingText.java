/*
 * Lays out and pages one block of text inside a window, keeping the text, the cached length of
 * each wrapped line and the scroll position in static fields shared by every instance. setText
 * drops trailing '|' and ' ' from the counted length, clears the 176 cached lengths and lays out
 * lines from lineIndex. layoutLines measures lines lazily and sets lineSpan to how many fit.
 * scrollNext, refresh and key polling in tick move lineIndex and lay the text out again. dirty
 * records whether text remains below the window.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollingText
{
	private int mode;
	private int startPos;
	private int endPos;
	private int offsetX;
	private int width;
	private int alpha;
	public long window;
	public boolean centered = false;
	public boolean autoScroll = false;
	private static String text;
	private static int textLength;
	public static int lineIndex;
	public static int lineSpan;
	private static int textOffset;
	private static short[] lineLengths = new short[176];
	private static int lastUpdate;
	private static int lineStart;
	private static int scrollOffset;
	private static int shownLine;
	private static int shownLength;
	private static boolean dirty;
	private static boolean rightToLeft;

	public final void paint(Graphics graphics, int x, int y)
	{
		AppTHQFrut.beginFrame(this.window, x, y);
		int anchor = this.centered ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT;
		// Drawing starts one pixel below lineStart plus scrollOffset, the same base y that
		// layoutLines starts from.
		AppTHQFrut.drawScrollingText(graphics, 0, lineStart + scrollOffset + 1, text, textOffset, lineLengths, -1, lineIndex, lineSpan, this.width, this.offsetX, anchor, rightToLeft);
		AppTHQFrut.frameCount();
	}

	public ScrollingText(int mode)
	{
		this.mode = mode;
	}

	private static boolean isLocked()
	{
		return false;
	}

	public final void scrollNext()
	{
		if (!canScroll())
		{
			for (int i = shownLine; i < lineIndex + lineSpan - 1; ++i)
			{
				shownLength += lineLengths[i];
			}

			shownLine = lineIndex + lineSpan - 1;
		}
		else
		{
			// A nonzero scroll offset is first returned to zero before a later call pages forward
			// by a whole span.
			if (scrollOffset > 0)
			{
				scrollOffset = 0;
			}
			else
			{
				lineIndex += lineSpan;
			}

			layoutLines();
		}

		lastUpdate = AppTHQFrut.getTickCount();
		AppTHQFrut.markDirty(true);
	}

	public final void refresh()
	{
		rewindLines();
		layoutLines();
		lastUpdate = AppTHQFrut.getTickCount();
		AppTHQFrut.markDirty(true);
	}

	private static boolean canScroll()
	{
		return true;
	}

	public static boolean isDirty()
	{
		return dirty;
	}

	public static boolean isScrolling()
	{
		// True once paged past the first line or when lineStart lies above its initial value of
		// -1.
		return lineIndex > 0 || lineStart < -1;
	}

	public final int getAlpha()
	{
		// Returns -128 when no text remains below the window, otherwise the alpha passed to setup.
		return !isDirty() && canScroll() || isLocked() ? -128 : this.alpha;
	}

	public final void setup(long window, int offsetX, int width, int alpha)
	{
		this.window = window;
		this.startPos = AppTHQFrut.startOf(window);
		this.endPos = AppTHQFrut.endOf(window);
		this.offsetX = offsetX;
		this.width = width;
		lineIndex = 0;
		textOffset = 0;
		dirty = true;
		this.alpha = alpha;
		// Cached lengths depend on width and offsetX, so they are invalidated on every setup.
		clearLengths();
	}

	public final void setText(String input)
	{
		text = input;
		textLength = text.length();

		// Trailing '|' and ' ' characters are not counted as text
		int i = text.length() - 1;
		// Example: for "Hi| " the loop strips two characters and textLength becomes 2.
		while (i >= 0 && (text.charAt(i) == '|' || text.charAt(i) == ' '))
		{
			textLength = textLength - 1;
			i = i - 1;
		}

		rightToLeft = AppTHQFrut.isRightToLeft(input);
		clearLengths();
		resetState();
		layoutLines();
	}

	public static String getText()
	{
		return text;
	}

	public static void clearText()
	{
		text = null;
		textLength = 0;
	}

	public final void tick()
	{
		this.pollScrollInput();
	}

	private void layoutLines()
	{
		int y = lineStart + 1;
		lineSpan = 0;
		sumLineLengths();
		int pos = textOffset;
		int breakInfo = -1;

		// Layout ends at the end of text, once the running y reaches endPos, or when the 176-entry
		// cache is exhausted.
		while (pos < textLength && y < this.endPos && lineIndex + lineSpan < 176)
		{
			breakInfo = AppTHQFrut.nextBreak(breakInfo, text, pos, this.width, this.offsetX);
			// A negative entry marks an unmeasured line; measured lengths are kept and reused when
			// paging back.
			if (lineLengths[lineIndex + lineSpan] < 0)
			{
				lineLengths[lineIndex + lineSpan] = (short) AppTHQFrut.measureBreak(breakInfo, this.startPos, text, pos);
			}

			y = y + AppTHQFrut.getFontHeight(breakInfo);
			// Mode 1 needs the line to end strictly above endPos and does not grow lineSpan; other
			// modes accept a line ending exactly at endPos and count it.
			if (this.mode == 1 ? y < this.endPos : y <= this.endPos)
			{
				pos += lineLengths[lineIndex + lineSpan];
				if (this.mode != 1)
				{
					++lineSpan;
				}
			}

			int lineStartPos = lineSpan > 0 ? pos - lineLengths[lineIndex + lineSpan - 1] : pos;
			int paragraphPos = AppTHQFrut.findBreak(text, 'p', lineStartPos, pos);
			// With autoScroll, layout stops once the last placed line holds a 'p' marker found by
			// findBreak, so a page ends at a paragraph.
			if (paragraphPos >= lineStartPos && paragraphPos < pos && this.autoScroll)
			{
				break;
			}
		}

		// setDirty notifies AppTHQFrut only when the flag actually changes.
		if (pos < textLength && lineIndex + lineSpan < 176)
		{
			setDirty(true);
		}
		else
		{
			setDirty(false);
		}
	}

	private static void sumLineLengths()
	{
		// textOffset is rebuilt by summing the cached lengths before lineIndex, so each of those
		// must already be measured.
		textOffset = 0;

		for (int i = 0; i < lineIndex; ++i)
		{
			textOffset += lineLengths[i];
		}

	}

	private void pollScrollInput()
	{
		int tick = AppTHQFrut.computeHoldTicks(lastUpdate, 800);
		// A negative result from computeHoldTicks skips input handling for this tick.
		if (tick < 0)
		{
			return;
		}

		this.applyScroll(AppTHQFrut.getKeyState(), tick);
	}

	private void rewindLines()
	{
		boolean seenParagraph = false;
		int height = 0;
		int pos = textOffset;

		// Steps lineIndex back one cached line at a time while the summed font heights stay within
		// endPos. It stops before a second paragraph marker, so paging back ends after crossing at
		// most one paragraph break.
		for (height += AppTHQFrut.getFontHeight(AppTHQFrut.nextBreak(-1, text, pos, this.width, this.offsetX)); height <= this.endPos && lineIndex > 0; height = height + AppTHQFrut.getFontHeight(AppTHQFrut.nextBreak(-1, text, pos, this.width, this.offsetX)))
		{
			int prevPos = pos - lineLengths[lineIndex - 1];
			int paragraphPos = AppTHQFrut.findBreak(text, 'p', prevPos, pos);
			if (paragraphPos >= prevPos && paragraphPos < pos)
			{
				if (seenParagraph)
				{
					break;
				}

				seenParagraph = true;
			}

			--lineIndex;
			pos = prevPos;
		}

	}

	private static void setDirty(boolean newDirty)
	{
		if (newDirty != dirty)
		{
			dirty = newDirty;
			AppTHQFrut.onMoreTextChanged();
		}
	}

	private static void clearLengths()
	{
		for (int i = 0; i < 176; i++)
		{
			lineLengths[i] = -1;
		}
	}

	private static void resetState()
	{
		lineIndex = 0;
		textOffset = 0;
		dirty = true;
		lineStart = -1;
		scrollOffset = 0;
		shownLine = 0;
		shownLength = 0;
		lastUpdate = AppTHQFrut.getTickCount();
	}

	private void applyScroll(int action, int tick)
	{
		int previousIndex = lineIndex;

		// Action 1 moves back and action 4 forward, by a whole page with autoScroll and by one
		// line otherwise.
		if (action == 1)
			if (autoScroll)
				rewindLines();
			else
				--lineIndex;
		else if (action == 4)
			if (autoScroll)
				lineIndex += lineSpan;
			else
				++lineIndex;

		// lineIndex is floored at 0, and a forward move is undone when no text remains below the
		// window.
		if (lineIndex < 0)
			lineIndex = 0;
		else if (lineIndex > previousIndex)
			if (!isDirty())
				lineIndex = previousIndex;

		if (lineIndex != previousIndex)
		{
			layoutLines();
			AppTHQFrut.markDirty(true);
			// Layout, repaint and the new lastUpdate happen only when the position really changed.
			lastUpdate = tick;
		}

	}
}
