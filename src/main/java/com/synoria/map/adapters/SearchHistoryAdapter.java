/*
 * Feeds a list view with two kinds of rows: saved address-history records and nearby search
 * results, chosen per item by whether it is an AdressHistoryRecordBean. Each row binds through a
 * holder object kept in the row's tag. Icons come either from a drawable resolved by name or POI
 * type, or from a zip-packed picture decoded on a worker pool and posted back through mHandler.
 * mHandler applies the bitmap only if the ImageView's position tag still matches. Taps on history
 * rows are routed by item category, and JumpToMap resolves the POI id on another handler before
 * posting back to mHandler to open the item. setNearbyPlaceData must be called before nearby rows
 * are tapped, because their click handler reads nearbyList.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.R;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.shareSDDB.OperSDDb;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BaseSearchItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the caller's list by reference, so remove() changes the same list the caller passed in.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<BaseSearchItem> mList;
    private LayoutInflater mInflater;
    /**
     * getItemViewType only returns 0 or 1, so TYPE_COUNT must stay 2 for the framework to recycle
     * each kind of row into a view of the same kind.
     */
    private final int TYPE_COUNT = 2;
    private final int TYPE_HISTORY = 0;
    private final int TYPE_NEARBY_PLACE = 1;
    /**
     * Message codes for mHandler: a click to open, and a finished image decode for a nearby row or
     * a history row.
     */
    private final int CLICK_ITEM_EVENT = 1;
    private final int GET_NEARBY_IMGE = 2;
    private final int GET_HISTORY_IMGE = 3;


    /**
     * True picks the day resources (no suffix, icon_recent); false picks the night variants (the
     * "_w" suffix, icon_recent_night).
     */
    private boolean isDayNight;
    private EditText searchText;
    /**
     * The full nearby result set, used only when a nearby row is tapped to build the list handed
     * to clickItemIntentLogic.
     */
    private List<SearchResultItem> nearbyList;
    private Handler mHandler;
    public SearchHistoryAdapter(Context context, List<BaseSearchItem> list, EditText searchText, boolean isDayNight) {

        // Created with no Looper argument, so it runs messages on the thread that built the
        // adapter. Workers and JumpToMap post here so that view changes and activity launches
        // happen on that thread. It reads mContext only when a message arrives, after the
        // constructor has set it.
        mHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CLICK_ITEM_EVENT:
                        // Sent by JumpToMap. The one resolved item is wrapped as a one-element
                        // list so clickItemIntentLogic gets both the list and the selected item.
                        InfoBarItem infoItem = (InfoBarItem)msg.obj;
                        List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
                        infoBarList.add(infoItem);
                        SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, infoBarList, infoItem, 1, -1);
                        break;
                    case GET_NEARBY_IMGE:
                        Bitmap bitmap = (Bitmap) msg.obj;
                        Bundle bundle = msg.getData();
                        NearbyViewHolder nearbyViewHolder = (NearbyViewHolder) bundle.getSerializable("holderview");
                        // The tag holds the position the row was last bound to. A recycled row now
                        // showing another position keeps its current icon, so a late decode does
                        // not paint the wrong row. getInt is autoboxed, so Integer.equals compares
                        // values.
                        if (nearbyViewHolder.left_image.getTag() != null && nearbyViewHolder.left_image.getTag().equals(bundle.getInt("position"))) {
                            if (bitmap != null){
                                nearbyViewHolder.left_image.setImageBitmap(bitmap);
                            } else {
                                int m_poiType = bundle.getInt("m_poiType");
                                String m_strBeginImageName = bundle.getString("m_strBeginImageName");
                                // If no picture decoded and no begin-image name is stored, the row
                                // keeps the icon it already showed.
                                if (m_strBeginImageName != null && m_strBeginImageName.length() > 0) {
                                    int id;
                                    if (isDayNight) {
                                         id = mContext.getResources().getIdentifier(Tools.convertPicName(m_strBeginImageName), "drawable", mContext.getPackageName());
                                        nearbyViewHolder.left_image.setImageResource(id);
                                    } else {
                                        String imgName;
                                        // Sponsor types keep their own image even at night. Other
                                        // types load the night copy, so "shop.png" becomes
                                        // "shop_w.png".
                                        if (!Constant.isSponsorType(m_poiType)) {
                                            imgName = m_strBeginImageName.replace(".png", "_w.png");
                                        } else {
                                            imgName = m_strBeginImageName;
                                        }
                                         id = mContext.getResources().getIdentifier(Tools.convertPicName(imgName), "drawable", mContext.getPackageName());
                                        nearbyViewHolder.left_image.setImageResource(id);
                                    }
                                }
                            }
                        }
                        break;
                    case GET_HISTORY_IMGE:
                        Bitmap historyBitmap = (Bitmap) msg.obj;
                        Bundle historyBundle = msg.getData();
                        HistoryHolderView historyViewHolder = (HistoryHolderView) historyBundle.getSerializable("holderview");
                        // The same stale-row guard as for nearby rows, using the position tag set
                        // in createHistoryItemView.
                        if (historyViewHolder.leftImg.getTag() != null && historyViewHolder.leftImg.getTag().equals(historyBundle.getInt("position"))) {
                            if (historyBitmap != null){
                                historyViewHolder.leftImg.setImageBitmap(historyBitmap);
                            } else {
                                // If no picture decoded, the icon falls back to the type-based
                                // choice used for records without a picture id.
                                int m_poiType = historyBundle.getInt("m_poiType");
                                int origPoiType = historyBundle.getInt("origPoiType");
                                setPoiIcon(historyViewHolder.leftImg, m_poiType, origPoiType);
                            }
                        }
                        break;
                }
            };
        };

        // The Handler above only captures this adapter, so assigning these fields after creating
        // it is fine.
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        this.searchText = searchText;
        this.isDayNight = isDayNight;
    }

    /**
     * Replaces the list reference without copying it and redraws. A null list shows zero rows
     * because getCount guards it.
     */
    public void setData(List<BaseSearchItem> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int pos) {
        // Every item that is not an address-history record is treated as a nearby result.
        // createNearbyItemView casts it to SearchResultItem.
        BaseSearchItem item = (BaseSearchItem) getItem(pos);
        return item instanceof AdressHistoryRecordBean ? TYPE_HISTORY : TYPE_NEARBY_PLACE;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the framework never calls getItem on it.
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Object getItem(int postion) {
        // Has no bounds or null check. It relies on being called only for positions below
        // getCount().
        return mList.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The framework hands back only views of the same type, but the create methods still check
        // for a missing tag before reusing a view.
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_HISTORY:
                convertView = createHistoryItemView(convertView, position);
                break;
            case TYPE_NEARBY_PLACE:
                convertView = createNearbyItemView(convertView, position);
                break;
        }

        return convertView;
    }

    private View createHistoryItemView(View convertView, final int position) {
        HistoryHolderView hisHolderView;
        // A view with no holder tag is inflated fresh. Otherwise the holder's child views are
        // reused, so no findViewById runs per bind.
        if (convertView == null || convertView.getTag() == null) {
            hisHolderView = new HistoryHolderView();
            convertView = mInflater.inflate(R.layout.search_history_item, null);
            hisHolderView.historyItem = convertView.findViewById(R.id.history_item);
            hisHolderView.leftImg = (ImageView) convertView.findViewById(R.id.left_img);
            hisHolderView.nameView = (TextView) convertView.findViewById(R.id.name);
            hisHolderView.recordTimeView = (TextView) convertView.findViewById(R.id.record_time);
            hisHolderView.delImg = convertView.findViewById(R.id.del_img);
            convertView.setTag(hisHolderView);
        } else {
            hisHolderView = (HistoryHolderView) convertView.getTag();
        }
        // Must be set before fillView starts any async decode. The handler compares the tag with
        // the position carried in the message.
        hisHolderView.leftImg.setTag(position);
        hisHolderView.fillView((AdressHistoryRecordBean) mList.get(position),position);

        return convertView;
    }


    /**
     * Implements Serializable only so the holder can travel in a message Bundle from the worker
     * thread back to mHandler.
     */
    class HistoryHolderView implements Serializable {
        ImageView leftImg;
        TextView nameView;
        TextView recordTimeView;
        View historyItem, delImg;

        public void fillView(final AdressHistoryRecordBean bean, final int position) {
            // The night/day recent icon is set first as a placeholder. setPoiIcon or a decoded
            // bitmap may replace it further down.
            nameView.setText(bean.getsPlaceName());
            // set image.
            if (isDayNight) {
                leftImg.setImageResource(com.dorlanor.R.drawable.icon_recent);
            } else {
                leftImg.setImageResource(com.dorlanor.R.drawable.icon_recent_night);
            }
            // hide del image.
            delImg.setVisibility(View.GONE);

            // Categories 10 and 4 show only the time. The others also show the distance from
            // CTopWnd's current position to the record's point.
            int category = bean.getM_eItemCategory();
            if (category != 10
                    && category != 4) {
                MPoint point = CTopWnd.GetPosition();
                String dis = SearchLogic.getInstance().getDis((float) bean.getPointx(), (float) bean.getPointy(), point.x, point.y);
                // recordTime is divided by 1000 before formatting, so 90000 becomes 90.
                recordTimeView.setText(dis + " - " + Tools.getShowTimeString(mContext, bean.getRecordTime() / 1000));
            } else {
                recordTimeView.setText(Tools.getShowTimeString(mContext, bean.getRecordTime() / 1000));
            }

            // The listener is replaced on every bind, so it always acts on the bean at this row's
            // current position.
            historyItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickHistoryItem(bean);

                }
            });

            // A long press opens the delete dialog with the delete-all option shown. The callback
            // switches on the id of the tapped control.
            historyItem.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final DelDialog delDialog = new DelDialog(mContext);
                    delDialog.setViewVisible(R.id.del_all_view);
                    delDialog.showDelDialog(bean.getSimpleName(), new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int id) {
                            switch ((id)) {
                                case com.dorlanor.R.id.cancel_view:
                                    delDialog.dismiss();
                                    break;
                                // Removes the record from the adapter's list (and redraws) and
                                // from storage, then closes the dialog.
                                case R.id.del_view:
                                    // List.remove(Object) removes the first element that equals
                                    // the bean.
                                    remove(bean);
                                    OperSDDb.getInstance().deleteHistoryRecord(bean);
                                    delDialog.dismiss();
                                    break;
                                // Asks for confirmation in a separate AlertDialog. The delete
                                // dialog is closed right after the confirmation is shown.
                                case R.id.del_all_view:

                                    AlertDialog dialog = new AlertDialog.Builder(mContext)
                                            .setMessage(com.dorlanor.R.string.sConfirmToDelete).setPositiveButton(com.dorlanor.R.string.sYes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // The bulk delete in storage runs on a new thread so
                                                    // the UI thread is not blocked.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            OperSDDb.getInstance().delAllHistoryRecord();
                                                        }
                                                    }).start();

                                                    dialog.dismiss();
                                                }
                                            }).setNegativeButton(com.dorlanor.R.string.sNo, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            }).create();

                                    dialog.show();
                                    delDialog.dismiss();
                                    break;

                                default:
                                    break;
                            }

                        }
                    });

                    // Returning true consumes the long press, so no normal click is delivered
                    // after it.
                    return true;
                }
            });

            // A picture id of 0 means there is no zip picture, so the icon is chosen from the POI
            // types alone.
            if (bean.getM_nSmallPicId() == 0) {
                setPoiIcon(leftImg, bean.getM_poiSponsorType(), bean.getM_OrigPoitype());
            } else {
                // The zip decode runs on the pool. The result, null or not, goes back to mHandler
                // with everything needed for the fallback icon.
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {

                        Bitmap bitmap = Tools.getZipPicByZipPath(bean.getM_nSmallPicId(),
                                bean.getM_sZipFullPath(), (int) mContext.getResources().getDisplayMetrics().density);

                        android.os.Message msg = new android.os.Message();
                        msg.obj = bitmap;
                        Bundle bundle = new Bundle();
                        msg.what = GET_HISTORY_IMGE;
                        bundle.putInt("position",position);
                        bundle.putInt("m_poiType",bean.getM_poiSponsorType());
                        bundle.putInt("origPoiType",bean.getM_OrigPoitype());
                        // The holder is passed itself so the handler can reach this row's
                        // ImageView.
                        bundle.putSerializable("holderview", HistoryHolderView.this);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });



            }
        }

    }

    /**
     * Picks an icon by POI type. A positive sponsor type drives the choice; otherwise the original
     * type is used, with the recent icon when no drawable is found.
     */
    private void setPoiIcon(ImageView leftImg, int sponserPoiType, int m_OrigPoitype) {
        // Example: sponsor 0 and original type 12 at night looks up type 12 with "_w". If that id
        // is 0, the row shows icon_recent_night.
        if (sponserPoiType > 0) {
            // An original type of 3999 overrides the sponsor type, which also changes the sponsor
            // check in the suffix test below.
            if (m_OrigPoitype == 3999) {
                sponserPoiType = 3999;
            }
            int nPoiTypeForDisplay;
            // A positive recommended original type takes precedence for the displayed image.
            // Otherwise the sponsor type is shown.
            if (Constant.IsRecommendedPoiType(m_OrigPoitype) && m_OrigPoitype > 0) {
                nPoiTypeForDisplay = m_OrigPoitype;
            } else {
                nPoiTypeForDisplay = sponserPoiType;
            }
            int id;
            // Sponsor types always use the unsuffixed image. Only non-sponsor types switch to "_w"
            // at night.
            if (isDayNight||Constant.isSponsorType(sponserPoiType)) {
                 id = Tools.getPoiTypeImgId(
                        mContext.getResources(), nPoiTypeForDisplay
                        , mContext.getPackageName(),"");
                leftImg.setImageResource(id);
            } else {
                 id = Tools.getPoiTypeImgId(
                        mContext.getResources(), nPoiTypeForDisplay
                        , mContext.getPackageName(),"_w");
                leftImg.setImageResource(id);

            }
        } else {
            // Unlike the sponsor branch, this result is checked for 0 before it is used.
            int id = Tools.getPoiTypeImgId(
                    mContext.getResources(), m_OrigPoitype
                    , mContext.getPackageName(), isDayNight?"":"_w");
            if(id==0){
                if (isDayNight) {
                    leftImg.setImageResource(com.dorlanor.R.drawable.icon_recent);
                } else {
                    leftImg.setImageResource(com.dorlanor.R.drawable.icon_recent_night);
                }
            }else{
                leftImg.setImageResource(id);
            }

        }
    }

    /**
     * Mirrors createHistoryItemView for the search-result layout. The position tag is set inside
     * fillView here.
     */
    private View createNearbyItemView(View convertView, final int position) {
        NearbyViewHolder nearbyHolder;
        if (convertView == null || convertView.getTag() == null) {
            nearbyHolder = new NearbyViewHolder();
            convertView = mInflater.inflate(R.layout.search_result_item, null);
            nearbyHolder.resultItemView = convertView.findViewById(R.id.result_item);
            nearbyHolder.result_text = (TextView) convertView.findViewById(R.id.result_text);
            // Long result text is cut off with an ellipsis at its end.
            nearbyHolder.result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            nearbyHolder.left_image = (ImageView) convertView.findViewById(com.dorlanor.R.id.left_image);
            nearbyHolder.distanceValue = (TextView) convertView.findViewById(R.id.distance_value);

            convertView.setTag(nearbyHolder);
        } else {
            nearbyHolder = (NearbyViewHolder) convertView.getTag();
        }

        nearbyHolder.fillView((SearchResultItem) getItem(position), position);

        return convertView;
    }

    /**
     * Public and Serializable, so the holder can be stored in a Bundle for the image handler.
     */
    public class NearbyViewHolder implements Serializable {
        public TextView distanceValue;

        public View resultItemView;

        public TextView result_text = null;
        public ImageView left_image = null;

        public void fillView(final SearchResultItem item, final int position) {
            // The distance is shown only for category 1 items. All other categories hide the
            // field.
            if (1 == item.m_eItemCategory) {
                distanceValue.setVisibility(View.VISIBLE);
                distanceValue.setText(item.m_strDistance);
            } else {
                distanceValue.setVisibility(View.GONE);
            }

            // The attribute array must be recycled after the color is read, so reading and
            // recycling stay together here.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity)mContext);
            // index 181 of the theme's view attributes holds the search highlight color
            result_text.setText(SearchLogic.getInstance().highLight(item.m_strResultText, item.m_arrHighLightPos, typedArray.getColor(181, Color.BLUE)));
            typedArray.recycle();
            // Set before the async decode below, so the handler can discard a result if this row
            // is rebound.
            left_image.setTag(position);
            // With no picture id, an empty begin-image name leaves whatever icon the recycled view
            // last showed.
            if (item.m_lSmallPicId == 0) {

                if (null != item.m_strBeginImageName && item.m_strBeginImageName.length() > 0) {
                    int id;
                    if (isDayNight) {
                         id = mContext.getResources().getIdentifier(Tools.convertPicName(item.m_strBeginImageName), "drawable", mContext.getPackageName());
                        left_image.setImageResource(id);
                    } else {
                        String imgName;
                        // The same day/night naming rule as in the handler's nearby fallback.
                        if (!Constant.isSponsorType(item.m_poiSponsorType)) {
                            imgName = item.m_strBeginImageName.replace(".png", "_w.png");
                        } else {
                            imgName = item.m_strBeginImageName;
                        }
                         id = mContext.getResources().getIdentifier(Tools.convertPicName(imgName), "drawable", mContext.getPackageName());
                        left_image.setImageResource(id);
                    }

                }
            } else {
                // Also carries the begin-image name so the handler can fall back to the named
                // drawable when decoding fails.
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {

                        Bitmap bitmap = Tools.getZipPicByZipPath(item.m_lSmallPicId,
                                item.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);

                        android.os.Message msg = new android.os.Message();
                        msg.obj = bitmap;
                        Bundle bundle = new Bundle();
                        msg.what = GET_NEARBY_IMGE;
                        bundle.putInt("position",position);
                        bundle.putInt("m_poiType",item.m_poiSponsorType);
                        bundle.putString("m_strBeginImageName",item.m_strBeginImageName);
                        bundle.putSerializable("holderview", NearbyViewHolder.this);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });

            }
            // Converts the tapped item and the whole nearbyList, so the opened screen gets every
            // nearby result with this one selected.
            resultItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InfoBarItem infoItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0, "");
                    // nearbyList is null until setNearbyPlaceData is called.
                    List<InfoBarItem> infoBarItems = PoiLogic.getInstance().searchResult2InforbarList(nearbyList, 0, "");
                    SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext, infoBarItems, infoItem, 1, -1);
                }
            });
        }
    }

    /**
     * Used by the single-delete action. It changes the list shared with the caller.
     */
    public void remove(AdressHistoryRecordBean bean) {
        mList.remove(bean);
        notifyDataSetChanged();
    }

    /**
     * Stores only the reference. It does not redraw, since this list is read only on click.
     */
    public void setNearbyPlaceData(List<SearchResultItem> nearbyList) {
        this.nearbyList = nearbyList;
    }

    /**
     * Routes a tapped history record by category. Category 2 does nothing, and unlisted categories
     * recenter the map on the record's point.
     */
    private void clickHistoryItem(AdressHistoryRecordBean item) {
        switch(item.getM_eItemCategory())
        {
            // A record with a house number refills the search box with its simple name instead of
            // opening the map.
            case 1:
                if (item.isM_bContainHouseNumber()){
                    searchText.setText(item.getSimpleName());
                }else{
                    JumpToMap(item);
                }
                break;

            // Deliberately does nothing on tap.
            case 2:
                break;
            case 3:
            case 11:
                JumpToMap(item);
                break;
            // Posts the chosen position on EventBus, then finishes this activity and calls
            // closeSpecial.
            case 5:
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX((float) item.getPointx());
                selectPosBean.setY((float) item.getPointy());
                selectPosBean.setName(item.getSimpleName());
                selectPosBean.setPoiId(item.getM_poiId());
                selectPosBean.setPoiType(item.getM_OrigPoitype());
                EventBus.getDefault().post(selectPosBean);
                ((Activity)mContext).finish();
                ActivityUtils.closeSpecial();
                break;
            // Opens a POI list page for the record's original type, with zero for the two numeric
            // arguments.
            case 4:
                PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, item.getM_OrigPoitype(), 0, 0);
                break;
            // Sends the record as a location through ChatUtils, then closes the screen like
            // category 5.
            case 7:
                InfoBarItem infoBarItem = new InfoBarItem();
                // With no POI id, name, text and coordinates are copied so the location can be
                // described. With an id, only the id is set.
                if (item.getM_poiId() == 0) {
                    infoBarItem.m_nPoiId = item.getM_poiId();
                    infoBarItem.m_OrigPoitype = item.getM_OrigPoitype();
                    infoBarItem.m_strSimpleName = item.getSimpleName();
                    infoBarItem.m_strResultText = item.getsPlaceName();
                    infoBarItem.m_fx = item.getPointx();
                    infoBarItem.m_fy = item.getPointy();
                } else {
                    infoBarItem.m_nPoiId = item.getM_poiId();
                }
                ChatUtils.getSendLocationJson(mContext, infoBarItem);
                ((Activity)mContext).finish();
                ActivityUtils.closeSpecial();
                break;

            // Opens the brand page with the record's original, recommended and brand types and its
            // place name.
            case 10:
                Debuglog.i("poitype","7");
                int nBrandType = item.getM_brandtype();
                PoiFragmentLogic.getInstance().ClickBrandJump((Activity)mContext, item.getM_OrigPoitype(), item.getM_poiRecommendedType(),
                        nBrandType, item.getsPlaceName());
                break;

            // Coordinates are narrowed from the getter's type to float for the map-center event.
            default:
                Tools.sendChangeMapCenterEvent((float)item.getPointx(),(float)item.getPointy(),true);
                break;
        }
    }

    /**
     * Builds an info item from the record, then resolves its POI id on zorroHandler. That thread
     * also updates and saves the record's time, then sends CLICK_ITEM_EVENT to mHandler.
     */
    private void JumpToMap(final AdressHistoryRecordBean bean) {
        final InfoBarItem infoItem = PoiLogic.getInstance().addrHis2Info(bean);
        infoItem.isClickMapPOI = true;
        // infoItem and bean are final because the runnable reads them later on another thread.
        SynoriaApplication.zorroHandler.post(new Runnable() {
            public void run() {
                // Online records carry the server id with m_nPoiId cleared to 0. Offline ones look
                // up the id from stored name and coordinates.
                if (bean.isbOnlinePOI()) {
                    infoItem.m_lOnlinePoiId = bean.getM_lServerPoiId();
                    infoItem.m_nPoiId = 0;
                } else {
                    StaticPOIInfo poiInfo = new StaticPOIInfo();
                    poiInfo.m_sStaticName = bean.getM_sStaticName();
                    poiInfo.m_nStaticLat = bean.getM_nStaticLat();
                    poiInfo.m_nStaticLng = bean.getM_nStaticLng();
                    infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
                }

                // Tapping refreshes the record's time and saves it before the item is opened.
                bean.setRecordTime(DateUtils.getCurrTime());
                OperSDDb.getInstance().updateHistoryRecord(bean);
                // Sends the finished item back to mHandler's thread, where it is wrapped in a list
                // and opened.
                mHandler.sendMessage(mHandler.obtainMessage(CLICK_ITEM_EVENT, infoItem));
            }
        });
    }

}
