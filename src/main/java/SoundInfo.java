/**
 * Immutable description of one sound: its cache index, channel type, looping flag, base volume,
 * start offset and length, plus a format code that getMimeType maps 1 to MIDI, 2 to WAV, 3 to MPEG
 * and anything else to null.
 */
public final class SoundInfo
{
	public final int index;
	public final int type;
	private final int format;
	public final boolean loop;
	public final int volume;
	public final int startOffset;
	public final int length;

	public SoundInfo(int index, int type, int format, int volume, boolean loop, int startOffset, int length)
	{
		this.index = index;
		this.type = type;
		this.format = format;
		this.loop = loop;
		this.volume = volume;
		this.startOffset = startOffset;
		this.length = length;
	}

	public final String getMimeType()
	{
		switch(this.format)
		{
			case 1:
				return "audio/midi";
			case 2:
				return "audio/x-wav";
			case 3:
				return "audio/mpeg";
			default:
				return null;
		}
	}
}
