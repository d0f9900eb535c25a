/*
 * Feeds an expandable list in which each group is a subscription and each child is a content item.
 * Groups come from a list of SubscriptionItem and children from a list of ContentGroup, and a null
 * list is replaced by an empty one. getChildView and getChildrenCount read activity.expandedGroup
 * rather than the position they are given, so only the group the activity marks as expanded
 * supplies rows. Row views are reused through holders kept in view tags, and all images go through
 * one shared ImageLoadCallback, which calls notifyDataSetChanged when a fetched image arrives.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrerio.panguso.R;
import com.welrerio.panguso.customview.SubjectContentTextView;
import com.welrerio.panguso.view.MyPanguSubListActivity;

import java.util.ArrayList;

public final class SubListAdapter extends BaseExpandableListAdapter {
    final MyPanguSubListActivity activity;
    private Context context;
    private ArrayList children;
    private ArrayList groups;
    /**
     * One loader serves the whole adapter, so its bitmapCache is shared by every row.
     */
    private ImageLoadCallback imageLoader;

    public SubListAdapter(MyPanguSubListActivity activity, Context context,
            ArrayList groups, ArrayList children) {
        this.activity = activity;
        this.context = context;
        this.groups = groups;
        if (this.groups == null) {
            this.groups = new ArrayList();
        }
        this.children = children;
        if (this.children == null) {
            this.children = new ArrayList();
        }
        this.imageLoader = new ImageLoadCallback(activity, this);
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildView, this indexes the children by the group position passed in.
        return ((ContentGroup) children.get(groupPosition)).items.get(childPosition);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        boolean created = false;
        ChildViewHolder holder;
        // A new row is inflated and its views are stored in a holder tag; a recycled row reads the
        // holder back.
        if (null == convertView) {
            convertView = LayoutInflater.from(this.context).inflate(
                    R.layout.subject_home_content_item, null);
            // Each time a row is inflated, its left and right padding are stored on the activity.
            activity.selectedCount = convertView.getPaddingLeft();
            activity.totalCount = convertView.getPaddingRight();
            holder = new ChildViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.subject_item_title);
            holder.summary = (SubjectContentTextView) convertView.findViewById(R.id.subject_item_summary);
            holder.source = (TextView) convertView.findViewById(R.id.subject_item_source);
            holder.time = (TextView) convertView.findViewById(R.id.subject_item_time);
            holder.optionLine = (ViewGroup) convertView.findViewById(R.id.subject_item_option_line);
            convertView.setTag(holder);
            created = true;
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Text sizes are converted only on newly inflated rows; a recycled row already carries
        // converted sizes, which would otherwise go back through convertTextSize. activity.density
        // keeps the converted summary size, later cast to int for the loader.
        if (created) {
            activity.density = ErrorMessages.convertTextSize(this.context,
                    activity.pageSize, holder.summary.getTextSize());
            holder.title.setTextSize(ErrorMessages.convertTextSize(
                    this.context, activity.pageSize, holder.title.getTextSize()));
            holder.time.setTextSize(ErrorMessages.convertTextSize(
                    this.context, activity.pageSize, holder.time.getTextSize()));
            holder.source.setTextSize(ErrorMessages.convertTextSize(
                    this.context, activity.pageSize, holder.source.getTextSize()));
            holder.summary.setSubjectTextSize(activity.density);
        }
        // The item is taken from the expanded group's ContentGroup, not from groupPosition.
        SubjectHomeContent item = (SubjectHomeContent) ((ContentGroup) this.children
                .get(activity.expandedGroup)).items.get(childPosition);
        holder.title.setText(item.title);
        String url = item.url;
        holder.title.setOnClickListener(new TitleClickListener(this, url));
        holder.source.setText(item.sourceSite);
        holder.time.setText(item.time);
        holder.summary.setPostion(childPosition);
        holder.optionLine.setOnClickListener(new ItemOptionClickListener(this,
                item));
        ImageLoadCallback loader = imageLoader;
        String imgUrl = item.imageUrl;
        SubjectContentTextView view = holder.summary;
        int textSize = (int) activity.density;
        String text = item.summary;
        // The key has the same form ImageLoadCallback uses, the lowercase hex of the url hash, so
        // an image fetched earlier is found here on the next bind.
        String cacheKey = Integer.toHexString(imgUrl.hashCode()).toLowerCase();
        // One loader serves all rows, so this field holds the value of the most recently bound row.
        loader.textSize = textSize;
        // Lookup order: the memory cache, then loadPageBitmap, then a network fetch.
        Bitmap bitmap = (Bitmap) loader.bitmapCache.get(cacheKey);
        if (bitmap == null) {
            bitmap = MyPanguSubListActivity.loadPageBitmap(loader.activity, imgUrl);
            // With no bitmap anywhere, the row is drawn as text only and a fetch starts. The tag
            // array {view, text, textSize} is what ImageLoadCallback unpacks as row[0], row[1] and
            // row[2]. Returning here skips the scaling below.
            if (bitmap == null) {
                view.setContent(null, loader.activity.contentWidth, text,
                        loader.activity.textColor, loader.textSize,
                        MyPanguSubListActivity.getRequestCanceler(loader.activity));
                loader.fetcher.fetchWithFlag(imgUrl, loader, new Object[] { view, text, textSize }, null,
                        true, false);
                return convertView;
            }
        }
        // Cached or loaded bitmaps are scaled with 100 and 70, the same arguments
        // ImageLoadCallback uses on fetched images.
        bitmap = AppUtils.scaleBitmap(bitmap, 100, 70);
        view.setContent(bitmap, loader.activity.contentWidth, text,
                loader.activity.textColor, loader.textSize,
                MyPanguSubListActivity.getRequestCanceler(loader.activity));

        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // The count comes from the expanded group whatever groupPosition is asked for; any
        // exception, such as an index past the end before content is loaded, gives 0.
        int count = 0;
        try {
            count = ((ContentGroup) children.get(activity.expandedGroup)).items
                    .size();
        } catch (Exception localException) {
            count = 0;
        }
        return count;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.my_sub_group_item, null);
            holder = new GroupViewHolder(this);
            holder.checkbox = (ImageView) convertView.findViewById(R.id.group_checkbox);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            holder.arrow = (ImageView) convertView.findViewById(R.id.group_draw_down);
            holder.status = (TextView) convertView.findViewById(R.id.group_item_status);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        SubscriptionItem subscriptionItem = (SubscriptionItem) groups.get(groupPosition);
        holder.title.setText(subscriptionItem.name);
        // Status "0" marks an expired subscription: the arrow is hidden and the expired label is
        // shown. Other rows get the arrow back and no label, as the view may be recycled.
        if (subscriptionItem.status.equals("0")) {
            holder.arrow.setVisibility(View.GONE);
            holder.status.setText(context
                    .getString(R.string.sub_has_expired));
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.GONE);
        }
        // selectedStates is indexed by group position, so it must be at least as long as groups;
        // SubListContentCallback sizes it to each loaded list.
        if (activity.selectedStates[groupPosition]) {
            holder.checkbox
                    .setBackgroundResource(R.drawable.account_checkbox_on);
        } else {
            holder.checkbox
                    .setBackgroundResource(R.drawable.account_checkbox_off);
        }
        // A new listener is set on every bind, so a recycled checkbox toggles the position it now
        // shows.
        holder.checkbox.setOnClickListener(new CheckboxClickListener(this, groupPosition));
        return convertView;
    }

    @Override
    public final boolean hasStableIds() {
        // Ids are list positions, which change when the list is reloaded, so they are reported as
        // not stable.
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children of expired subscriptions, those with status "0", cannot be selected.
        return !((SubscriptionItem) groups.get(groupPosition)).status.equals("0");
    }
}
