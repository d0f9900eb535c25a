/*
 * Drives the search bar of a BasicActivity. The constructor finds the views, picks the input
 * background from mode and the voice setting, and attaches listener objects that call back into
 * this handler. Typing and clicks go through onTextChanged, onEditBoxClicked and onKey, which
 * toggle a lazily added clear button and fill a suggestion popup with saved history or keywords
 * fetched over the network. Text set by code is wrapped in the updatingText flag so onTextChanged
 * ignores it. The host activity must forward onActivityResult here, and queries and picked image
 * URIs go to the SearchResultCallback.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;

import java.util.ArrayList;

public final class SearchBarHandler
{
	private static final String TAG = "SearchBarHandler";
	
	// selects the input box background: 2 widget, 0 home, otherwise main
	private int mode = 0;
	/**
	 * Host activity; it supplies every view lookup, resource, system service and the request queue
	 * used here.
	 */
	protected BasicActivity activity = null;
	/**
	 * Container that the suggestion popup, camera popup and clear button are added to; all popup
	 * positions are computed in its coordinates.
	 */
	private ViewGroup mainWindow = null;
	/**
	 * Receives picked queries and image URIs; submitSearch skips the call when this is null.
	 */
	private SearchResultCallback callback = null;
	
	protected EditText inputBox = null;
	private View leftButton = null;
	private View searchButton = null;
	/**
	 * Suggestion popup. showSuggestPopup inflates it, and setSearchText removes it and sets it to
	 * null, so the next showSuggestPopup builds a new one.
	 */
	private View popupView = null;
	/**
	 * Inflated and added once by showClearButton; after that it is only switched between VISIBLE
	 * and GONE.
	 */
	private View clearButton = null;
	/**
	 * Takes focus away from the input box after a submit or when the camera popup opens.
	 */
	private View dummyText = null;
	
	/**
	 * While true, requestSuggestions sends nothing; onEditBoxClicked and the voice result reset it
	 * to false.
	 */
	boolean suggestPending = false;
	// set while the text is changed by code, so the text watcher ignores it
	private boolean updatingText = false;
	/**
	 * Camera choice popup, inflated and added once by showCameraPopup and later only made visible
	 * again.
	 */
	View cameraPopup = null;
	/**
	 * Left drawable of the input box while setCameraIconVisible(true) is in effect, null
	 * otherwise.
	 */
	Drawable cameraIcon;
	
	
	/**
	 * setSearchText posts message 1 here whenever it puts non-empty text in the box.
	 */
	private Handler handler = new SearchBarUpdateHandler(this);
	/**
	 * One listener shared by both items of the camera popup.
	 */
	private android.view.View.OnClickListener itemClickListener = new CameraPickClickListener(this);
	
	/**
	 * The activity layout must contain the mainwindow, searchbar_inputbox, searchbar_left_btn,
	 * searchbar_search_btn and dummytxt views; a missing input box or button makes the calls below
	 * throw NullPointerException.
	 */
	public SearchBarHandler(BasicActivity stub, SearchResultCallback callback, int mode)
	{
		this.activity = stub;
		this.callback = callback;
		this.mode = mode;
		
		mainWindow = (ViewGroup)activity.findViewById(R.id.mainwindow);
		inputBox = (EditText)activity.findViewById(R.id.searchbar_inputbox);
		leftButton = activity.findViewById(R.id.searchbar_left_btn);
		searchButton = activity.findViewById(R.id.searchbar_search_btn);
		dummyText = activity.findViewById(R.id.dummytxt);
		
		// With voice, the left button is shown and modes 0 and other use the voice backgrounds.
		// Without voice the button is gone and those modes use the novoice variants, while mode 2
		// uses widget_input_bg either way.
		if (AppConfig.getInstance(activity).hasVoice)
		{
			leftButton.setVisibility(View.VISIBLE);
			
			if (2 == this.mode)
			{	
					inputBox.setBackgroundResource(R.drawable.widget_input_bg);
			}
			else if (this.mode == 0)
			{
					inputBox.setBackgroundResource(R.drawable.home_search_bg);		
			}	
			else
			{
					inputBox.setBackgroundResource(R.drawable.main_search_bg);
	
			}
		}
		else
		{
			leftButton.setVisibility(View.GONE);
			if (2 == this.mode)
			{	
					inputBox.setBackgroundResource(R.drawable.widget_input_bg);
			}
			else if (this.mode == 0)
			{
					inputBox.setBackgroundResource(R.drawable.home_search_bg_novoice);
					
			}	
			else
			{
					inputBox.setBackgroundResource(R.drawable.main_search_bg_novoice);			
	
			}
		}
		
		
		//setup events
		searchButton.setOnClickListener(new SearchSubmitClickListener(this));
		leftButton.setOnClickListener(new SearchBarClickListener(this));
		inputBox.setOnKeyListener(new SearchKeyListener(this));
		inputBox.addTextChangedListener(new SearchTextWatcher(this));
		inputBox.setOnFocusChangeListener(new SearchFocusChangeListener(this));
		inputBox.setOnClickListener(new SearchClickListener(this));
		inputBox.setOnTouchListener(new SearchTouchListener(this));
		inputBox.setOnEditorActionListener(new SearchEditorActionListener(this));
	}
	
	/**
	 * Does nothing before the clear button was first inflated, or when it is already gone.
	 */
	private void hideClearButton() {
    	Log.d(TAG, "hideClearBtn");
    	if (null != clearButton && View.GONE != clearButton.getVisibility()) {
    		clearButton.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * Builds the popup only once and later calls return at once, so its position is measured only
	 * when it is built. The list sits right under the input box and is as wide as it: a box at
	 * left 20, bottom 120 and width 400 in main-window coordinates gives margins (20, 120) and
	 * width 400.
	 */
	private void showSuggestPopup()
	{
		if (null == popupView) {
        	popupView = View.inflate(activity, R.layout.inputbox_popup_view, null);
        	if (null != popupView) {
        		View moreGoogle = popupView.findViewById(R.id.input_pop_firstline_righttxt);
        		moreGoogle.setOnClickListener(new SearchBarExpandListener(this));
        		
        		View minorView = popupView.findViewById(R.id.input_pop_ll);
        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        				ViewGroup.LayoutParams.WRAP_CONTENT, 
        				ViewGroup.LayoutParams.WRAP_CONTENT);
        		
        		Rect rcEdit = new Rect();
        		inputBox.getDrawingRect(rcEdit);
        		// getDrawingRect gives the box's own coordinates; this shifts them into mainWindow
        		// coordinates, which the margins need.
        		mainWindow.offsetDescendantRectToMyCoords(inputBox, rcEdit);
        		Log.d(TAG, "rcEdit: " + rcEdit + ", w=" + rcEdit.width());
        		params.setMargins(rcEdit.left, rcEdit.bottom, 0, 0);
        		params.width = rcEdit.width();
        		minorView.setLayoutParams(params);
        		minorView.requestLayout();
        		
        		// Added hidden; showSuggestions makes it visible only once it holds at least one
        		// item.
        		popupView.setVisibility(View.GONE);
        		mainWindow.addView(popupView, new ViewGroup.LayoutParams(
        				ViewGroup.LayoutParams.MATCH_PARENT, 
        				ViewGroup.LayoutParams.MATCH_PARENT));
        	}
        }
	}
	
	/**
	 * Builds the suggestion URL from the current text. The book channel sends it as keyword to the
	 * book_suggestion entry; otherwise it goes as q with c=0 to the keywordsuggest entry.
	 * BookSuggestHandler or SuggestHandler handles the reply.
	 */
	private void requestSuggestions() {
		if (!suggestPending) {
			if (AppConfig.getInstance(activity).bookChannel) {
				String url = AppConfig.getInstance(activity).getServiceEntry("book_suggestion", "/panguso/client/suggestion.action");
				url = StringUtil.setUrlParam(url, "keyword", getQuery());
				url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);
				activity.getRequestQueue().fetch(url, new BookSuggestHandler(this), null, null, true);
	        } else {
	        	String url = AppConfig.getInstance(activity).getServiceEntry("keywordsuggest", "/panguso/getkeyword.action");
		        url = StringUtil.setUrlParam(url, "q", getQuery());
		        url = StringUtil.setUrlParam(url, "c", "0");
				url = StringUtil.buildHttpUrl(url, AppConfig.getInstance(activity).serviceHost);
				activity.getRequestQueue().fetch(url, new SuggestHandler(this), null, null, true);
	        }
		}
	}
	
	/**
	 * The first call inflates the popup, wires both items and a backdrop click, and places the
	 * choice panel just below the input box (top margin = top + height, its bottom edge). Later
	 * calls only make it visible. In both cases the suggestion popup and keyboard are hidden and
	 * focus moves to dummyText.
	 */
	final void showCameraPopup() {
		if (null == cameraPopup) {
			cameraPopup = View.inflate(activity, R.layout.book_camera_pop_view, null);
			cameraPopup.setOnClickListener(new HideSuggestClickListener(this));
			final LinearLayout cameraPop = (LinearLayout) cameraPopup.findViewById(R.id.camera_pop);
			final LinearLayout catchItem = (LinearLayout) cameraPop.findViewById(R.id.book_catch_item);
			final LinearLayout photoItem = (LinearLayout) cameraPop.findViewById(R.id.book_photo_item);
			catchItem.setOnClickListener(itemClickListener);
			photoItem.setOnClickListener(itemClickListener);
			final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
			final Rect rcLogo = new Rect();
			inputBox.getDrawingRect(rcLogo);
			
			final ViewGroup mainWindow = (ViewGroup) activity.findViewById(R.id.mainwindow);
			mainWindow.offsetDescendantRectToMyCoords(inputBox, rcLogo);
			Log.d(TAG, "rcLogo: " + rcLogo + ", w=" + rcLogo.width());
			params.setMargins(rcLogo.left, rcLogo.top + rcLogo.height(), 0, 0);
			cameraPop.setLayoutParams(params);
			mainWindow.addView(cameraPopup, new ViewGroup.LayoutParams(
        				ViewGroup.LayoutParams.MATCH_PARENT, 
        				ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			if (View.VISIBLE != cameraPopup.getVisibility()) {
				cameraPopup.setVisibility(View.VISIBLE);
			}
		}
		
		hidePopup();
		hideKeyboard();
		dummyText.requestFocus();
	}
	
	/**
	 * Request 3058 carries recognizer results, 2001 a camera capture and 1001 a gallery pick; any
	 * non-OK result and any other request code is ignored.
	 */
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Log.d(TAG, "onActivityResult. requestCode:" + requestCode
				+ ", resultCode" + resultCode
				+ ", data:" + data);
    	
    	if (requestCode == 3058 && resultCode == Activity.RESULT_OK) {
    		// the first result becomes the query, the others are offered as suggestions
    		final ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
    		if (matches.size() > 0) {
	    		setSearchText(matches.get(0));
	    		// Reset so the requestSuggestions call below is not skipped.
	    		suggestPending = false;
	    		// Example: results [a, b, c] put a in the box and list b and c under the voice
	    		// header; a single result instead fetches related suggestions when that is
	    		// enabled.
	    		if (matches.size() > 1 && SearchRecommendHelper.isVoiceRecommendEnabled(activity)) {
	    			ArrayList<String> another = new ArrayList<String>(matches.size());
	    			another.addAll(matches);
	    			another.remove(0);
	    			// setSearchText above removed any old popup, so this builds a new one before
	    			// showSuggestions fills it.
	    			showSuggestPopup();
					showSuggestions(2, another);
				} else if (SearchRecommendHelper.isRelatedRecommendEnabled(activity)) {
					showSuggestPopup();
	    			requestSuggestions();
				}
    		}
    	} else if (requestCode == 2001) {
    		if (Activity.RESULT_OK == resultCode) {
    			// extraB and extraC are set before decoding, so they keep these values even when
    			// no image is delivered.
    			AppConfig.getInstance(activity).extraB = "0";
				AppConfig.getInstance(activity).extraC = "3";
				Uri sourceUri = null;
				try {
					// The capture is decoded, its camCaptureUri entry is deleted and the bitmap is
					// inserted into MediaStore again; that new URI is what the callback receives.
					// Catching Throwable also covers errors such as OutOfMemoryError, and any
					// failure leaves sourceUri null so the callback is not called.
					Bitmap bmp = AppUtils.decodeSampledBitmap(activity, PanguPrefs.camCaptureUri.toString(), 800, 800);
					if (null != bmp) {
						activity.getContentResolver().delete(PanguPrefs.camCaptureUri, null, null);
						sourceUri = Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bmp, null, null));
					} else {
						Log.e(TAG, "Failed to read data: " + PanguPrefs.camCaptureUri);
					}
				} catch (Throwable ex) {
					Log.e(TAG, "Exception ", ex);
				}
				
    			if (null != sourceUri) {
    				Log.e(TAG, "-------capturedImage uri:" + sourceUri);
    				callback.onUriPicked(sourceUri);
    			}
	        }
    	} else if (requestCode == 1001) {
	        if(Activity.RESULT_OK == resultCode){
				// The URI is passed on as returned. A null URI changes neither extraB nor
				// extraC.
				Uri sourceUri = data.getData();
				if (null != sourceUri) {
					Log.e(TAG, "-------selectedImage uri:" + sourceUri);
					AppConfig.getInstance(activity).extraB = "0";
					AppConfig.getInstance(activity).extraC = "4";
	        		callback.onUriPicked(sourceUri);
				}
    		}
    	}
    }
    
    /**
     * Acts only on key-up. Enter hides the keyboard without submitting; any other key shows the
     * clear button when the box has text and hides it when the box is empty.
     */
    protected final void onKey(int keyCode, KeyEvent ev) {
    	Log.d(TAG, "onKey,keyCode=" + keyCode + ",event=" + ev);
    	
    	if (KeyEvent.ACTION_UP == ev.getAction()) {
    		if (keyCode == KeyEvent.KEYCODE_ENTER) {
    			Log.d(TAG, "keycode enter");
    			hideKeyboard();
    		} else {
    			String content = inputBox.getText().toString();
    			if (null != content && content.length() > 0) {
        			showClearButton();
        		} else {
        			hideClearButton();
        		}
    		}
    	}
    }
    
    // type: 1 history, 2 voice results, otherwise related search
    protected final void showSuggestions(int type, ArrayList suggestions) {
    	if (null != popupView) {

    		ViewGroup lm = (ViewGroup)popupView.findViewById(R.id.input_pop_list);
    		if (null != lm) {
    			lm.removeAllViews();
	    		if (null != suggestions && suggestions.size() > 0) {
	    			TextView moreMe = (TextView) popupView.findViewById(R.id.input_pop_firstline_lefttxt);
	    			moreMe.setOnClickListener(null);
	    			if (1 == type) {
	    				moreMe.setText(R.string.search_pop_clearhistorysearch);
	    				moreMe.setOnClickListener(new ClearHistoryClickListener(this));
	    			} else if (2 == type) {
	    				moreMe.setText(R.string.search_pop_voicesearch);
	    			} else {
	    				moreMe.setText(R.string.search_pop_relatesearch);
	    			}
	    			
	    			// Entries are trimmed of carriage return, newline, tab and space; entries that
	    			// are empty before or after trimming are skipped and not counted.
	    			char[] triming = new char[4];
					triming[0] = '\r';
					triming[1] = '\n';
					triming[2] = '\t';
					triming[3] = ' ';
	    			String str;
	    			int availItems = 0;
	    			final int size = suggestions.size();
	    			for (int ix = 0; ix < size; ix++) {
	    				str = (String)suggestions.get(ix);
	    				if (null == str || str.length() <= 0) {
	    					continue;
	    				} else {
	    					str = StringUtil.trimChars(str, triming);
	    				}
	    				
	    				if (null != str && str.length() > 0) {
		    				availItems++;
		    				View item = View.inflate(activity, R.layout.inputbox_popup_item, null);
		    				if (null != item) {
		    					TextView txtView = (TextView) item.findViewById(R.id.edittext);
		    					if (null != txtView) {
		    						txtView.setText(str);
		    						item.setOnClickListener(new SuggestionClickListener(this));
		    						// The last-item background is chosen by position in the input
		    						// list, not among the items shown.
		    						if (ix >= size - 1) {
		    							item.setBackgroundResource(R.drawable.logo_pop_last_item_bg);
		    						} else {
		    							item.setBackgroundResource(R.drawable.logo_pop_item_bg);
		    						}
		    						lm.addView(item, new LinearLayout.LayoutParams(
		    		        				ViewGroup.LayoutParams.MATCH_PARENT, 
		    		        				ViewGroup.LayoutParams.WRAP_CONTENT));
		    					}
		    				}
	    				}
	    			}
		    				
		    		// Hidden when every entry was blank.
		    		if (availItems <= 0) {
		    			popupView.setVisibility(View.GONE);
					} else if (View.VISIBLE != popupView.getVisibility()) {
						popupView.setVisibility(View.VISIBLE);
					}
	    		} else {
	    			popupView.setVisibility(View.GONE);
	    		}
	    	}
    	}
    }
    
	/**
	 * Ignores null or empty text. Otherwise it sets the text without triggering onTextChanged,
	 * puts the cursor at the end, shows the clear button, sets extraB to "1" and submits at once.
	 */
	protected final void setQuery(String query) {
    	 if (null != query && query.length() > 0) {
    		 updatingText = true;
	         inputBox.setText(query);
	         inputBox.setSelection(query.length());
	         showClearButton();
	         updatingText = false;
	         AppConfig.getInstance(activity).extraB = "1";
    		 submitSearch();
         }
    }
    
    /**
     * The camera drawable goes in the left compound drawable slot of the input box; hiding it
     * clears all four slots.
     */
    public final void setCameraIconVisible(boolean visible) {
    	if (visible) {
    		cameraIcon = activity.getResources().getDrawable(R.drawable.book_camera);
    		inputBox.setCompoundDrawablesWithIntrinsicBounds(cameraIcon, null, null, null);
    	} else {
    		cameraIcon = null;
    		inputBox.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    	}
    }
    
    /**
     * The button view is inflated and added only once, but every call sets a new click listener
     * and moves the button to the right edge of the box, centred vertically. Example: a box at
     * left 20, top 100, right 420, bottom 160 with a 30 by 30 image gives margins left 390 and top
     * 100 + (60 - 30) / 2 = 115.
     */
    protected final void showClearButton() {
    	Log.d(TAG, "showClearBtn");
    	 if (null == clearButton) {
         	clearButton = View.inflate(activity, R.layout.searchbar_editclear_btn_view, null);
        	mainWindow.addView(clearButton, new ViewGroup.LayoutParams(
    				ViewGroup.LayoutParams.MATCH_PARENT, 
    				ViewGroup.LayoutParams.MATCH_PARENT));
         }
    	 View btn = clearButton.findViewById(R.id.btn);
    	 if (null != btn) {
    		 btn.setOnClickListener(new SearchClearClickListener(this));
    		 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
     				ViewGroup.LayoutParams.WRAP_CONTENT, 
     				ViewGroup.LayoutParams.WRAP_CONTENT);
    		 Drawable img = activity.getResources().getDrawable(R.drawable.inputbox_clear_btn);
    		 Rect rcEdit = new Rect();
    		 inputBox.getDrawingRect(rcEdit);
    		 mainWindow.offsetDescendantRectToMyCoords(inputBox, rcEdit);
    		 Log.e(TAG, "rcEdit: " + rcEdit + ", w=" + rcEdit.width()
    				 + ", imgw:" + img.getIntrinsicWidth()
    				 + ",imgh:" + img.getIntrinsicHeight());
    		 params.setMargins(rcEdit.right - img.getIntrinsicWidth(), rcEdit.top + (rcEdit.height() - img.getIntrinsicHeight()) / 2, 0, 0);
    		 btn.setLayoutParams(params);
    	 }
    	 if (View.VISIBLE != clearButton.getVisibility()) {
    		 clearButton.setVisibility(View.VISIBLE);
         }
    }
    
    /**
     * Sets the text without triggering onTextChanged and without submitting. It also removes the
     * suggestion popup, so the next showSuggestPopup builds it again.
     */
    public final void setSearchText(String text) {
    	updatingText = true;
        inputBox.setText(text);
        if (null != text && text.length() > 0) {
	        handler.sendEmptyMessage(1);
        }
        updatingText = false;
        if (null != popupView) {
        	mainWindow.removeView(popupView);
        	popupView = null;
        }
    }
    
    /**
     * Acts only when the popup exists and is not gone; passing a null list empties its items
     * before it is hidden.
     */
    protected final void hidePopup() {
    	if (null != popupView && View.GONE != popupView.getVisibility()) {
    		showSuggestions(0, (ArrayList)null);
			popupView.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Hides the keyboard for whichever view has focus and also for the input box, so it closes
     * even when focus has already left the box.
     */
    protected final void hideKeyboard() {
    	InputMethodManager inputMgr = (InputMethodManager) 
    			activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMgr) {
        	View focusView = activity.getCurrentFocus();
        	if (null != focusView) {
            	inputMgr.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        	}
			if (null != inputBox) {
				inputMgr.hideSoftInputFromWindow(inputBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
        }
    }
    
    /**
     * The updatingText guard keeps onTextChanged from reacting to the emptied box, so clearing
     * does not bring up the history popup.
     */
    protected final void clearText() {
    	hideKeyboard();
    	hidePopup();
    	updatingText = true;
	    inputBox.setText("");
	    updatingText = false;
		hideClearButton();
    }
    
    //submit to search result
    protected final void submitSearch() {
    	// Hides the popup and keyboard and moves focus to dummyText before passing the current
    	// text, which may be empty, to the callback.
    	hidePopup();
    	hideKeyboard();
    	dummyText.requestFocus();
    	if (null != callback) {
	    	callback.onQueryPicked(getQuery());
	    	return;
    	} 
    }	
   
    /**
     * Shows the recognizer dialog set to the vsearch engine at a 16 kHz sample rate, with
     * VoiceRecognizerListener as its listener.
     */
    public final void startVoiceSearch() {
    	Log.d(TAG, "iflytek voice recognition");
    	RecognizerDialog iatDialog = new RecognizerDialog(activity, "appid=YOUR_IFLYTEK_APPID");
		iatDialog.setListener(new VoiceRecognizerListener(this));
		iatDialog.setEngine("vsearch", "ptt=0", null);
		iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		iatDialog.show();
    }
    
    /**
     * Sets extraB and extraC before anything else. With text it offers related
     * suggestions; with an empty box it offers saved history.
     */
    protected final void onEditBoxClicked() {
    	Log.d(TAG, "onClickEditBox");
    	AppConfig.getInstance(activity).extraB = "0";
		AppConfig.getInstance(activity).extraC = "1";
		
    	// Reset so the requestSuggestions call below runs.
    	suggestPending = false;
		String content = inputBox.getText().toString();
		if (null != content && content.length() > 0) {
  	    	showClearButton();
	    	if (SearchRecommendHelper.isRelatedRecommendEnabled(activity)) {
	    		showSuggestPopup();
	    		requestSuggestions();
	    	}
  	    } else {
  	    	if (SearchRecommendHelper.isHistoryRecommendEnabled(activity)) {
  	    		ArrayList historyKws = SearchRecommendHelper.loadSearchHistory(activity);
  	    		Log.d(TAG, "historyKws: " + historyKws);
  	    		if (null != historyKws && historyKws.size() > 0) {
  	    			showSuggestPopup();
	  	    		showSuggestions(1, historyKws);
  	    		}
  	    	}
  	    }
    }
    
    /**
     * Runs only for edits not made by code. Non-empty text shows the clear button and, if enabled,
     * requests related suggestions. When the user empties the box, the popup is hidden, saved
     * history is offered if enabled and present, and the clear button is hidden.
     */
    protected final void onTextChanged() {
    	if (updatingText) {
    		return;
    	}
    	String content = inputBox.getText().toString();
    	if (null != content && content.length() > 0) {
    		showClearButton();
    		if (SearchRecommendHelper.isRelatedRecommendEnabled(activity)) {
    			showSuggestPopup();
        		requestSuggestions();
    		}
    	} else {
    		hidePopup();
    		if (SearchRecommendHelper.isHistoryRecommendEnabled(activity)) {
	    		ArrayList historyKws = SearchRecommendHelper.loadSearchHistory(activity);
	    		Log.d(TAG, "historyKws: " + historyKws);
	    		if (null != historyKws && historyKws.size() > 0) {
	    			showSuggestPopup();
  	    			showSuggestions(1, historyKws);
	    		}
    		}
    		hideClearButton();
    	}
    }
    
    /**
     * Returns the box text as is, untrimmed.
     */
    public final String getQuery() {
    	return inputBox.getText().toString();
    }
}
