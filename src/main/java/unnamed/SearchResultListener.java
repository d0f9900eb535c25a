/*
 * Base listener with empty bodies for search result events. Subclasses override only the events
 * they need, and callers such as SearchPhoneClickListener can call any method without checks.
 */
package unnamed;

import android.view.View;

// item事件
public class SearchResultListener {
	/**
	 * Package-private, so only code in this package can create or subclass it.
	 */
	SearchResultListener() {
	}
	
    /**
     * 选中某个Item
     * @param item                      被选中的Item
     */
    public void onItemSelected(AdItem item) {
    }

    /**
     * 执行某个Item关联的操作
     * @param view		操作关联的View
     * @param item      被选中的Item
     * @param operator  操作者
     */
    public void onItemViewAction(View view, AdItem item, String operator) {
    }

    /**
     * 执行某个Block关联的操作
     * @param view		操作关联的View
     * @param block		Block数据
     * @param operator  操作者
     */
    public void onBlockViewAction(View view, NewsSearchItem block, String operator) {
    }
    
    /**
     * 切换Tab事件
     * @param itemId	新Tab ID
     */
    public void onTabChanged(Integer itemId, boolean toFirstPage) {
    }

    /**
     * 响应“应用标签”事件
     * @param tags			标签
     * @param item			被操作的Item
     */
    public void onItemTagged(String tags, AdItem item) {
    }

    /**
     * 响应“应用标签”事件
     * @param tags			标签
     * @param block			被操作的Block
     */
    public void onBlockTagged(String tags, NewsSearchItem block) {
    }

    /**
     * 响应“拨打电话”事件
     * @param item	关联对象
     */
    public void onPhoneClicked(AdItem item) {
    }

    /**
     * 响应“查看资源详细信息”事件
     * @param item	关联对象
     */
    public void onItemDetail(AdItem item) {
    }
}
