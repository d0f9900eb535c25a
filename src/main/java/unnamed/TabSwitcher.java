/*
 * A base with empty methods. MainTabSwitcher overrides all three, and HomeViewController calls
 * them through tabHost.
 */
package unnamed;

public class TabSwitcher
{

    public TabSwitcher()
    {
    }

    public void refresh()
    {
    }

    public void openTab(int i, String s)
    {
    }

    public void openWebPage(int i, String s)
    {
    }
}
