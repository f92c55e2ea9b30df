/*
 * Binds a list of BoobuzInfoBean entries to ListView rows, each showing an avatar, name, category,
 * hat level, counters, a summary, a photo strip and a rating. getView inflates a row once, caches
 * its child views in a HolderView stored as the row tag, and calls HolderView.fillView to bind the
 * entry at that position. The constructor sets up the image loader. addDatas and setDatas change
 * the shared list and refresh the view. When both a ListView and a ScrollToLastCallback are set,
 * binding rows near the end of the list asks the callback for more data. Row clicks open a contact
 * page, and long clicks offer a share dialog.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.buz.login.activitys.LoginActivity;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.BoobuzInfoBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.GeneralDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BoobuzAdapter extends BaseAdapter {

	/**
	 * The load-more check in getView runs only when this and callback have both been set through
	 * their setters; if either is null, no paging request is made.
	 */
	private ListView listView;
	private ScrollToLastCallback callback;
	/**
	 * Shared backing list: addDatas changes it in place, setDatas swaps the reference, and getList
	 * and getDatas hand out this same object; getCount treats null as empty, but getItem and
	 * getView do not.
	 */
	private List<BoobuzInfoBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private String booubzTypeName;

	private final int GET_ADDRESS = 1;
	private BitmapUtils bitmapUtils;

	public BoobuzAdapter(Context context, List<BoobuzInfoBean> list,
                         String boobuzName) {
		this.mContext = context;
		this.mList = list;
		this.booubzTypeName = boobuzName;
		mInflater = LayoutInflater.from(mContext);
		// Placeholder images are chosen once here from the day/night mode, so a mode change after
		// construction does not change them.
		bitmapUtils = new BitmapUtils(context,Tools.getPhotoPath(mContext));
		if (DateUtils.isDayNight()) {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		} else {
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}

	public List<BoobuzInfoBean> getList() {
		return mList;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public void setCallback(ScrollToLastCallback callback) {
		this.callback = callback;
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * When isMoreData is true, the new entries are appended; otherwise the list is cleared first,
	 * so a null or empty datas with false leaves the list empty. For example, with 10 rows and 5
	 * new ones, true gives 15 rows and false gives 5.
	 */
	public void addDatas(List<BoobuzInfoBean> datas, boolean isMoreData) {
		if (isMoreData) {
			if (datas != null && datas.size() > 0) {
				mList.addAll(datas);
			}
		} else {
			mList.clear();
			if (datas != null && datas.size() > 0) {
				mList.addAll(datas);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * The caller's list becomes the backing list itself, so later changes to it show up on the
	 * next refresh.
	 */
	public void setDatas(List<BoobuzInfoBean> datas) {
		mList = datas;
		notifyDataSetChanged();
	}

	/**
	 * Sets a city string on the TextView carried in msg.obj, but only while that view's Integer
	 * tag still equals arg1, so a recycled row never shows an address meant for an earlier
	 * position.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ADDRESS:
				TextView cityText = (TextView) msg.obj;
				int tag = msg.arg1;
				String address = (String) msg.getData().getSerializable("city");
				if (cityText != null && tag == ((Integer) cityText.getTag())) {
					cityText.setVisibility(View.VISIBLE);
					cityText.setText(address);
				}
				break;
			}
		};
	};

	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class HolderView {
		CircleImageView userAvatarImg;
		TextView userNameTv;
		ImageView levelImg;
		TextView userTypeTv;
		TextView likeCountTv;
		TextView watchNumTv;
		TextView desTv;
		TextView disTv;
		TextView avisTv;
		RatingBar rankBar;
		TextView addressTv;
		View bottomView;
		TextView timeTv;
		RecyclerView recyclerView;
		View llLikeNumView;
		View llWatchNumView;

		public void fillView(final BoobuzInfoBean bean, final int position) {
			// The avatar is reset to the placeholder first, so a recycled row never keeps the
			// previous user's picture when this entry has no image or its image is still loading.
			if (DateUtils.isDayNight()) {
				userAvatarImg.setImageResource(R.drawable.login_nophoto);
			} else {
				userAvatarImg.setImageResource(R.drawable.login_nophoto_night);
			}
			if (!TextUtils.isEmpty(bean.getImage())) {
				bitmapUtils.display(userAvatarImg, bean.getImage());
			}

			desTv.setVisibility(View.VISIBLE);
			// A readNum and likeNum of -1 each mean that the counters are hidden; the fallback
			// text then uses sNoInfoTip2 instead of sNoInfoTip. In both branches an empty summary,
			// or the literal string "null", is replaced by that fallback with the nickname.
			if (bean.getReadNum() == -1 && bean.getLikeNum() == -1) {
				bottomView.setVisibility(View.GONE);
				llWatchNumView.setVisibility(View.GONE);
				llLikeNumView.setVisibility(View.GONE);
				watchNumTv.setText("0");
				if (TextUtils.isEmpty(bean.getSummary()) || "null".equals(bean.getSummary())) {
					desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip2), bean.getNickname()));
				} else {
					desTv.setText(bean.getSummary());
				}
			} else {
				bottomView.setVisibility(View.VISIBLE);
				llWatchNumView.setVisibility(View.VISIBLE);
				llLikeNumView.setVisibility(View.VISIBLE);
				watchNumTv.setText(bean.getReadNum()+"");
				if (TextUtils.isEmpty(bean.getSummary()) || "null".equals(bean.getSummary())) {
					desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip), bean.getNickname()));
				} else {
					desTv.setText(bean.getSummary());
				}
			}

			// An updateTime of 0 means no time, and the label is blanked; otherwise the value is
			// divided by 1000 before formatting, so 1500000 becomes 1500.
			if (bean.getUpdateTime() != 0) {
				timeTv.setText(Tools.getChatShowTimeStr(mContext, bean.getUpdateTime() / 1000));
			} else {
				timeTv.setText("");
			}
			String nickName = bean.getNickname();
			if (nickName == null) {
				nickName = "";
			}
			userNameTv.setText(nickName);
			int nCategory = 0;
			try {
				nCategory = Integer.parseInt(bean.getCategory());
			}catch (Exception e){
				// category stays 0 when it is not a number
			}
			userTypeTv.setText(BoobuzLogic.getInstance().getCategoryStr(mContext, nCategory));
			likeCountTv.setText(bean.getLikeNum() + "  ");
			addressTv.setVisibility(View.GONE);
			disTv.setVisibility(View.INVISIBLE);
			// The hat level comes from the entry's miles, and the picture for that level is chosen
			// by whether gender equals 1.
			int nLevel = Constant.GetBoobuzHatByMile(bean.getMiles());
			int nRes = Tools.getBoobuzHatPicRes(mContext.getResources(),bean.getGender()==1, nLevel);
			levelImg.setImageResource(nRes);

			userAvatarImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A user id of 0 or below is treated as not logged in, so the login screen
					// opens instead of the contact page.
					if (SettingUtil.getInstance().getUserId()<=0) {
						mContext.startActivity(new Intent(mContext, LoginActivity.class));
					}else {
						List<Long> userList = new ArrayList<Long>();
						for (int i = 0; i < mList.size(); i++) {
							if (bean.getId()!=-1) {
								userList.add(mList.get(i).getId());
							}
						}
						ContactLogic.getInstance().jump2ContactInfopage(mContext, userList, bean.getId(),null);
					}
				}
			});

			// A JSON photo array is parsed only when no parsed photos exist yet, and the result is
			// stored back on the bean, so later binds of the same entry skip the parsing.
			if (bean.getPhoto()==null || bean.getPhoto().size() == 0) {
				if (bean.getPhotoJson() != null) {
					Gson gson = new Gson();
					List<PhotoInfo> personList = gson.fromJson(bean.getPhotoJson().toString(), new TypeToken<List<PhotoInfo>>() {}.getType());
					bean.setPhoto(personList);
				}
			}

			// Each bind builds a new horizontal layout manager and adapter; a tap on a photo opens
			// the preview with the tapped index and the whole photo list.
			if (bean.getPhoto() != null && bean.getPhoto().size() != 0) {
	    		final List<PhotoInfo> photos = bean.getPhoto();
	    		LinearLayoutManager layoutmanager = new LinearLayoutManager(mContext);
	    		layoutmanager.setOrientation(OrientationHelper.HORIZONTAL);
	    		ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos, mContext);
	    		recyclerView.setLayoutManager(layoutmanager);
	    		recyclerView.setAdapter(adapter);
	    		adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
	    			@Override
	    			public void onItemClick(int position) {
	    				Intent intent = new Intent(mContext, ImgPreviewActivity.class);
	    				intent.putExtra("clickPos",position);
	    				intent.putExtra("linePictures",(Serializable)photos);
	    				intent.putExtra("title" ,mContext.getString(R.string.sExperienceDetail));
	    				mContext.startActivity(intent);
	    			}
	    		});

				recyclerView.setVisibility(View.VISIBLE);
	    	}else {
	    		// An adapter is still set with no photos and the strip is hidden, so a recycled
	    		// row never shows the photos of the entry it last held.
	    		LinearLayoutManager layoutmanager = new LinearLayoutManager(mContext);
	    		layoutmanager.setOrientation(OrientationHelper.HORIZONTAL);
	    		ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null, mContext);
	    		recyclerView.setLayoutManager(layoutmanager);
	    		recyclerView.setAdapter(adapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);
	    	}

			// When there are no talks or the rank is 0, the rating shows a full 5; otherwise it
			// shows rank divided by talkNum.
			if (bean.getTalkNum()==0 || bean.getRank()==0) {
				rankBar.setRating(5);
			}else {
				rankBar.setRating(bean.getRank() / bean.getTalkNum());
			}
			// The talk count is followed directly by the sAvis string, with no space added by this
			// code.
			avisTv.setText(bean.getTalkNum()+mContext.getString(R.string.sAvis));
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holder;
		// Inflation and the child lookups happen only for a new row; reused rows get their holder
		// back from the tag set below.
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(com.synoria.buz.R.layout.boobuz_list_item, null);
			holder.userAvatarImg = (CircleImageView) convertView.findViewById(com.synoria.buz.R.id.user_avatar);
			holder.userNameTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.user_name_tv);
			holder.levelImg = (ImageView) convertView.findViewById(com.synoria.buz.R.id.level_img);
			holder.userTypeTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.user_type_tv);
			holder.likeCountTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.like_tv);
			holder.llLikeNumView = convertView.findViewById(com.synoria.buz.R.id.ll_like_num_view);
			holder.llWatchNumView = convertView.findViewById(com.synoria.buz.R.id.ll_watch_num_view);
			holder.watchNumTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.watch_num_tv);
			holder.desTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.des_tv);
			holder.disTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.distance_tv);
			holder.avisTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.avis_tv);
			holder.rankBar = (RatingBar) convertView.findViewById(com.synoria.buz.R.id.rating_bar);
			holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recyclerview);
			holder.addressTv = (TextView) convertView.findViewById(com.synoria.buz.R.id.textview_address);
			holder.bottomView = convertView.findViewById(com.synoria.buz.R.id.bottom_view);
			holder.timeTv = (TextView) convertView.findViewById(R.id.textview_time);

			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Every field is bound again on each call, since a reused row still holds the last entry's
		// values.
		holder.fillView(mList.get(position), position);

		// A request for more data is made while the last visible position lies within 20 of the
		// item count. With 50 items and a last visible position of 35, 30 <= 35 <= 50 holds, so
		// the callback gets the position being bound. It fires on every bind inside that window,
		// so the callback may be called several times.
		if (listView != null && callback != null) {
			int end = listView.getLastVisiblePosition();
			if ((getCount() - 20) <= end && end <= getCount()) {
				callback.onScrollToLast(position);
			}
		}

		// Listeners are set again on every bind, so they capture the current position rather than
		// the one the row was first inflated for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The contact page receives the ids of all entries, in list order, along with the
				// id of the tapped entry.
				if (mList.size() != 0) {
					List<Long> userIdList = new ArrayList<Long>();
					for (int i = 0; i < mList.size(); i++) {
						userIdList.add(mList.get(i).getId());
					}
					ContactLogic.getInstance().jump2ContactInfopage(mContext, userIdList, mList.get(position).getId(),
							null);
				}
			}
		});

		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View paramView) {
				// The dialog offers a single Share item. A value of -1 for which only dismisses
				// it, and 0 shares the entry as a map point, with its summary sent as the address.
				final GeneralDialog dialog = new GeneralDialog(mContext);
				dialog.setCancelStr(R.string.sCancel);
				dialog.setTitleStr(R.string.sBoobuz);
				dialog.setItems(new int[] { R.string.sShare }, new GeneralDialog.OnDilagItemClickLister() {

					@Override
					public void onClick(int which) {
						switch (which) {
						case -1:
							dialog.dismiss();
							break;
						case 0:
							InfoBarItem mInfoBarItem = new InfoBarItem();
							mInfoBarItem.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
							mInfoBarItem.m_lBoobuzUserId = mList.get(position).getId();
							mInfoBarItem.nickName = mList.get(position).getNickname();
							mInfoBarItem.userAvatar = mList.get(position).getImage();
							mInfoBarItem.poiAddress = mList.get(position).getSummary();
							Tools.sharePoi(mContext, mInfoBarItem);
							dialog.dismiss();
							break;
						}
					}
				});
				dialog.show();
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});

		return convertView;
	}

	/**
	 * Returns the same list object as getList.
	 */
	public List<BoobuzInfoBean> getDatas() {
		return mList;
	}
}
