/*
 * Completion listener for a UiThreadPlay's one-shot player: it queues that play's layer on the
 * manager's finishedPlayers for releaseFinished.
 */
package app.events;

import android.media.MediaPlayer;

class QueueOnCompletion implements MediaPlayer.OnCompletionListener {
	final UiThreadPlay owner;
	QueueOnCompletion(UiThreadPlay owner) {
		this.owner = owner;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		owner.soundManager.finishedPlayers.add(owner.layer);
	}
}
