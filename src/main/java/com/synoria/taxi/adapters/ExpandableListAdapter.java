/*
 * Feeds a two-level list. Group titles come from each map's "txt" entry, and children are strings
 * from a parallel list indexed by group position. Every group and child view is inflated fresh,
 * and both fetch a typed array from the theme logic, which requires the context to be an Activity.
 * setSelectedItem records one selected child together with its group, and getChildView highlights
 * only the child that matches both.
 */
package com.synoria.taxi.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.logics.ThemeChangeLogic;

import java.util.List;
import java.util.Map;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
        private Context context;
        private List<Map<String, Object>> list;
        /**
         * Must hold one inner list per group, in the same order as list, or getChildrenCount and
         * getChildView will index past its end.
         */
        private List<List<String>> child_text_list;
    /**
     * Keyed by child position only; parentPosition supplies the group.
     */
    SparseBooleanArray selected;
    /**
     * The child position last marked selected, or -1 before any selection.
     */
    int old=-1;
    int parentPosition=-1;
    public ExpandableListAdapter(Context context,
                                     List<Map<String, Object>> list,
                                     List<List<String>> child_text_list) {
            this.context = context;
            this.list = list;
            this.child_text_list = child_text_list;
        selected = new SparseBooleanArray();
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return child_text_list.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition).get("txt");
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return child_text_list.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {

            // convertView is ignored and a new layout is inflated on each call, so nothing from a
            // previous group can linger.
            LinearLayout ll = (LinearLayout) LinearLayout.inflate(context,R.layout.item_group_layout, null);
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
            TextView group_title = (TextView)ll.findViewById(R.id.group_title);
            ImageView group_image=(ImageView)ll.findViewById(com.dorlanor.R.id.isExpand);
            // theme drawables: 310 expanded, 309 collapsed
            if (isExpanded)
                group_image.setImageDrawable(typedArray.getDrawable(310));
            else
                group_image.setImageDrawable(typedArray.getDrawable(309));
            group_title.setText(list.get(groupPosition).get("txt").toString());
            return ll;
        }

        @SuppressLint("NewApi")
		@Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
             TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)context);
             RelativeLayout rl = (RelativeLayout) RelativeLayout.inflate(context,R.layout.item_child_layout, null);
            TextView child_text=(TextView) rl.findViewById(R.id.child_text);
            // After setSelectedItem(2, 3), child 3 of group 2 is highlighted, while child 3 of
            // group 0 stays plain because parentPosition differs. Only the match gets the theme
            // array's index-51 drawable; every other row is a newly inflated layout with its
            // default background.
            if(selected.get(childPosition)==true  && parentPosition==groupPosition)
            {
                rl.setBackgroundDrawable(typedArray.getDrawable(51));
            }
            
            child_text.setText(child_text_list.get(groupPosition).get(childPosition));
            return rl;

        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        public void  setSelectedItem(int groupID,int id)
    {
        parentPosition=groupID;
        // Clearing the previous key keeps at most one true entry, so after (2, 3) and then (0, 1)
        // the array holds 3 as false and 1 as true. No notify method is called here, so the
        // highlight shows on the next redraw of the children.
        if(old!=-1)
        selected.put(old, false);
        selected.put(id, true);
        old=id;
    }

}
