/*
 * Dialog click listener that does nothing when clicked.
 */
package unnamed;

import android.content.DialogInterface;

public final class NoOpClickListener3 implements DialogInterface.OnClickListener
{
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    }
}
