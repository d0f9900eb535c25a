package unnamed;

/**
 * Both methods are empty, so calls through this class have no effect.
 */
public class NoOpCallback {
    public void onMessage(String apiName)
    {
    }

    public void onDone()
    {
    }
}
