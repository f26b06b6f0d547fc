/*
 * Contract for objects that are started and then advanced by an elapsed time step.
 */
package app.game;

public interface Updatable {

	void start();
	public void update(float dt);
	
}
