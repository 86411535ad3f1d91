package app.platform;

import android.media.AudioManager;
import android.media.SoundPool;

import com.badlogic.gdx.utils.IntArray;

import com.badlogic.gdx.audio.Sound;

/**
 * A sound loaded into a SoundPool, keeping the ids of its most recent streams
 */
final class SoundPoolSound implements Sound
{
	final SoundPool soundPool;
	final AudioManager audioManager;
	final int soundId;
	/** A list of the active stream id's */
	final IntArray activeStreams = new IntArray(8);

	SoundPoolSound(SoundPool soundPool, AudioManager audioManager, int soundId)
	{
		this.soundPool = soundPool;
		this.audioManager = audioManager;
		this.soundId = soundId;
	}

	@Override
	public long play() {
		// Plays the sound at full volume. The result is the
		// stream id, or -1.
		return play(1);
	}

	@Override
	public void dispose()
	{
		// Only this sample is unloaded; the SoundPool itself is not released.
		soundPool.unload(soundId);
	}

	/**
	 * Play the sound with the relative volume vol.
	 * Remove oldest stream if 8 streams are already running
	 * @return the stream id or -1 if the stream could not be played
	 */
	public long play (float vol) {
		// Remove the oldest stream if 8 are already running
		if (activeStreams.size == 8)
			activeStreams.pop();

		// Play the sound and get the stream id
		int streamId = soundPool.play(soundId, vol, vol, 1, 0, 1);

		// Put the streamId into the active stream list for later
		if (streamId != 0) {
			activeStreams.insert(0, streamId);
		} else {
			// SoundPool.play returns 0 on failure, and callers get -1 instead.
			return -1;
		}

		return streamId;
	}

}
