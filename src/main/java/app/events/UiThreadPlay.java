/*
 * Runnable that createSound posts to the UI thread on KitKat and later to build and start a
 * layer's MediaPlayer. When setup yields no player, it trims the manager's cap and queues the
 * layer for release; non-looping players get a QueueOnCompletion listener.
 */
package app.events;

import android.media.MediaPlayer;

class UiThreadPlay implements Runnable {
	final SoundManager soundManager;
	final GameLayer layer;
	final int resId;
	final float leftVolume;
	final float rightVolume;
	final boolean looping;
	
	UiThreadPlay(SoundManager manager, GameLayer layer,
			int resId, float leftVolume, float rightVolume, boolean looping) {
		this.soundManager = manager;
		this.layer = layer;
		this.resId = resId;
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
		this.looping = looping;
	}
	
	@Override
	public void run() {
		layer.setup(soundManager.mainGroup, resId, leftVolume, rightVolume);
		MediaPlayer player = layer.getPlayer();
		if (player == null) {
			soundManager.trimMaxSounds();
			soundManager.finishedPlayers.add(layer);
			return;
		}
		if (!looping) {
			player.setOnCompletionListener(new QueueOnCompletion(this));
		}
		
		try {
			player.setLooping(looping);
			player.start();
		} catch (IllegalStateException ex) {
			
		}
	}
	
}
