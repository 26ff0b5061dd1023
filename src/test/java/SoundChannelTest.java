/*
 * Exercises MediaPlayerChannel on its own and through the game. It covers a fade-out that ends in
 * a stop, having no player without a playable track, LEFT and RIGHT scaling the music level, and a
 * deviceAvailable event holding the music until the screen is shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundChannelTest
{
	@Test
	public void aFadeOutEndsInAStop() throws Exception
	{
		Game.start();
		MediaPlayerChannel channel = new MediaPlayerChannel();
		channel.setTrack(AppTHQFrut.music.track);
		channel.play(0, 80);
		assertTrue(channel.isStarted());

		channel.stopWithFade(1000);
		Game.advance(500);
		channel.update();
		// Half of a 1000 ms fade-out from 80 leaves 40; at the full 1000 ms the channel stops, and
		// canPlay(true) is then false.
		assertEquals(40, MusicTest.volume(channel));
		assertTrue(channel.isStarted());
		Game.advance(500);
		channel.update();
		assertFalse(channel.isStarted());
		assertFalse(channel.canPlay(true));
	}

	@Test
	public void aChannelWithNoTrackOrNoPlayableSoundHasNoPlayer() throws Exception
	{
		Game.start();
		MediaPlayerChannel channel = new MediaPlayerChannel();
		channel.setTrack(AppTHQFrut.music.track);
		channel.setTrack(null);
		assertNull(channel.getPlayer());

		// With this track no player is made and play returns false; the update after it must still
		// run without failing.
		channel.setTrack(new SoundInfo(0, 1, 0, 80, true, 0, 0));
		assertNull(channel.getPlayer());
		assertFalse(channel.play(1000, 80));
		Game.advance(500);
		channel.update();
	}

	@Test
	public void leftAndRightScaleTheMusicLevel() throws Exception
	{
		Game.start();
		MediaPlayerChannel music = AppTHQFrut.music;
		Game.press(Canvas.LEFT);
		assertEquals(60, music.scaleVolume(80));

		for (int i = 0; i < 4; ++i)
		{
			Game.press(Canvas.LEFT);
		}

		// Five LEFT presses from level 4 reach 0, where 80 still scales to 1.
		assertEquals(1, music.scaleVolume(80));

		for (int i = 0; i < 5; ++i)
		{
			Game.press(Canvas.RIGHT);
		}

		// Five RIGHT presses bring the level back to 4, where the other tests sharing this JVM's
		// static state began.
		assertEquals(80, music.scaleVolume(80));
	}

	@Test
	public void deviceAvailableSuspendsTheMusicUntilShown() throws Exception
	{
		GameScreen screen = Game.start();
		MediaPlayerChannel music = AppTHQFrut.music;
		music.playerUpdate((Player) music.getPlayer(), "deviceAvailable", null);
		assertFalse(music.isStarted());
		assertFalse(music.canPlay(false));
		assertTrue(music.canPlay(true));

		screen.showNotify();
		assertTrue(music.isStarted());
	}
}
