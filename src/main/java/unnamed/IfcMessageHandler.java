package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class IfcMessageHandler extends Handler
{

    private LocalIfcHelper owner;

    IfcMessageHandler (LocalIfcHelper owner)
    {
        super ();
        this.owner = owner;
    }

    @Override
    public final void handleMessage (Message msg)
    {
        super.handleMessage (msg);
        LocalIfcHelper helper = this.owner;
        Bundle param = msg.getData ();
        String objId = param.getString ("obj");
        String action = param.getString ("act");

        if (objId == null || objId.length () == 0 || action == null || action.length () == 0)
        {
            Log.e ("LocalExtIfcCore", "Invalid param: obj=" + objId + ",act=" + action);
            return;
        }
        if (!helper.core.pluginHost.isOwnPage ())
        {
            Log.e ("LocalExtIfcCore", "Refused for a page of another site: obj=" + objId + ",act=" + action);
            return;
        }

        ExtPlugin obj = (ExtPlugin) helper.ifcMap.get (objId);
        if (obj == null)
        {
            Log.e ("LocalExtIfcCore", "Can't find local ifc, obj=" + objId);
            return;
        }

        obj.handle(param);
    }
}
