/*
 * Shows a grid of picked images and videos, followed by an "add" cell while fewer than
 * Bimp.CAN_ADD_MAX_COUNT items are held. setData copies the given items into the adapter's own
 * list and refreshes the grid. getCount reserves one extra position for the add cell, and getView
 * uses the same size check to decide whether a position is that cell or an item. Item cells load
 * their picture through the shared ImageLoader and show a play overlay for videos.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.buz.R;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.ImageLoader;

import java.util.LinkedList;
import java.util.List;

public class AddExperienceGridAdapter extends BaseAdapter {
	/**
	 * The list object is never replaced: setData clears it and copies in, so getData hands back
	 * the adapter's own list, and any change made through it needs notifyDataSetChanged to show.
	 */
	private List<ImageItem> mList = new LinkedList<>();
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * gridViewId and shape are only stored and returned here.
     */
    private int gridViewId;
    private boolean shape;
    public void setGridViewId(int id){
    	this.gridViewId=id;
    }
    public int getGridViewid(){
    	return this.gridViewId;
    }
    public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}
	public AddExperienceGridAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);
    }


    public List<ImageItem> getData() {
        return mList;
    }

    public void setData(List<ImageItem> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // At the cap there is no add cell. If the cap were 9, then 4 items give 5 positions, and
        // position 4 is the add cell; 9 items give 9 positions.
        if (mList.size() == Bimp.CAN_ADD_MAX_COUNT) {
            return Bimp.CAN_ADD_MAX_COUNT;
        }
        return (mList.size() + 1);
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_published_grida, parent,false);
            holder = new ViewHolder();
            holder.cameraImg = (ImageView) convertView
                    .findViewById(R.id.imageview_camera);
            holder.pictureImg = (ImageView) convertView
                    .findViewById(R.id.imageview_picture);
            holder.playImg = (ImageView) convertView
                    .findViewById(R.id.imageview_play);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The last cell is the "add" button while there is still room for more items
        if (mList.size() != Bimp.CAN_ADD_MAX_COUNT && position == getCount() - 1) {

        	// The add icon is read from the theme's attribute array and the array is recycled
        	// right after. The cast means the adapter must be built with an Activity.
        	TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            holder.cameraImg.setVisibility(View.VISIBLE);
            holder.pictureImg.setVisibility(View.GONE);
            holder.playImg.setVisibility(View.GONE);
            holder.cameraImg.setImageDrawable(typedArray.getDrawable(197));
            typedArray.recycle();
           
        } else {
            // Both branches set all three visibilities because a recycled view may last have been
            // the other kind of cell.
            holder.cameraImg.setVisibility(View.GONE);
            holder.pictureImg.setVisibility(View.VISIBLE);

            // Here position is below mList.size(), since the only extra position was handled as
            // the add cell.
            ImageItem imageItem = mList.get(position);
            if (imageItem.isVideo())
                holder.playImg.setVisibility(View.VISIBLE);
            else
                holder.playImg.setVisibility(View.GONE);
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(imageItem, holder.pictureImg);
        }

        return convertView;
    }

    public class ViewHolder {
    	public ImageView cameraImg, pictureImg, playImg;
    }
}
