/*
 * Shows three fixed help entries as rows of an in-memory cursor. Tapping a row opens
 * MobileMusicHelpActivity with a type string picked from the row's position. The screen registers
 * with ActivityRegistry on create and unregisters on destroy.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.ArrayListCursor;

import java.util.ArrayList;

import unnamed.ActivityRegistry;

public class HelpListActivity extends AnimationListActivity{
	
	/**
	 * Compared with list positions in onListItemClick; rows are added as constitution, help,
	 * price, so positions 0, 1 and 2 map to them.
	 */
	public static final int Constitution =0;
	public static final int Help=1;
	public static final int Price=2;
	public static final int Version=3;
	
	private Cursor mCursor;
	private Intent intent;
	
	/**
	 * Values follow the cursor column order _id, icon, title; the id is boxed as Long for _id.
	 */
	private void addMenuItem(ArrayList list, int id, String name, int icon) {
        ArrayList content = new ArrayList();
        content.add(Long.valueOf(id));
        content.add(Integer.valueOf(icon));
        content.add(name);

        list.add(content);
    }
	
	 /** update menu display */
    private void updateMenu() {
        String[] cols = new String[] { "_id", "icon", "title"};

        ArrayList rows = new ArrayList();
        String[] from = new String[] {
            "icon", "title"
        };
        // All three rows pass Constitution, so every _id is 0; clicks go by position, so this does
        // not change which screen opens.
        addMenuItem(rows, Constitution, getText(R.string.constitution).toString(),R.drawable.cmcc_list_help);
        addMenuItem(rows, Constitution, getText(R.string.music_help).toString(),R.drawable.cmcc_list_help);
        addMenuItem(rows, Constitution, getText(R.string.price).toString(),R.drawable.cmcc_list_help);
       
        mCursor = new ArrayListCursor(cols, rows);

        // The icon column holds a drawable resource id, which SimpleCursorAdapter sets on
        // listicon1; title goes to text1.
        ListAdapter adapter =new SimpleCursorAdapter(this, R.layout.cmcc_list_2, mCursor,  from,
                new int[] {
            	R.id.listicon1, R.id.text1
        });

        setListAdapter(adapter);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setTitle(this.getText(R.string.helpinfo));
		setContentView(R.layout.mobilemusic_mainonlinelist);
		ActivityRegistry.getInstance().register(this);
		updateMenu();
	}
	
	@Override
    protected void onDestroy() {
        ActivityRegistry.getInstance().unregister(this);
        super.onDestroy();
    }
	
	public void startHelpActivity(String type){
		// The help screen receives the choice under the extra key type.
		intent=new Intent(this,MobileMusicHelpActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
		
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        switch ((int) position) {
        case Constitution:
        	startHelpActivity("Constitution");
        	break;
        case Help:
        	startHelpActivity("Help");
            break;
        case Price:
        	startHelpActivity("Price");
            break;
        // Position 3 or above does nothing.
        default:
            break;     
        }

    }
}
