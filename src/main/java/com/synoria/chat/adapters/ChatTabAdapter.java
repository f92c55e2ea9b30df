package com.synoria.chat.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

/**
 * Horizontal strip of chat sessions, each showing an unread badge and an avatar or group image.
 */
public class ChatTabAdapter extends RecyclerView.Adapter<ChatTabAdapter.ViewHolder>{
	
	private List<ChatSessionBean> datas;
	private PoiInfoPhotoAdapter.RvOnItemClickListener itemClickListener;
	private Context mContext;
	private BitmapUtils bitmapUtils;

	public ChatTabAdapter(Context context, List<ChatSessionBean> datas) {
		super();
		this.mContext = context;
		this.datas = datas;
		
		bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
	}

	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ChatSessionBean bean = datas.get(position);
		
		View itemView = holder.itemView;
		int width = Tools.getScreenWidth(mContext);
		// Split the screen width among the tabs, capped at 8 visible tabs in landscape and 5 in portrait
		if (Tools.isLandscape(mContext)) {
			// An empty list never binds a view, so getItemCount() is at least 1 here and the
			// division cannot be by zero.
			if (getItemCount() < 8) {
				width = width / getItemCount();
			} else {
				// For example, a 1080 px wide portrait screen with 3 tabs gives 360 px per tab;
				// with 7 tabs it gives 216 px, and the extra tabs need scrolling.
				width = width / 8;
			}
		} else {
			if (getItemCount() < 5) {
				width = width / getItemCount();
			} else {
				width = width / 5;
			}
		}
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    	itemView.setLayoutParams(params);
    	
    	int count = bean.getNotReadCount();
		if (count != 0) {
			holder.unReadTv.setVisibility(View.VISIBLE);
			// Concatenation turns the count into text; passing the int itself would be read as a
			// string resource id.
			holder.unReadTv.setText(count + "");
		} else {
			holder.unReadTv.setVisibility(View.GONE);
		}
		if ("chat".equals(bean.getChatType())) {
			holder.avatarImg.setVisibility(View.VISIBLE);
			holder.groupImg.setVisibility(View.GONE);
			Tools.fillUserInfo(mContext, bean.getFromUserId(), holder.nameTv, holder.avatarImg, null);
		} else if ("callcenterChat".equals(bean.getChatType())) {
			holder.avatarImg.setVisibility(View.VISIBLE);
			holder.groupImg.setVisibility(View.GONE);
			String callcenterId = bean.getRoomName();
			// The room name serves as the name of both a drawable and a string resource. The
			// drawable lookup is lower-cased and the string lookup is not, and getIdentifier
			// returns 0 when no resource is found.
			int id = mContext.getResources().getIdentifier(callcenterId.toLowerCase(), "drawable", mContext.getPackageName());
			holder.avatarImg.setImageResource(id);
			int strId = mContext.getResources().getIdentifier(callcenterId, "string", mContext.getPackageName());
			holder.nameTv.setText(strId);
		} else {
			holder.avatarImg.setVisibility(View.GONE);
			holder.groupImg.setVisibility(View.VISIBLE);
			GroupChatAvatarLogic.getInstance().loadGroupImages(holder.groupImg, bean.getRoomID(), bean.getRoomJid());
			// A room name containing this marker is replaced by the localized default group name.
			if (bean.getRoomName().contains("%-1*!")) {
				holder.nameTv.setText(R.string.sDefaultGroupName);
			} else {
				holder.nameTv.setText(bean.getRoomName());
			}
		}
		
	}

	public void setOnItemClickListener(PoiInfoPhotoAdapter.RvOnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup arg0, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(com.synoria.buz.R.layout.item_contact_tab, null);
		// Stores the view type in the tag.
		view.setTag(viewType);
		return new ViewHolder(view);
	}

	class ViewHolder extends RecyclerView.ViewHolder implements Serializable {
		public CircleImageView avatarImg;
		public TextView nameTv, unReadTv;
		public CircularImageView groupImg;

		public ViewHolder(View itemView) {
			super(itemView);
			avatarImg = (CircleImageView) itemView.findViewById(com.synoria.buz.R.id.user_avatar);
			nameTv = (TextView) itemView.findViewById(R.id.tab_name);
			groupImg = (CircularImageView) itemView.findViewById(com.synoria.buz.R.id.group_avatar);
			unReadTv = (TextView) itemView.findViewById(R.id.unread_msg_number);
			
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (itemClickListener != null) {
						// The click listener is read at click time, so a listener set after
						// binding still takes effect.
						itemClickListener.onItemClick(getPosition());
					}
				}
			});
		}

	}
}
