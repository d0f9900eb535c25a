/*
 * Item callback that does nothing; subclasses override onItemChosen to act on a chosen entry.
 */
package unnamed;

public class FavItemListener {
	FavItemListener() {
	}

	public void onItemChosen(FavoriteItem favorite) {
	}
}
