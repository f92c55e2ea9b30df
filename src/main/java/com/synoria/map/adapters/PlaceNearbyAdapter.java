/*
 * A list adapter for recommended points of interest. Each row shows the title, like and read
 * counts, price, coupon, review count, rating, a photo, and the distance from the map position
 * read once when the adapter is built. Rows reuse views through HolderView. When a picture id is
 * present, fillView starts two photo loads at once: a network thumbnail into netImageView, and a
 * zip-archive extract on a thread pool that is posted back through mHandler. Both loads check the
 * row's position tag, so a recycled row does not receive another row's image. Clicks open the
 * item, and a long press offers sharing.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.jnibean.RecommendPOIBean;
import com.synoria.map.Utils;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.GeneralDialog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.List;

public class PlaceNearbyAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private List<RecommendPOIBean> mList;
    /**
     * The center is read once from CTopWnd in the constructor, so distances stay measured from
     * that point until a new adapter is built.
     */
    private float centerx;
    private float centery;
    private BitmapUtils bitmapUtils;

    public PlaceNearbyAdapter(Context context, List<RecommendPOIBean> list) {
        this.mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
        MPoint centerPoint = CTopWnd.GetPosition();
        centerx = centerPoint.x;
        centery = centerPoint.y;
        bitmapUtils = Utils.configBitmapUtil(context,bitmapUtils,true, Tools.getPhotoPath(context));
    }

    public void setData(List<RecommendPOIBean> list)
    {
        // Replaces the list reference, not a copy, and redraws the rows.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, but getItem and the click handlers assume a non-null list.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The message code that fillView's background zip load uses to reach mHandler.
     */
    private final int GET_IMGE = 1;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView vh;
        // Holder pattern: views are looked up only when a row is inflated, and reused rows get
        // their holder back from the tag.
        if (convertView == null)
        {
            vh = new HolderView();
            convertView = mInflater.inflate(com.synoria.buz.R.layout.item_list_general, null);
            vh.photoImg = (ImageView) convertView.findViewById(com.synoria.buz.R.id.img);
            vh.titleView = (TextView) convertView.findViewById(R.id.textview_title);
            vh.priceView = (TextView) convertView.findViewById(R.id.price);
            // The price view is made visible once at creation; setPrice then fills it on every
            // bind.
            vh.priceView.setVisibility(View.VISIBLE);
            vh.descInfoView = (TextView) convertView.findViewById(R.id.textview_content);
            vh.distanceView = (TextView) convertView.findViewById(R.id.textview_distance);
            vh.couponText = (TextView) convertView.findViewById(R.id.percentage);
            vh.placeLayout = convertView.findViewById(com.synoria.buz.R.id.layout_fooptprint_info);
            convertView.setVisibility(View.VISIBLE);
            vh.scoreRating = (RatingBar) convertView.findViewById(R.id.footprint_rating);
            vh.avisTextView = (TextView)convertView.findViewById(R.id.textview_avis);
            // The time field in the shared row layout is hidden for this list.
            convertView.findViewById(R.id.textview_time).setVisibility(View.GONE);
            vh.netImageView = (ImageView) convertView.findViewById(R.id.img_net);

            vh.likeNumber = (TextView)convertView.findViewById(R.id.textview_like);
            vh.readNumber = (TextView)convertView.findViewById(R.id.textview_read);
            vh.likeView = convertView.findViewById(R.id.layout_like);
            vh.readView = convertView.findViewById(R.id.layout_read);

            convertView.setTag(vh);
        } else {
            vh = (HolderView) convertView.getTag();
        }
        // fillView re-binds every field and resets visibility, so a reused row keeps nothing from
        // its previous item.
        vh.fillView(mList.get(position),position);
        // Re-set on every bind so that the handler reads the current position, not the one the row
        // was first created for.
        vh.placeLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final GeneralDialog dialog = new GeneralDialog(mContext);
                dialog.setCancelStr(R.string.sCancel);
                int[] strRes = { R.string.sShare};
                dialog.setItems(strRes, new GeneralDialog.OnDilagItemClickLister() {

                    @Override
                    public void onClick(int which) {
                        // -1 comes from the cancel entry, and 0 is Share, the only item in strRes;
                        // 1 does nothing.
                        switch (which) {
                            case -1: {
                                dialog.dismiss();
                            }
                            break;
                            case 0:
                            {
                                RecommendPOIBean poiBean = mList.get(position);
                                // Converts the bean to the InfoBarItem form that sharePoi expects.
                                InfoBarItem mInfoBarItem = PoiLogic.getInstance().recommendPOI2InfoBar(poiBean,null,"",false);
                                Tools.sharePoi(mContext,mInfoBarItem);
                                dialog.dismiss();
                            }
                            break;
                            case 1:
                                break;
                        }
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the row's click does not also fire.
                return true;
            }
        });
        return convertView;
    }

    /**
     * Created without a Looper, so it handles messages on the thread that built the adapter; this
     * lets worker threads hand bitmaps back for the UI.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case GET_IMGE :
                {
                    Bitmap bmp = (Bitmap) msg.obj;
                    Bundle data = msg.getData();
                    // The holder travels in the Bundle so that the result can find the row that
                    // asked for it.
                    HolderView holderView = (HolderView) data.getSerializable("holderview");
                    // The result is dropped unless the row still shows the same position; for
                    // example, a bitmap for row 3 arriving after the view was re-bound to row 12
                    // finds tag 12 and is ignored.
                    if (holderView.photoImg.getTag() != null && holderView.photoImg.getTag().equals(data.getInt("position")))
                    {
                        if(bmp != null)
                            holderView.photoImg.setImageBitmap(bmp);
                        else
                        {
                            int poiType = data.getInt("poiType");
                            Resources res = mContext.getResources();
                            String StrPkName =  mContext.getPackageName();
                            // When the zip has no picture, a type-specific icon is looked up; 0
                            // means no matching resource, so the generic POI drawable is used.
                            int PackageImg =Tools.getPoiTypeImgId(res,poiType,StrPkName,1);
                            if(PackageImg == 0)
                                holderView.photoImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.z_poi_image));
                            else {
                                // The type icon is inset by 20 pixels on each side.
                                holderView.photoImg.setPadding(20,20,20,20);
                                holderView.photoImg.setImageDrawable(mContext.getResources().getDrawable(PackageImg));
                            }
                        }
                    }
                }
                break;
            }
        }
    };
    class HolderView implements Serializable
    {
        public TextView titleView;
        public TextView descInfoView, distanceView,priceView;
        public ImageView photoImg,netImageView;
        private  TextView couponText;
        private TextView avisTextView;
        private View placeLayout;
        private RatingBar scoreRating;
        private View likeView;
        private View readView;
        TextView likeNumber;
        TextView readNumber;
        public void fillView(final RecommendPOIBean bean, final int position)
        {
            // Resets the photo slots for reuse: the local view is shown and the network view is
            // hidden until a network image arrives.
            photoImg.setVisibility(View.VISIBLE);
            netImageView.setVisibility(View.GONE);
            // Both image views carry the row position, which the async callbacks compare against
            // before drawing.
            netImageView.setTag(position);
            photoImg.setTag(position);
            this.titleView.setText(bean.m_strTitle);
            if(bean.m_nLikeNumber > 0) {
                likeView.setVisibility(View.VISIBLE);
                likeNumber.setText(bean.m_nLikeNumber + "");
            } else {
                likeView.setVisibility(View.GONE);
            }
            if(bean.m_nReadNumber > 0) {
                readView.setVisibility(View.VISIBLE);
                readNumber.setText(bean.m_nReadNumber + "");
            } else {
                readView.setVisibility(View.GONE);
            }
            Tools.setPrice(mContext,priceView,bean.m_nPrice,bean.m_nUnit,true,true,true);
            descInfoView.setText(bean.m_strSummary.replace("\r\n", " "));
            // m_nCoupon is the share of the price that is paid, so 100 hides the badge and 80
            // shows "-20%".
            if(bean.m_nCoupon == 100)
                couponText.setVisibility(View.GONE);
            else
            {
                couponText.setVisibility(View.VISIBLE);
                couponText.setText("-" + (100 - bean.m_nCoupon) + "%");
            }
            // The distance is measured from the center saved in the constructor, not from the
            // current map position.
            String distanceStr=SearchLogic.getInstance().getDis(bean.m_fPtX, bean.m_fPtY, centerx, centery);
            distanceView.setText(distanceStr);
            if(bean.m_nReviewNumber > 0) {
                avisTextView.setVisibility(View.VISIBLE);
                // The review count is placed directly before the localized label text.
                avisTextView.setText(bean.m_nReviewNumber+mContext.getString(R.string.sAvis));
            }
            else
                avisTextView.setVisibility(View.GONE);
            scoreRating.setRating(bean.m_fRank);

            photoImg.setTag(position);
            // Shows a loading placeholder until one of the async loads below replaces it.
            photoImg.setImageResource(R.drawable.poiphoto_loading_s);
            // A picture id of 0 means there is no photo, so a type-based image is set instead of
            // starting any load.
            if (bean.m_lPicId != 0)
            {
                // Replaces the last character of the relative path with "s/"; for example "p/"
                // becomes "ps/".
                String m_sOnlineRelativePath = bean.m_sOnlineRelativePath.substring(0,bean.m_sOnlineRelativePath.length() - 1)+"s/";
                String url = Tools.getOnlinePicUrl(m_sOnlineRelativePath,bean.m_lPicId+"",false);
                bitmapUtils.display(netImageView, url, new BitmapLoadCallBack<ImageView>() {
                    @Override
                    public void onLoadCompleted(ImageView imageView, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
                        // Shown only if the view still belongs to this position; the network
                        // bitmap then replaces the local photo view.
                        if(bitmap != null && Integer.valueOf(position).equals(imageView.getTag()))
                        {
                            photoImg.setVisibility(View.GONE);
                            netImageView.setVisibility(View.VISIBLE);
                            netImageView.setImageBitmap(bitmap);
                        }
                    }

                    @Override
                    public void onLoadFailed(ImageView imageView, String s, Drawable drawable) {

                    }
                });
                // The zip extract runs off the UI thread, and its bitmap, position, holder and
                // sponsor type go to mHandler for drawing.
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The display density is truncated to an int, so a density of 1.5 is
                        // passed as 1.
                        Bitmap bmp = Tools.getZipPicByZipPath(bean.m_lPicId, bean.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                        Message message = new Message();
                        message.obj = bmp;
                        Bundle bundle = new Bundle();
                        message.what = GET_IMGE;
                        bundle.putInt("position",position);
                        bundle.putSerializable("holderview",HolderView.this);
                        bundle.putInt("poiType", bean.m_poiSponsorType);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                });
            }else
            {
                InfoBarItem infoBarItem = new InfoBarItem();
                infoBarItem.m_poiSponsorType = bean.m_poiSponsorType;
                infoBarItem.m_poiRecommendedType = bean.m_poiRecommendedType;
                infoBarItem.m_OrigPoitype = bean.m_OrigPoitype;
                PoiLogic.getInstance().setPoiListImgPicture(mContext, photoImg, infoBarItem);
            }
            photoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The whole list and this item are converted to InfoBarItems and passed with
                    // this position.
                    SearchLogic.getInstance().clickItemIntentLogic((Activity)mContext,
                            PoiLogic.getInstance().recommendPOI2InfoBarList(mList,null,"",false),
                            PoiLogic.getInstance().recommendPOI2InfoBar(bean,null,"",false),
                            1,position);
                }
            });
            netImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Taps on the network image behave the same as taps on the local photo.
                    photoImg.performClick();
                }
            });
            placeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Tapping the text area opens the full POI information instead of the click
                    // path used for the photo.
                    SearchLogic.getInstance().clickItemShowFullPoiInfo((Activity)mContext,
                            PoiLogic.getInstance().recommendPOI2InfoBarList(mList,null,"",false),
                            PoiLogic.getInstance().recommendPOI2InfoBar(bean,null,"",false),
                            1,position);
                }
            });
        }
    }
}
