/*
 * A plain base class rather than an interface, so callers can pass an instance that ignores
 * results.
 */
package unnamed;

public class UserInfoCallback
{

    public UserInfoCallback()
    {
    }

    /**
     * Default ignores the result; subclasses override to learn whether the operation succeeded
     * and the server's message.
     */
    public void onResult(boolean success, String msg)
    {
    }
}
