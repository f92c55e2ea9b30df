/*
 * Maps grid positions onto two ranges: the first actions.length positions are action cells, and
 * the rest are media items at position minus actions.length. getView picks fillAction or fillImage
 * for that range on a recycled ViewHolder, so each fill sets again every view it uses, including
 * visibility and click listeners. Selection is read from selectedDataList when a cell is drawn,
 * and the toggle button carries it between taps. The listener decides what a tap changes.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.synoria.buz.R;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Grid of the album's photos and videos with a select button on each. The mode puts action cells
 * before the photos: 1 take photo, take video and share position; 2 take photo and take video;
 * 3 take photo; 0 none. Positions handed to the listener index dataList, without those cells.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		/**
		 * isSelect is true for a tap on the select button (the toggle has already switched) and
		 * false for a tap on the picture.
		 */
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt, boolean isSelect);

		void takePhoto();

		void takeVideo();

		void sharePosition();
	}

	/**
	 * These are the values stored in actions, not grid positions.
	 */
	private static final int ACTION_PHOTO = 0;
	private static final int ACTION_VIDEO = 1;
	private static final int ACTION_POSITION = 2;

	private Context mContext;
	private List<ImageItem> dataList;
	private List<ImageItem> selectedDataList;
	/**
	 * Action codes in the order their cells lead the grid, fixed by the mode in the constructor.
	 */
	private int[] actions;
	private BitmapUtils bUtils;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * Example: mode 2 with 5 items gives 7 cells; positions 0 and 1 are photo and video, and
	 * position 4 is dataList index 2. Any mode other than 1, 2 or 3 gives no action cells.
	 */
	public AlbumGridViewAdapter(Context context, List<ImageItem> dataList, List<ImageItem> selectedDataList, int mode) {
		this.mContext = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		switch (mode) {
			case 1:
				actions = new int[]{ACTION_PHOTO, ACTION_VIDEO, ACTION_POSITION};
				break;
			case 2:
				actions = new int[]{ACTION_PHOTO, ACTION_VIDEO};
				break;
			case 3:
				actions = new int[]{ACTION_PHOTO};
				break;
			default:
				actions = new int[0];
				break;
		}
		// The field is still null when passed in; the instance returned is the one fillImage uses.
		bUtils = Utils.configBitmapUtil(context, bUtils, true, Tools.getPhotoPath(context));
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// A null dataList counts as no items, leaving only the action cells.
		return actions.length + (dataList == null ? 0 : dataList.size());
	}

	@Override
	public Object getItem(int position) {
		// Action cells have no item and give null.
		return position < actions.length ? null : dataList.get(position - actions.length);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_album_grid, parent, false);
			holder.pictureImg = (ImageView) convertView.findViewById(R.id.imageview_picture);
			holder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
			holder.chooseBt = (Button) convertView.findViewById(R.id.choose_bt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fills must set the same views, since a cell recycled from a photo can become an
		// action cell and the reverse.
		if (position < actions.length) {
			fillAction(holder, actions[position]);
		} else {
			fillImage(holder, position - actions.length);
		}
		return convertView;
	}

	private void fillAction(ViewHolder holder, final int action) {
		// Hides the play icon and select button that a recycled photo cell may still show; the
		// toggle's state is left as it was.
		holder.playImg.setVisibility(View.GONE);
		holder.chooseBt.setVisibility(View.GONE);
		holder.pictureImg.setScaleType(ImageView.ScaleType.CENTER);
		if (action == ACTION_PHOTO) {
			holder.pictureImg.setImageResource(R.drawable.icon_chat_add_camera);
		} else if (action == ACTION_VIDEO) {
			holder.pictureImg.setImageResource(R.drawable.icon_chat_send_video);
		} else {
			holder.pictureImg.setImageResource(R.drawable.icon_chat_send_position);
		}
		// The action is captured for each call, so a recycled cell gets the listener of its new
		// action.
		holder.pictureImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener == null) {
					return;
				}
				if (action == ACTION_PHOTO) {
					mOnItemClickListener.takePhoto();
				} else if (action == ACTION_VIDEO) {
					mOnItemClickListener.takeVideo();
				} else {
					mOnItemClickListener.sharePosition();
				}
			}
		});
	}

	private void fillImage(final ViewHolder holder, final int index) {
		ImageItem item = dataList.get(index);
		holder.pictureImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String path;
		if (item.isVideo()) {
			// A video shows its thumbnail when one is known, else its source path, with the play
			// icon on top.
			path = item.getVideoThumbPath() != null ? item.getVideoThumbPath() : item.getSourcePath();
			holder.playImg.setVisibility(View.VISIBLE);
		} else {
			path = item.getSourcePath();
			holder.playImg.setVisibility(View.GONE);
		}
		bUtils.display(holder.pictureImg, path);
		// contains relies on ImageItem's equals to match the item.
		boolean selected = selectedDataList != null && selectedDataList.contains(item);
		holder.toggleButton.setChecked(selected);
		holder.chooseBt.setVisibility(View.VISIBLE);
		holder.chooseBt.setBackgroundResource(selected ? R.drawable.gallery_selected : R.drawable.gallery_unselected);
		// A picture tap passes the toggle's current state with isSelect false and does not flip
		// it.
		holder.pictureImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(holder.toggleButton, index, holder.toggleButton.isChecked(), holder.chooseBt, false);
				}
			}
		});
		holder.chooseBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipped before the callback so isChecked carries the new state; chooseBt's
				// background is not redrawn here and is handed to the listener with it.
				holder.toggleButton.toggle();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(holder.toggleButton, index, holder.toggleButton.isChecked(), holder.chooseBt, true);
				}
			}
		});
	}

	/**
	 * Kept in the cell's tag, so recycled cells skip the findViewById lookups.
	 */
	private class ViewHolder {
		ImageView pictureImg;
		ImageView playImg;
		ToggleButton toggleButton;
		Button chooseBt;
	}
}
