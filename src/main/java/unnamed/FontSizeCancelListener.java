/*
 * Logs the index of the font-size dialog's negative button and does nothing else; the listener
 * passed to the constructor is not kept.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class FontSizeCancelListener implements DialogInterface.OnClickListener
{

    FontSizeCancelListener(MainToolbarListener listener)
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Log.d("MainViewHandler", (new StringBuilder("click cancel: ")).append(which).toString());
    }
}
