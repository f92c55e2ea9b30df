/*
 * Shows a match screen between the current user and another user, whose id and nickname arrive as
 * intent extras. The nickname is formatted into both the message and the button text. Each avatar
 * is filled through Tools.fillUserInfo only for a positive id. The match button opens the other
 * user's contact page and then closes. The finish button and Back only close. Every exit goes
 * through dismiss().
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.CircleImageView;

public class BoobuzMatchActivity extends BaseActivity {
    private Context mContext;
    private CircleImageView userAvatr;
    private CircleImageView mineAvtar;
    private TextView matchText;
    private TextView matchBtnText;

    private long userId;
    private String nickName;
    private View viewMatchUser;

     @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_boobuz_match);
         mContext = this;
         getIntentData();
         initView();
     }

     private void getIntentData(){
         Intent intent = getIntent();
         if (intent != null){
             // A missing userId defaults to 0, which skips the other user's avatar load below.
             userId = intent.getLongExtra("userId",0);
             nickName = intent.getStringExtra("nickName");
         }
     }

     private void initView(){
         mineAvtar =  findViewById(R.id.mine_avtar);
         userAvatr =  findViewById(R.id.user_avtar);
         matchText =  findViewById(R.id.match_text);
         matchBtnText =  findViewById(R.id.matchBtn);

         matchText.setText(String.format(getString(com.dorlanor.R.string.sNewMatchContent),nickName));
         matchBtnText.setText(String.format(getString(com.dorlanor.R.string.sNewMatchButton),nickName));


         matchBtnText.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // Passes the stored userId, with empty strings and 0 for the remaining arguments,
                 // then closes this screen.
                 ContactLogic.getInstance().jump2contactInfoPage(mContext,userId,"","",0);
                 dismiss();
             }
         });

         // Avatars load only for positive ids; a zero or negative id leaves the view as laid out.
         if (userId > 0){
             Tools.fillUserInfo(BoobuzMatchActivity.this, userId, null, userAvatr, null);
         }

         long mineId = SettingUtil.getInstance().getUserId();
         if (mineId >0){
             Tools.fillUserInfo(BoobuzMatchActivity.this,mineId,null, mineAvtar, null);
         }

         findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 dismiss();
             }
         });

     }

    public void dismiss(){
        finish();
    }

    /**
     * Back is routed through dismiss(), so every exit ends the same way.
     */
    @Override
    public void onBackPressed() {
        dismiss();
    }
}
