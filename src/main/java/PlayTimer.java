/*
 * Pausable stopwatch measured against wall-clock milliseconds or, when a parent is given, against
 * the parent's elapsed value, so timers can nest. start, pause and stop move it between state 0
 * stopped, 1 running and 2 paused. Time spent paused goes into accumulated and is subtracted, and
 * elapsed only changes when updateElapsed runs while running.
 */
import java.util.Random;

public final class PlayTimer
{
	private PlayTimer parent;
	private int state = 0;
	private long startTime;
	private long pauseTime;
	private long accumulated;
	public int elapsed;
	public static Random random = new Random();

	public PlayTimer(PlayTimer parent)
	{
		this.parent = parent;
	}

	public static final long now()
	{
		return System.currentTimeMillis();
	}

	private final long currentTime()
	{
		if (this.parent == null)
		{
			return now();
		}
		return this.parent.elapsed;
	}

	public static final int nextRandom()
	{
		return random.nextInt();
	}

	public final void start()
	{
		long time = this.currentTime();

		switch (this.state)
		{
			case 0:
				this.startTime = time;
				break;
			case 1:
			default:
				break;
			case 2:
				// Example: paused at 1000 and resumed at 1300, accumulated grows by 300.
				this.accumulated += time - this.pauseTime;
		}

		this.state = 1;
		this.updateElapsed();
	}

	public final void pause()
	{
		this.updateElapsed();
		this.pauseTime = this.currentTime();
		this.state = 2;
	}

	public final void stop()
	{
		this.elapsed = 0;
		this.pauseTime = this.startTime = this.accumulated = 0L;
		this.state = 0;
	}

	public final void updateElapsed()
	{
		if (this.state == 1)
		{
			this.elapsed = (int) (this.currentTime() - this.startTime - this.accumulated);
		}
	}
}
