/*
 * Full-screen canvas that hands painting, visibility changes and key events to static AppTHQFrut
 * methods, which draw the screen at the canvas's current size. Each paint may first re-light the
 * backlight. A size change sets a pending flag under lock, marks the app dirty and requests a
 * repaint, and the next paint clears that flag.
 */
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends FullCanvas
{
	private long lastInputTime = 0L;
	private boolean repaintPending;
	private Object lock = new Object();

	public final void paint(Graphics graphics)
	{
		this.keepBacklightLit();

		synchronized (this.lock)
		{
			if (this.repaintPending)
			{
				this.repaintPending = false;
			}
		}

		AppTHQFrut.drawScreen(graphics, this.getWidth(), this.getHeight());
	}

	public final void showNotify()
	{
		AppTHQFrut.onShown();
	}

	public final void hideNotify()
	{
		AppTHQFrut.onHidden();
	}

	public final void keyPressed(int keyCode)
	{
		// Recording each press here makes keepBacklightLit skip re-lighting for the next 5
		// seconds.
		lastInputTime = AppTHQFrut.getTickCount();
		AppTHQFrut.keyPressed(keyCode);
	}
	
	public final void keyReleased(int keyCode)
	{
		AppTHQFrut.keyReleased(keyCode);
	}

	public final void sizeChanged(int width, int height)
	{
		synchronized (this.lock)
		{
			this.repaintPending = true;
		}

		AppTHQFrut.markDirty(true);
		this.requestRepaint();
	}

	public final void requestRepaint()
	{
		this.repaint();
	}

	// Re-lights the backlight every 5 seconds unless the last key press is a minute old.
	private final void keepBacklightLit()
	{
		long now = AppTHQFrut.getTickCount();

		if (now - lastInputTime < 5000L)
		{
			return;
		}

		long idleStart = AppTHQFrut.getLastPressTick();
		// An idleStart of 0 skips the one-minute idle cutoff, so the lights keep being refreshed.
		if (idleStart > 0L && now - idleStart >= 60000L)
		{
			return;
		}

		DeviceControl.setLights(0, 100);

		lastInputTime = now;
	}
}
