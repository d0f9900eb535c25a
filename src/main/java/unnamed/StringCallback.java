/*
 * Single-method callback interface that delivers one entered string.
 */
package unnamed;

/**
 * Callback for a text prompt: receives the text the user entered.
 */
public abstract interface StringCallback
{
    public abstract void onResult(String text);
}
