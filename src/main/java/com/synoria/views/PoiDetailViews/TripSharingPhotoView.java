/*
 * Builds a detail card for one trip-sharing listing from a TripSharBean: it inflates a layout,
 * fills in prices, dates, distance, the owner and a summary of extra attributes that depends on
 * the sharing type, and wires the like, share, navigation and non-refundable actions. The
 * constructor runs initView first and then, for a non-null bean, the fill steps and initViewData,
 * all of which use the card that initView inflated. A like or unlike request is posted from a new
 * thread, and its HTTP callback hands the raw response to mHandler. On the handler's thread that
 * response updates the count label, the bean's like count and the local LikeOperDb record. The
 * isLikeProcessing and isDisLikeProcessing flags stop a second request from starting while one is
 * pending, and isClickLike decides which of the two a tap sends.
 */
package com.synoria.views.PoiDetailViews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.LikeRecordBean;
import com.synoria.bean.MPoint;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.db.LikeOperDb;
import com.synoria.map.TbWebViewActivity;
import com.synoria.map.Utils;
import com.synoria.map.adapters.DetailViewCallBack;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.SearchLogic;
import com.synoria.tripsharing.bean.TripSharBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpUtiils;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.ShareAppDialog;
import com.dorlanor.R;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LinearLayout that holds the inflated card as its child and acts as the click listener for the
 * like, share, navigation and non-refundable views. The bean passed in is read throughout, and its
 * like and read counts are written back to it, so the caller sees those changes on the same
 * object.
 */
public class TripSharingPhotoView extends LinearLayout implements View.OnClickListener
{
	private LayoutInflater mInflater;
	private View photoView;
	private CircleImageView userAvatarImg;
	private TextView userNameTv;
	private CustomUrlTextView tvUserAddress;
	private TextView tvSharePrice;//每晚价格
	private TextView  tvTotalPrice;//总价格
	private TextView tvCouponValue;//号折
	private TextView shareTypeTv;//共享类型
	private TextView distanceValueTv; //距离
	private TextView checkInOutDateTv;//入住退房日期
	private CustomUrlTextView additionValueTv; //附加值
	private CustomUrlTextView offerValueTv;//你的offer
	private TextView viewNumberText;
	/**
	 * Like count label whose text also serves as state: it is either a number or the sLike string,
	 * and it is parsed again whenever a like or unlike response arrives.
	 */
	private TextView showLikeText;
	/**
	 * Key for the local like record. fillActionBar builds it from the sharing oid, the user id and
	 * resource type 8, and it is added to or removed from LikeOperDb when the server confirms a
	 * like or an unlike. It stays null when the bean is null, because fillActionBar is then
	 * skipped.
	 */
	private LikeRecordBean likeRecordBean;

	/**
	 * Passed unchanged to detailCallBack when the navigation view is tapped; the code here reads
	 * none of its fields.
	 */
	private InfoBarItem mInfoItem;
	private Context mContext;
	
	/**
	 * Set through setDetailCallBack after construction. While it is null, a tap on the navigation
	 * view does nothing.
	 */
	private DetailViewCallBack detailCallBack;
	private TextView addressTextView;
	private TextView timeText;
	private ImageView likeImg;
	/**
	 * Progress indicator that replaces the count label while a like or unlike request is pending.
	 */
	private View loadingProgress;
	/**
	 * True when the current user has liked this sharing, either because fillActionBar found a
	 * LikeOperDb record or because a like response succeeded. When it is true a tap on the like
	 * view sends an unlike; when it is false the tap sends a like.
	 */
	boolean isClickLike = false;
	private View addressView;
	private View nonRefundableView;
	private View navView;

	/**
	 * The listing shown by this view. Every fill method dereferences it, which is why the
	 * constructor calls them only when it is non-null.
	 */
	private TripSharBean tripSharBean;
	/**
	 * Recreated on every tap of the share view. The share listener reads this field, so it always
	 * refers to the most recently shown dialog.
	 */
	private ShareAppDialog dialog;

	/**
	 * Build this view on a thread that has a Looper, normally the UI thread. mHandler is created
	 * with the no-argument Handler constructor during field initialisation, and the results of
	 * like and unlike requests are delivered to that thread.
	 */
	public TripSharingPhotoView(Context context, InfoBarItem infoBarItem,TripSharBean tripSharBean) {
		super(context);
		mContext = context;
		mInfoItem = infoBarItem;
		this.tripSharBean = tripSharBean;
		initView();
		// initView always runs, so the layout is attached even without data. The four fill steps
		// follow only for a non-null bean. With a null bean the like, share and navigation views
		// get no listener from this class, while the non-refundable row still opens its page.
		if(tripSharBean != null) {
			fillView();
			fillActionBar();
			fillUserInfo();
			initViewData();
		}
	}

	/**
	 * Writes the data part of the card: the sharing price, the struck-through total, the discount
	 * badge, the dates, the offer, the address, the sharing type, the distance and a one-line
	 * attribute summary chosen by sharing type. It needs the widgets from initView and a non-null
	 * bean.
	 */
	private void initViewData() {
		// Per-night sharing price, formatted by Tools.setPrice with the currency resolved from the
		// bean's currency string; the three trailing flags are passed as they stand.
		Tools.setPrice(mContext, tvSharePrice, tripSharBean.getSharingPrice(), UnitConvert.getCurrencyByStr(tripSharBean.getCurrency()), false, false, true);
		// The strike-through is applied even when no total price is written below, so any default
		// text in that view also appears struck through. setFlags replaces the paint's whole flag
		// set with this single flag.
		tvTotalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		String checkInCheckOutStr;
		// Without a check-out date only the check-in label and date are shown. With one, the text
		// reads "label: in, label: out" using the two localised labels.
		if(tripSharBean.getCheckOutDate() != null) {
			checkInCheckOutStr = mContext.getString(R.string.sCampingCheckInDate) + ": " + tripSharBean.getCheckInDate() + ", " + mContext.getString(R.string.sCampingCheckOutDate) + ": " + tripSharBean.getCheckOutDate();
			checkInOutDateTv.setText(checkInCheckOutStr);
		}else {
			checkInCheckOutStr = mContext.getString(R.string.sCampingCheckInDate) + ": " + tripSharBean.getCheckInDate();
			checkInOutDateTv.setText(checkInCheckOutStr);
		}
		// The offer row keeps its layout visibility unless there is addition info whose offer is
		// not the empty string. A null offer also passes this test, because "".equals(null) is
		// false.
		if (tripSharBean.getAdditionInfo() != null && !"".equals(tripSharBean.getAdditionInfo().getYourOffer())) {
			offerValueTv.setVisibility(VISIBLE);
			offerValueTv.setText(tripSharBean.getAdditionInfo().getYourOffer());
			offerValueTv.setTextLongClick(tripSharBean.getAdditionInfo().getYourOffer());
		}
		// A null or empty address hides the whole address row, not just its text. setTextLongClick
		// receives the same text as the label.
		if (tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getAddress() != null && !"".equals(tripSharBean.getAdditionInfo().getAddress())) {
			tvUserAddress.setText(tripSharBean.getAdditionInfo().getAddress());
			tvUserAddress.setTextLongClick(tripSharBean.getAdditionInfo().getAddress());
		}else {
			addressView.setVisibility(GONE);
		}

		// The total price is written only when it is positive; otherwise the view keeps its layout
		// text.
		if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalPrice() > 0) {
			Tools.setPrice(mContext, tvTotalPrice, tripSharBean.getAdditionInfo().getTotalPrice(), UnitConvert.getCurrencyByStr(tripSharBean.getCurrency()), false, false, true);
		}
		// Discount percent, computed as 100 minus the sharing price's share of the total and
		// truncated to int. Example: sharing 60 with total 80 gives 60*100/80 = 75, so coupon is
		// 25. Without addition info the value is 0.
		int coupon = tripSharBean.getAdditionInfo() == null ? 0 : 100 - (int)(tripSharBean.getSharingPrice() * 100 / tripSharBean.getAdditionInfo().getTotalPrice());
		// The badge is shown only for a discount of 2 or more, as "-25%" in the example above. A
		// value of 0 or 1 leaves the badge at its layout visibility.
		if(coupon > 1) {
			tvCouponValue.setVisibility(VISIBLE);
			tvCouponValue.setText("-" + coupon + "%");
		}
		// The sharing type label is looked up by name: sShareType followed by the type number, so
		// type 3 uses sShareType3. getIdentifier returns 0 when no such string exists, and
		// setText(0) then throws Resources.NotFoundException.
		shareTypeTv.setText(mContext.getResources().getIdentifier("sShareType"+tripSharBean.getSharingType(), "string", mContext.getPackageName()));
		String distanceText;
		// Distance from the current car position to the listing. SearchLogic computes it from the
		// bean's x and y narrowed to float, and the result is inserted into the sDistanceToYou
		// format string.
		MPoint myPoint = CTopWnd.GetCarPosition();
		String dis = SearchLogic.getInstance().getDis((float)tripSharBean.getX(), (float)tripSharBean.getY(), myPoint.x, myPoint.y);
		distanceText = String.format(mContext.getString(R.string.sDistanceToYou), dis);
		// The bean's own distance text comes first, followed by the computed distance in
		// parentheses.
		distanceValueTv.setText(tripSharBean.getDistance() + " (" + distanceText + ")");
		String contentStr;
		// For sharing types 1 to 14, each type builds contentStr from the addition-info fields
		// that are present, in a fixed order, with each part written as "label: value; ". The
		// blocks are separate ifs on one value, so at most one of them runs, and any other type
		// leaves additionValueTv untouched. An empty result also leaves it untouched, so it keeps
		// its layout text.
		if(tripSharBean.getSharingType() == 1){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getStar() != null){
				String starStr = tripSharBean.getAdditionInfo().getStar();
				contentStr += mContext.getString(R.string.sStar) + ": " + starStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String roomCapacityStr = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sTotalGuest) + ": " + roomCapacityStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			// Gender code mapping used by every type: "1" gives the sMale text, "2" gives the
			// sFemale text, and any other non-null value gives the sNoLimitation text.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			// This test uses the short-circuit "&&", so getBedtype() is evaluated only when the
			// left side is true.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBedtype() != null){
				// The bed type label is found by resource name, so bed type 2 looks up sBedType2.
				// An unknown value makes getIdentifier return 0, and getString(0) then throws
				// Resources.NotFoundException.
				String stringName = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
				String bedTypeStr = mContext.getString(mContext.getResources().getIdentifier(stringName, "string", mContext.getPackageName()));
				contentStr += mContext.getString(R.string.sBedType) + ": " + bedTypeStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getRoomName() != null){
				String roomNameStr = tripSharBean.getAdditionInfo().getRoomName();
				contentStr += mContext.getString(R.string.sRoomName) + ": " + roomNameStr + "; ";
			}
			// The room surface part needs both the value and the unit to be non-null. Unit "1"
			// appends the sSqrMeter label, any other non-empty unit appends the sSqrFeet label,
			// and an empty unit just closes the part with "; ".
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getRoomSurface() != null && tripSharBean.getAdditionInfo().getRoomSurfaceUnit() != null){
				String roomSurfaceStr = tripSharBean.getAdditionInfo().getRoomSurface();
				String roomSurfaceUnitStr = tripSharBean.getAdditionInfo().getRoomSurfaceUnit();
				contentStr += mContext.getString(R.string.sRoomSurface) + ": " + roomSurfaceStr + " ";
				if(!TextUtils.isEmpty(roomSurfaceUnitStr)){
					if(roomSurfaceUnitStr.equals("1")){
						contentStr += mContext.getString(R.string.sSqrMeter) + "; ";
					}else{
						contentStr += mContext.getString(R.string.sSqrFeet) + "; ";
					}
				}else
					contentStr+="; ";
			}
			// This part ends with "." instead of "; ", so when it comes last the summary ends with
			// a full stop. Breakfast in types 3 and 6 ends the same way.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeBreakfast() != null){
				String freeBreakfastStr = tripSharBean.getAdditionInfo().getFreeBreakfast();
				contentStr += mContext.getString(R.string.sFreeBreakfast) + ": " + freeBreakfastStr + " " + mContext.getString(R.string.sPeople) + ".";
			}
			// The collected text becomes both the label and the long-click text of the
			// CustomUrlTextView.
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Type 2 lists capacity, offered places, gender and bed type, then the lunch, dinner and
		// animation flags. For each flag, "1" shows the sYes text and any other non-null value
		// shows the sNo text.
		if(tripSharBean.getSharingType() == 2){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				contentStr += mContext.getString(R.string.sCapacity) + ": " + tripSharBean.getAdditionInfo().getTotalGuest() + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBedtype() != null){
				String stringName = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
				String bedTypeStr = mContext.getString(mContext.getResources().getIdentifier(stringName, "string", mContext.getPackageName()));
				contentStr += mContext.getString(R.string.sBedType) + ": " + bedTypeStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeLunch() != null){
				if(tripSharBean.getAdditionInfo().getFreeLunch().equals("1"))
					contentStr += mContext.getString(R.string.sFreeLunch) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
				contentStr += mContext.getString(R.string.sFreeLunch) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeDinner() != null){
				if(tripSharBean.getAdditionInfo().getFreeDinner().equals("1"))
					contentStr += mContext.getString(R.string.sFreeDinner) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
				contentStr += mContext.getString(R.string.sFreeDinner) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeAnimation() != null){
				if(tripSharBean.getAdditionInfo().getFreeAnimation().equals("1"))
					contentStr += mContext.getString(R.string.sFreeAnimation) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
				contentStr += mContext.getString(R.string.sFreeAnimation) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Type 3 lists capacity, offered places, gender, bed type and breakfast. These are the
		// parts of type 1 without star, room name and surface, and the guest count uses the
		// sCapacity label instead of sTotalGuest.
		if(tripSharBean.getSharingType() == 3){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				contentStr += mContext.getString(R.string.sCapacity) + ": " + tripSharBean.getAdditionInfo().getTotalGuest() + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBedtype() != null){
				String stringName = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
				String bedTypeStr = mContext.getString(mContext.getResources().getIdentifier(stringName, "string", mContext.getPackageName()));
				contentStr += mContext.getString(R.string.sBedType) + ": " + bedTypeStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeBreakfast() != null){
				String freeBreakfastStr = tripSharBean.getAdditionInfo().getFreeBreakfast();
				contentStr += mContext.getString(R.string.sFreeBreakfast) + ": " + freeBreakfastStr + " " + mContext.getString(R.string.sPeople) + ".";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Type 4 lists the locomotion category, then capacity, offered places and gender.
		if(tripSharBean.getSharingType() == 4){
			contentStr = "";
			// Share category codes "1" to "7" map to sVisitTourCategory1 to 7 under the
			// sLocomotion label; any other code adds nothing. The ifs are not chained, but a
			// string can equal only one code, so at most one part is added.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory() != null){
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("1"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory1) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("2"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory2) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("3"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory3) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("4"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory4) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("5"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory5) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("6"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory6) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("7"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory7) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sCapacity) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Type 5 adds up to four language parts after capacity, offered places and gender.
		if(tripSharBean.getSharingType() == 5){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sCapacity) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			// Language code "0" shows the localised btnTextCN string, "1" the literal English and
			// "2" the literal Français; any other code adds nothing for that slot. Language slots
			// 2 to 4 repeat the same mapping.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getLanguage1() != null){
				if(tripSharBean.getAdditionInfo().getLanguage1().equals("0"))
					contentStr += mContext.getString(R.string.sLanguage1) + ": " + mContext.getString(R.string.btnTextCN) + "; ";
				if(tripSharBean.getAdditionInfo().getLanguage1().equals("1"))
					contentStr += mContext.getString(R.string.sLanguage1) + ": English; ";
				if(tripSharBean.getAdditionInfo().getLanguage1().equals("2"))
					contentStr += mContext.getString(R.string.sLanguage1) + ": Français; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getLanguage2() != null){
				if(tripSharBean.getAdditionInfo().getLanguage2().equals("0"))
					contentStr += mContext.getString(R.string.sLanguage2) + ": " + mContext.getString(R.string.btnTextCN) + "; ";
				if(tripSharBean.getAdditionInfo().getLanguage2().equals("1"))
					contentStr += mContext.getString(R.string.sLanguage2) + ": English; ";
				if(tripSharBean.getAdditionInfo().getLanguage2().equals("2"))
					contentStr += mContext.getString(R.string.sLanguage2) + ": Français; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getLanguage3() != null){
				if(tripSharBean.getAdditionInfo().getLanguage3().equals("0"))
					contentStr += mContext.getString(R.string.sLanguage3) + ": " + mContext.getString(R.string.btnTextCN) + "; ";
				if(tripSharBean.getAdditionInfo().getLanguage3().equals("1"))
					contentStr += mContext.getString(R.string.sLanguage3) + ": English; ";
				if(tripSharBean.getAdditionInfo().getLanguage3().equals("2"))
					contentStr += mContext.getString(R.string.sLanguage3) + ": Français; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getLanguage4() != null){
				if(tripSharBean.getAdditionInfo().getLanguage4().equals("0"))
					contentStr += mContext.getString(R.string.sLanguage4) + ": " + mContext.getString(R.string.btnTextCN) + "; ";
				if(tripSharBean.getAdditionInfo().getLanguage4().equals("1"))
					contentStr += mContext.getString(R.string.sLanguage4) + ": English; ";
				if(tripSharBean.getAdditionInfo().getLanguage4().equals("2"))
					contentStr += mContext.getString(R.string.sLanguage4) + ": Français; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Type 6 combines the room parts of type 3 with the lunch, dinner and animation flags of
		// type 2. As in type 2, a flag of "1" gives the sYes text and anything else gives the sNo
		// text.
		if(tripSharBean.getSharingType() == 6){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sCapacity) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBedtype() != null){
				String stringName = "sBedType" + tripSharBean.getAdditionInfo().getBedtype();
				String bedTypeStr = mContext.getString(mContext.getResources().getIdentifier(stringName, "string", mContext.getPackageName()));
				contentStr += mContext.getString(R.string.sBedType) + ": " + bedTypeStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() !=null && tripSharBean.getAdditionInfo().getFreeBreakfast() != null){
				String freeBreakfastStr = tripSharBean.getAdditionInfo().getFreeBreakfast();
				contentStr += mContext.getString(R.string.sFreeBreakfast) + ": " + freeBreakfastStr + " " + mContext.getString(R.string.sPeople) + ".";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeLunch() != null){
				if(tripSharBean.getAdditionInfo().getFreeLunch().equals("1"))
					contentStr += mContext.getString(R.string.sFreeLunch) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
					contentStr += mContext.getString(R.string.sFreeLunch) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeDinner() != null){
				if(tripSharBean.getAdditionInfo().getFreeDinner().equals("1"))
					contentStr += mContext.getString(R.string.sFreeDinner) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
					contentStr += mContext.getString(R.string.sFreeDinner) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeAnimation() != null){
				if(tripSharBean.getAdditionInfo().getFreeAnimation().equals("1"))
					contentStr += mContext.getString(R.string.sFreeAnimation) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
					contentStr += mContext.getString(R.string.sFreeAnimation) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Types 7, 8 and 9 label the guest count with sCarCapacity and add vehicle parts. Type 7
		// has the longest list: car category, gender, speed box, suitcase, air conditioning, door,
		// CO2 emission, mileage, basic protection, personal accident, free GPS and theft
		// protection.
		if(tripSharBean.getSharingType() == 7){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sCarCapacity) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getCarCategory() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getCarCategory();
				contentStr += mContext.getString(R.string.sCarCategory) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			// Unlike the meal flags, each of these yes/no parts uses two separate tests: only "1"
			// or "0" adds a part, and any other value adds nothing. Suitcase and air conditioning
			// follow the same rule in types 7, 8 and 9.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getSpeedbox() != null){
				if(tripSharBean.getAdditionInfo().getSpeedbox().equals("1"))
					contentStr += mContext.getString(R.string.sCarSpeedBox) + ": " + mContext.getString(R.string.sYes) + "; ";
				if(tripSharBean.getAdditionInfo().getSpeedbox().equals("0"))
					contentStr += mContext.getString(R.string.sCarSpeedBox) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getSuitcase() != null){
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("1"))
					contentStr += mContext.getString(R.string.sSuitcase) + ": " + getResources().getString(R.string.sYes) + "; ";
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("0"))
					contentStr += mContext.getString(R.string.sSuitcase) + ": " + getResources().getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getAirCondition() != null){
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("1"))
					contentStr += mContext.getString(R.string.sAirConditioning) + ": " + getResources().getString(R.string.sYes) + "; ";
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("0"))
					contentStr += mContext.getString(R.string.sAirConditioning) + ": " + getResources().getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getDoor() != null){
				contentStr += mContext.getString(R.string.sCarDoor) + ": " + tripSharBean.getAdditionInfo().getDoor() + ": " + mContext.getString(R.string.sCarDoor) + "; ";
			}
			// The emission part needs both the value and the unit. Unit "1" appends the text g/km,
			// and any other unit appends km/l.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getCo2Emission() != null && tripSharBean.getAdditionInfo().getCo2EmissionUnit() != null){
				if(tripSharBean.getAdditionInfo().getCo2EmissionUnit().equals("1"))
					contentStr += mContext.getString(R.string.sCarCO2Emission) + ": " + tripSharBean.getAdditionInfo().getCo2Emission() + ": g/km; ";
				else
					contentStr += mContext.getString(R.string.sCarCO2Emission) + ": " + tripSharBean.getAdditionInfo().getCo2Emission() + ": km/l; ";
			}
			// Mileage "0" is shown as the sCarMileageUnlimited text. Any other value is printed
			// followed by " km", so "300" becomes "300 km".
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getMileage() != null){
				if(tripSharBean.getAdditionInfo().getMileage().equals("0"))
					contentStr += mContext.getString(R.string.sCarMileage) + ": " + mContext.getString(R.string.sCarMileageUnlimited) + "; ";
				else
					contentStr += mContext.getString(R.string.sCarMileage) + ": " + tripSharBean.getAdditionInfo().getMileage() + " km; ";
			}
			// Basic protection, personal accident, free GPS and theft protection follow the
			// meal-flag rule: "1" gives sYes and any other non-null value gives sNo.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getBasicProtection() != null){
				if(tripSharBean.getAdditionInfo().getBasicProtection().equals("1"))
					contentStr += mContext.getString(R.string.sCarBasicProtection) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
					contentStr += mContext.getString(R.string.sCarBasicProtection) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getPersonalAccident() != null){
				if(tripSharBean.getAdditionInfo().getPersonalAccident().equals("1"))
					contentStr += mContext.getString(R.string.sCarPersonalAccidentInsurance) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
					contentStr += mContext.getString(R.string.sCarPersonalAccidentInsurance) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getFreeGPS() != null){
				if(tripSharBean.getAdditionInfo().getFreeGPS().equals("1"))
					contentStr += mContext.getString(R.string.sFreeGPS) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
					contentStr += mContext.getString(R.string.sFreeGPS) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTheftProtection() != null){
				if(tripSharBean.getAdditionInfo().getTheftProtection().equals("1"))
					contentStr += mContext.getString(R.string.sCarTheftProtection) + ": " + mContext.getString(R.string.sYes) + "; ";
				else
					contentStr += mContext.getString(R.string.sCarTheftProtection) + ": " + mContext.getString(R.string.sNo) + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Type 8 is the type 7 list without speed box, emission, mileage and the protection parts,
		// with the departure address added after gender.
		if(tripSharBean.getSharingType() == 8){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sCarCapacity) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getCarCategory() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getCarCategory();
				contentStr += mContext.getString(R.string.sCarCategory) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			// The departure address is printed as it stands, with no lookup.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getDepAddress() != null){
				contentStr += mContext.getString(R.string.sDepartureAddress) + ": " + tripSharBean.getAdditionInfo().getDepAddress() + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getSuitcase() != null){
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("1"))
					contentStr += mContext.getString(R.string.sSuitcase) + ": " + getResources().getString(R.string.sYes) + "; ";
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("0"))
					contentStr += mContext.getString(R.string.sSuitcase) + ": " + getResources().getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getAirCondition() != null){
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("1"))
					contentStr += mContext.getString(R.string.sAirConditioning) + ": " + getResources().getString(R.string.sYes) + "; ";
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("0"))
					contentStr += mContext.getString(R.string.sAirConditioning) + ": " + getResources().getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getDoor() != null){
				contentStr += mContext.getString(R.string.sCarDoor) + ": " + tripSharBean.getAdditionInfo().getDoor() + mContext.getString(R.string.sCarDoor) + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Type 9 is type 8 with an offered-places part inserted after the car category.
		if(tripSharBean.getSharingType() == 9){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sCarCapacity) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getCarCategory() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getCarCategory();
				contentStr += mContext.getString(R.string.sCarCategory) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getDepAddress() != null){
				contentStr += mContext.getString(R.string.sDepartureAddress) + ": " + tripSharBean.getAdditionInfo().getDepAddress() + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getSuitcase() != null){
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("1"))
					contentStr += mContext.getString(R.string.sSuitcase) + ": " + getResources().getString(R.string.sYes) + "; ";
				if(tripSharBean.getAdditionInfo().getSuitcase().equals("0"))
					contentStr += mContext.getString(R.string.sSuitcase) + ": " + getResources().getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getAirCondition() != null){
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("1"))
					contentStr += mContext.getString(R.string.sAirConditioning) + ": " + getResources().getString(R.string.sYes) + "; ";
				if(tripSharBean.getAdditionInfo().getAirCondition().equals("0"))
					contentStr += mContext.getString(R.string.sAirConditioning) + ": " + getResources().getString(R.string.sNo) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getDoor() != null){
				contentStr += mContext.getString(R.string.sCarDoor) + ": " + tripSharBean.getAdditionInfo().getDoor() + ": " + mContext.getString(R.string.sCarDoor) + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
		// Type 10 uses the same locomotion categories as type 4, but labels the guest count with
		// sTotalGuest instead of sCapacity.
		if(tripSharBean.getSharingType() == 10){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory() != null){
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("1"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory1) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("2"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory2) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("3"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory3) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("4"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory4) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("5"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory5) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("6"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory6) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("7"))
					contentStr += mContext.getString(R.string.sLocomotion) + ": " + getResources().getText(R.string.sVisitTourCategory7) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}

		// Types 11 to 14 each map their own three-digit category range to category strings under
		// the sCategory label: 101-107, 201-208, 301-304 and 401-404 respectively. A code outside
		// the range adds no category part.
		if(tripSharBean.getSharingType() == 11){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory() != null){
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("101"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sRestaurantCategory101) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("102"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sRestaurantCategory102) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("103"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sRestaurantCategory103) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("104"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sRestaurantCategory104) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("105"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sRestaurantCategory105) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("106"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sRestaurantCategory106) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("107"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sRestaurantCategory107) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			// Only type 11 adds a cuisine part, placed between offered places and gender.
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getCusine() != null){
				contentStr += mContext.getString(R.string.sCuisine) + ": " + tripSharBean.getAdditionInfo().getCusine() + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}

		if(tripSharBean.getSharingType() == 12){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory() != null){
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("201"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sBarCategory201) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("202"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sBarCategory202) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("203"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sBarCategory203) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("204"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sBarCategory204) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("205"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sBarCategory205) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("206"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sBarCategory206) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("207"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sBarCategory207) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("208"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sBarCategory208) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}

		if(tripSharBean.getSharingType() == 13){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory() != null){
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("301"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sClubCategory301) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("302"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sClubCategory302) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("303"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sClubCategory303) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("304"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sClubCategory304) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}

		if(tripSharBean.getSharingType() == 14){
			contentStr = "";
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getShareCategory() != null){
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("401"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sSportCategory401) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("402"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sSportCategory402) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("403"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sSportCategory403) + "; ";
				if(tripSharBean.getAdditionInfo().getShareCategory().equals("404"))
					contentStr += mContext.getString(R.string.sCategory) + ": " + getResources().getText(R.string.sSportCategory404) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getTotalGuest() != null){
				String totalGuest = tripSharBean.getAdditionInfo().getTotalGuest();
				contentStr += mContext.getString(R.string.sTotalGuest) + ": " + totalGuest + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getOfferPlace() != null){
				String offeredPlaceNBStr = tripSharBean.getAdditionInfo().getOfferPlace();
				contentStr += mContext.getString(R.string.sOfferedPlacesNB) + ": " + offeredPlaceNBStr + " " + mContext.getString(R.string.sPeople) + "; ";
			}
			if(tripSharBean.getAdditionInfo() != null && tripSharBean.getAdditionInfo().getGender() != null){
				String guestTypeStr = tripSharBean.getAdditionInfo().getGender();
				if(guestTypeStr.equals("1")){
					guestTypeStr = mContext.getString(R.string.sMale);
				}else if(guestTypeStr.equals("2")){
					guestTypeStr = mContext.getString(R.string.sFemale);
				}else{
					guestTypeStr = mContext.getString(R.string.sNoLimitation);
				}
				contentStr += mContext.getString(R.string.sGuestType) + ": " + guestTypeStr + "; ";
			}
			if(!TextUtils.isEmpty(contentStr)){
				additionValueTv.setText(contentStr);
				additionValueTv.setTextLongClick(contentStr);
			}
		}
	}
	/**
	 * Inflates the card layout, looks up the widgets that the fill methods write to, and attaches
	 * the card to this view. It must run before any fill method, since they all use these fields.
	 */
	public void initView() {
		mInflater = LayoutInflater.from(mContext);
		// Inflating with a null parent means the layout_ attributes on the layout root are not
		// applied; addView below gives the card default LinearLayout parameters.
		photoView = mInflater.inflate(com.synoria.buz.R.layout.poi_trip_share_photo, null);
		userAvatarImg = (CircleImageView) photoView.findViewById(com.synoria.buz.R.id.user_img);
		userNameTv = (TextView) photoView.findViewById(com.synoria.buz.R.id.tv_user_name);
		tvUserAddress = (CustomUrlTextView) photoView.findViewById(com.synoria.buz.R.id.tv_user_address);
		tvSharePrice = (TextView) photoView.findViewById(com.synoria.buz.R.id.tv_share_price);
		tvTotalPrice = (TextView) photoView.findViewById(com.synoria.buz.R.id.tv_total_price);
		tvCouponValue = (TextView) photoView.findViewById(com.synoria.buz.R.id.tv_coupon_value);
		shareTypeTv = (TextView) photoView.findViewById(com.synoria.buz.R.id.tv_sharing_type);
		distanceValueTv = (TextView) photoView.findViewById(com.synoria.buz.R.id.tv_distance_value);
		checkInOutDateTv = (TextView) photoView.findViewById(com.synoria.buz.R.id.tv_check_in_date_value);
		additionValueTv = (CustomUrlTextView) photoView.findViewById(com.synoria.buz.R.id.tv_addition_value);
		offerValueTv = (CustomUrlTextView) photoView.findViewById(com.synoria.buz.R.id.tv_youroffer_value);
		nonRefundableView = photoView.findViewById(com.synoria.buz.R.id.ll_non_refundable);
		addressView = photoView.findViewById(com.synoria.buz.R.id.ll_address_view);
		// The non-refundable row is wired here rather than in fillActionBar, so it is clickable
		// even when the bean is null.
		nonRefundableView.setOnClickListener(this);
		addView(photoView);
	}

	/**
	 * Shows and wires the action bar (like, share and navigation) and the read counter, and
	 * restores the liked state from LikeOperDb. Some views are looked up in the whole card and
	 * some inside the action bar container.
	 */
	public void fillActionBar() {
		View actionBar = photoView.findViewById(com.synoria.buz.R.id.actionbarLayout);
		View likeView = actionBar.findViewById(R.id.layout_like);
		likeView.setOnClickListener(this);
		likeView.setVisibility(VISIBLE);
		photoView.findViewById(com.synoria.buz.R.id.view_number_layout).setVisibility(VISIBLE);
		viewNumberText= (TextView) photoView.findViewById(com.synoria.buz.R.id.view_number_text);

		View shareView = photoView.findViewById(com.synoria.buz.R.id.layoutShare);
		shareView.setVisibility(VISIBLE);
		shareView.setOnClickListener(this);
		
		navView = photoView.findViewById(com.synoria.buz.R.id.layout_navigation);
		navView.setVisibility(VISIBLE);
		navView.setOnClickListener(this);
		likeImg = (ImageView)actionBar.findViewById(com.synoria.buz.R.id.ivLike);
		loadingProgress = actionBar.findViewById(com.synoria.buz.R.id.loading_progress);
		showLikeText = (TextView)actionBar.findViewById(com.synoria.buz.R.id.tvLike);
		// A like count of 0 leaves the like label at its layout text; clickLikeBack treats the
		// sLike string as the zero case.
		if(tripSharBean.getLikeNum() != 0) {
			showLikeText.setText(tripSharBean.getLikeNum() + "");
		}

		// The read count is raised to at least the like count, and the raised value is written
		// back into the bean. Example: 5 likes and 3 reads stores 5 reads.
		if (tripSharBean.getLikeNum() > tripSharBean.getReadNum()) {
			tripSharBean.setReadNum(tripSharBean.getLikeNum());
		}
		// When online, the displayed count includes this view, so the example above shows 6;
		// offline it shows 5. The +1 is for display only and is not stored in the bean.
		if(Utils.isNetworkConnected())
			viewNumberText.setText((tripSharBean.getReadNum() + 1)  + "");
		else
			viewNumberText.setText(tripSharBean.getReadNum() + "");
		navView = photoView.findViewById(com.synoria.buz.R.id.layout_navigation);
		// The record identifies this sharing for the current user; resource type 8 is passed as it
		// stands.
		likeRecordBean = new LikeRecordBean();
		likeRecordBean.setPoiId(tripSharBean.getOid());
		likeRecordBean.setUserId(SettingUtil.getInstance().getUserId());
		likeRecordBean.setPoiResourceType(8);
		// A stored record means the user liked this sharing earlier, so the like icon starts
		// selected and the next tap sends an unlike.
		boolean hasLikeRecord = LikeOperDb.getInstance().hasLikeRecord(likeRecordBean);
		if(hasLikeRecord) {
			likeImg.setSelected(true);
			isClickLike = true;
		}
		likeView.setOnClickListener(this);
	}

	/**
	 * Fills in the owner's name and avatar through Tools.fillUserInfo and makes a tap on the
	 * avatar open that user's contact page. The remaining arguments of both calls are passed as
	 * they stand.
	 */
	public void fillUserInfo() {
		Tools.fillUserInfo(mContext, tripSharBean.getUserId(), userNameTv, userAvatarImg, null);
		userAvatarImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactLogic.getInstance().jump2contactInfoPage(mContext, tripSharBean.getUserId(), null, null, 0);
			}
		});
	}



	public void fillView() {

	}

	/**
	 * Dispatches by view id. The like view calls likeClick or the no-argument dislikeExperience
	 * depending on isClickLike; the other branches open the refund explanation, show the share
	 * dialog, or forward navigation to detailCallBack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_like://点赞按钮
				if (!isClickLike) {
					likeClick();
				} else {
					dislikeExperience();
				}
				break;
			// Opens TbWebViewActivity in display-only mode, with the localised non-refundable
			// title and the refund tip text passed as extras.
			case com.synoria.buz.R.id.ll_non_refundable:{
				Intent intent=new Intent(mContext,TbWebViewActivity.class);
				intent.putExtra("title",mContext.getString(R.string.sNonRefundable));
				intent.putExtra("isOnlyDisplay",true);
				intent.putExtra("text",mContext.getString(R.string.sTripSharingRefundTip));
				mContext.startActivity(intent);
			}
			break;
			case com.synoria.buz.R.id.layoutShare:
				// A new dialog is created and shown on each tap, and its listener is attached
				// after show().
				dialog = new ShareAppDialog(mContext);
				dialog.show();
				dialog.setAppShareDialogClickListener(new ShareAppDialog.AppShareDialogClickListener() {
					@Override
					public void onClick(int id) {
						// The share text is built before the id switch, so it is also computed for
						// cancel and more. It reads "Check in:date,Check out:date" and a newline,
						// followed by the offer when both the addition info and the offer are
						// present.
						String shareContent;
						if(tripSharBean.getAdditionInfo() == null || tripSharBean.getAdditionInfo().getYourOffer() == null){
							shareContent = "Check in:" + tripSharBean.getCheckInDate() + ",Check out:" + tripSharBean.getCheckOutDate() + "\n";
						}else{
							shareContent = "Check in:" + tripSharBean.getCheckInDate() + ",Check out:" + tripSharBean.getCheckOutDate() + "\n" + tripSharBean.getAdditionInfo().getYourOffer();
						}

						switch (id) {
							case R.id.cancel:
								dialog.dismiss();
								break;
							// Both share targets send the web page URL, the sharing name, the text
							// above and the app icon. They differ only in the scene argument: 0
							// here and 1 below.
							case com.synoria.buz.R.id.share_wx_friend:
								Tools.wechatShareWeb(mContext, 0, tripSharBean.getWebPageURL(), tripSharBean.getSharingName(), shareContent, com.synoria.buz.R.drawable.icon);
								dialog.dismiss();
								break;
							case com.synoria.buz.R.id.share_wx_moment:
								Tools.wechatShareWeb(mContext, 1, tripSharBean.getWebPageURL(), tripSharBean.getSharingName(), shareContent, com.synoria.buz.R.drawable.icon);
								dialog.dismiss();
								break;
							// The more option only closes the dialog.
							case com.synoria.buz.R.id.more:
								dialog.dismiss();
								break;
						}
					}
				});
				break;
			// Navigation is passed to the callback with the view id and mInfoItem; if no callback
			// was set, nothing happens.
			case com.synoria.buz.R.id.layout_navigation:
				if(detailCallBack != null)
					detailCallBack.onClick(v.getId(), mInfoItem);
				break;
			default:
				break;
		}
	}
	/**
	 * Guards against overlapping requests. Each flag is set when its request starts and cleared in
	 * the handler callback, and both starters refuse to run while either flag is set, so a like
	 * and an unlike never run at once.
	 */
	private boolean isLikeProcessing = false;
	private boolean isDisLikeProcessing = false;
	/**
	 * Message codes that mHandler switches on. The like and unlike requests post CLICK_LIKE and
	 * DISLIKE_EXPERIENCE, with the raw response as obj, or null on error.
	 */
	private final int ADDR_CODE = 5;     //地址返回
	private final int CLICK_LIKE = 4;     //点赞返回
	private final int DISLIKE_EXPERIENCE = 10;     //取消点赞返回
	private final int GET_ADDRESS = 6;
	/**
	 * Bound to the Looper of the constructing thread, so messages posted from the HTTP callbacks
	 * are handled on that thread, where the widgets can be updated.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				// The response string, or null after a network error, goes to clickLikeBack.
				case CLICK_LIKE:
					clickLikeBack((String)msg.obj);
					break;
				case ADDR_CODE:
					if (msg.obj != null) {
						addressTextView.setText(msg.obj.toString());
					}
					break;
				// obj must be an InfoBarItem, which is handed to Tools.sharePoi.
				case GET_ADDRESS:
					InfoBarItem infoBarItem = (InfoBarItem)msg.obj;
					Tools.sharePoi(mContext, infoBarItem);
					break;
				// Goes to the one-argument dislikeExperience, which applies the unlike response;
				// the no-argument overload is the one that starts the request.
				case DISLIKE_EXPERIENCE:
					dislikeExperience((String) msg.obj);
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Starts a like request. When offline it only shows a network-error toast, and while a like or
	 * unlike is pending it does nothing, so repeated taps cannot stack requests. Otherwise it
	 * swaps the count label for the progress view and posts the request from a new thread.
	 */
	private void likeClick() {
		if(!Utils.isNetworkConnected()){
			Tools.showToast(R.string.sAlertNetError);
		}else if(!isLikeProcessing && !isDisLikeProcessing){
			// 正在提交
			if(loadingProgress != null)
				loadingProgress.setVisibility(View.VISIBLE);
			if(showLikeText != null)
				showLikeText.setVisibility(View.GONE);
			// Set on the UI thread before the thread starts, so a second tap that arrives before
			// the response sees it; clickLikeBack clears it.
			isLikeProcessing = true;
			new Thread() {
				@Override
				public void run() {
					super.run();
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", SettingUtil.getInstance().getUserId() + "");
					params.put("sharingId", tripSharBean.getOid() + "");
					// Sends the user id and sharing id. Both callbacks pass their result to
					// mHandler instead of touching views; on error obj is null, which
					// clickLikeBack reports as a failure.
					HttpUtiils.queryTripSharingFabulous(params, new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							mHandler.sendMessage(mHandler.obtainMessage(CLICK_LIKE, null));
						}

						@Override
						public void onResponse(String response, int id) {
							mHandler.sendMessage(mHandler.obtainMessage(CLICK_LIKE, response));
						}
					});
				}
			}.start();

		}
	}
	/**
	 * Applies a like response on the handler thread. It clears the pending flag and restores the
	 * count label first, so the bar recovers whatever the outcome. Only a JSON body with code 1
	 * counts as success.
	 */
	private void clickLikeBack(String info)
	{
		isLikeProcessing = false;
		loadingProgress.setVisibility(View.GONE);
		
		
		showLikeText.setVisibility(View.VISIBLE);
		
		// Null means the request failed. A body that is not JSON, or lacks an integer code, makes
		// the JSONObject calls throw into the catch below, which shows the same failure toast.
		if (info == null) {
			Tools.showToast(R.string.sSendFail);
		} else {
			try {
				JSONObject object = new JSONObject(info);
				int code = object.getInt("code");
				// Any code other than 1 keeps the previous liked state and only shows the failure
				// toast.
				if (code == 1) {
					likeImg.setSelected(true);
					isClickLike = true;
					// The label shows the sLike text when nobody has liked yet, so that case
					// becomes "1"; otherwise the number is parsed and incremented, so "4" becomes
					// "5". A label that is neither makes parseInt throw into the catch below after
					// the icon is already selected.
					String s = showLikeText.getText().toString();
					if(s.equals(mContext.getString(R.string.sLike))){
						showLikeText.setText("1");
					}else{
						int i = Integer.parseInt(s);
						i++;
						showLikeText.setText(i + "");
					}
					// Keeps the bean's like count in step with the label, so a later fillActionBar
					// on the same bean shows the new total.
					if(tripSharBean != null) {
						int likeNum = tripSharBean.getLikeNum();
						likeNum++;
						tripSharBean.setLikeNum(likeNum);
					}
					// The local record lets the liked state survive a rebuild of the view, and the
					// application-wide isExperienceChanged flag is raised.
					LikeOperDb.getInstance().addLikeRecord(likeRecordBean);
					SynoriaApplication.isExperienceChanged = true;
				} else {
					Tools.showToast(R.string.sSendFail);
				}
			} catch (Exception e) {
				Tools.showToast(R.string.sSendFail);
				e.printStackTrace();
			}
		}
	}
	/**
	 * Applies an unlike response on the handler thread. It restores the count label and clears the
	 * pending flag first. An empty or null body shows the failure toast, and only JSON with code 1
	 * reverts the liked state.
	 */
	public void dislikeExperience(String info) {
		if(loadingProgress != null)
			loadingProgress.setVisibility(View.GONE);
		if(showLikeText != null)
			showLikeText.setVisibility(View.VISIBLE);

		isDisLikeProcessing = false;
		if (TextUtils.isEmpty(info)) {
			Tools.showToast(R.string.sSendFail);
		} else {
			try {
				JSONObject object = new JSONObject(info);
				int code = object.getInt("code");
				// Any other code leaves isClickLike and the icon as they were and shows the
				// failure toast; a JSON error does the same through the catch.
				if (code == 1) {
					SynoriaApplication.isExperienceChanged = true;
					isClickLike = false;
					if(likeImg != null)
						likeImg.setSelected(false);
					if(showLikeText != null) {
						String likeString = showLikeText.getText().toString();
						try {
							// Example: "3" becomes "2", and "1" becomes the sLike text rather than
							// "0". A count of 0 or below is left as it is, and a non-numeric label
							// is replaced by the sLike text.
							int i = Integer.parseInt(likeString);
							if (i > 0) {
								i--;
								if (i > 0) {
									showLikeText.setText(i + "");
								} else {
									showLikeText.setText(mContext.getString(R.string.sLike));
								}
							}
						} catch (Exception e) {
							showLikeText.setText(mContext.getString(R.string.sLike));
						}
					}
					// The bean's count is decremented only while it is positive, so it cannot drop
					// below 0.
					if(tripSharBean != null && tripSharBean.getLikeNum() > 0) {
						int likeNumber = tripSharBean.getLikeNum();
						likeNumber--;
						tripSharBean.setLikeNum(likeNumber);
					}
					// Removes the record that was added on like, so the next fillActionBar for
					// this sharing starts unliked.
					LikeOperDb.getInstance().deleteLikeRecord(likeRecordBean);
				} else {
					Tools.showToast(R.string.sSendFail);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showToast(R.string.sSendFail);
			}
		}
	}
	/**
	 * Starts an unlike request with the same guards as likeClick: offline shows the network-error
	 * toast, and a pending like or unlike turns the tap into a no-op. The progress and label views
	 * are used without null checks; fillActionBar assigns them and also registers the like
	 * listener that leads here.
	 */
	public void dislikeExperience() {
		if(!Utils.isNetworkConnected()){
			Tools.showToast(R.string.sAlertNetError);
		}else if(!isLikeProcessing && !isDisLikeProcessing){
			// 正在提交
			loadingProgress.setVisibility(View.VISIBLE);
			showLikeText.setVisibility(View.GONE);
			// Set before the thread starts and cleared by the one-argument dislikeExperience when
			// the response arrives.
			isDisLikeProcessing = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userId", SettingUtil.getInstance().getUserId() + "");
					params.put("sharingId", tripSharBean.getOid() + "");
					// Posts the user id and sharing id to the cancel endpoint. Both callbacks
					// forward to mHandler as DISLIKE_EXPERIENCE, with null on error.
					HttpUtiils.queryTripSharingCancleLFabulous(params, new StringCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							mHandler.sendMessage(mHandler.obtainMessage(DISLIKE_EXPERIENCE, null));
						}

						@Override
						public void onResponse(String response, int id) {
							mHandler.sendMessage(mHandler.obtainMessage(DISLIKE_EXPERIENCE, response));
						}
					});
				}
			}).start();

		}
	}
	/**
	 * Stores the receiver for navigation taps. It can be set any time after construction, because
	 * onClick reads the field at tap time.
	 */
	public void setDetailCallBack(DetailViewCallBack detailCallBack){
		this.detailCallBack = detailCallBack;
	}
}
