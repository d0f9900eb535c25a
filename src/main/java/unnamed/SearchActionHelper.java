package unnamed;

import android.view.View;

/**
 * Holds only the handler; every action is delegated to it.
 */
public class SearchActionHelper {
	final MainViewHandler searchView;
	
	SearchActionHelper(MainViewHandler handler){
		this.searchView=handler;
	}
	
	/**
	 * Clears the web view, shows it for the given source and hides the subject home.
	 * @param source the source passed to the web view
	 */
	public void search(String source) {
		searchView.clearWebView();
		searchView.showWebWithSource(true, source, "1");
		// The subject home is hidden only after the web view is shown with the new source.
		searchView.subjectHome.setVisibility(View.GONE);
	}
	
	/**
	 * Asks the web tab controller whether the user is logged in (it offers the login otherwise);
	 * false when there is none.
	 */
	public boolean isLoading(){
		return searchView.webTabController!=null?searchView.webTabController.isReady():false;
	}
}
