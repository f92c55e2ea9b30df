/*
 * Renders a mixed home-page list in a RecyclerView where each MainPageCommonBean's getType value
 * picks one of four layouts: a top photo banner, a section title, a sight or hotel card, or a
 * "more" footer. onCreateViewHolder inflates the layout for the type, and onBindViewHolder reads
 * the type again for the position and casts the holder to match, so both switches must list the
 * same types. Clicks on card images, card info areas and the footer go to one MainPageClickBack
 * with a view id and the adapter position. The top holder puts its BookingTripTopView into the
 * adapter's topView field so the owner can reach it through getTopPhotoView.
 */
package com.common.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.common.beans.MainPageCommonBean;
import com.common.callback.MainPageClickBack;
import com.common.utils.CommonConstant;
import com.common.utils.R;
import com.common.views.BookingTripTopView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.helper.ImageLoader;

import java.util.List;

public class BookingTripRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

  // 1 item view type 图
  // 2 item view type 标题
  // 3 item view type 景点
  // 4 酒店
  // 5底部更多
  private List<MainPageCommonBean> mList;
  private Context mContext;
  private LayoutInflater mInflater;
  private MainPageClickBack clickBack;// 点击事件回调
  /**
   * Set by TopViewHolder's constructor, not by the adapter itself. It is null until a top-type
   * holder has been created, and a later top holder replaces it.
   */
  private BookingTripTopView topView;

  public BookingTripRecyclerAdapter(List<MainPageCommonBean> mList, Context mContext)
  {
    this.mList = mList;
    this.mContext = mContext;
    this.mInflater = LayoutInflater.from(mContext);
  }

  public void setClickBack(MainPageClickBack clickBack)
  {
    this.clickBack = clickBack;
  }

  /**
   * Returns null until a holder for a TOP item has been created.
   */
  public BookingTripTopView getTopPhotoView()
  {
    return topView;
  }

  @Override
  public int getItemViewType(int position)
  {
    // The bean's own type is used directly as the view type, so its values must match the
    // CommonConstant cases used in the two switches below.
    MainPageCommonBean bookingTripBean = mList.get(position);
    return bookingTripBean.getType();
  }

  /**
   * 创建不同布局并设置不同ViewHolder
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // Stays null for any viewType not listed in the switch.
    RecyclerView.ViewHolder holder = null;
    View view;
    switch (viewType) {
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_TOP:
        //大图
        view = mInflater.inflate(R.layout.item_common_top, parent, false);
        holder = new TopViewHolder(view);
        break;
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_TITLE:
        //标题
        view = mInflater.inflate(R.layout.item_common_title, parent, false);
        holder = new TitleViewHolder(view);
        break;
      // Sight and hotel items share one layout and holder class. They differ only in the isHotel
      // flag passed when binding.
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_TRAVELBOOK:
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_HOTEL:
        //景点  酒店  餐饮
        view = mInflater.inflate(R.layout.item_list_general_common, parent, false);
        holder = new TravelBookViewHolder(view);
        break;
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_BOTTOM:
        //底部 更多
        view = mInflater.inflate(R.layout.item_common_bottom, parent, false);
        holder = new BottomViewHolder(view);
        break;
    }
    return holder;
  }

  /**
   * 设置数据
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
  {
    // The type is read again from the bean, not from the holder. The casts below hold only if the
    // bean at this position still has the type the holder was created for.
    int type = getItemViewType(position);
    switch (type) {
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_TOP:
        TopViewHolder photoHolder = (TopViewHolder) holder;
        photoHolder.fillPhotoView();
        break;
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_TITLE:
        TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
        titleViewHolder.fillTitleView(mList.get(position));
        break;
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_TRAVELBOOK:
        // 景点
        TravelBookViewHolder travelBookViewHolder = (TravelBookViewHolder) holder;
        travelBookViewHolder.fillTravelBook(mList.get(position), position, false);
        break;
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_HOTEL:
        // 酒店 餐饮
        TravelBookViewHolder hotelViewHolder = (TravelBookViewHolder) holder;
        hotelViewHolder.fillTravelBook(mList.get(position), position, true);
        break;
      case CommonConstant.MAIN_PAGE_COMMON_TYPE_BOTTOM:
        BottomViewHolder bottomViewHolder = (BottomViewHolder) holder;
        // The position is captured so the footer's click callback can report it.
        bottomViewHolder.initView(position);
        break;
    }
  }

  @Override
  public int getItemCount()
  {
    return mList.size();
  }

  // ---------------------底部 更多

  public class BottomViewHolder extends RecyclerView.ViewHolder
  {

    public TextView getMoreTv;

    public BottomViewHolder(View itemView)
    {
      super(itemView);
      getMoreTv = (TextView) itemView.findViewById(R.id.tv_bottom_more);
      // This is a placeholder listener. initView replaces it on each bind with one that reports
      // the current position.
      getMoreTv.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
        }
      });
    }

    public void initView(final int position)
    {

      getMoreTv.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // Clicks are dropped when no callback has been set through setClickBack.
          if (clickBack != null) {
            clickBack.clickBack(R.id.tv_bottom_more, position);
          }
        }
      });
    }
  }
  // ---------------------底部 更多 end

  // ---------------------顶部大图

  public class TopViewHolder extends RecyclerView.ViewHolder
  {
    public LinearLayout container;

    public TopViewHolder(View itemView)
    {
      super(itemView);
      container = (LinearLayout) itemView.findViewById(R.id.container);
      // Writes into the adapter's topView field, which makes this view reachable through
      // getTopPhotoView.
      topView = (BookingTripTopView) itemView.findViewById(R.id.top_photo_view);
    }

    /**
     * Nothing is bound here, so onBindViewHolder leaves the top view's content untouched.
     */
    public void fillPhotoView()
    {
    }
  }

  //------------------------顶部大图 end

  //-------------------------- 标题

  public class TitleViewHolder extends RecyclerView.ViewHolder
  {

    private ImageView image;
    private TextView title;

    public TitleViewHolder(View itemView)
    {
      super(itemView);
      image = (ImageView) itemView.findViewById(R.id.img_title);
      title = (TextView) itemView.findViewById(R.id.common_title);
    }

    public void fillTitleView(MainPageCommonBean tripBean)
    {
      // The IS_TRIP subtype gets the travel-book icon; any other subtype gets the hotel icon.
      if (tripBean.getSubType() == MainPageCommonBean.IS_TRIP) {
        image.setImageResource(R.drawable.icon_main_travel_book);
      } else {
        image.setImageResource(R.drawable.icon_main_hotel);
      }
      title.setText(tripBean.getTitleName());
    }
  }

  //------------------------ 标题 end

  // ----------------------------商品列表

  public class TravelBookViewHolder extends RecyclerView.ViewHolder
  {

    TextView titleView, distanceView,
            avisTextView,//点评数量
            readNumber,// 阅读量
            priceView,// 价格
            contentDescView, couText, coupTextView, timeView,
            likeNumber,
            giftTv;

    ImageView starView, netImageView;
    SimpleDraweeView imgView;
    View starLayout, ll_ticket_info;
    View infoView;
    RatingBar scoreRating;

    public TravelBookViewHolder(View itemView)
    {
      super(itemView);
      imgView = (SimpleDraweeView) itemView.findViewById(R.id.book_trip_image);
      infoView = itemView.findViewById(R.id.book_trip_info);
      // Both fields look up book_trip_info, so they refer to the same view.
      ll_ticket_info = itemView.findViewById(R.id.book_trip_info);

      titleView = (TextView) itemView.findViewById(R.id.textview_title);
      priceView = (TextView) itemView.findViewById(R.id.price);// 价格
      priceView.setVisibility(View.VISIBLE);
      contentDescView = (TextView) itemView.findViewById(R.id.textview_content);

      distanceView = (TextView) itemView.findViewById(R.id.textview_distance);

      scoreRating = (RatingBar) itemView.findViewById(R.id.footprint_rating);

      timeView = (TextView) itemView.findViewById(R.id.textview_time);
      timeView.setVisibility(View.GONE);
      avisTextView = (TextView) itemView.findViewById(R.id.textview_avis);
      readNumber = (TextView) itemView.findViewById(R.id.textview_read);
      likeNumber = (TextView) itemView.findViewById(R.id.textview_like);
      // coupTextView and couText (below) both look up R.id.percentage, so they are the same
      // TextView. The later writes through coupTextView decide what it finally shows.
      coupTextView = (TextView) itemView.findViewById(R.id.percentage);

      distanceView.setVisibility(View.VISIBLE);

      giftTv = (TextView) itemView.findViewById(R.id.textview_boobuz_gift);
      netImageView = (ImageView) itemView.findViewById(R.id.img_net);

      starLayout = itemView.findViewById(R.id.layout_star);
      starView = (ImageView) itemView.findViewById(R.id.imageview_star);
      couText = (TextView) itemView.findViewById(R.id.percentage);
    }

    /**
     * 设置 item 数据
     *
     * @param bean     数据
     * @param position position
     * @param isHotel  是否是是酒店
     */
    private void fillTravelBook(MainPageCommonBean bean, final int position, boolean isHotel)
    {
      // This default star count is used whenever the bean's value falls outside 1..5.
      int starNum = 5;

      if (!isHotel) {
        ImageLoader.loadImage(imgView, bean.getImgUrl(), R.drawable.poiphoto_100);
        starLayout.setVisibility(View.GONE);
      } else {
        ImageLoader.loadImage(imgView, bean.getImgUrl(), R.drawable.poiphoto_50);
        // The drawable is resolved by name at run time. For example, m_nStarCuisine 3 gives
        // "icon_star3_night", while 0 or 7 falls back to 5 and gives "icon_star5_night".
        // getIdentifier returns 0 when no drawable has that name.
        if (bean.m_bHasStarCuisine) {
          starLayout.setVisibility(View.VISIBLE);
          if (bean.m_nStarCuisine >= 1 && bean.m_nStarCuisine <= 5) {
            starNum = bean.m_nStarCuisine;
          }
          starView.setImageResource(mContext.getResources().
                  getIdentifier("icon_star" + starNum + "_night", "drawable", mContext.getPackageName()));
          // The summary is limited to two lines only in the starred-hotel branch.
          contentDescView.setMaxLines(2);
        } else {
          starLayout.setVisibility(View.GONE);
        }

        // m_nCoupon is treated as the percentage still paid. A value of 100 means no discount and
        // hides the badge; 80 shows "-20%" and 35 shows "-65%".
        if (bean.m_nCoupon == 100) {
          couText.setVisibility(View.GONE);
        } else {
          couText.setVisibility(View.VISIBLE);
          couText.setText("-" + (100 - bean.m_nCoupon) + "%");
        }
      }

      titleView.setText(bean.m_strTitle);
      // The review count is joined directly to the localized sAvis string, with no separator added
      // here.
      avisTextView.setText(bean.m_nReviewNumber + mContext.getString(R.string.sAvis));
      readNumber.setText(bean.m_nReadNumber + "");
      likeNumber.setText(bean.m_nLikeNumber + "");
      scoreRating.setRating(bean.m_fRank);

      contentDescView.setText(bean.m_strSummary);
      distanceView.setText(bean.getDistanceStr());

      // Outside the isHotel branch, the same coupon rule is applied to every card, sights
      // included.
      coupTextView.setVisibility(View.VISIBLE);
      if (bean.m_nCoupon == 100) {
        coupTextView.setVisibility(View.GONE);
      } else {
        coupTextView.setVisibility(View.VISIBLE);
        coupTextView.setText("-" + (100 - bean.m_nCoupon) + "%");
      }

      imgView.setVisibility(View.VISIBLE);
      // The network image is hidden here. Its listener forwards the tap to imgView, so both report
      // the same click id.
      netImageView.setVisibility(View.GONE);

      netImageView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          imgView.performClick();
        }
      });
      // Listeners are replaced on every bind so the callback receives the position this holder
      // currently shows.
      imgView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View arg0)
        {
          if (clickBack != null)
            clickBack.clickBack(R.id.book_trip_image, position);
        }
      });
      infoView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View arg0)
        {
          if (clickBack != null)
            clickBack.clickBack(R.id.book_trip_info, position);
        }
      });
    }
  }

  //------------------------景点 餐饮 酒店 end
}
