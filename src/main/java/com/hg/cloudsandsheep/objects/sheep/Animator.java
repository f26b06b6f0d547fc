package com.hg.cloudsandsheep.objects.sheep;

/**
 * Something that moves a sheep for a while (e.g. an item holding it); the sheep advances it each
 * frame until it answers false.
 */
public interface Animator {
	boolean advance(float dt, Sheep sheep);

	void detach(Sheep sheep);
}
