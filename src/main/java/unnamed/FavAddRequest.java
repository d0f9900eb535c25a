/*
 * Continues adding a favorite after a user-info check; when the check is not confirmed, it does
 * nothing. With promptTitle false it adds the favorite at once through the FavoriteHandler.
 * Otherwise it opens a title prompt prefilled with the item's memo, or with an empty string if the
 * memo is null, and FavTitleInputListener then completes the add.
 */
package unnamed;

import com.welrerio.panguso.R;

final class FavAddRequest extends UserInfoCallback {

	final FavoriteHandler owner;
	private boolean promptTitle;
	final String userId;
	final String url;
	final String title;
	final DataFetcher callback;
	final FavoriteItem item;
	FavAddRequest(FavoriteHandler owner, boolean promptTitle, String userId, String url, String title, DataFetcher callback, FavoriteItem item) {
		this.owner = owner;
		this.promptTitle = promptTitle;
		this.userId = userId;
		this.url = url;
		this.title = title;
		this.callback = callback;
		this.item = item;
	}

	@Override public final void onResult(boolean confirmed, String errMsg) {
		if ( confirmed ) {
			if ( !promptTitle ) {
				owner.addFav(userId, url, title, callback, item);
			} else {
				String dft = item.memo;
				if ( null == dft ) {
					dft = "";
				}
				DialogUtils.showPromptDialog(owner.context, owner.context.getString(R.string.mypangu_fav_add_title), dft, 140, new FavTitleInputListener(this), null);
			}
		}
	}
	
}
