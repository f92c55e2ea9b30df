/*
 * Shows a driver's card above an evaluation list for the order passed in the starting intent.
 * onCreate builds an empty vertical container, reads the order, then initView wires the list and
 * asks showDriverInfo to fill the card. The card is added into that container, which is itself
 * registered as the list's header. The card's fields and its call and message buttons are first
 * set from stored user info, and may be set again when the driver lookup replies.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.login.logics.UserLogic;
import com.synoria.map.BaseActivity;
import com.synoria.map.adapters.DriverEvaListAdapter;
import com.synoria.taxi.bean.DriverEvaBean;
import com.synoria.taxi.bean.OrderBean;
import com.synoria.taxi.bean.UserInfoBean;
import com.synoria.taxi.interfaces.UserInfoListener;
import com.synoria.utils.PhoneUtils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

public class DriverEvaListActivity extends BaseActivity{
	private Context mContext;
	private ListView evaListView;
	private OrderBean orderBean;
	private LinearLayout headView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Created before the layout and the list so showDriverInfo has a container to add the card
		// into; with a null order it stays empty.
		headView = new LinearLayout(mContext);
		headView.setOrientation(LinearLayout.VERTICAL);
		setContentView(R.layout.avtivity_driver_evaluate_layout);
		// Must run before initView, since showDriverInfo reads the orderBean set here.
		getIntentData();
		initView();
	}
	public void getIntentData() {
		
		// Null when the intent carries no extra under this key; showDriverInfo then adds nothing
		// to the header.
		orderBean = (OrderBean)getIntent().getSerializableExtra("orderBean");
	}
	private void initView() {
		TextView title = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
		title.setText(getString((com.dorlanor.R.string.sDriver)));
		DriverEvaListAdapter adapter;
		evaListView = (ListView) findViewById(R.id.evaListView);
		// The adapter is bound to this list, which is created empty and gets no items in this
		// method.
		List<DriverEvaBean> list = new LinkedList<DriverEvaBean>();
		adapter = new DriverEvaListAdapter(mContext, list);
		evaListView.setAdapter(adapter);

		showDriverInfo(orderBean);
		// Passing false registers the header row as not selectable.
		evaListView.addHeaderView(headView, null, false);
		// The list has no items at this point, so the empty-state view is made visible.
		if(list.size()==0){
			findViewById(R.id.no_eva_view).setVisibility(View.VISIBLE);
		}


	}
	/**
	 * Fills the card first from the locally stored user info when it is the driver's, then
	 * overwrites it when UserLogic.getDriverInfo answers; with a null order nothing is added.
	 */
	private void showDriverInfo(final OrderBean orderBean){
		if(orderBean!=null){
			View v = LayoutInflater.from(mContext).inflate(R.layout.driver_info_layout, null);
			final TextView dirverName = (TextView)v.findViewById(R.id.name_tv);
			final TextView userScore =  (TextView)v.findViewById(R.id.score_tv);
			final TextView liscenseNo = (TextView) v.findViewById(R.id.license_plate_tv);
			final TextView trades = (TextView) v.findViewById(R.id.carry_passenger_count_tv);
			final RatingBar ratingBar=(RatingBar)v.findViewById(R.id.show_star);
			final CircleImageView userPhoto=(CircleImageView)v.findViewById(R.id.user_photo);
			final View telView = v.findViewById(R.id.rl_call);
			final View msgView = v.findViewById(R.id.rl_send_msg);
			v.findViewById(R.id.next_image).setVisibility(View.GONE);
			// Five stars in steps of 0.1 let the bar show a one-decimal rank such as 3.7.
			ratingBar.setMax(5);
			ratingBar.setStepSize(0.1f);
			final UserInfoBean dbUserInfo = SettingUtil.getInstance().getUserInfoBean();
			// Local data is used only when the stored user id equals the order's to-user id.
			if(dbUserInfo != null && SettingUtil.getInstance().getUserId()==orderBean.getToUserId()){
				dirverName.setText(dbUserInfo.getNickName());

				int count=dbUserInfo.getTrades();
				// Uses the singular string for any count up to 1, including 0, and the plural only
				// from 2 up: 0 gives sTrade, 2 gives sTrades.
				trades.setText(count>1? Tools.formateString(com.dorlanor.R.string.sTrades,count):Tools.formateString(com.dorlanor.R.string.sTrade,count));
				liscenseNo.setText(dbUserInfo.getPlateNum());//车牌号
				float rank = dbUserInfo.getRank();
				BigDecimal bigDecimal=new BigDecimal(rank);
				// Rounds to one decimal, half up: a rank of 4.25f, exact in binary, becomes 4.3,
				// and 3.04f becomes 3.0, which prints as "3.0".
				float newRank= bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();
				userScore.setText(""+newRank);
				ratingBar.setRating(newRank);
				String nativeImgUrl = dbUserInfo.getNativeImageUrl();
				if(!TextUtils.isEmpty(nativeImgUrl)){
					// The stored path is decoded straight from the file system; an empty or null
					// path leaves the view's default image.
					userPhoto.setImageBitmap(BitmapFactory.decodeFile(nativeImgUrl));
				}
				telView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtils.callPhoneNumber(mContext, dbUserInfo.getMobileWithCountryCode());
					}
				});
				msgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PhoneUtils.sendSMS(mContext, dbUserInfo.getMobileWithCountryCode());
					}
				});
			}


			// Looks up the driver by the order's from and to user ids; a reply overwrites the text
			// fields and replaces both click listeners set above.
			UserLogic.getDriverInfo(orderBean.getFromUserId(),orderBean.getToUserId(), new UserInfoListener() {
				@Override
				public void getUserInfo(Object userBean) {
					final UserInfoBean driverInfoBean = (UserInfoBean) userBean;
					// A null reply leaves whatever the local data filled in, or the layout
					// defaults.
					if(driverInfoBean != null){
						dirverName.setText(driverInfoBean.getNickName());
						float rank = driverInfoBean.getRank();
						BigDecimal bigDecimal=new BigDecimal(rank);
						float newRank= bigDecimal.setScale(1,BigDecimal.ROUND_HALF_UP).floatValue();;
						userScore.setText(""+newRank);
						ratingBar.setRating(newRank);

						int count=driverInfoBean.getTrades();
						trades.setText(count>1? Tools.formateString(com.dorlanor.R.string.sTrades,count):Tools.formateString(com.dorlanor.R.string.sTrade,count));
						liscenseNo.setText(driverInfoBean.getPlateNum());//车牌号
						// Sets the bar again to the unrounded rank, so the stars can show e.g.
						// 4.26 while the score text shows 4.3.
						ratingBar.setRating(driverInfoBean.getRank());
						ratingBar.setStepSize(0.1f);
						ratingBar.setIsIndicator(true);
						// The avatar is downloaded only when the reply carries an image value.
						if(driverInfoBean.getImage()!=null) {
							UserLogic.downloadAvatar(mContext, driverInfoBean.getImage(), driverInfoBean, userPhoto);
						}
						 telView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PhoneUtils.callPhoneNumber(mContext, driverInfoBean.getMobileWithCountryCode());
							}
						});
						msgView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PhoneUtils.sendSMS(mContext, driverInfoBean.getMobileWithCountryCode());
							}
						});
					}
				}
			});





			// The card is added after the request is started, into the container already
			// registered as the list header.
			headView.addView(v);
		}

	}
}
