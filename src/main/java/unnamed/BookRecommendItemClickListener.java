/*
 * Opens the detail screen for a tapped recommended book. Before starting it, stores paging context
 * in the "TranscodeServer" shared preferences.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.welrerio.panguso.view.BookDetailActivity;
import com.welrerio.panguso.view.mainactivity.MainContentViewBookHome;

public final class BookRecommendItemClickListener implements AdapterView.OnItemClickListener {
    private MainContentViewBookHome home;

    public BookRecommendItemClickListener(MainContentViewBookHome home) {
        this.home = home;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("MainContentViewBookHome", "-----onItemClick-----position:" + position);
        Intent intent = new Intent(home.activity, BookDetailActivity.class);
        // Rows are offset by one from listBooks, so row 1 reads index 0. The rank extra below
        // keeps the unshifted row number.
        intent.putExtra("contentId", ((RecommendBook) home.listBooks.get(position - 1)).contentId);
        intent.putExtra("sourceType", "tuijian");
        intent.putExtra("itemTypeId", ((RecommendBook) home.listBooks.get(position - 1)).itemTypeId);
        intent.putExtra("transactionId", ((RecommendBook) home.listBooks.get(position - 1)).transactionId);
        intent.putExtra("rank", "" + position);
        intent.putExtra("bookType", ((RecommendBook) home.listBooks.get(position - 1)).bookType);
        intent.putExtra("bk", "mbook_brecomm");
        
        Context context = home.activity;
        String prefName = "TranscodeServer";
        // Mode 0 is Context.MODE_PRIVATE.
        int openMode = 0;
        SharedPreferences preferences = context.getSharedPreferences(prefName, openMode);
        SharedPreferences.Editor editor = preferences.edit();
        // Clears TransactionID and Query. Stores the count of loaded pages as PageDepth and the
        // tapped row as Start. commit writes synchronously, before the activity starts.
        editor.putString("TransactionID", "");
        editor.putString("Query", "");
        editor.putString("PageDepth", "" + home.curPage);
        editor.putString("Start", "" + position);
        editor.commit();
        
        home.activity.startActivity(intent);
    }
}
