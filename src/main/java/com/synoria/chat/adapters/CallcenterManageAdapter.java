/*
 * Lists member beans and then appends action cells, whose number depends on type: two for type 0,
 * one for type 1, none otherwise. getView treats the position equal to the member count as the
 * first action cell and the next position as the second. Each action cell draws a themed icon and
 * hides the name. Other positions show a member's name and avatar through Tools.fillUserInfo.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.synoria.chat.tablebean.CallcenterMemberBean;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.util.List;

public class CallcenterManageAdapter extends BaseAdapter {
	private List<CallcenterMemberBean> datas;
	private LayoutInflater mInflater;
	private Context mContext;
	private int type;
    private BitmapUtils bitmapUtils;

	public CallcenterManageAdapter(Context context, List<CallcenterMemberBean> list, int type) {
		this.mInflater = LayoutInflater.from(context);
		this.datas = list;
		mContext = context;
		this.type = type;
		
		// The BitmapUtils cache lives under the app photo path. Its loading and failure
		// placeholders follow DateUtils.isDayNight, with the plain image when true and the night
		// image when false.
		bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
	}

	// 获得数据的总个数
	@Override
	public int getCount() {
		int count = 0;
		// A null list counts as zero members. For example, 3 members with type 0 give 5 positions:
		// 0 to 2 are members, 3 is the first action cell and 4 is the second.
		if (type == 0) {
			if (datas != null) {
				count = datas.size();
			}
			return count + 2;
		} else if(type == 1) {
			if (datas != null) {
				count = datas.size();
			}
			return count + 1;
		} else {
			if (datas != null) {
				count = datas.size();
			}
			return count;
		}
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
			convertView = mInflater.inflate(
					com.synoria.buz.R.layout.item_group_manage, null);
			holder.avatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.image_avatar);
			holder.nameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.textview_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		int size = 0;
		if (datas == null) {
			size = 0;
		} else {
			size = datas.size();
		}
		// With type 1 only position size exists past the members; with other types neither action
		// branch is reached.
		if (position == size) {
			holder.avatarImg.setTag(-1);
			
			// The icon comes from the theme's attribute array, which is recycled after one read;
			// the cast requires an Activity context.
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
			holder.avatarImg.setImageDrawable(typedArray.getDrawable(195));
			typedArray.recycle();
			// INVISIBLE rather than GONE keeps the name's space, so action cells line up with
			// member cells.
			holder.nameTv.setVisibility(View.INVISIBLE);
		} else if (position == (size + 1)){
			holder.avatarImg.setTag(-1);
			
			TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
			holder.avatarImg.setImageDrawable(typedArray.getDrawable(196));
			typedArray.recycle();
			holder.nameTv.setVisibility(View.INVISIBLE);
		} else {
			// Reached only for positions below the member count.
			CallcenterMemberBean bean = datas.get(position);
			Tools.fillUserInfo(mContext, bean.getUserId(), holder.nameTv, holder.avatarImg, null);
			// Visibility is restored here because the view may have been recycled from an action
			// cell.
			holder.nameTv.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public class ViewHolder {
		CircleImageView avatarImg;
		TextView nameTv;
	}
}
