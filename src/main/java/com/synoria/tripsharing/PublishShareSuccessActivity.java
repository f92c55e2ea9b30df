/*
 * Confirmation screen shown after a sharing is published, offering a way back and two WeChat
 * shares. onCreate reads a WechatShareBean from the "wechatShareBean" extra and passes "sharing"
 * to SynoriaApplication.destoryActivity before building its views. The back button and the
 * share-to-sharing option both just finish. Each WeChat option loads the bean's image URI as a 50
 * by 50 bitmap and, once it arrives, hands the bean's page URL, name, content and that bitmap to
 * Tools.wechatShareWeb.
 */
package com.synoria.tripsharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.tripsharing.bean.WechatShareBean;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;
import com.facebook.fresco.helper.ImageLoader;
import com.facebook.fresco.helper.listener.IResult;

public class PublishShareSuccessActivity extends BaseActivity implements View.OnClickListener{
    private Context mContext;
    private ImageView imgBack;
    private LinearLayout llShareToSharing;
    private LinearLayout llShareToWechatMoment;
    private LinearLayout llShareToWechatFriend;

    /**
     * Read once in onCreate; both WeChat branches of onClick take all of their share data from it.
     */
    WechatShareBean mWechatShareBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_success);
        mWechatShareBean = (WechatShareBean) getIntent().getSerializableExtra("wechatShareBean");
        mContext = this;
        // Called before initView, so it runs before this screen's own views are looked up.
        SynoriaApplication.destoryActivity("sharing");
        initView();
    }

    private void initView(){
        imgBack = (ImageView)findViewById(R.id.img_back);
        llShareToSharing = (LinearLayout)findViewById(R.id.ll_share_to_sharing);
        llShareToWechatMoment = (LinearLayout)findViewById(R.id.ll_share_to_wechat_moment);
        llShareToWechatFriend = (LinearLayout)findViewById(R.id.ll_share_to_wechat_friend);
        imgBack.setOnClickListener(this);
        llShareToSharing.setOnClickListener(this);
        llShareToWechatFriend.setOnClickListener(this);
        llShareToWechatMoment.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_back:
                finish();
                break;
            case R.id.ll_share_to_sharing:
                // Behaves exactly like the back button: it closes this screen and starts nothing.
                finish();
                break;
            case R.id.ll_share_to_wechat_moment:
                mWechatShareBean.getUri();
                // The share starts inside onResult, only after the thumbnail has loaded; this
                // branch passes 1 as the second argument to wechatShareWeb.
                ImageLoader.loadImage(mContext, mWechatShareBean.getUri(), 50, 50, new IResult<Bitmap>(){
                    @Override
                    public void onResult(Bitmap result) {
                        Tools.wechatShareWeb(PublishShareSuccessActivity.this,1,
                                mWechatShareBean.getWebPageURL(),
                                mWechatShareBean.getSharingName(),
                                mWechatShareBean.getSharingContent(),result);
                    }
                });

                break;
            case R.id.ll_share_to_wechat_friend:
                // Same flow as the moment option, except that it passes 0 instead of 1 as the
                // second argument.
                ImageLoader.loadImage(mContext, mWechatShareBean.getUri(), 50, 50, new IResult<Bitmap>(){
                    @Override
                    public void onResult(Bitmap result) {
                        Tools.wechatShareWeb(PublishShareSuccessActivity.this,0,
                                mWechatShareBean.getWebPageURL(),
                                mWechatShareBean.getSharingName(),
                                mWechatShareBean.getSharingContent(),result);
                    }
                });
                break;

        }
    }
}
