/*
 * Shows a letter-sectioned list of contacts and group chats through the hooks of
 * LetterBaseListAdapter. The constructor and notify pass the contacts to setContainerList and set
 * the top and bottom counts, and rows are read back from the inherited list field. Header beans
 * are built by create and told apart by their letter flag. Contact rows are filled by
 * ViewHolder.fillView, which picks a single or group avatar by bean type. In select mode it also
 * sets a checkbox from selectList and selectedList.
 */
package com.synoria.chat.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.chat.logic.GroupChatAvatarLogic;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.chat.views.CircularImageView;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.SortListView.LetterBaseListAdapter;
import com.synoria.views.StarCheckBox;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

public class ContactAdapter extends LetterBaseListAdapter<ContactBean> {

	/**
	 * Holds the caller's list; the views read rows from the inherited list, not from this field.
	 */
	private List<ContactBean> datas;
	private Context mContext;
	private boolean bSelectMode;
	/**
	 * Contacts picked in this session, drawn as normal checked boxes.
	 */
	private List<ContactBean> selectList;
	// 已经加入群聊的人
	private List<ContactBean> selectedList;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;

	public ContactAdapter(List<ContactBean> datas, Context mContext,
			boolean bSelectMode, int topCount, int bottomCount) {
		this.datas = datas;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.bSelectMode = bSelectMode;
		setTopCount(topCount);
		setBottomCount(bottomCount);
		// A null or empty list is not passed to setContainerList here.
		if (datas != null && datas.size() != 0) {
			setContainerList(datas);
		}
		
		bitmapUtils = new BitmapUtils(mContext, Tools.getPhotoPath(mContext));
        if (DateUtils.isDayNight()) {
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
        }else{
            bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
        }
	}

	/**
	 * bottomCount changes only when the new list has entries, but setContainerList runs for any
	 * list, including an empty or null one.
	 */
	public void notify(List<ContactBean> list, int bottomCount) {
		this.datas = list;
		if ((datas != null && datas.size() != 0)) {
			setBottomCount(bottomCount);
		}
		setContainerList(list);
		this.notifyDataSetChanged();
	}

	public void setSelectMode(boolean b) {
		this.bSelectMode = b;
	}

	public void setSelectList(List<ContactBean> selectList) {
		this.selectList = selectList;
	}

	public void setSelectedList(List<ContactBean> selectedList) {
		this.selectedList = selectedList;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public String getItemString(ContactBean t) {
		// A null bean yields an empty string rather than a null.
		return t != null ? t.getNickName() : "";
	}

	@Override
	public ContactBean create(char c) {
		// A header row is a bean flagged as a letter, with the letter stored as its nickname,
		// which getLetterView then shows.
		ContactBean bean = new ContactBean();
		bean.setNickName(c + "");
		bean.setbLetter(true);
		return bean;
	}

	@Override
	public boolean isLetter(ContactBean bean) {
		return bean.isbLetter();
	}

	@Override
	public View getLetterView(int position, View view, ViewGroup viewgroup) {
		LetterHolder holder = null;
		if (view == null) {
			// The letter row reuses the countryNameTv view of the item_iddcode_letter layout.
			view = mInflater.inflate(com.synoria.buz.R.layout.item_iddcode_letter, null);
			holder = new LetterHolder();
			holder.letterTv = (TextView) view.findViewById(com.synoria.buz.R.id.countryNameTv);
			view.setTag(holder);
		} else {
			holder = (LetterHolder) view.getTag();
		}

		ContactBean bean = list.get(position);
		holder.letterTv.setText(bean.getNickName());
		return view;
	}

	@Override
	public View getContainerView(int position, View view, ViewGroup viewgroup) {
		ViewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(com.synoria.buz.R.layout.item_contact, null);
			holder = new ViewHolder();
			holder.avatarImg = (CircleImageView) view
					.findViewById(com.synoria.buz.R.id.imageview_avart);
			holder.checkBox = (StarCheckBox) view
					.findViewById(com.synoria.buz.R.id.checkbox_select);
			holder.userNameTv = (TextView) view
					.findViewById(com.synoria.buz.R.id.textview_username);
			holder.view = view.findViewById(com.synoria.buz.R.id.view);
			holder.tipTv = (TextView) view.findViewById(com.synoria.buz.R.id.textview_tip);
			holder.groupImg = (CircularImageView) view
					.findViewById(com.synoria.buz.R.id.circularImgView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ContactBean bean = list.get(position);
		holder.fillView(bean, position);
		return view;
	}

	public class LetterHolder {
		public TextView letterTv;
	}

	public class ViewHolder implements Serializable {
		public CircularImageView groupImg;
		public CircleImageView avatarImg;
		public TextView userNameTv, tipTv;
		public StarCheckBox checkBox;
		public View view;

		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		public void fillView(ContactBean bean, int position) {
			if (!TextUtils.isEmpty(bean.getNickName())) {
				// A nickname containing the marker "%-1*!" is shown as the default group name
				// instead.
				if (bean.getNickName().contains("%-1*!")) {
					userNameTv.setText(R.string.sDefaultGroupName);
				} else {
					userNameTv.setText(bean.getNickName());
				}
			}
			int type = bean.getType();
			// Type 0 is a single contact. The placeholder is set first so a recycled row does not
			// keep the last avatar while the new one loads, and it stays when there is no URL.
			if (type == 0) {
			    if (DateUtils.isDayNight()) {
	                avatarImg.setImageResource(R.drawable.login_nophoto);
	            }else{
	                avatarImg.setImageResource(R.drawable.login_nophoto_night);
	            }
				avatarImg.setVisibility(View.VISIBLE);
				groupImg.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
				    bitmapUtils.display(avatarImg, bean.getAvatarUrl());
				}
			} else {
				// Any other type shows the group avatar, built from the bean's user id and city.
				avatarImg.setVisibility(View.GONE);
				groupImg.setVisibility(View.VISIBLE);
				GroupChatAvatarLogic.getInstance().loadGroupImages(groupImg,
						bean.getUserId(), bean.getCity());
			}
			if (bSelectMode) {
				// Rows whose owner id equals their user id get an INVISIBLE checkbox, which keeps
				// the row's layout unchanged.
				if (bean.getOwnerId() != bean.getUserId()) {
					checkBox.setVisibility(View.VISIBLE);

					// selectList is checked first, so a bean in both lists shows the normal
					// checked style. Every branch sets the checked state because rows are
					// recycled.
					if (selectList != null && selectList.contains(bean)) {
					         TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
				                checkBox.setBackgroundDrawable(typedArray.getDrawable(47));
				                typedArray.recycle();
						checkBox.setChecked(true);
					} else if (selectedList != null
							&& selectedList.contains(bean)) {
						// Context.getDrawable needs API 21, which is why fillView carries the
						// TargetApi annotation.
						checkBox.setBackgroundDrawable(mContext.getDrawable(R.drawable.icon_selected_gray));
						checkBox.setChecked(true);
					} else {
					         TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
				                checkBox.setBackgroundDrawable(typedArray.getDrawable(47));
				                typedArray.recycle();
						checkBox.setChecked(false);
					}
				} else {
					checkBox.setVisibility(View.INVISIBLE);
				}
			} else {
				checkBox.setVisibility(View.GONE);
			}
			// The tip text shows only for type 1 beans.
			if (bean.getType() == 1) {
				tipTv.setVisibility(View.VISIBLE);
			} else {
				tipTv.setVisibility(View.GONE);
			}
		}
	}
}
