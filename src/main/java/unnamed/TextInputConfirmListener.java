/*
 * On click, reads the EditText's text at that moment and passes it as a String to the
 * StringCallback; the button pressed is ignored.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

public final class TextInputConfirmListener implements DialogInterface.OnClickListener
{
    private StringCallback callback;
    private EditText input;
    
    public TextInputConfirmListener(StringCallback callback, EditText input)
    {
        this.callback = callback;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        callback.onResult(input.getText().toString());
    }
}
