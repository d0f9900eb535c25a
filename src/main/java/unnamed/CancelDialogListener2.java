/*
 * Handles the city picker's cancel button. It only logs the button index it receives, so nothing
 * is saved and the current city stays as it was.
 */
package unnamed;

import android.content.DialogInterface;
import android.util.Log;

final class CancelDialogListener2
	implements DialogInterface.OnClickListener
{

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        Log.d("HomeViewHandler", "click cancel: " + i);
    }

    CancelDialogListener2(CityPickerClickListener picker)
    {
        super();
    }
}
