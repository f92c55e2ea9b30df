/*
 * Binds a list of ExperienceInfo entries into ListView rows. Each row shows a title, content,
 * rating, distance and address, author info and attached photos, or a send-state banner for
 * entries not yet uploaded. setData loads new data: outside personal mode it puts unsent entries
 * from the local database at the front, then removes entries from hidden users before refreshing
 * the list. getView inflates or reuses a row, resets its author views and hands off to
 * ViewHolder.fillView, which also sets up click, delete-dialog and retry listeners. Address
 * lookups are posted to an application-wide handler, and the result comes back through mHandler,
 * which checks the row's tag before writing.
 */
package com.synoria.chat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.buz.R;
import com.synoria.chat.bean.ExperienceInfo;
import com.synoria.chat.bean.ExperienceSaveBean;
import com.synoria.chat.bean.ScrollToLastCallback;
import com.synoria.chat.bean.SendExperienceBean;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.logic.ExperienceUtils;
import com.synoria.db.OperDb;
import com.synoria.map.ImgPreviewActivity;
import com.synoria.map.adapters.ClickCallBack;
import com.synoria.map.adapters.SetUserInfoCallBack;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.taxi.adapters.PoiInfoPhotoAdapter;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;
import com.synoria.views.CustomLayoutManager;
import com.synoria.views.CustomUrlTextView;
import com.synoria.views.DelDialog;
import com.synoria.views.SlideBackRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ExperienceListAdapter extends BaseAdapter {
	/**
	 * Also cast to Activity in getView and used to start activities, so it must be an Activity.
	 */
	private Context mContext;
	/**
	 * Backing list, held by reference and changed in place: setData adds and removes entries, and
	 * the listeners update send state, deletion and author info on its entries.
	 */
	private List<ExperienceInfo> experienceBeans;
	private LayoutInflater mInflater;
	/**
	 * Map position read once in the constructor; every row's distance is measured from it, and it
	 * is not refreshed afterwards.
	 */
	private float centerx;
	private float centery;
	/**
	 * Fixed at construction. It hides author photo and name, shows the personal time view, and
	 * skips the unsent-entry merge in setData.
	 */
	private boolean isPersonal;
	private String typeName;
    /**
     * The near-end callback in getView runs only when both listView and scrollBack are set.
     */
    private ListView listView;
    private ScrollToLastCallback scrollBack;
    /**
     * Reassigned on each bind that builds an ExperienceRecyclerAdapter, so it holds the adapter of
     * the most recently bound row.
     */
    private ExperienceRecyclerAdapter adapter;
    public String userString;
    /**
     * Raw rows from the database and their converted form. Both are rebuilt on each getUnSendData
     * call.
     */
    private List<ExperienceSaveBean> allUnSendExperience;
    private List<ExperienceInfo> unSendBean;
    
    /**
     * Read only by setData, so a change made through setNotSeeExperienceUser has an effect at the
     * next setData call.
     */
    private List<Long> notSeeExpUserId = new LinkedList<Long>();

    boolean upReturn=true;
    /**
     * The what code of the address-result message sent from the lookup runnable in fillView.
     */
    private final int GET_ADDRESS = 1;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * adapter must be created on the UI thread for handleMessage to touch views.
     */
    Handler mHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
    		 switch (msg.what)
    		 {
    		 case GET_ADDRESS:
    			 TextView cityText;
    			 int tag;
    			 String address;
    			 
    			 // obj carries the city TextView, arg1 the row position the lookup was made for,
    			 // and the bundle carries the address under "city".
    			 cityText = (TextView) msg.obj;
    			 tag = msg.arg1;
    			 address = ( String ) msg.getData().getSerializable("city");
    			 
    			 // only update the view if it still shows the same row
    			 if(null != cityText)
    			 {
		  			// fillView rewrites this tag to the row position on every bind, so a recycled
		  			// row now bound to another position fails this check.
		  			if (tag == (Integer)cityText.getTag())
		    		{ 
		  	  			cityText.setVisibility(View.VISIBLE);
		    			cityText.setText(address);
		    		}
    			 }
    			 break;
    		 }
    	}
   };
    
	
	public ExperienceListAdapter(List<ExperienceInfo> experienceBeans, Context mContext, boolean isPersonal, String typeName) {
		this.typeName = typeName;
		this.experienceBeans = experienceBeans;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
        MPoint mPoint = CTopWnd.GetPosition();
        centerx = mPoint.x;
        centery = mPoint.y;
        this.isPersonal = isPersonal;
	}
	
	public void setListView(ListView listView) {
        this.listView = listView;
    }
	
	public void setScrollListener(ScrollToLastCallback callBack) {
        this.scrollBack = callBack;
    }
	
	public void setUserString(String userString){
		this.userString= userString;
	}

	@Override
	public int getCount() {
        return  experienceBeans != null? experienceBeans.size() : 0;
	}
	
	/**
	 * Replaces the list's contents with a copy of the given ids. Rows already shown stay until
	 * setData runs again.
	 */
	public void setNotSeeExperienceUser(List<Long> userIds) {
	    notSeeExpUserId.clear();
	    notSeeExpUserId.addAll(userIds);
	}

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds one inflated row's views; it is stored as the row's tag and its fields are assigned
     * once in getView.
     */
    class ViewHolder
	{
		private CustomUrlTextView expContent;
        private TextView expTitle;
        private TextView sendState;
		private TextView expCity,expTime;
		private TextView expNickName;
		private TextView personalTime;
		private CircleImageView expUserPhoto;
		private TextView expCorrectNum , expReplyNum;
		private View expLikeView,expReplyView;
        private  SlideBackRecyclerView expRecycler;
        private ImageView likeImg;
        private TextView distance;
        private View nameTimeView;
        private View stateLayout, correctLayout;
        private View rootView;
        private View viewLayout;
        private RatingBar rank;

        /**
         * Rebinds every view for bean at pos. Because rows are recycled, each branch sets both the
         * shown and the hidden state and replaces or clears listeners.
         */
        public void fillView(final ExperienceInfo bean,final int pos)
        {
            expContent.setListLongClick(experienceBeans,pos);
            rank.setRating(bean.getRank());
            // Deleted entries keep their slot in the list, and only their content is hidden, so
            // positions captured by other rows' listeners stay valid.
            if(bean.isDelete()){
                viewLayout.setVisibility(View.GONE);
            }else {
                viewLayout.setVisibility(View.VISIBLE);
            }
            // The listeners capture pos and read experienceBeans at click time, not the bean
            // passed in here.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickEvent(pos);
                }
            });
            rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return longClickEvent(pos);
                }
            });
            expContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.performClick();
                }
            });
            // Send state 0 shows the like/comment layout. Any positive state shows the banner
            // instead: 1 is sending, 2 offers a retry on tap, 3 shows a tip string.
            if(bean.getSendState()>0){
                correctLayout.setVisibility(View.GONE);
                stateLayout.setVisibility(View.VISIBLE);
                if(bean.getSendState()==1){
                    sendState.setText(mContext.getString(com.dorlanor.R.string.sSending));
                    // Clearing is needed because the recycled row may still carry the retry
                    // listener of a failed entry.
                    sendState.setOnClickListener(null);
                }else if(bean.getSendState()==2){
                    sendState.setText(mContext.getString(com.dorlanor.R.string.sSendFailClickAgain));
                    // The retry marks the list entry as sending and changes the text at once,
                    // without notifyDataSetChanged, then sends the bean with auto-send set.
                    sendState.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SendExperienceBean sendExperienceBean=ExperienceUtils.expBean2SendExpBean(bean);
                            experienceBeans.get(pos).setSendState(1);
                            sendState.setText(mContext.getString(com.dorlanor.R.string.sSending));
                            sendExperienceBean.setAutoSend(true);
                            ExperienceUtils.sendExperience(sendExperienceBean);
                        }
                    });
                }else if(bean.getSendState()==3){
                    sendState.setText(mContext.getString(com.dorlanor.R.string.s3G4GSendTip));
                    sendState.setOnClickListener(null);
                }
            }else {
                correctLayout.setVisibility(View.VISIBLE);
                stateLayout.setVisibility(View.GONE);
            }
            expTitle.setText(bean.getTitle());
            // Null or empty content hides the view entirely, so the row loses that line.
            if (TextUtils.isEmpty(bean.getContent()))
                expContent.setVisibility(View.GONE);
            else {
                expContent.setText(bean.getContent());
                expContent.setVisibility(View.VISIBLE);
            }

            // Tagged before the lookup is posted; mHandler compares arg1 against this tag.
            expCity.setTag( pos );
        	// A zero on either coordinate counts as no location, and both distance and city are
        	// then hidden.
        	if( (bean.getX() != 0) && (bean.getY() != 0))
        	{
                String disStr = SearchLogic.getInstance().getDis((float) bean.getX(), (float) bean.getY(), centerx, centery);
                distance.setText(disStr);
                expCity.setVisibility(View.VISIBLE);
                distance.setVisibility(View.VISIBLE);
	        	// With a city, the text is filled later by mHandler. Without one it is cleared at
	        	// once.
	        	if(!TextUtils.isEmpty(bean.getCity()))
				{
					// resolve the address off the UI thread, then hand it to mHandler
					SynoriaApplication.zorroHandler.post(new Runnable() {
						@Override
						public void run() {
                            final String address = CTopWnd.GetAddressFromDBstrWithPos( bean.getCity(), (float) bean.getX(), (float) bean.getY() );
                            Message message = mHandler.obtainMessage();
                            message.arg1 = pos;
                            message.what = GET_ADDRESS;
                            message.obj = expCity;
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("city",address);
                            message.setData(bundle);				
	                        mHandler.sendMessage(message);
						}
					});
	    		}
	        	else
                    expCity.setText("");
        	}
        	else
        	{
        	    distance.setVisibility(View.GONE);
        	    expCity.setVisibility(View.GONE);
                if ((Integer)expCity.getTag() == pos){
                    expCity.setText("");
                }
        	}
        	// The creation time is divided by 1000 to pass seconds, e.g. 1,700,000 becomes 1,700.
        	if(!isPersonal) {
                expTime.setText( Tools.getChatShowTimeStr( mContext, bean.getCreateTime() / 1000 ) );
                // If either name or photo is missing, fillUserInfo fetches them. The callback
                // copies name and url into every list entry with that user id, so later binds take
                // the else branch.
                if(TextUtils.isEmpty( bean.getNickName() ) || TextUtils.isEmpty( bean.getUserPhoto() )){
                    Tools.fillUserInfo(mContext, bean.getUserId(), expNickName, expUserPhoto, new SetUserInfoCallBack() {
                        @Override
                        public void setUserInfo(String name, String url, long userId) {
                            for (int i = 0; i < experienceBeans.size(); i++) {
                                if (experienceBeans.get( i ).getUserId() == userId) {
                                    experienceBeans.get( i ).setNickName( name );
                                    experienceBeans.get( i ).setUserPhoto( url );
                                }
                            }
                        }
                    });
                }else {
                    // getView tags both views with the user id as a string. The parse and compare
                    // keep the photo and name from landing on a row bound to another author.
                    if(Long.parseLong( expNickName.getTag().toString() ) == bean.getUserId()){
                        expNickName.setText( bean.getNickName() );
                    }
                    if(Long.parseLong( expUserPhoto.getTag().toString() ) == bean.getUserId()){
                        // Lazy setup of the shared bitmap loader before its first use.
                        if (SynoriaApplication.userBitMapUtils == null) {
                            Tools.configUserBitmap(mContext);
                        }
                        SynoriaApplication.userBitMapUtils.display(expUserPhoto, bean.getUserPhoto());
                    }
                }
        		expUserPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
                        // Gathers the user id of every row in list order, duplicates included, and
                        // opens the contact page at this row's author.
                        List<Long> userIdList = new ArrayList<Long>();
                        for (int i = 0; i < experienceBeans.size(); i++) {
                            userIdList.add(experienceBeans.get( i ).getUserId());
                        }
                        ContactLogic.getInstance().jump2ContactInfopage(mContext, userIdList, bean.getUserId(), null);
					}
				});
        	}
        	else {
        		personalTime.setText( Tools.getChatShowTimeStr( mContext, bean.getCreateTime() / 1000 ) );
        		
        	}
        	expCorrectNum.setText( "" + bean.getLikeNumber() );

            expReplyNum.setText( bean.getCommentNum() + mContext.getString( com.dorlanor.R.string.sAvis));
            // A new layout manager is built per bind, because a RecyclerView cannot share one with
            // another view.
            CustomLayoutManager layoutManager = new CustomLayoutManager( mContext );
                layoutManager.setOrientation( LinearLayoutManager.HORIZONTAL );
            // Unsent entries take their media from the photo and video strings. Sent entries use
            // the attachment photo list, and only those get the preview click.
            if (bean.getSendState()!=0){
                if( TextUtils.isEmpty( bean.getPhotoString() ) )
                 setNoAdapter();
                else {
                    List<ImageItem> imageItems=ExperienceUtils.photoString2ImageItem(bean.getPhotoString(),bean.getVideoString());
                    if(imageItems.size()>0){
                        expRecycler.setVisibility( View.VISIBLE );
                        PoiInfoPhotoAdapter adapter=new PoiInfoPhotoAdapter( mContext,imageItems, null );
                        // The max count equals the item count, so every converted image is shown.
                        adapter.setMaxCount( imageItems.size() );
                        expRecycler.setLayoutManager(layoutManager);
                        expRecycler.setAdapter(adapter);
                    }else setNoAdapter();
                }

            }else {
                if( bean.getAttachmentBeans() != null )
                {
                    final List<PhotoInfo> photos = bean.getPhotoList();
                    if( photos == null || photos.size() == 0 )
                    {
                        setNoAdapter();
                    } else
                    {
                        adapter = new ExperienceRecyclerAdapter( photos, mContext );
                        expRecycler.setLayoutManager( layoutManager );
                        adapter.setOnItemClickListener( new ExperienceRecyclerAdapter.ExpOnItemClickListener() {
                            @Override
                            public void onItemClick( int position ) {
                                Intent intent = new Intent( mContext, ImgPreviewActivity.class );
                                intent.putExtra( "clickPos", position );
                                // The cast means the photo list must be Serializable at runtime,
                                // or this throws ClassCastException.
                                intent.putExtra( "linePictures", (Serializable) photos );
                                intent.putExtra( "title", mContext.getString( com.dorlanor.R.string.sExperienceDetail ) );
                                mContext.startActivity( intent );
                            }
                        } );
                        expRecycler.setAdapter( adapter );
                        // Installed after the adapter, and the recycler is shown only once it has
                        // content.
                        expRecycler.setHasFixedSize( true );
                        expRecycler.setVisibility( View.VISIBLE );
                    }

                } else{
                    setNoAdapter();
                }

            }

        }

        /**
         * Installs an empty adapter and hides the recycler, so a recycled row drops the previous
         * row's photos.
         */
        public void setNoAdapter(){
            LinearLayoutManager layoutManager = new LinearLayoutManager( mContext );
            layoutManager.setOrientation( LinearLayoutManager.HORIZONTAL );
            adapter=new ExperienceRecyclerAdapter( null,mContext);
            expRecycler.setLayoutManager(layoutManager);
            expRecycler.setAdapter(adapter);
            expRecycler.setHasFixedSize( true );
            expRecycler.setVisibility( View.GONE );
        }

        public void clickEvent(int pos) {
            if (experienceBeans.get( pos ).getSendState() == 0) {
            }

        }

        /**
         * Returns true, consuming the long press, when the dialog opens. It returns false while
         * the entry is sending, so the press is not consumed.
         */
        public boolean longClickEvent(final int position) {
            final ExperienceInfo experienceInfo = experienceBeans.get( position);
            // an experience that is still being sent cannot be deleted
            if (experienceInfo.getSendState() == 1)
                return false;
            // Compares the entry's author with the logged-in user. The flag goes to the dialog
            // and, along with isPersonal, is stored on the entry before the dialog opens.
            boolean isMine=false;
            if(experienceInfo.getUserId()==SettingUtil.getInstance().getUserId())
                isMine=true;
            experienceInfo.setPersonalExp( isPersonal);
            experienceInfo.setMineExp( isMine);

            final DelDialog delDialog = new DelDialog(mContext);
           delDialog.showDelExpDialog(new DelDialog.DelDialogCallback() {
                @Override
                public void onClickBack(int layoutId) {
                    switch (layoutId) {
                        case R.id.del_view:
                            // A callback value of 1 is treated as success. The entry's
                            // comma-separated photo and video lists are split and passed to
                            // deletePic.
                            ExperienceUtils.deleteExperience(experienceInfo, new ClickCallBack() {
                                @Override
                                public void onCallBack(int pos) {
                                    if (pos == 1) {
                                        SendExperienceBean sendExperienceBean=new SendExperienceBean();
                                        if(experienceInfo!=null){
                                            if(!TextUtils.isEmpty( experienceInfo.getPhotoString() )){
                                                String []photoString=experienceInfo.getPhotoString().split( "," );
                                                sendExperienceBean.setPhotoArray( photoString );
                                            }

                                            if(!TextUtils.isEmpty( experienceInfo.getVideoString() )){
                                                String []getVideoString=experienceInfo.getVideoString().split( "," );
                                                sendExperienceBean.setVideoArray( getVideoString );
                                            }

                                            ExperienceUtils.deletePic(sendExperienceBean);
                                        }
                                        // Marks the entry deleted, then reruns setData on the same
                                        // list. This merges unsent entries again and refilters
                                        // hidden users before the refresh.
                                        experienceBeans.get(position).setDelete( true );
                                        setData(experienceBeans);
                                    }
                                }
                            });
                            // The dialog closes right after the delete request is made, before its
                            // callback runs.
                            delDialog.dismiss();
                            break;
                        case com.dorlanor.R.id.cancel_view:
                                delDialog.dismiss();
                        default:
                            break;
                    }
                }

            }, isMine);
            return true;
        }

    }
	
	
	/**
	 * Keeps the caller's list by reference, so the additions and removals below change that list.
	 * Order matters: getUnSendData first removes server copies of unsent entries, and then the
	 * unsent versions are put in front, e.g. server [A,B] with unsent [U] gives [U,A,B].
	 */
	public void setData(List<ExperienceInfo> experienceInfos)
    {
        this.experienceBeans = experienceInfos;
        if (!isPersonal) {
            getUnSendData();
            if (experienceBeans == null) {
                experienceBeans = new LinkedList<ExperienceInfo>();
            }
            if (unSendBean != null && unSendBean.size() > 0) {
                experienceBeans.addAll(0, unSendBean);
            }
        }
        
        // drop experiences of users whose experiences should not be shown
        if (notSeeExpUserId.size() > 0) {
            for (int i =0; i < notSeeExpUserId.size(); i++) {
                long userId = notSeeExpUserId.get(i);
                // Stepping j back after a removal re-checks the entry that shifted into slot j,
                // e.g. [X1,X2,Y] hiding X removes X1, then X2, and keeps Y.
                for (int j = 0; j < experienceBeans.size(); j++) {
                    if (experienceBeans.get(j).getUserId() == userId) {
                        experienceBeans.remove(j);
                        j--;
                    }
                }
            }
        }
        
         notifyDataSetChanged();
    }

    /**
     * Loads every unsent experience saved locally. Any current entry with a matching flag time is
     * removed, so the unsent version replaces it instead of showing twice. With no unsent rows,
     * unSendBean stays an empty list.
     */
    public void getUnSendData(){
        unSendBean=new LinkedList<>(  );
        allUnSendExperience =OperDb.getInstance().getAllUnSendExperience();
        if(allUnSendExperience!=null&&allUnSendExperience.size()>0){
            for (int i = 0; i < allUnSendExperience.size(); i++) {
                ExperienceSaveBean experienceSaveBean=allUnSendExperience.get( i );
                if(experienceBeans!=null&&experienceBeans.size()>0){
                    for (int j = 0; j <experienceBeans.size(); j++) {
                        if(experienceBeans.get( j).getFlagTime()==experienceSaveBean.getFlagTime()){
                            experienceBeans.remove( j );
                        }
                    }
                }
            }
           unSendBean=ExperienceUtils.saveExpBean2ExpInfo( allUnSendExperience,0,false );
        }
    }

    /**
     * Rebinds the recycled row for position; the personal-mode visibility is set only at
     * inflation, because isPersonal never changes after construction.
     */
    @Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
        if(view == null)
        {
            holder = new ViewHolder();
            // Inflated with no parent, and the result is cached through the holder set as the
            // view's tag below.
            view = mInflater.inflate(R.layout.experience_item_list, null);
            holder.expTitle=(TextView)view.findViewById( R.id.experience_title );
            holder.expContent=(CustomUrlTextView) view.findViewById( R.id.experience_content );
            holder.expCity=(TextView) view.findViewById( R.id.experience_city );
            holder.expTime=(TextView)view.findViewById( R.id.experience_time );
            holder.expNickName=(TextView)view.findViewById( R.id.experience_name );
            holder.expUserPhoto=(CircleImageView)view.findViewById( R.id.experience_photo );
            holder.expCorrectNum=(TextView)view.findViewById( R.id.experience_correct_text );
            holder.expReplyNum=(TextView)view.findViewById( R.id.experience_reply_text );
            holder.expLikeView=view.findViewById( R.id.experience_like );
            holder.expReplyView=view.findViewById( R.id.experience_reply );
            holder.expRecycler=(SlideBackRecyclerView)view.findViewById( com.dorlanor.R.id.recyclerview );
            holder.likeImg=(ImageView)view.findViewById( R.id. like_iamge );
            holder.distance=(TextView)view.findViewById( com.dorlanor.R.id. textview_distance);
            holder.nameTimeView=view.findViewById( R.id.time_name_view );
            holder.personalTime=(TextView)view.findViewById(R.id.personal_time);
            holder.sendState=(TextView)view.findViewById( R.id.send_state );
            holder.stateLayout=view.findViewById( R.id.state_layout );
            holder.correctLayout=view.findViewById( R.id.correct_layout );
            // Content is limited to two lines, ending with an ellipsis when longer.
            holder.expContent.setMaxLines( 2 );
            holder.expContent.setEllipsize( TextUtils.TruncateAt.valueOf( "END" ) );
            holder.rootView=view.findViewById( R.id.poi_info_single );
            holder.viewLayout=view.findViewById( R.id.view_layout );
            holder.rank=(RatingBar)view.findViewById( R.id.experience_rating );
            if(isPersonal){
                holder.expUserPhoto.setVisibility( View.GONE );
                holder.expNickName.setVisibility( View.GONE );
                holder.personalTime.setVisibility( View.VISIBLE );
                holder.nameTimeView.setVisibility( View.GONE );
            }else {
                holder.expUserPhoto.setVisibility(View.VISIBLE);
                holder.expNickName.setVisibility( View.VISIBLE );
                holder.personalTime.setVisibility( View.GONE );
                holder.nameTimeView.setVisibility( View.VISIBLE );
            }
            view.setTag(holder);

        }
        else {
            holder = (ViewHolder) view.getTag();
        }
		
		// These tags must be set before fillView, which parses them back as longs to guard the
		// author views.
		holder.expNickName.setTag("" + experienceBeans.get(position).getUserId());
		holder.expUserPhoto.setTag("" + experienceBeans.get(position).getUserId());

		// Casts mContext to Activity, so an adapter built with any other Context throws here.
		TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
		// Author photo and name are reset before each bind, so a recycled row does not show the
		// previous author while fillUserInfo is still running.
		holder.expUserPhoto.setImageBitmap(null);
		// default user photo from the theme attributes
		holder.expUserPhoto.setImageDrawable(typedArray.getDrawable(238));
		holder.expNickName.setText("");

		holder.fillView(experienceBeans.get(position),position);

		// notify when the list is scrolled near its end
		if(listView!=null&& scrollBack!=null){
            // With fewer than 20 rows the lower bound is negative, so this fires on every bind,
            // e.g. 5 rows give -15 <= end.
            int  end = listView.getLastVisiblePosition();
            // Fires while the last visible position lies within the last 20 rows. For example,
            // with 50 rows it fires for end 30 through 50. It can fire once per bound row in that
            // range, with the row position as the argument.
            if(( getCount()-20)<=end&&end<=getCount()){
                scrollBack.onScrollToLast(position);
            }

        }
		return view;
	}
}
