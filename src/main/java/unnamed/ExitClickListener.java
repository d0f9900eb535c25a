/*
 * Handles the positive button of the exit confirmation dialog by finishing the activity held in
 * the SysIfc's shared environment.
 */
package unnamed;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener{

    private SysIfc host;

    ExitClickListener(SysIfc sysIfc) {
        this.host = sysIfc;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		host.host.activity.finish();
		
	}
	
	
	
}
