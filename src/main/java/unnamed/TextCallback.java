/*
 * A base callback whose handleText does nothing; subclasses override it to receive text.
 */
package unnamed;

public class TextCallback {

	public void handleText(String text) {}

}
