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
public class ToastsTest {
    @Test
    public void oneToastIsReusedAndItsTextReplaced() {
        Application app = RuntimeEnvironment.getApplication();
        Toasts first = Toasts.show(app, "first");
        Toasts second = Toasts.show(app, "second");
        assertSame(first, second);
        assertEquals("second", ((TextView) second.getView().findViewById(R.id.text)).getText().toString());
    }
}
