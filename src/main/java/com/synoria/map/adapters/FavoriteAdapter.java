/*
 * Shows saved favorite places as list rows, each with the place name (search key highlighted when
 * one is set), a type icon and the distance from a position read once at construction. Tapping a
 * row acts on the app-wide SynoriaApplication.currState: it opens the map on the place, or hands
 * the place to route planning, a trip, common addresses, owned places, a chat location, a map
 * recenter or an EventBus listener, and most of these then finish the activity. A long press opens
 * a rename/delete dialog that edits both the row and the shared database. setData, setHighKey and
 * setDisplayCount change what getView renders, but only setData redraws at once.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.CommUseAddrBean;
import com.synoria.bean.MPoint;
import com.synoria.buz.utils.Consts;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.MapActivity;
import com.synoria.map.bean.CenterMapBean;
import com.common.db.shareDb.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.RouteBean;
import com.synoria.map.bean.TripDetailBean;
import com.synoria.map.logics.CommonUseAddrLogic;
import com.synoria.map.logics.MapCenterLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.RouteLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.map.logics.TripLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.synoria.views.PersonalInfoDialog;
import com.synoria.views.RenameDelDialog;
import com.dorlanor.R;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FavoriteAdapter extends BaseAdapter{
	

	private Context mContext;
	private List<FavoriteBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Search text whose matches are highlighted in row names; null or empty shows names unchanged.
	 */
	private String highKey;
	/**
	 * Origin for the distance column, copied from CTopWnd in the constructor and not refreshed
	 * while the adapter lives.
	 */
	private float centerx=0;
	private float centery=0;
	/**
	 * True selects day icons; false selects night icons (the _w suffix or z_favorite_night). Read
	 * once at construction.
	 */
	private boolean isDayNight;
	/**
	 * Highlight color read from the current theme's typed array, falling back to blue when absent.
	 */
	private int highColor;
	/**
	 * Row limit; zero or negative shows the whole list.
	 */
	private int displayCount;
	/**
	 * Message code the handler matches to apply a loaded icon bitmap.
	 */
	private final int GET_IMGE = 1;

	// Sets the row icon once an image result arrives for the row still showing that position
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_IMGE:
			{
				Bitmap bitmap = (Bitmap) msg.obj;
				Bundle bundle = msg.getData();
				HolderView viewHolder = (HolderView) bundle.getSerializable("holderview");
				if (viewHolder.leftImg.getTag() != null && viewHolder.leftImg.getTag().equals(bundle.getInt("position"))) {
					// With no bitmap it falls back to a type icon: a positive poiType picks a
					// drawable by type, using the _w suffix at night except for sponsor types;
					// otherwise the plain favorite drawable for day or night.
					if (bitmap == null) {
						int poiType = bundle.getInt("poiType");
						if (poiType > 0) {
							if (!isDayNight && !Constant.isSponsorType(poiType)) {
								int id = Tools.getPoiTypeImgId(mContext.getResources(), poiType, mContext.getPackageName(), "_w");
								viewHolder.leftImg.setImageResource(id);
							} else {
								int id = Tools.getPoiTypeImgId(mContext.getResources(), poiType, mContext.getPackageName(), "");
								viewHolder.leftImg.setImageResource(id);
							}
						} else if (isDayNight) {
							viewHolder.leftImg.setImageResource(R.drawable.z_favorite);
						} else {
							viewHolder.leftImg.setImageResource(R.drawable.z_favorite_night);
						}
					} else {
						viewHolder.leftImg.setImageBitmap(bitmap);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};
		
	/**
	 * The context must be an Activity, because the theme is read through a cast; distance origin,
	 * day/night flag and highlight color are all fixed here.
	 */
	public FavoriteAdapter(Context context,List<FavoriteBean> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);
		MPoint point = CTopWnd.GetPosition();
		centerx=point.x;
		centery=point.y;
		isDayNight = DateUtils.isDayNight();
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		highColor = typedArray.getColor(181, Color.BLUE);
		typedArray.recycle();
	}
	/**
	 * The list is held by reference, so remove later changes the caller's list too.
	 */
	public void setData(List<FavoriteBean> list)
	{
		this.mList=list;
		notifyDataSetChanged();
	}

	/**
	 * Does not call notifyDataSetChanged, so the new key shows only on the next redraw, for
	 * example after setData.
	 */
	public void setHighKey(String key)
	{
		this.highKey=key;
	}
	
	@Override
	public int getCount() {
		if(mList==null){
			return 0;
		}else{
			int count = mList.size();
			// Example: 12 favorites with displayCount 5 give 5 rows; with displayCount 0 all 12
			// show.
			return displayCount>0 ? Math.min(count, displayCount) : count;
		}
	}
	
	/**
	 * Like setHighKey, this takes effect only on the next redraw.
	 */
	public void setDisplayCount(int displayCount) {
		this.displayCount = displayCount;
	}
	

	@Override
	public Object getItem(int postion) {
		return mList.get(postion);
	}
	
	/**
	 * The id is just the position, so ids shift after a remove.
	 */
	@Override
	public long getItemId(int postion) {
		return postion;
	}
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		HolderView holder = null;
		// A view without a holder tag is treated as new and inflated again.
		if(contentView != null && contentView.getTag() != null) {
	         holder = (HolderView) contentView.getTag();
	    	} else { 
	         holder = new HolderView();
	         contentView = mInflater.inflate(com.synoria.buz.R.layout.favorite_list_item, null);
	         holder.favoriteItem = contentView.findViewById(com.synoria.buz.R.id.favorite_item);
	         holder.leftImg = (ImageView) contentView.findViewById(R.id.left_image);
	         holder.nameView=(TextView)contentView.findViewById(com.synoria.buz.R.id.fav_name);
	         holder.disValueView = (TextView) contentView.findViewById(com.synoria.buz.R.id.distance_value);
	         contentView.setTag(holder);
	    	}

		
		// Tagging leftImg with the position lets the image handler drop results meant for a
		// different position of this reused row.
		holder.leftImg.setTag(Integer.valueOf(position));
		FavoriteBean favoriteBean=mList.get(position);
		holder.fillView(favoriteBean,position);
		return contentView;
	}
	

	/**
	 * Static fields shared by every instance; each long press replaces renameDelDialog, each
	 * rename choice replaces renameDialog, and the callbacks dismiss whichever dialog is current.
	 */
	public static RenameDelDialog renameDelDialog;
	public static PersonalInfoDialog renameDialog;
	/**
	 * Implements Serializable because the image handler reads the holder back from a message
	 * Bundle with getSerializable.
	 */
	class HolderView implements Serializable {

		View favoriteItem;
		ImageView leftImg;
		TextView nameView;
		TextView disValueView;	

		/**
		 * Binds one favorite: name, default icon, type icon via PoiLogic, then distance. It
		 * reinstalls both listeners so they capture this row's bean and not the bean of an earlier
		 * binding.
		 */
		public void fillView(final FavoriteBean bean,int position)
		{
			if(!TextUtils.isEmpty(highKey))
				nameView.setText(Tools.highLightStr(bean.getsPlaceName(), highKey, highColor));
			else
				nameView.setText(bean.getsPlaceName());
			
			// The default icon is set first so a recycled row drops the previous item's icon
			// before PoiLogic sets one for this place.
			if(isDayNight){
				leftImg.setImageResource(R.drawable.z_favorite);
			}else{
				leftImg.setImageResource(R.drawable.z_favorite_night);
			}
			InfoBarItem infoBarItem=PoiLogic.getInstance().fav2InfoBar(bean, "");
			PoiLogic.getInstance().setDetailPagePoiIcon(mContext, leftImg, infoBarItem, isDayNight);
			// Coordinates are narrowed to float to match the stored center; SearchLogic returns
			// the distance as display text.
			String dis= SearchLogic.getInstance().getDis((float)bean.getPointx(), (float)bean.getPointy(),centerx,centery);
			disValueView.setText(dis);
			
			favoriteItem.setOnLongClickListener(new View.OnLongClickListener() {
			
				@Override
				public boolean onLongClick(View v) {
					// A new dialog on each press, stored in the static field that the callback
					// below dismisses.
					renameDelDialog=new RenameDelDialog(mContext);
					renameDelDialog.showDelDialog(bean.getSimpleName(), new RenameDelDialog.RenameDelDialogCallback() {
						
						@Override
						public void onClickBack(int id) {
							switch (id) {
							case R.id.cancel_view:
								renameDelDialog.dismiss();
								break;
							case com.synoria.buz.R.id.del_view:
								// Removes the bean from the in-memory list, which redraws, and
								// then from the database.
								remove(bean);
								OperSDDb.getInstance().delFavorite(bean);
								renameDelDialog.dismiss();
								break;
							case com.synoria.buz.R.id.rename_view:
								renameDialog=new PersonalInfoDialog(mContext);
								// Preloads the current simple name and selects it all, so typing
								// replaces it.
								EditText et=(EditText) renameDialog.findViewById(com.synoria.buz.R.id.et);
								et.setHint("");
								et.setText(bean.getSimpleName());
								et.selectAll();
								// A timer task toggles the soft keyboard 500 ms later, on the
								// Timer's thread.
								Timer timer = new Timer();
								TimerTask task = new TimerTask(){
									public void run() {
										InputMethodManager imm = (InputMethodManager) mContext.
												getSystemService(Context.INPUT_METHOD_SERVICE);
									        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
									}     
								}; 
								timer.schedule(task, 500); 
								renameDelDialog.dismiss();
								renameDialog.showDialog(mContext.getString(R.string.sRename), new PersonalInfoDialog.RenameCallback() {
									
									@Override
									public void onClickBack(int id, View view) {
										switch (id) {
										case R.id.cancel_view:
											renameDialog.dismiss();
											break;
										case com.synoria.buz.R.id.dialog_ok:
								        	// Blank or whitespace-only names are refused with a
								        	// toast, and the dialog stays open.
								        	if(renameDialog.getText().toString().trim().equals("")){
								        		Toast.makeText(mContext, R.string.sAlertContentNotNull, Toast.LENGTH_SHORT).show();
								        		break;
								        	}
								        	// Updates the visible row, the bean and the stored
								        	// record, and sets the bean's modify-name flag.
								        	nameView.setText(renameDialog.getText());
								        	bean.setsPlaceName(renameDialog.getText());
								        	bean.setModifyName(true);
						        			OperSDDb.getInstance().updateFavorite(bean, bean.getId());
						        			renameDialog.dismiss();
											break;
										default:
											break;
										}

									}
								});
								break;
							case com.synoria.buz.R.id.del_all_view:
								// Asks for confirmation; on yes, delAllFavorite runs on a new
								// thread rather than the UI thread.
								AlertDialog dialog=new AlertDialog.Builder(mContext)
								.setMessage(R.string.sConfirmToDelete)
					        	.setPositiveButton(R.string.sYes, new DialogInterface.OnClickListener() {
					        		public void onClick(DialogInterface dialog, int whichButton) {
					        			new Thread(new Runnable() {
											
											@Override
											public void run() {
												OperSDDb.getInstance().delAllFavorite();
											}
										}).start();
					        			dialog.dismiss();
					        		}
					        	})
								.setNegativeButton(R.string.sNo, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create();
								dialog.show();
								renameDelDialog.dismiss();
								break;

							default:
								break;
							}
						}
					});	
					// Returning true consumes the press so the click handler does not also run.
					return true;
				}
			});
			
			
			
			// The branch is chosen by currState at click time, not at bind time.
			favoriteItem.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (SynoriaApplication.currState) {
					// Opens MapActivity on this place with the whole favorite list, including rows
					// hidden by displayCount, after calling clearMap2Map when isExist2Map reports
					// a map screen.
					case Consts.STATE_DEFAULT:
						if(ActivityUtils.isExist2Map())
							ActivityUtils.clearMap2Map();
						Intent intent = new Intent(mContext,MapActivity.class);
						intent.setAction("search_result");
						intent.putExtra("InfoBarItem", PoiLogic.getInstance().fav2InfoBar(bean, mContext.getString(R.string.sFavourite)));
						intent.putExtra("InfoBarList", (Serializable)PoiLogic.getInstance().favList2InfoBarList(mList, mContext.getString(R.string.sFavourite)));
						intent.putExtra("mode", 1);
						intent.putExtra("poiHighLight", 1);
		            	mContext.startActivity(intent);
										
						break;
					// Passes the place to RouteLogic as a route point, then finishes this screen.
					case Consts.STATE_ROUTEPLAN:
						RouteBean routeBean=new RouteBean();
						routeBean.setX((float)bean.getPointx());
						routeBean.setY((float)bean.getPointy());
						routeBean.setName(bean.getsPlaceName());
						routeBean.setPoiId(bean.getM_poiId());
						RouteLogic.getInstance().add(routeBean);
						((Activity)mContext).finish();
						ActivityUtils.closeSpecial();
						break;
						
					// The STATE_CREATETRIP, STATE_ADDFAV and STATE_OWNPLACE cases check whether the
					// place is allowed first and return with a toast, leaving the screen open.
					case Consts.STATE_CREATETRIP:
						if(!Constant.isAllowAddToTrip(bean.getM_poiId(),bean.getM_poiType()))
						{
							Tools.showToast(R.string.sCanNotAddTrip);
							return;
						}
						TripDetailBean tripDetail=new TripDetailBean();
						tripDetail.setName(bean.getsPlaceName());
						tripDetail.setM_PoiId(bean.getM_poiId());
						tripDetail.setM_OrigPoitype(bean.m_OrigPoitype);
						tripDetail.setM_poiRecommendedType(bean.m_poiRecommendedType);
						tripDetail.setM_poiSponsorType(bean.m_poiSponsorType);
						tripDetail.setPointx(bean.getPointx());
						tripDetail.setPointy(bean.getPointy());
						tripDetail.setSimpleName(bean.getSimpleName());
						tripDetail.setM_nPackageId(bean.m_nPackageId);
						tripDetail.setM_sZipFullPath(bean.m_sZipFullPath);
						tripDetail.setM_sZipFullPath(bean.m_sZipFullPath);

						TripLogic.getInstance().addTravel(tripDetail);
						((Activity)mContext).finish();
						ActivityUtils.closeSpecial();
						break;
					case Consts.STATE_ADDFAV:
						if(!Constant.isAllowSetCommAddr(bean.getM_poiId(),bean.getM_poiType()))
						{
							Tools.showToast(R.string.sCanNotSetCommAddr);
							return;
						}
						// Resets currState to default before adding; unlike the other picks, it
						// calls closeSpecial without finishing this activity.
						SynoriaApplication.currState = Consts.STATE_DEFAULT;
			            CommUseAddrBean commUseBean=new CommUseAddrBean();
			            commUseBean.setPointx(bean.getPointx());
			            commUseBean.setPointy(bean.getPointy());
			            commUseBean.setRecordTime(DateUtils.getCurrTime());
			            commUseBean.setsPlaceName(bean.getsPlaceName());
			            commUseBean.setM_PoiId(bean.getM_poiId());
			            commUseBean.setM_OrigPoitype(bean.getM_OrigPoitype());
			            commUseBean.setM_poiRecommendedType(bean.getM_poiRecommendedType());
			            commUseBean.setM_poiSponsorType(bean.getM_poiSponsorType());
			            commUseBean.setSimpleName(bean.getSimpleName());
			            commUseBean.setM_nPackageId(bean.m_nPackageId);
			            commUseBean.setM_nSmallPicId(bean.m_nSmallPicId);
			            commUseBean.setM_sZipFullPath(bean.m_sZipFullPath);
			            CommonUseAddrLogic.getInstance().add(commUseBean);
			            ActivityUtils.closeSpecial();
						break;
					case Consts.STATE_OWNPLACE:
						if(!Constant.isAllowOwnByUser(bean.getM_poiId(),bean.getM_poiType()))
						{
							Tools.showToast(R.string.sCanNotOwnByUser);
							return;
						}
						
						InfoBarItem infoBarItem=PoiLogic.getInstance().fav2InfoBar(bean, "");
						OwnPlaceLogic.getInstance().notifyChange(infoBarItem);
						((Activity)mContext).finish();
						ActivityUtils.closeSpecial();
						break;
					// Posts a SelectPosBean on the default EventBus for whichever subscriber waits
					// for a picked position.
					case Consts.STATE_ADDEXPERIENCE:
						SelectPosBean sendPosition = new SelectPosBean();
						sendPosition.setX((float)bean.getPointx());
						sendPosition.setY((float)bean.getPointy());
						sendPosition.setName(bean.getsPlaceName());
						sendPosition.setPoiId(bean.getM_poiId());
						sendPosition.setPoiType(bean.getM_poiType());
						EventBus.getDefault().post(sendPosition);
						((Activity)mContext).finish();
						ActivityUtils.closeSpecial();
						break;
					// Recenters by notifying MapCenterLogic and sending a change-center event,
					// then stores the point in CTopWnd, the same source the constructor reads the
					// distance origin from.
					case Consts.STATE_MAP_CENTER:
						MPoint mPoint = new MPoint();
						mPoint.x = (float)bean.getPointx();
						mPoint.y = (float)bean.getPointy();
						CenterMapBean centerMapBean=new CenterMapBean();
				        centerMapBean.centerMapName=bean.getSimpleName();
				        centerMapBean.mPoint=mPoint;
				        MapCenterLogic.getInstance().notifyChange(centerMapBean);
				        Tools.sendChangeMapCenterEvent(mPoint.x, mPoint.y, true);
				        ((Activity)mContext).finish();
						ActivityUtils.closeSpecial();
						CTopWnd.SetPosition(mPoint.x, mPoint.y);
						break;
					case Consts.STATE_SEND_LOCATION:
						ChatUtils.getSendLocationJson(mContext, PoiLogic.getInstance().fav2InfoBar(bean, ""));
						((Activity)mContext).finish();
						ActivityUtils.closeSpecial();
						break;
					// Here the activity is finished before the InfoBarItem is posted on EventBus.
					case Consts.STATE_SHOW_RECOMMEND_POI:
						((Activity)mContext).finish();
						ActivityUtils.closeSpecial();
						InfoBarItem favoriteInfo = PoiLogic.getInstance().fav2InfoBar(bean,""); 
						EventBus.getDefault().post(favoriteInfo);
						break;
					default:
						
						break;
					}
				}
			});
			
		
		}
	
	}
	/**
	 * Removes by equality through List.remove and redraws; a bean not in the list leaves it
	 * unchanged.
	 */
	public void remove(FavoriteBean bean)
	{
		mList.remove(bean);
		notifyDataSetChanged();
	}

}
