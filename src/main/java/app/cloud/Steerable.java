package app.cloud;

/**
 * Takes relative moves through moveBy and answers point hits through contains.
 */
public interface Steerable {
	
	public void moveBy(float dx, float dy);	
	
	public int getState();
	
	public float computeOffset(float dx, float dy);
	
	public void reset();

	public boolean isDone();
	
	public boolean contains(float x, float y);

	public void stop();
}
