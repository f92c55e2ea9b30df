/*
 * Binds a list of comment beans to rows that show a star rating, a creation date and the comment
 * text, and reuses row views through a holder kept in each view's tag. Once both a list view and a
 * callback are set, every row bind also checks how close the last visible row is to the end of the
 * data and notifies the callback, so the caller can load more comments.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.taxi.bean.ECabCommentBean;

import java.util.List;

public class ECabCommentListAdapter extends BaseAdapter{
    private Context mContext;
    private List<ECabCommentBean> mList;
    private final LayoutInflater inflater;
    private ListView mListView;
    private ScrollToLastCallback callback;

    public void setListView(ListView listView) {
        mListView = listView;
    }
    public void setCallback(ScrollToLastCallback callback) {
        this.callback = callback;
    }

    public ECabCommentListAdapter(Context context ,List<ECabCommentBean> list){
        mContext = context;
        inflater = LayoutInflater.from(context);
        mList = list;
    }
    /**
     * Appends rather than replaces, so pages build up in the list given to the constructor, and
     * the view refreshes once for each batch.
     */
    public void setData(List<ECabCommentBean> datas){
        mList.addAll(datas);
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in the tag, so the three view lookups run only
        // when a row is first inflated.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.commnet_item_layout,null);
            holder.rating = (RatingBar) convertView.findViewById(R.id.comment_rating);
            holder.time = (TextView) convertView.findViewById(R.id.comment_time);
            holder.content = (TextView) convertView.findViewById(R.id.comment_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fillContent(mList.get(position));
        if (null != mListView && null != callback) {
            int lastPos = mListView.getLastVisiblePosition();
            int lastDataCount = getCount();
            // Fires while the last visible row is within 20 of the item count. With 50 items and
            // the last visible row at 35, 30 <= 35 <= 50 holds; with 10 items the lower bound is
            // -10, so any bind qualifies. The callback gets the row being bound, not the last
            // visible one, and may fire for several binds in a row.
            if ((lastDataCount - 20) <= lastPos
                    && lastPos <= lastDataCount) {
                callback.onScrollToLast(position);
            }
        }
        return convertView;
    }
    public class ViewHolder {
        TextView content;
        RatingBar rating;
        TextView time;

        /**
         * Overwrites all three views, so a recycled row keeps nothing from its previous comment.
         */
        public void fillContent(ECabCommentBean mEcabCommentBean) {
            rating.setRating(mEcabCommentBean.getGrade());
            time.setText(mEcabCommentBean.getCreateDate());
            content.setText(mEcabCommentBean.getContent());
        }
    }
}
