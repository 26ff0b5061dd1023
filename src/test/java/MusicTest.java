/*
 * Checks the MIDlet's music on the test clock: it plays at once, its volume rises evenly to 80
 * over the 2000 ms fade, it stops when the screen is hidden and it plays again when shown.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

public class MusicTest
{
	@Test
	public void musicFadesInStopsWhileHiddenAndPlaysWhenShown() throws Exception
	{
		GameScreen screen = Game.start();
		MediaPlayerChannel music = AppTHQFrut.music;
		assertTrue(music.isStarted());
		Game.advance(1000);
		Game.settle();
		// Halfway through the fade, 1000 of 2000 ms gives 40.
		assertEquals(40, volume(music));
		Game.advance(1000);
		Game.settle();
		assertEquals(80, volume(music));

		screen.hideNotify();
		assertFalse(music.isStarted());
		screen.showNotify();
		assertTrue(music.isStarted());
	}

	// The channel's own volume: MicroEmulator's MIDI VolumeControl keeps no level.
	static int volume(SoundChannel channel) throws Exception
	{
		Field volume = SoundChannel.class.getDeclaredField("currentVolume");
		volume.setAccessible(true);
		return volume.getInt(channel);
	}
}
