/*
 * Callback base whose onItemSelected does nothing until a same-package subclass overrides it.
 */
package unnamed;

public class ItemSelectionListener {
    ItemSelectionListener() {
    }

    public void onItemSelected(PanguHistoryItem item){
        
    }
}
