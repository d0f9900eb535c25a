/*
 * Builds the music search screen: a text box with a search button, plus keyword shortcuts taken
 * from InitServiceInfo.getSearchInfo(). The keywords are split on '|' and placed at absolute
 * positions, short ones three to a row and then long ones two to a row below them. Tapping a
 * keyword, or pressing search with non-empty text, opens MobileMusicSearchResultListActivity with
 * the text in the "searchcontent" extra.
 */
package com.welrerio.panguso.mobilemusic;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.mobilemusic.util.InitServiceInfo;

import java.util.ArrayList;

import unnamed.ActivityRegistry;

public class MobileMusicSearchActivity extends AbstractMusicActivity {

	private static final String TAG = "MobileMusicSearchActivity++++++++";
	
	@Override
	protected void onSubDestroy() {
		ActivityRegistry.getInstance().unregister(this);
		super.onSubDestroy();
	}

	EditText mEditText;

	String mSearchContent;

	/**
	 * A '|'-separated keyword list, read once when the activity is constructed.
	 */
	private String SearchInfo = InitServiceInfo.getSearchInfo();

	private Button mButton;
	
	private AbsoluteLayout mAbsoluteLayout;

	/**
	 * Keywords longer than five characters, laid out two per row.
	 */
	private ArrayList searchone = new ArrayList();

	/**
	 * Keywords of five characters or fewer, laid out three per row.
	 */
	private ArrayList searchtwo = new ArrayList();

	private String[] searchall = {};

	/**
	 * Extra key used by the keyword shortcuts; it has the same value as the literal used by the
	 * search button.
	 */
	String searchcontent="searchcontent";
	
	@Override
	protected void onSubCreate(Bundle savedInstanceState) {
		ActivityRegistry.getInstance().register(this);
		setContentView(R.layout.mobilemusic_search);
		setTitle(getText(R.string.music_seach));
		searchall = SearchInfo.split("\\|");
		for (int i = 0; i < searchall.length; i++) {
			// For example, "ab|abcdefg" gives "ab" in searchtwo and "abcdefg" in searchone.
			if (searchall[i].length() > 5)
				searchone.add(searchall[i]);
			else
				searchtwo.add(searchall[i]);
		}
		
		mEditText = (EditText) findViewById(R.id.searchcontent);
		mAbsoluteLayout = (AbsoluteLayout)findViewById(R.id.searchinfo);
		for (int i = 0; i < searchtwo.size(); i++) {
			TextView tv=new TextView(this);
			
			ColorStateList csl=(ColorStateList)this.getResources()
			.getColorStateList(R.color.text_color_state_list);			
			tv.setTextColor(csl);
			tv.setText(searchtwo.get(i).toString());
			final String keyword = searchtwo.get(i).toString();
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MobileMusicSearchActivity.this,
							MobileMusicSearchResultListActivity.class);
					intent.putExtra(searchcontent, keyword);
					startActivity(intent);
				}
			});

			
			tv.setTextSize(25);
			LayoutParams mLayoutParams;
			// Short keywords go in rows 40 apart at x 0, 150 and 320. For example, i=4 gives
			// x=((5%3)-1)*150=150 and y=(4/3)*40=40, and i=5 gives x=320, y=40.
			if((i+1) % 3 == 0){
				mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 320, (i/3)*40);
			}else{
				mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, ((i+1)%3-1)*150, (i/3)*40);
			}
			mAbsoluteLayout.addView(tv,mLayoutParams);
		}

		for (int i = 0; i < searchone.size(); i++) {
			TextView tv=new TextView(this);
			tv.setText(searchone.get(i).toString());
			
			ColorStateList csl=(ColorStateList)this.getResources()
			.getColorStateList(R.color.text_color_state_list);			
			tv.setTextColor(csl);
			
			final String keyword = searchone.get(i).toString();
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(
							MobileMusicSearchActivity.this,
							MobileMusicSearchResultListActivity.class);
					intent.putExtra(searchcontent, keyword);
					startActivity(intent);
				}
			});
			tv.setTextSize(25);
			LayoutParams mLayoutParams ;
			// Long keywords start below the short rows, offset by (searchtwo.size()/3+1)*40. With
			// five short keywords the offset is 80, so i=3 gets x=240 and y=(3/2)*40+80=120.
			if((i+1) % 2 == 0){
				mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 240, (i/2)*40 + (searchtwo.size()/3+1)*40);
			}else{
				mLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT, 0, (i/2)*40 + (searchtwo.size()/3+1)*40);
			}
			mAbsoluteLayout.addView(tv,mLayoutParams);
		}

		mButton = (Button) findViewById(R.id.search);
		mButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchContent = mEditText.getText().toString();
				// Empty input does nothing; whitespace-only text is still sent.
				if (!mSearchContent.equals("")) {
					Intent intent = new Intent(
							MobileMusicSearchActivity.this,
							MobileMusicSearchResultListActivity.class);
					intent.putExtra("searchcontent", mSearchContent);
					startActivity(intent);
				}
			}
		});

	}

}
