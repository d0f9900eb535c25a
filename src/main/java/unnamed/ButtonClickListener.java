/*
 * Shared click handler for both dialog buttons. It sends the clicked button's stored Message, if
 * any, to its handler, then dismisses the dialog in every case.
 */
package unnamed;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener
{
    private CustomAlertDialog dialog;

    ButtonClickListener(CustomAlertDialog dialog)
    {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        if (v == dialog.positiveButton && dialog.positiveMessage != null)
        {
            dialog.positiveMessage.sendToTarget();
        }
        else if (v == dialog.negativeButton && dialog.negativeMessage != null)
        {
            dialog.negativeMessage.sendToTarget();
        }
        dialog.dismiss();
    }
}
