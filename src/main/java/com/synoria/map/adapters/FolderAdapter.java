/*
 * Lists local media folders, reading entries directly from the static
 * LocalImageListActivity.contentList, so that list must be filled before rows are drawn. Each row
 * shows the folder's first item as its cover, loaded through ImageLoader, with a play badge for
 * video plus the bucket name and item count; entries without an image list get a placeholder
 * image.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.LocalImageListActivity;
import com.synoria.map.bean.ImageItem;
import com.synoria.utils.ImageLoader;

public class FolderAdapter extends BaseAdapter
{
	ViewHolder holder = null;
	
	private Context mContext;
	public FolderAdapter(Context c)
	{
		mContext = c;
	}
	public int getCount()
	{
		// A null contentList counts as no folders.
		return LocalImageListActivity.contentList == null ? 0 : LocalImageListActivity.contentList.size();
	}
	public Object getItem(int position)
	{
		// Returns the position itself rather than a folder entry.
		return position;
	}
	public long getItemId(int position)
	{
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.camera_image_file_list_item, null);
			holder = new ViewHolder();
			holder.fileImage = (ImageView)convertView.findViewById(R.id.imageview_file);
			holder.folderName = (TextView)convertView.findViewById(R.id.textview_name);
			holder.fileNum = (TextView)convertView.findViewById(R.id.textview_number);
			holder.playImage = (ImageView)convertView.findViewById(R.id.imageview_play);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
			
		}
		String path;
		// A null imageList routes the row to the placeholder branch through the marker path below.
		if (LocalImageListActivity.contentList.get(position).imageList != null)
		{
			// The count is shown with a p suffix; for example, a folder of 24 items shows 24p.
			path = LocalImageListActivity.contentList.get(position).imageList.get(0).getSourcePath();
			holder.folderName.setText(LocalImageListActivity.contentList.get(position).bucketName);
			holder.fileNum.setText(LocalImageListActivity.contentList.get(position).count + "p");
		}
		else
		{
			path = "android_hybrid_camera_default";
		}
		// Clearing the bitmap first keeps a recycled row from showing the previous folder's cover
		// while the new one loads.
		holder.fileImage.setImageBitmap(null);
		if (path.contains("android_hybrid_camera_default"))
		{
			holder.fileImage.setImageResource(R.drawable.camera_no_pictures);
		}
		else
		{
			ImageItem coverItem = LocalImageListActivity.contentList.get(position).imageList.get(0);
			if (coverItem.isVideo())
				holder.playImage.setVisibility(View.VISIBLE);
			else
				holder.playImage.setVisibility(View.GONE);
			// Requests the cover through the shared ImageLoader in LIFO mode.
			ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(coverItem, holder.fileImage);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		public ImageView fileImage;
		public TextView folderName;
		public TextView fileNum;
		public ImageView playImage;
	}

}
