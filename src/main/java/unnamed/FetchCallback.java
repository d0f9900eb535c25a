/*
 * Base callback for fetch requests whose default onResult ignores every result, so subclasses
 * override only what they need.
 */
package unnamed;

public class FetchCallback
{

    public FetchCallback()
    {
    }

    /**
     * Default ignores the result; subclasses override to receive errorCode, path, url, data and
     * tag.
     */
    public void onResult(int errorCode, String path, String url, byte data[], Object tag)
    {
    }
}
