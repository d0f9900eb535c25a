/*
 * Receives the title typed into the favorite prompt and stores it as the item's memo, using an
 * empty string for null. It then finishes the add with the saved request's arguments.
 */
package unnamed;

final class FavTitleInputListener implements StringCallback {

	private FavAddRequest request;
	FavTitleInputListener(FavAddRequest request) {
		this.request = request;
	}
	
	@Override
	public final void onResult(String input) {
		request.item.memo = input;
		if ( null == request.item.memo ) {
			request.item.memo = "";
		}
		request.owner.addFav(request.userId, request.url, request.title, request.callback, request.item);
	}

}
