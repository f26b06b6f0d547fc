package app.cloud;

/**
 * Receives results through onResult, with a separate onDone signal.
 */
public interface ResultListener {
	public void onResult(int rank, int delta, int entity);
	public void onDone();
}
