/*
 * Multi-choice callback for picking the widget's four tabs. Checks are kept in a copy of the
 * initial array, so the caller's array is not changed. The positive button does nothing and the
 * negative button applies the choice. Exactly four checks are needed, else a toast is shown and
 * nothing is saved; with four, the chosen tab ids in list order are written as tab1 to tab4 along
 * with the current tab, and the controller refreshes.
 */
package unnamed;

import android.util.Log;

import com.welrerio.panguso.R;

final class TabSelectionListener implements ChoiceCallback {
    private WidgetTabController owner;
    private boolean[] initial;
    private boolean[] checked;

    TabSelectionListener(WidgetTabController tabHandler, boolean[] ini) {
        owner = tabHandler;
        initial = ini;
        checked = new boolean[initial.length];
        for (int i = 0; i < initial.length; i++) {
            checked[i] = initial[i];
        }
    }

    @Override
    public void onPositive() {
    }

    @Override
    public void onItemChecked(int paramInt, boolean paramBoolean) {
        Log.e("widget", "----------onClick:" + paramInt + " ---isChecked:" + paramBoolean);
        // paramInt is the list position and must lie within the array.
        checked[paramInt] = paramBoolean;
    }

    @Override
    public void onNegative() {
        int count = 0;
        for (boolean b : checked) {
            if (b) count++;
        }

        if (count != 4) {
            MessageToast.show(owner.context,
                    owner.context.getString(R.string.widget_choose_tabs_must_be_four)).show();
        } else {
            // Tab ids in the order of the choice list
            final String[] tab_ids = {"1", "0", "7", "8", "4"};
            final String[] nts = new String[4];
            for (int i = 0; i < 4; i++)
                nts[i] = owner.tabs[i];
            if (count >= 4) {
                // Example: checks at positions 0, 2, 3 and 4 give the tabs 1, 7, 8 and 4.
                for (int i = 0, j = 0; i < checked.length; i++) {
                    if (checked[i]) {
                        nts[j++] = tab_ids[i];
                        if (j >= nts.length)
                            break;
                    }
                }
            }

            final String cur = owner.tabs[owner.currentIndex];

            int i = 0;
            for (; i < nts.length; i++)
                if (cur.equals(nts[i])) break;
            // if current tab not in new tabs set, change current to first tab
            final String tab = i >= nts.length ? nts[0] : cur;

            // The int returned by openGprs is the key for each setting written below.
            final int wid = owner.context.openGprs();
            WidgetSettings.putSetting(owner.context, wid, "cur_tab", tab);
            WidgetSettings.putSetting(owner.context, wid, "tab1", nts[0]);
            WidgetSettings.putSetting(owner.context, wid, "tab2", nts[1]);
            WidgetSettings.putSetting(owner.context, wid, "tab3", nts[2]);
            WidgetSettings.putSetting(owner.context, wid, "tab4", nts[3]);
            owner.refresh();
        }
    }
}
