/*
 * Lets the user compose a short post with an optional image and sends it through WeiboHandler
 * while a progress dialog is shown. The current post lives in a DraftItem: onAppStop builds a
 * fresh one from the intent extras, openGprs copies it into the editor, count and preview, and
 * instance state saves and restores its fields. updateTextCount limits the text to 120 units as
 * counted by AppUtils.getCharCount, by resetting the editor's length filter. Images come from a
 * picker (request 100) or the camera (request 200). A camera shot is re-encoded at a smaller size
 * into MediaStore before it is used. saveDraft writes the draft list to a file and keeps the ten
 * newest entries.
 */
package com.welrerio.panguso.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.view.common.BasicActivity;

import java.util.ArrayList;

import unnamed.ActivityRegistry;
import unnamed.AppUtils;
import unnamed.DataFetcher;
import unnamed.DraftItem;
import unnamed.FileStore;
import unnamed.PanguPrefs;
import unnamed.StringUtil;
import unnamed.UserInfo;
import unnamed.WeiboBackClickListener;
import unnamed.WeiboCameraClickListener;
import unnamed.WeiboCancelListener;
import unnamed.WeiboDiskClickListener;
import unnamed.WeiboHandler;
import unnamed.WeiboMsgClickListener;
import unnamed.WeiboPicClickListener;
import unnamed.WeiboRetweetClickListener;
import unnamed.WeiboSendCallback;
import unnamed.WeiboSendClickListener;
import unnamed.WeiboTextWatcher;

public class MyPanguFaWeiboActivity
		extends BasicActivity
{
	private ViewGroup 						contentContainer = null;
	private View 							navBackButton = null;

    public EditText 						contentEditor = null;
    private TextView 						textCountView = null;
	private ImageView 						imagePreview = null;
	private View 							cameraButton = null;
	private View 							picButton = null;
	private View 							retweetButton = null;
	private View 							diskButton = null;
	private View 							msgButton = null;
	private View 							sendButton = null;

	public ProgressDialog 					progressDialog = null;
	/**
	 * Created in onAppStop with the request queue. It is null before that call.
	 */
	public WeiboHandler 					sender = null;
    /**
     * Id of the pending post request, or -1 when none is pending. cancelSend cancels it and resets
     * it to -1.
     */
    public int 								requestId = -1;

    /**
     * While true, onResume runs captureImage. It is cleared only when a capture produces a usable
     * image URI, and it is saved with instance state.
     */
    public boolean 							capturingImage = false;
    /**
     * Ensures that sender.checkBoundWeibo runs only once per activity instance. onCreate resets
     * it.
     */
    private boolean 						initialized = false;

    public DraftItem 						draft = null;

    private String 							bookKey = "";
    /**
     * Set to "share" when the intent brings a text extra, and passed to postWeibo.
     */
    public String							source = "";
    private String 					topicId = "";
    private String					style = "";

    private DialogInterface.OnCancelListener 	cancelListener = new WeiboCancelListener(this);
	private View.OnClickListener 				backClickListener = new WeiboBackClickListener(this);
	private View.OnClickListener 				cameraClickListener = new WeiboCameraClickListener(this);
	private View.OnClickListener 				picClickListener = new WeiboPicClickListener(this);
	private View.OnClickListener 				retweetClickListener = new WeiboRetweetClickListener(this);
	private View.OnClickListener 				diskClickListener = new WeiboDiskClickListener(this);
	private View.OnClickListener 				msgClickListener = new WeiboMsgClickListener(this);
	private View.OnClickListener 				sendClickListener = new WeiboSendClickListener(this);
	private TextWatcher 						textWatcher = new WeiboTextWatcher(this);

	//------------------------------------------------------

	/**
	 * 更新图片预览框；
	 */
    private void updateImagePreview()
    {
		Log.e("MyPanguFaWeiboActivity", "updateUIImage:" + draft.imgUri);

		Bitmap bitmap = null;
		// Decoding within 160 by 160 happens only when the draft has a non-empty image URI.
		if (draft != null && draft.imgUri != null && draft.imgUri.length() > 0)
		{
			bitmap = AppUtils.decodeSampledBitmap(this,
					draft.imgUri, 160, 160);
		}

		if (bitmap == null)
		{
			// When no bitmap could be made, the preview is hidden and the image URI is cleared, so
			// the draft no longer refers to an image that could not be read.
			imagePreview.setVisibility(View.GONE);
			draft.imgUri = "";
		}
		else
		{
			imagePreview.setImageBitmap(bitmap);
			imagePreview.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * 从相机返回时进行处理；
	 */
    private void captureImage()
    {
		Uri uri = null;
		try
		{
			// The camera output at camCaptureUri is re-decoded within 800 by 800, the smaller
			// bitmap inserted into MediaStore, and only then its entry deleted; the new URI
			// becomes the draft image.
			Bitmap bitmap = AppUtils.decodeSampledBitmap(this,
					PanguPrefs.camCaptureUri.toString(), 800, 800);
			if (bitmap != null)
			{
				String inserted = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
				if (inserted != null)
				{
					uri = Uri.parse(inserted);
					// The original capture entry is deleted only after the smaller copy has been
					// inserted, so a failed insert leaves the original in place.
					getContentResolver().delete(PanguPrefs.camCaptureUri, null, null);
				}
			}
			else
			{
				Log.e("MyPanguFaWeiboActivity", "Failed to read data: " + PanguPrefs.camCaptureUri);
				uri = null;
			}
		}
		catch (Throwable tr)
		{
			Log.e("MyPanguFaWeiboActivity", "Exception ", tr);
			uri = null;
		}

		Log.d("MyPanguFaWeiboActivity", "captureImage: " + uri);

		if (uri != null)
		{
			// Clearing the flag here stops onResume from processing the same capture a second
			// time.
			capturingImage = false;
			if (draft != null)
			{
				draft.imgUri = uri.toString();
			}
			updateImagePreview();
		}
    }
    
	/**
	 * 用草稿内容刷新编辑框、字数及图片预览；
	 */
    public final void openGprs()
    {
	    // Does nothing without a draft. Otherwise the editor text, the remaining count and the
	    // preview are all refreshed from it.
	    if (draft != null)
	    {
	    	contentEditor.setText(draft.text);
	    	updateTextCount();
	        updateImagePreview();
	    }
    }

	/**
	 * 发送微博内容；
	 */
    public final void send(String sitdId, boolean back)
    {
    	if (draft != null)
    	{
    		// The draft values are read before cancelSend and showProgress run, and only these
    		// copies are passed to postWeibo.
    		String pguid = UserInfo.getUserId(getContentResolver());
		    String text = draft.text;
		    String imgUri = draft.imgUri;

		    // Cancels any earlier post so that requestId tracks only the new one.
		    cancelSend();
		    
			showProgress(true, R.string.mypangu_faweibo_sending);
			
			requestId = sender.postWeibo(bookKey, source, topicId, style, pguid, sitdId, 
					text, imgUri, new WeiboSendCallback(this, back, this));
			
			// A negative id means postWeibo started no request, so the dialog is removed at once.
			if (requestId < 0)
			{
				showProgress(false, -1);
			}
    	}
    }

	//------------------------------------------------------

	/**
	 * 显示进度对话框（显示或隐藏），并隐藏软键盘；
	 */
    public final void showProgress(boolean show, int messageId)
    {
		if (show)
		{
			// A reused dialog keeps the message it was created with, because setMessage is called
			// only when the dialog is built.
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(this, R.style.pangu_dialog);
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setMessage(getString(messageId));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(cancelListener);
			}

        	progressDialog.show();
        	progressDialog.setContentView(R.layout.progress_dialog);
        }
        else
        {
        	if (progressDialog != null)
        	{
        		progressDialog.dismiss();
        		progressDialog = null;
        	}
        }

        // The soft keyboard is hidden whether the dialog is shown or hidden. The focused child of
        // the container and the editor are each asked to hide it.
        InputMethodManager inputMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View focused = contentContainer.getFocusedChild();
		if (focused != null)
		{
			inputMgr.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		inputMgr.hideSoftInputFromWindow(contentEditor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

	//------------------------------------------------------

	/**
	 * 更新剩余字数及文本框的长度限制；
	 */
    public final void updateTextCount()
    {
        // This 240 limit applies only when there is no draft. Both draft branches below replace
        // it.
        int maxLen = 240;

        int cnt;
        if (draft != null)
		{
        	int len = draft.text.length();
        	int charCount = AppUtils.getCharCount(draft.text);

        	Log.e("MyPanguFaWeiboActivity", "-----length: " + len);
        	Log.e("MyPanguFaWeiboActivity", "-----Doublet cnt: " + charCount);

        	// Over 120 counted units, the limit becomes the Java length of the text cut by
        	// truncateToBytes to 120, and the count shows 0.
        	if (charCount > 120)
	        {
	        	maxLen = AppUtils.truncateToBytes(draft.text, 120).length();

	        	Log.e("MyPanguFaWeiboActivity", "--1---max: " + maxLen);
	        	cnt = 0;
	        }
	        else
	        {
	        	// Otherwise the limit allows the remaining units as extra chars. For example, len
	        	// 10 with charCount 20 gives cnt 100 and maxLen 110.
	        	cnt = 120 - charCount;
	        	maxLen = len + cnt;

				Log.e("MyPanguFaWeiboActivity", "--2---max: " + maxLen);
	        }
		}
        else
        {
        	cnt = 0;
        }

		textCountView.setText("" + cnt);
		
		// setFilters replaces every filter already on the editor with this single length filter.
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new InputFilter.LengthFilter(maxLen);
		contentEditor.setFilters(filters);
	}

	/**
	 * 取消当前文件的发送。
	 */
	public final void cancelSend()
	{
		if (requestId >= 0)
		{
			DataFetcher fetcher = getRequestQueue();
			if (fetcher != null)
				fetcher.cancel(requestId);
			
			requestId = -1;
		}
	}

	/**
	 * 保存草稿，最多保留最近的10条；
	 */
	public final void saveDraft()
	{
		if (draft != null)
		{
			// Removes the stored copy under the draft's previous time before stamping a new time,
			// so a re-saved draft replaces its old entry instead of adding a second one.
			DraftItem.removeDraft(this, draft.time);
			
			draft.time = System.currentTimeMillis();
			
			DraftItem item = draft;
			if (item != null)
			{
				ArrayList drafts = DraftItem.loadDrafts(this);
				// A missing or empty stored list is replaced by a new list, so the loop below and
				// the add always have a list to work on.
				if (drafts == null || drafts.size() <= 0)
				{
					drafts = new ArrayList(1);
				}

				// 去掉时间相同的旧草稿
				for (int i = drafts.size() - 1; i >= 0; i--)
				{
					if (((DraftItem) drafts.get(i)).time == item.time)
					{
						drafts.remove(i);
					}
				}

				// The newest draft goes to index 0, so trimming from the end drops the oldest. For
				// example, 11 entries become 10.
				drafts.add(0, item);
				while (drafts.size() > 10)
				{
					drafts.remove(drafts.size() - 1);
				}

				// The whole trimmed list is serialized as XML and written as UTF-8 bytes to the
				// draft list path.
				String data = DraftItem.toXml(drafts);
				FileStore.write(DraftItem.getDraftListPath(this), StringUtil.toBytes(data, "UTF-8"));
			}
		}
	}

	@Override
	public final void onAppStop()
	{
		super.onAppStop();

		// The sender and the tool button listeners are set up here rather than in onCreate, using
		// the request queue available after super.onAppStop.
		sender = new WeiboHandler(this, getRequestQueue());
		cameraButton.setOnClickListener(cameraClickListener);
		picButton.setOnClickListener(picClickListener);
		retweetButton.setOnClickListener(retweetClickListener);
		diskButton.setOnClickListener(diskClickListener);
		msgButton.setOnClickListener(msgClickListener);
		sendButton.setOnClickListener(sendClickListener);
		contentEditor.addTextChangedListener(textWatcher);
	    // Each call starts a new draft stamped with the current time, replacing whatever draft was
	    // held before.
	    draft = new DraftItem();
	    draft.time = System.currentTimeMillis();

	    Intent intent = getIntent();
	    if (intent != null)
	    {
    		String text = intent.getStringExtra("text");
    		if (text != null && text.length() > 0)
    		{
    			source = "share";
    			draft.text = text;
    		}
    	
    		String imgUri = intent.getStringExtra("img");
    		if (imgUri != null && imgUri.length() > 0)
    		{
    			draft.imgUri = imgUri;
    		}
    		
    		bookKey = intent.getStringExtra("bk");
    		topicId = intent.getStringExtra("tid");
    		style = intent.getStringExtra("sty");
    		
    		// Missing extras become empty strings, so postWeibo receives no null bk, tid or sty
    		// values.
    		if (bookKey == null) bookKey = "";
    		if (topicId == null) topicId = "";
    		if (style == null) style = "";
	    }

	    openGprs();
	    
	    if (!initialized)
	    {
		    initialized = true;
		    sender.checkBoundWeibo();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d("MyPanguFaWeiboActivity", "onActivityResult. requestCode:" + requestCode 
				+ ", resultCode:" + resultCode);

		// Request 100 takes the picked image's URI straight from the result Intent.
		if (requestCode == 100)
		{
			if (resultCode == RESULT_OK)
	      	{
				Uri uri = data.getData();
				Log.d("MyPanguFaWeiboActivity", "selectedImage: " + uri);

				if (uri != null)
				{
					if (draft != null)
					{
						draft.imgUri = uri.toString();
					}
					updateImagePreview();
				}
	        }
		}
		else if (requestCode == 200)
		{
			if (resultCode == RESULT_OK)
			{
				// Request 200 does not read the result Intent. captureImage reads the picture from
				// PanguPrefs.camCaptureUri instead.
				captureImage();
			}
		}

		// The base class sees every result after this class has handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.setupBase(savedInstanceState, false);

	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.mypangu_faweibo);
	    // The window resizes when the soft keyboard opens, which keeps the editor and its buttons
	    // visible.
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	    ActivityRegistry.getInstance().register(this);

	    initialized = false;

	    contentContainer = (ViewGroup)findViewById(R.id.mainwindow);
	    navBackButton = findViewById(R.id.nav_back_btn);
	    
	    contentEditor = (EditText)findViewById(R.id.editor);
	    textCountView = (TextView)findViewById(R.id.textcnt);
	    imagePreview = (ImageView)findViewById(R.id.image);
	    cameraButton = findViewById(R.id.btn_cam);
	    picButton = findViewById(R.id.btn_pic);
	    retweetButton = findViewById(R.id.btn_re);
	    diskButton = findViewById(R.id.btn_disk);
	    msgButton = findViewById(R.id.btn_msg);
	    sendButton = findViewById(R.id.btn_send);

		try
		{
			ArrayList brandList = new ArrayList();
			// Entries use the form BRAND/PRODUCT/DEVICE, which matches the string built from Build
			// below.
			brandList.add("MOTO/TAHITI/TAHITI");

			String buggy = Build.BRAND + "/"
					+ Build.PRODUCT + "/"
					+ Build.DEVICE;
			// On a listed device the tiled background is skipped. On others, faweibo_editor_bg is
			// repeated in both directions behind the editor.
			if (brandList.contains(buggy))
			{
				Log.d("MyPanguFaWeiboActivity", "ignore buggy device");
			}
			else
			{
				BitmapDrawable bmp = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(this.getResources(), R.drawable.faweibo_editor_bg));
				bmp.setTileModeX(Shader.TileMode.REPEAT);
				bmp.setTileModeY(Shader.TileMode.REPEAT);
				this.contentEditor.setBackgroundDrawable(bmp);
			}
		}
		catch (Throwable tr)
		{
			Log.e("MyPanguFaWeiboActivity", "Exception", tr);
		}

	    navBackButton.setOnClickListener(backClickListener);
	}
	
	@Override
	protected void onDestroy()
	{
	    ActivityRegistry.getInstance().unregister(this);
	    // Cancels any pending send so that its callback does not act on a destroyed activity.
	    cancelSend();
	    super.onDestroy();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean handled = false;
    	switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// The back key runs the same handler as the nav back button, with a null view.
			// Returning true stops the default back handling.
			backClickListener.onClick(null);
			handled = true;
			break;

		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
    	
    	return handled;
    }

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		Log.d("MyPanguFaWeiboActivity", "onSaveInstanceState");
		super.onSaveInstanceState(outState);

		if (outState != null)
		{
			if (draft != null)
			{
				Bundle bundle = new Bundle(10);
				bundle.putLong("time", draft.time);
				bundle.putString("text", draft.text);
				bundle.putString("siteid", draft.siteId);
				bundle.putString("imguri", draft.imgUri);
				bundle.putString("ownerurl", draft.ownerUrl);
				// The capture flag is saved along with the draft fields, so a capture that was in
				// progress is picked up again after the activity is recreated.
				bundle.putBoolean("cap_image", capturingImage);
				outState.putBundle("savedDraft", bundle);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		Log.d("MyPanguFaWeiboActivity", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null)
		{
			Bundle bundle = savedInstanceState.getBundle("savedDraft");
			// Saved values are applied only to an existing draft. When draft is still null, the
			// bundle is ignored.
			if (bundle != null && this.draft != null)
			{
				draft.time = bundle.getLong("time", 0);
				draft.text = bundle.getString("text");
				draft.siteId = bundle.getString("siteid");
				draft.imgUri = bundle.getString("imguri");
				draft.ownerUrl = bundle.getString("ownerurl");
				
				capturingImage = bundle.getBoolean("cap_image");
				
				openGprs();
			}
		}
	}

	@Override
	protected void onResume()
	{
		Log.d("MyPanguFaWeiboActivity", "onResume. m_bCapturingImage:" + capturingImage);
		// A pending camera capture is processed before the base onResume runs.
		if (capturingImage)
		{
			captureImage();
		}

		super.onResume();
	}
}
