/*
 * SoundChannel that plays through a media Player built from the sound bytes cached in
 * AppTHQFrut.cachedObjects at the track's index. createPlayer wraps those bytes in a stream and
 * creates the player with the track's MIME type. It then sets the loop count and realizes and
 * prefetches the player, and the other methods drive that player while swallowing most errors. The
 * channel listens to its own player, and DEVICE_AVAILABLE stops every channel of the track's type.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayerChannel extends SoundChannel implements PlayerListener
{
	private Player player;

	public final void createPlayer()
	{
		byte[] soundData = (byte[]) AppTHQFrut.cachedObjects[this.track.index];

		try
		{
			ByteArrayInputStream stream = new ByteArrayInputStream(soundData);
			Player newPlayer = Manager.createPlayer(stream, this.track.getMimeType());
			newPlayer.addPlayerListener(this);

			configurePlayer(newPlayer, this.track.loop);

			stream.close();
			// The field is assigned only after creation succeeds; if creation throws, the field
			// stays null from releasePlayer, and play later retries through setTrack.
			this.player = newPlayer;
		}
		catch (Exception ignored)
		{
		}
	}

	public final void releasePlayer()
	{
		if (this.player != null && this.player.getState() != Player.CLOSED)
		{
			this.player.close();
		}

		this.player = null;
	}

	public final Object getPlayer()
	{
		return this.player;
	}

	public final boolean startPlayback(int volume)
	{
		try
		{
			this.player.setMediaTime(0L);
			this.setVolume(volume);
			this.player.start();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public final void stopPlayer()
	{
		try
		{
			this.player.stop();
		}
		catch (Exception ignored)
		{
		}
	}

	public final void applyVolume(int volume)
	{
		// Controls are only queried once the player is past UNREALIZED; earlier calls are ignored.
		if (this.player != null && this.player.getState() != Player.UNREALIZED)
		{
			Control control = this.player.getControl("VolumeControl");
			if (control != null)
			{
				((VolumeControl) control).setLevel(volume);
			}
		}
	}

	/**
	 * Requires a non-null player; canPlay checks getPlayer before calling this.
	 */
	public final boolean isStarted()
	{
		return this.player.getState() == Player.STARTED;
	}

	public final long getPosition()
	{
		return this.player.getMediaTime();
	}

	public final void playerUpdate(Player source, String type, Object data)
	{
		if (PlayerListener.DEVICE_AVAILABLE.equals(type))
		{
			AppTHQFrut.stopChannel(track.type);
		}
		else if (PlayerListener.DEVICE_UNAVAILABLE.equals(type))
		{
		}
		else if (PlayerListener.END_OF_MEDIA.equals(type))
		{
		}
	}

	private static void configurePlayer(Player player, boolean loop)
	{
		// A loop count of -1 repeats without end under MMAPI, and 1 plays once.
		player.setLoopCount(loop ? -1 : 1);

		try
		{
			player.realize();
			player.prefetch();
		}
		catch (Exception ignored)
		{
		}
	}
}
