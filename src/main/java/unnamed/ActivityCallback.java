/*
 * A plain public class with only a no-argument constructor, for callback subclasses to extend.
 */
package unnamed;

/**
 * Base of the callbacks an activity hands to UserInfoManager; it has no behaviour of its own.
 */
public class ActivityCallback
{

    public ActivityCallback()
    {
    }
}
