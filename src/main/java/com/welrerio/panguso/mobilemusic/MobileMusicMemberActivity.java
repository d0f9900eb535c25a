/*
 * Offers two membership application choices and opens the application screen with a member code.
 * updateMenu builds the two rows into an in-memory cursor. A click on position 0 sends "GJ" and
 * position 1 sends "PT" as the "member" extra.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;

import java.util.ArrayList;

import unnamed.ActivityRegistry;

public class MobileMusicMemberActivity extends AbstractMusicListActivity {
	public static final int HIGHLEVEL_MEMBER=0;
	public static final int NORMAL_MEMBER=1;
	private Cursor mCursor;
	/**
	 * Row values follow the COLUMNS order used in updateMenu: the _id as a Long, the icon
	 * resource, then the title.
	 */
	private void addMenuItem(ArrayList menuData, int item, String fileName,
			int logo) {
		ArrayList<Object> row = new ArrayList<Object>();
		row.add(Long.valueOf(item));
		row.add(Integer.valueOf(logo));
		row.add(fileName);
		menuData.add(row);
	}

	/**
	 * Dispatches on position; the row ids are not consulted.
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent=new Intent(MobileMusicMemberActivity.this, MobileMusicMemberApplicationActivity.class);
		switch (position) {

		case HIGHLEVEL_MEMBER:
			intent.putExtra("member", "GJ");
			startActivity(intent);
			break;
		case NORMAL_MEMBER:
			intent.putExtra("member", "PT");
			startActivity(intent);
			break;
		}
		
	}
	@Override
	protected void onSubCreate(Bundle icicle) {
		setTitle(getText(R.string.memberapolication));
		
		setContentView(R.layout.mobilemusic_memberapplication);
		ActivityRegistry.getInstance().register(this);
		updateMenu();
		
	}
	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		super.onSubDestroy();
	}
	public void updateMenu() {
		String[] COLUMNS = new String[] { "_id", "icon", "title" };
		ArrayList<ArrayList<Object>> menu = new ArrayList<ArrayList<Object>>();

		String[] FROM = new String[] { "icon", "title" };
		
		addMenuItem(menu,HIGHLEVEL_MEMBER, getText(R.string.highlevel_application).toString(),
				R.drawable.cmcc_list_vipmemberapp);

		// This row's _id is 0 like the first row's; selection still works because clicks go by
		// position.
		addMenuItem(menu,0, getText(R.string.normallevel_application).toString(),
				R.drawable.cmcc_list_memberapp);
		
		mCursor = new ArrayListCursor(COLUMNS, menu);
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.cmcc_list_2,
				mCursor, FROM, new int[] { R.id.listicon1, R.id.text1 });
		setListAdapter(adapter);

	}

}
