/*
 * Checks that MessageToast.show keeps a single toast: a second call returns the same instance as
 * the first and replaces the text in its R.id.text view instead of making a new toast.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welrerio.panguso.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageToastTest {
    @Test
    public void oneToastIsReusedAndItsTextReplaced() {
        Application app = RuntimeEnvironment.getApplication();
        MessageToast first = MessageToast.show(app, "first");
        MessageToast second = MessageToast.show(app, "second");
        assertSame(first, second);
        assertEquals("second", ((TextView) second.getView().findViewById(R.id.text)).getText().toString());
    }
}
