package unnamed;

/**
 * Listener of time
 */
public interface TimeListener {
    /**
     * Called with a time value
     * @param tickTime The time passed to the listener
     */
    public void onTick(long tickTime);
}
