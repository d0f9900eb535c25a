/*
 * Dialog listener for the bind prompt; any button that reaches it, whatever which is, calls
 * trackBook on the owner's activity.
 */
package unnamed;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener
{
	private BindPromptCallback owner;
	
	ConfirmClickListener(BindPromptCallback owner){
		this.owner = owner;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) {
		owner.activity.trackBook();
    }
}
