/*
 * Shows a full-screen, swipeable preview of gallery items and lets the user pick them into the
 * shared selection list Bimp.tempSelectBitmap. onCreate runs initView, getIntentData and initData
 * in that order. The intent extras decide whether the pager shows a copy of the current selection
 * or the static list of one of two gallery screens, and which item opens first. Each page change
 * and each tap on the select or full-photo controls rereads or edits the shared selection, applies
 * the total, photo, video and duration limits, and posts changed items on the EventBus. Send
 * finishes with RESULT_OK; Back finishes without setting a result.
 */
package com.synoria.map;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.adapters.PicturePreviewAdapter;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.utils.Bimp;
import com.synoria.utils.FileUtils;
import com.synoria.utils.Tools;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumPreviewActivity extends BaseActivity implements View.OnClickListener
{

    private ViewPager mViewPager;
    private TextView indicateTv;
    private PicturePreviewAdapter mAdapter;
    private View topLayout;
    private View bottomLayout;
    /**
     * From the isPreview extra; when true the pager shows a snapshot of the current selection
     * instead of a gallery list.
     */
    private boolean isPreview;
    /**
     * Size of mList, cached once in initData and used as the denominator of the page indicator.
     */
    private int count;
    /**
     * Starting page from the position extra; it must be a valid index into mList or initData fails
     * on mList.get.
     */
    private int position;
    private Button sendTv;
    private Button selectBtn;
    private List<ImageItem> mList;
    /**
     * From the isAll extra (default true): picks LocalImageListActivity.dataList, otherwise
     * ShowAllPhotoActivity.dataList.
     */
    private boolean isAll;
    private Button fullPhotoSelectBtn;
    private View fullPhotoLayout;
    private View selectLayout;
    private TypedArray typedArray;
    /**
     * Set from the isChat extra; it controls the full-photo row and whether the send button reads
     * Send or Done with a count.
     */
    private boolean bFullPhoto = false;
    private TextView fullPhotoTipTv;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState)
    {
        // The full-screen flag is applied to the window before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_preview);
        // The order matters: initData reads the views bound by initView and the flags and position
        // read by getIntentData.
        initView();
        getIntentData();
        initData();
    }

    private void initView()
    {
        topLayout = findViewById(R.id.layout_title);
        bottomLayout = findViewById(R.id.layout_bottom);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        indicateTv = (TextView)findViewById(R.id.textview_indicate);
        sendTv = (Button) findViewById(R.id.btn_send);
        sendTv.setOnClickListener(this);
        findViewById(com.dorlanor.R.id.btnBack).setOnClickListener(this);
        selectBtn = (Button)findViewById(R.id.btn_select);
        selectBtn.setOnClickListener(this);
        findViewById(R.id.textview_select).setOnClickListener(this);
        fullPhotoLayout = findViewById(R.id.layout_full_photo);
        selectLayout = findViewById(R.id.layout_select);
        fullPhotoSelectBtn = (Button)findViewById(R.id.btn_full_photo_select);
        fullPhotoSelectBtn.setOnClickListener(this);
        fullPhotoLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        fullPhotoTipTv = (TextView)findViewById(R.id.textview_full_photo);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void initData()
    {
        // The attribute array obtained here is recycled in onDestroy.
        typedArray = ThemeChangeLogic.getViewTyped(AlbumPreviewActivity.this);
        // isShowOkBt at the end of initData sets the button text again, so this early text is
        // replaced before the screen is shown.
        if(bFullPhoto)
            sendTv.setText(com.dorlanor.R.string.sSend);
        // Preview mode copies the selection into a new list, so removing an item from
        // Bimp.tempSelectBitmap later does not shrink the pager. The other branches share the
        // gallery screen's static list by reference.
        if(isPreview)
        {
            mList = new ArrayList<ImageItem>();
            mList.addAll(Bimp.tempSelectBitmap);
        }
        else
        {
            if(isAll)
            {
                mList = LocalImageListActivity.dataList;
            }else
                mList = ShowAllPhotoActivity.dataList;
        }

        final ImageItem imageItem = mList.get(position);
        // The original-size row appears only in chat mode and only for non-video items. It shows
        // the item's length formatted by FileUtils.getFormatSize.
        if(!imageItem.isVideo() && bFullPhoto)
        {
            fullPhotoLayout.setVisibility(View.VISIBLE);
            fullPhotoTipTv.setText(String.format(getString(com.dorlanor.R.string.sOriginalPicture),
                                                 FileUtils.getFormatSize(imageItem.getLength())));
        }
        else
        {
            fullPhotoLayout.setVisibility(View.GONE);
        }

        // Membership and indexOf rely on ImageItem equality. The full-photo state comes from the
        // entry stored in the selection, not from the pager's own item.
        if(Bimp.tempSelectBitmap.contains(imageItem))
        {
            ImageItem itemRe = Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.indexOf(imageItem));
            selectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_selected));
            if(itemRe.isbSendFullPhoto())
                fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_selected));
            else
                fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_unselected));
        }
        else
        {
            selectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_unselected));
            fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_unselected));
        }

        count = mList.size();
		mAdapter = new PicturePreviewAdapter(this, mList, null);
        // A single tap hides or shows the top and bottom bars together; a double tap leaves them
        // unchanged.
        mAdapter.setOnItemClickListener(new PicturePreviewAdapter.OnItemClickListener()
        {

                @Override
                public void onItemClick(int postion, boolean bDouble)
                {
                    if (!bDouble)
                    {
                        if (topLayout.getVisibility() == View.VISIBLE)
                        {
                                topLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                                topLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
        });
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(position);
		// The indicator is 1-based: opening at position 0 of 12 items shows "1/12".
		indicateTv.setText((position+1)+"/"+count);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

			@Override
			@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
			public void onPageSelected(int position) 
			{
                // This repeats the initial-item setup from initData for whichever page becomes
                // current, so the controls always reflect the visible item.
                indicateTv.setText((position+1)+"/"+count);
                // The bottom bar is forced visible on every page change even if a tap hid it,
                // while the top bar keeps its state.
                bottomLayout.setVisibility(View.VISIBLE);
                final ImageItem imageItemT = mList.get(position);
                if(!imageItemT.isVideo() && bFullPhoto)
                {
                    fullPhotoLayout.setVisibility(View.VISIBLE);
                    fullPhotoTipTv.setText(String.format(getString(com.dorlanor.R.string.sOriginalPicture),
                                                                    FileUtils.getFormatSize(imageItemT.getLength())));
                }
                else
                {
                    fullPhotoLayout.setVisibility(View.GONE);
                }
                if(Bimp.tempSelectBitmap.contains(imageItemT))
                {
                    ImageItem itemRe = Bimp.tempSelectBitmap.get(Bimp.tempSelectBitmap.indexOf(imageItemT));
                    if(itemRe.isbSendFullPhoto())
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_selected));
                    else
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_unselected));

                    selectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_selected));
                }
                else
                {
                    selectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_unselected));
                    fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_unselected));
                }
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
        isShowOkBt();
    }

    private void getIntentData()
    {
        Intent it = getIntent();
        // The extras default to: not preview, position 0, the LocalImageListActivity list, and
        // non-chat mode.
        isPreview = it.getBooleanExtra("isPreview",false);
        position = it.getIntExtra("position", 0);
        isAll = it.getBooleanExtra("isAll", true);
        bFullPhoto = it.getBooleanExtra("isChat", false);
    }
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v)
    {
        switch (v.getId())
        {
                case com.dorlanor.R.id.btnBack:
                    finish();
                    break;
                case R.id.btn_send:
                    // No data goes into the result; the chosen items remain in
                    // Bimp.tempSelectBitmap.
                    setResult(RESULT_OK, null);
                    finish();
                    break;
                case R.id.layout_full_photo:
                case R.id.btn_full_photo_select:
                    // When the current item is already selected, its full-photo flag is toggled on
                    // the pager's item. Otherwise, choosing full photo also selects the item,
                    // subject to the total cap and the photo cap.
                    final ImageItem imageItem = mList.get(mViewPager.getCurrentItem());
                    if(Bimp.tempSelectBitmap.contains(imageItem))
                    {
                        imageItem.toggleBSendFullPhoto();
                        if(imageItem.isbSendFullPhoto())
                            fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_selected));
                        else
                            fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_unselected));
                    }
                    else
                    {
                        if(Bimp.tempSelectBitmap.size() >= Bimp.CAN_ADD_MAX_COUNT)
                        {
                            Tools.showToast(com.dorlanor.R.string.sMaxPicture);
                            break;
                        }
                        int videoSize = Bimp.includeVideoCount(Bimp.tempSelectBitmap);
                        int photoSize = Bimp.tempSelectBitmap.size() - videoSize;
                        if(photoSize >= Bimp.MAX_PHOTO_COUNT)
                        {
                            Tools.showToast(com.dorlanor.R.string.sMaxPicture);
                            break;
                        }
                        fullPhotoSelectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_selected));
                        imageItem.setbSendFullPhoto(true);
                        // Re-edited items have their server flag cleared and are posted on the
                        // EventBus before being added to the selection.
                        if(imageItem.ismReedit())
                        {
                            imageItem.setmReServer(false);
                            EventBus.getDefault().post(imageItem);
                        }
                        Bimp.tempSelectBitmap.add(imageItem);
                        selectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_selected));
                        isShowOkBt();
                    }
                    break;
                case R.id.layout_select:
                case R.id.btn_select:
                case R.id.textview_select:
                    // Deselecting clears the item's full-photo flag, removes it and refreshes the
                    // send button. Only re-edited items get their server flag set back to true,
                    // but the item is posted on the EventBus in every deselect.
                    ImageItem item = mList.get(mViewPager.getCurrentItem());
                    if(Bimp.tempSelectBitmap.contains(item))
                    {
                        item.setbSendFullPhoto(false);
                        Bimp.tempSelectBitmap.remove(item);
                        selectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_unselected));
                        isShowOkBt();
                        if(item.ismReedit())
                            item.setmReServer(true);
                        EventBus.getDefault().post(item);
                    }
                    else
                    {

						// Checks run in this order: the total cap, then the per-type cap (videos
						// counted by Bimp.includeVideoCount, photos as the rest), then the video
						// length. The first failing check shows a toast and leaves the selection
						// unchanged.
						if (Bimp.tempSelectBitmap.size()>=Bimp.CAN_ADD_MAX_COUNT){
							Tools.showToast(com.dorlanor.R.string.sMaxPicture);
							break;
						}

                        //已选图片里的视频文件
                        int videosize = Bimp.includeVideoCount(Bimp.tempSelectBitmap);

                        if(item.isVideo())
                        {
                            //已选视频总数为MAX_VIDEO_COUNT
                            if (videosize >= Bimp.MAX_VIDEO_COUNT){
                                String maxVideoTip = getString(com.dorlanor.R.string.sOnlyOneVideo);
                                Tools.showToast(String.format(maxVideoTip, Bimp.MAX_VIDEO_COUNT));
                                break;
                            }
                        }
                        else
                        {
                            //已选图片总数为MAX_PHOTO_COUNT
                            int photoSize = Bimp.tempSelectBitmap.size() - videosize;
                            if (photoSize>= Bimp.MAX_PHOTO_COUNT){
                                Tools.showToast(com.dorlanor.R.string.sMaxPicture);
                                break;
                            }
                        }

						// The duration is in milliseconds, so 121000 is 121 s. A 120.5 s video
						// passes and a 121.5 s video is rejected, even though the message is
						// formatted with 120.
						if (item.isVideo() && item.getVideoDuration()>121000L){
							String str = getString(com.dorlanor.R.string.sLessThanSecond);
							Tools.showToast(String.format(str,"120"));
							break;
						}

                        if(item.ismReedit())
                        {
                            item.setmReServer(false);
                            EventBus.getDefault().post(item);
                        }
						Bimp.tempSelectBitmap.add(item);
						selectBtn.setBackground(getResources().getDrawable(com.dorlanor.R.drawable.gallery_selected));
						isShowOkBt();
                    }
                    break;
                default:
                    break;
        }
    }
    public void isShowOkBt(){
        // The button is clickable only while at least one item is selected. When the selection is
        // empty it is also un-pressed so it does not stay highlighted.
        if(Bimp.tempSelectBitmap.size() > 0)
        {
            sendTv.setClickable(true);
            sendTv.setTextColor(getResources().getColor(com.dorlanor.R.color.blue_night));
        }
        else
        {
            sendTv.setTextColor(getResources().getColor(com.dorlanor.R.color.white));
            sendTv.setPressed(false);
            sendTv.setClickable(false);
        }
        // The conditional binds before the concatenation, so chat mode shows only Send. Otherwise
        // the text is Done plus a count; with 3 selected and a cap of 9 it reads "Done (3/9)".
        sendTv.setText(bFullPhoto ? getString(com.dorlanor.R.string.sSend) : getString(com.dorlanor.R.string.sDone) + " (" + Bimp.tempSelectBitmap.size() + "/" +
                       Bimp.CAN_ADD_MAX_COUNT + ")");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the attribute array taken in initData; this assumes initData ran during
        // onCreate.
        typedArray.recycle();
    }

}
