/**
 * Abstract playback channel that adds volume fades and suspend/resume on top of a player supplied
 * by subclasses through the abstract hooks. play starts the player at zero volume for a fade or
 * directly at the target. fadeTo and stopWithFade set up a timed ramp, and update must be called
 * repeatedly to move currentVolume by tick count. update also turns state 1 into 2, or state 3
 * into 0 with the player halted. reset puts looping tracks of non-zero type into state 4 so resume
 * can restart them.
 */
public abstract class SoundChannel
{
	public SoundInfo track;
	// 0 stopped, 1 fading in, 2 playing, 3 fading out, 4 suspended until resume()
	private int state;
	private int currentVolume;
	private int startVolume;
	private int startTime;
	private int fadeDuration;
	public int targetVolume;
	
	public final void setTrack(SoundInfo soundInfo)
	{
		releasePlayer();

		this.track = soundInfo;

		if (soundInfo != null)
		{
			createPlayer();
		}
	}

	public abstract void createPlayer();

	public abstract void releasePlayer();

	public abstract Object getPlayer();

	public abstract boolean startPlayback(int volume);

	public abstract void stopPlayer();

	public abstract void applyVolume(int volume);

	public abstract boolean isStarted();

	public abstract long getPosition();

	public final void reset(boolean fullReset)
	{
		if (track == null)
		{
			return;
		}

		int newState = 0;

		// Suspension applies only to looping, non-zero-type tracks that are neither stopped nor
		// fading out; all others end in state 0.
		if (track.type != 0 && track.loop && state != 3 && state != 0)
		{
			newState = 4;
		}

		// stopWithFade(0) halts the player at once; state is overwritten afterwards, so a
		// suspended track keeps state 4.
		stopWithFade(0);
		state = newState;

		if (fullReset)
		{
			releasePlayer();
		}
	}

	public final void resume()
	{
		if (state == 4 && track != null)
		{
			// Type-1 tracks stay suspended until AppTHQFrut reports its data loaded.
			if (track.type == 1 && !AppTHQFrut.isDataLoaded())
			{
				return;
			}

			play(0, targetVolume);
		}
	}
	
	public final void fadeTo(int fadeTime, int targetVolume)
	{
		// A target already reached skips the ramp: state becomes 0 for a target of 0, otherwise 2.
		if (currentVolume == targetVolume)
		{
			this.targetVolume = targetVolume;
			state = targetVolume == 0 ? 0 : 2;
			return;
		}

		// While suspended only the target is stored, and resume later plays at it.
		if (state == 4)
		{
			this.targetVolume = targetVolume;
			return;
		}

		if (fadeTime == 0)
		{
			state = 2;
			setVolume(targetVolume);
			this.targetVolume = targetVolume;
			return;
		}

		state = 1;
		startVolume = currentVolume;
		this.targetVolume = targetVolume;
		startTime = AppTHQFrut.getTickCount();
		fadeDuration = fadeTime;
	}

	public final boolean play(int fadeTime, int targetVolume)
	{

		this.targetVolume = targetVolume;

		// A player released by reset(true) is rebuilt from the current track here.
		if (getPlayer() == null)
		{
			setTrack(track);
		}

		if (fadeTime != 0)
		{
			state = 1;
			startVolume = 0;
			currentVolume = 0;
		}
		else
		{
			state = 2;
			currentVolume = targetVolume;
		}

		boolean started = startSafely(currentVolume);
		// The fade clock starts after the start attempt, whether or not it succeeded.
		startTime = AppTHQFrut.getTickCount();
		fadeDuration = fadeTime;

		return started;
	}

	public final boolean startSafely(int volume)
	{
		try
		{
			return startPlayback(volume);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public final void haltPlayback()
	{
		try
		{
			currentVolume = 0;
			stopPlayer();
		}
		catch (Exception e)
		{
		}
	}

	public final boolean canPlay(boolean force)
	{
		if (!force && state == 4)
		{
			return false;
		}

		return track != null && (state == 4
				|| (state != 0 && track.loop)
				|| (getPlayer() != null && isStarted()));
	}

	public final void stopWithFade(int fadeTime)
	{
		if (state == 0)
		{
			return;
		}

		if (state == 4)
		{
			state = 0;
			return;
		}

		if (fadeTime != 0)
		{
			state = 3;
			startVolume = currentVolume;
			startTime = AppTHQFrut.getTickCount();
			fadeDuration = fadeTime;
			targetVolume = 0;
		}
		else
		{
			state = 0;
			haltPlayback();
		}
	}

	public final int getCurrentVolume()
	{
		if (state == 0)
		{
			return 0;
		}

		if (state == 3)
		{
			int now = AppTHQFrut.getTickCount();
			// During a fade-out the reported volume drops to 0 once half the fade duration has
			// passed.
			if (now > startTime + (fadeDuration >> 1))
			{
				return 0;
			}
		}

		return track.volume;
	}

	public final int scaleVolume(int volume)
	{
		// Example: channel level 2 and volume 80 give 2*80/4 = 40, then clamped to 1..100.
		return AppTHQFrut.clamp((AppTHQFrut.getChannelLevel(track.type) * volume) / 4, 1, 100);
	}

	public final void setVolume(int volume)
	{
		currentVolume = volume;

		applyVolume(scaleVolume(volume));
	}

	public final void update()
	{
		// Re-applies the current volume when the channel type's level has changed.
		if (AppTHQFrut.isChannelDirty(track.type))
		{
			setVolume(currentVolume);
		}

		if (state == 4 || currentVolume == targetVolume)
		{
		}
		else if (fadeDuration == 0)
		{
			setVolume(targetVolume);
		}
		else
		{
			// Example: start 0, target 80, duration 1000, 250 ticks elapsed gives 0 + 80*250/1000
			// = 20; min caps progress so the ramp ends exactly on target.
			setVolume(startVolume + (targetVolume - startVolume) * AppTHQFrut.min(AppTHQFrut.getTickCount() - startTime, fadeDuration) / fadeDuration);
		}

		if (state == 1)
		{
			if (currentVolume == targetVolume)
			{
				state = 2;
			}
		}

		if (state == 3)
		{
			if (targetVolume == 0 && currentVolume == 0)
			{
				state = 0;
				haltPlayback();
			}
		}
	}
}
