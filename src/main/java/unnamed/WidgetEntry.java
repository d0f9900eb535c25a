/*
 * Pair of a widget id and an active flag, which the change observers pass to the widget redraw.
 */
package unnamed;

public final class WidgetEntry {

    public int widgetId;
    public boolean active;

    public WidgetEntry(int i, boolean b) {
        widgetId = -1;
        active = false;
        widgetId = i;
        active = b;
    }
}
