/*
 * Backs a list of users, one FollowerBean per row, and builds each row from a recycled layout
 * through the HolderView view holder. getView reuses or inflates a row and lets
 * HolderView.fillView copy the bean into it: avatar, name, category, level hat, counts, photos,
 * rating and update time. It then attaches a click that opens the contact page and a long press
 * that offers sharing. The row click and the avatar click both collect the ids of every item in
 * adapter order, so the contact page gets the whole list plus the chosen id. A single BitmapUtils
 * built in the constructor loads the avatars for all rows.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.bean.FollowerBean;
import com.synoria.chat.adapters.ExperienceRecyclerAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.BoobuzLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowersAdpter extends BaseListAdapter<FollowerBean> {

	private Context mContext;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;
	private String typenName;//关注/推荐
	
	/**
	 * The loading and failure images are fixed here once, from DateUtils.isDayNight(). A later
	 * change in that result only affects the placeholder that fillView sets itself.
	 */
	public FollowersAdpter(Context context, String typeName) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.typenName = typeName;
		// Avatars are cached under the directory from Tools.getPhotoPath, and this one instance
		// serves every row.
		bitmapUtils = new BitmapUtils(context, Tools.getPhotoPath(mContext));
		if(DateUtils.isDayNight()){
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto);
		}else{
			bitmapUtils.configDefaultLoadingImage(R.drawable.login_nophoto_night);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.login_nophoto_night);
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder;
		if ( convertView == null) {
			holder = new HolderView();
			// Inflating with no parent means the item root's own layout parameters are not
			// applied. The views are looked up once and kept in the tag, so recycled rows skip
			// findViewById.
			convertView = mInflater.inflate(com.synoria.buz.R.layout.boobuz_list_item, null);
			holder.userAvatarImg = (CircleImageView) convertView
					.findViewById(com.synoria.buz.R.id.user_avatar);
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
		
		// The row is filled before the listeners are attached. The listeners read items through
		// getItem at click time, not through the holder.
		holder.fillView(getItem(position), position);

		// New listeners are attached on every call, so the captured position always matches the
		// row now shown. A recycled view simply replaces its old listeners.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The id list is rebuilt at click time from the adapter's current items. For
				// example, three rows give [id0, id1, id2], and the clicked row's id is passed
				// separately.
				List<Long> userIdList = new ArrayList<Long>();
				for(int i=0;i<getCount();i++){
					userIdList.add(getItem(i).getId());
				}
				ContactLogic.getInstance().jump2ContactInfopage(mContext,
						userIdList, getItem(position).getId(),null);

			}
		});
		// Returning true consumes the long press, so after the dialog opens the ordinary click
		// does not fire.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				final GeneralDialog dialog = new GeneralDialog(mContext);
				dialog.setCancelStr(R.string.sCancel);
				dialog.setTitleStr(R.string.sBoobuz);
				dialog.setItems(new int[]{R.string.sShare}, new GeneralDialog.OnDilagItemClickLister() {
					
					@Override
					public void onClick(int which) {
						switch(which){
						case 0:
							// Share builds a boobuz-type InfoBarItem from this row's item, putting
							// the summary in the address slot. It hands the item to Tools.sharePoi
							// before closing the dialog.
							InfoBarItem mInfoBarItem = new InfoBarItem();
							mInfoBarItem.m_OrigPoitype = Constant.POI_TYPE_BOOBUZ;
							mInfoBarItem.m_lBoobuzUserId = getItem(position).getId();
			            	mInfoBarItem.nickName = getItem(position).getNickName();
			            	mInfoBarItem.userAvatar = getItem(position).getImage();
			            	mInfoBarItem.poiAddress = getItem(position).getSummary();
			            	Tools.sharePoi(mContext, mInfoBarItem);
			            	dialog.dismiss();
							break;
						// A which of -1 only closes the dialog. Any other value matches no case
						// and leaves the dialog open.
						case -1:
							dialog.dismiss();
							break;
						}
					}
				});
				dialog.show();
				return true;
			}
		});
		 
		return convertView;
	}
	
	/**
	 * This is an inner, non-static class so fillView can reach the adapter's context, BitmapUtils
	 * and item list. One instance lives in each row's tag.
	 */
	class HolderView {
		CircleImageView userAvatarImg ;
		TextView userNameTv;
		ImageView levelImg;
		TextView userTypeTv;
		TextView likeCountTv;
		TextView desTv;
		TextView disTv;
		TextView avisTv;
		RecyclerView recyclerView;
		RatingBar rankBar;
		TextView addressTv;
		View bottomView;
		View llLikeNumView;
		View llWatchNumView;
		TextView watchNumTv;
		TextView timeTv;
		
		public void fillView(final FollowerBean followerBean, int position){
        	// The placeholder is set before any load so a recycled row never keeps the previous
        	// user's avatar. With an empty image URL the placeholder stays.
        	if (DateUtils.isDayNight()) {
        		userAvatarImg.setImageResource(R.drawable.login_nophoto);
        	} else {
        		userAvatarImg.setImageResource(R.drawable.login_nophoto_night);
        	}
        	if(!TextUtils.isEmpty(followerBean.getImage())){
        		bitmapUtils.display(userAvatarImg, followerBean.getImage());
        	}
        	desTv.setVisibility(View.VISIBLE);
			// -1 for both counts means no statistics are available
			if(followerBean.getReadNum() == -1 && followerBean.getLikeNum() == -1){
				bottomView.setVisibility(View.GONE);
	        	llWatchNumView.setVisibility(View.GONE);
	        	llLikeNumView.setVisibility(View.GONE);
	        	watchNumTv.setText("0");
	        	// The literal text "null" counts as an empty summary. Such beans get the
	        	// sNoInfoTip2 message formatted with the nickname.
	        	if(!TextUtils.isEmpty(followerBean.getSummary()) && !"null".equals(followerBean.getSummary())){
					desTv.setText(followerBean.getSummary());
				}else{
					desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip2), followerBean.getNickName()));
				}
			}else{
				bottomView.setVisibility(View.VISIBLE);
				llWatchNumView.setVisibility(View.VISIBLE);
				llLikeNumView.setVisibility(View.VISIBLE);
				// Only the read count gets its text here. The like count is written after this
				// branch for both cases.
				watchNumTv.setText(followerBean.getReadNum()+"");
				if(!TextUtils.isEmpty(followerBean.getSummary()) && !"null".equals(followerBean.getSummary())){
					desTv.setText(followerBean.getSummary());
				}else{
					desTv.setText(String.format(mContext.getString(R.string.sNoInfoTip), followerBean.getNickName()));
				}
			}
			String nickName = followerBean.getNickName();
			if(nickName == null){
				nickName = "";
			}
			userNameTv.setText(nickName);
        	// Any parse failure, such as a null or non-numeric category, leaves 0. So "abc" maps
        	// to category 0 and "12" to category 12.
        	int nCategory = 0;
        	try {
        		nCategory = Integer.parseInt(followerBean.getCategory());
            } catch (Exception e) {
            }
		    userTypeTv.setText(BoobuzLogic.getInstance().getCategoryStr(mContext, nCategory));
			likeCountTv.setText(followerBean.getLikeNum() + "  ");
        	int nMiles = followerBean.getMiles();
        	// Only gender 1 picks the male hat. The hat level comes from the miles through
        	// Constant.GetBoobuzHatByMile.
        	boolean isMaleIcon = followerBean.getGender() == 1;
        	int boobuzIcon = Tools.getBoobuzHatPicRes(mContext.getResources(), isMaleIcon, Constant.GetBoobuzHatByMile(nMiles));
        	levelImg.setImageResource(boobuzIcon);
		    // This opens the same target as the row click, but builds the list from getDatas() and
		    // uses this row's bean rather than a position.
		    userAvatarImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				    List<Long> userIdList = new ArrayList<Long>();
					for(int i=0; i<getDatas().size(); i++){
						userIdList.add(getDatas().get(i).getId());
					}
					ContactLogic.getInstance().jump2ContactInfopage(mContext, userIdList, followerBean.getId(),null);//下一页
				}
			});
		    // The address starts hidden and the distance INVISIBLE, which keeps its space in the
		    // layout. Nothing in this method shows either of them again.
		    addressTv.setVisibility(View.GONE);
			disTv.setVisibility(View.INVISIBLE);
			// A new horizontal layout manager and adapter are made on every fill. This way a
			// recycled row's RecyclerView never keeps the previous item's photos.
			if(followerBean.getPhoto() != null && followerBean.getPhoto().size() != 0){
				final  List<PhotoInfo> photos = followerBean.getPhoto();
				CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				final ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(photos,mContext);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(adapter);
				adapter.setOnItemClickListener(new ExperienceRecyclerAdapter.ExpOnItemClickListener(){
					@Override
					public void onItemClick(int position) {
						//点击跳转查看详情
						Intent intent = new Intent(mContext, ImgPreviewActivity.class);
						intent.putExtra("clickPos", position);
						// The whole photo list goes in as a Serializable extra together with the
						// tapped index, so the preview can open at that photo.
						intent.putExtra("linePictures",(Serializable)photos);
						intent.putExtra("title",mContext.getString(R.string.sExperienceDetail));
						mContext.startActivity(intent);
					}					
				});
				recyclerView.setVisibility(View.VISIBLE);
			}else{
				CustomLayoutManager layoutManager = new CustomLayoutManager(mContext);
				layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				// Even with no photos, an empty adapter replaces the old one before the list is
				// hidden.
				ExperienceRecyclerAdapter adapter = new ExperienceRecyclerAdapter(null,mContext);
				recyclerView.setLayoutManager(layoutManager);
				recyclerView.setAdapter(adapter);
				recyclerView.setHasFixedSize(true);
				recyclerView.setVisibility(View.GONE);			
			}
			// The rating is rank divided by talk count. Both must be non-zero, which also prevents
			// a division by zero; otherwise the bar shows 5.
			if(followerBean.getTalkNum() != 0 && followerBean.getRank() != 0){
				float grade = followerBean.getRank()/followerBean.getTalkNum();
				rankBar.setRating(grade);
			}else{
				rankBar.setRating(5);
			}
			avisTv.setText(followerBean.getTalkNum() + mContext.getString(R.string.sAvis));
			// The update time is divided by 1000 before formatting, so 1,700,000 becomes 1,700. A
			// time of zero leaves the text blank.
			if(followerBean.getUpdateTime() != 0){
				timeTv.setText(Tools.getChatShowTimeStr(mContext, followerBean.getUpdateTime()/1000));
			}else{
				timeTv.setText("");
			}
		}
	}

	/**
	 * A GET_ADDRESS message fills a city text only if the view's tag still equals the position that was
	 * requested, so a late result is dropped when the view has since been recycled for another
	 * row.
	 */
	Handler mHandler = new Handler() {

		// Created without a Looper, this Handler runs its messages on the looper of the thread
		// that constructed the adapter.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_ADDRESS:
				TextView cityText = (TextView) msg.obj;
				int position = msg.arg1;
				String address = (String) msg.getData().getSerializable("city");
				// msg.arg1 carries the requested position, and the tag is unboxed as an Integer
				// for the comparison. The city arrives as a Serializable under "city".
				if (cityText != null && position == (Integer)cityText.getTag()) {
					cityText.setVisibility(View.VISIBLE);
					cityText.setText(address);
				}
				break;
			}
		};
	};
	
	
	/**
	 * A final field with a constant initializer is a compile-time constant. That is what lets the
	 * handler's switch use it as a case label even though it is declared later.
	 */
	private final int GET_ADDRESS = 1;

}
