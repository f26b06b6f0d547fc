package app.cloud;

/**
 * Receives the weather's strikes: a cloud's lightning (strikeByLightning) and the tornado
 * (strikeByTornado).
 */
public interface ResultListener {
	public void strikeByLightning(int flashID, int flashCharge, int source);
	public void strikeByTornado();
}
