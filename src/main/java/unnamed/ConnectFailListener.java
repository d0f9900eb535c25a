/*
 * Dialog click listener that ends the connection attempt through finishConnect with error type 0
 * and an empty message, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

public final class ConnectFailListener implements DialogInterface.OnClickListener
{
    private ApnProxyConnector connector;

    public ConnectFailListener(ApnProxyConnector connector)
    {
        this.connector = connector;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        connector.finishConnect(0, "");
    }

}
