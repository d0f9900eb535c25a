/*
 * Lets the user choose a daily start and end time for timed downloads and switch timing on or off,
 * storing the choice in the DownloadSetting singleton and setting or cancelling the alarm through
 * a bound DownloadService. onSubCreate loads the stored values into the widgets with refreshUI and
 * then binds the service, so m_ds stays null until onServiceConnected runs. saveSetting runs on
 * the Back key or the OK menu item, while Cancel finishes without saving. Times travel as "H:M"
 * strings built from the pickers without zero padding, and refreshUI parses them back by splitting
 * on the colon.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.download.DownloadSetting;

import unnamed.ActivityRegistry;

public class DownloadAlarmSettingActivity extends AbstractMusicActivity {

	final static int MENU_OPTION_ITEM_OK = 0;
	final static int MENU_OPTION_ITEM_CANCEL = 1;
	
	DownloadService m_ds = null; // service object if bind OK
	DownloadSetting m_setting = null;
	boolean m_isBound = false;

	private CheckBox m_activate;
	private TimePicker m_startTimePicker;
	private TimePicker m_endTimePicker;
	
	private String original_startTime = "";
	private String original_endTime = "";
	private boolean original_isTimeDownloading = false;
	
	// used to communicate with DownloadService
	private ServiceConnection m_connection = new ServiceConnection() {

		// runs on UI thread
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast only works for the binder DownloadService hands to callers in the same
			// process.
			m_ds = ((DownloadService.LocalBinder) service).getService();
			m_isBound = true;
		}

		// runs on UI thread
		public void onServiceDisconnected(ComponentName className) {
			m_ds = null;
			// Clearing m_setting as well makes saveSetting skip every settings update once the
			// service is gone.
			m_setting = null;
			m_isBound = false;
		}
	};
	
	private void saveSetting(){
		// For example, 8:05 becomes "8:5"; refreshUI reads that back as hour 8 and minute 5.
		String selected_startTime = m_startTimePicker.getCurrentHour().toString() + ":" + m_startTimePicker.getCurrentMinute().toString();
		String selected_endTime = m_endTimePicker.getCurrentHour().toString() + ":" + m_endTimePicker.getCurrentMinute().toString();
		
		if(m_setting != null){
			// The times are stored even if the service has not connected yet.
			m_setting.setTime(selected_startTime, selected_endTime);
		}
		
		if(m_ds != null){
			// Any earlier alarm is cancelled first, so saving with the box unchecked leaves none
			// and saving with it checked sets one with the new times.
			m_ds.cancelDownloadAlarm();
		}
		
		if(m_activate.isChecked()){
			// With no connected service, the on/off flag is left unchanged and no toast appears,
			// though the times above were still saved.
			if(m_ds != null && m_setting != null){
				m_setting.setTimingDownload(true);
				m_ds.setDownloadAlarm(selected_startTime, selected_endTime);
				Toast.makeText(this, R.string.download_alarm_service_start, Toast.LENGTH_SHORT).show();
			}
		}else{
			if(m_ds != null && m_setting != null){
				m_setting.setTimingDownload(false);
				Toast.makeText(this, R.string.download_alarm_service_stop, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onOptionsMenuClosed(menu);
        menu.add(0, MENU_OPTION_ITEM_OK, 0, android.R.string.ok).setIcon(
        		getResources().getDrawable(R.drawable.cmcc_toolbar_confirm));
        menu.add(0, MENU_OPTION_ITEM_CANCEL, 1, android.R.string.cancel).setIcon(
        		getResources().getDrawable(R.drawable.cmcc_toolbar_cancel));
        return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	switch(keyCode){
    	case KeyEvent.KEYCODE_BACK:
    		// Back saves first and then passes the key on to the superclass as usual.
    		saveSetting();
    		break;
    	}
    	return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = super.onOptionsItemSelected(item);
		if(item.getItemId() == MENU_OPTION_ITEM_OK){
			saveSetting();
			finish();
		}else if(item.getItemId() == MENU_OPTION_ITEM_CANCEL){
			finish();
		}
		return res;
	}

	@Override
	public void onSubCreate(Bundle savedInstanceState) {
		ActivityRegistry.getInstance().register(this);
		
		setContentView(R.layout.download_alarm);
		setTitle(getText(R.string.download_alarm_setting));
		
		m_setting = DownloadSetting.getInstance(this);
		
		m_activate = (CheckBox)findViewById(R.id.checktimedownload);
		m_startTimePicker = (TimePicker)findViewById(R.id.start_time);
		m_endTimePicker = (TimePicker)findViewById(R.id.end_time);
		// In 24-hour mode getCurrentHour gives 0 to 23, the form saveSetting stores.
		m_startTimePicker.setIs24HourView(true);
		m_endTimePicker.setIs24HourView(true);
		refreshUI();
		
        // Binding is asynchronous; a save before the connection arrives cannot set or cancel the
        // alarm.
        bindService(new Intent(this,
				DownloadService.class), m_connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		
		// no need to unbind if connection not established
		if (m_isBound) {
			unbindService(m_connection); // detach m_connection
		}
	}
	
	@Override
	public void refreshUI(){
		// Stored times must hold a colon with numbers on both sides, or the split and parseInt
		// calls below throw.
		original_startTime = m_setting.getStartTime();
		String[] startWords = original_startTime.split(":");
		original_endTime = m_setting.getEndTime();
		String[] endWords = original_endTime.split(":");
		
		m_startTimePicker.setCurrentHour(Integer.parseInt(startWords[0]));
		m_startTimePicker.setCurrentMinute(Integer.parseInt(startWords[1]));
		m_endTimePicker.setCurrentHour(Integer.parseInt(endWords[0]));
		m_endTimePicker.setCurrentMinute(Integer.parseInt(endWords[1]));
		
		original_isTimeDownloading = m_setting.isTimingDownload();
		m_activate.setChecked(original_isTimeDownloading);
	}

}
