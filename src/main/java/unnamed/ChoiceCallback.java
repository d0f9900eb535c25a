/*
 * Receives the outcome of a choice dialog: positive, negative, or one item's check change.
 */
package unnamed;

public abstract interface ChoiceCallback
{
    public abstract void onPositive();

    public abstract void onItemChecked(int which, boolean isChecked);

    public abstract void onNegative();
}
