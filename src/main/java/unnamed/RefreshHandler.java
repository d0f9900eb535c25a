/*
 * Calls kickQueue on its DataFetcher for every message it handles, whatever the message's what or
 * data.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{
    private DataFetcher target;

    RefreshHandler(DataFetcher fetcher) {
        super();
        target = fetcher;
    }

    public final void handleMessage(Message message)
    {
        target.kickQueue();
    }
}
