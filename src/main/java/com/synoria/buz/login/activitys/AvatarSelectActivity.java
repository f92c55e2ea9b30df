/*
 * Lets the user pick an avatar from a grid whose image set follows the stored gender. It works in
 * one of two modes, chosen by whether the launching intent carries a "position" extra. With the
 * extra, that avatar number is preselected, and a tap returns the new number and the gender flag
 * to the caller through setResult. Without it, the current profile is fetched from the server
 * first, and a tap sends the whole profile back with only the avatar changed, then stores the new
 * avatar locally and closes on success. Avatar numbers here are 1-based while grid positions are
 * 0-based.
 */
package com.synoria.buz.login.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.buz.login.adapters.AvatarAtapter;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.utils.Constant;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Avatar Select
 * */
public class AvatarSelectActivity extends SwipeBackActivity {
    private GridView girdView;
    private Context context=this;

    private AvatarAtapter avatarAdapter;
    /**
     * Image set for the grid, picked in initData from the gender; only genders 0, 1 and 2 assign
     * it.
     */
    private int[] avatarArrs;

    private Intent intent;

    private int avatarPosition;
    /**
     * Holds a 0-based grid index after loading or preselection, but a 1-based avatar number once
     * an item is tapped; each path sets it before reading it.
     */
    private int checked;

    /**
     * Profile values filled only by a successful getBoobuzInfor and sent back unchanged by
     * editBoobuzInfor, so the edit request relies on the load having finished.
     */
    private String city;
    private String country;
    private String language;
    private String avatar;
    private String category;

    private String visible;

    private boolean bMale;//性别，区分选择男孩、还是女孩的头像


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_select);

        initView();
    }

    private void initView(){
        TextView top_bar_title=(TextView) findViewById(R.id.top_bar_title);
        top_bar_title.setText(getString(R.string.sAvatar));


        girdView=(GridView)findViewById(R.id.girdView);

        initData();
        clickListener();

    }

    private void initData() {
        SettingUtil.getInstance().getUserId();
        // Genders 1 and 0 both use the male set with bMale true; gender 2 uses the female set and
        // leaves bMale false, which later selects the female mapping in getAvatarNoForServer.
        int gender = SettingUtil.getInstance().getGender();
        if(gender == 1){
            bMale = true;
            avatarArrs = Constant.boobuz_man_avatar;
        }
        if(gender==2){
            avatarArrs = Constant.boobuz_woman_avatar;
        }
        if(gender == 0){
            bMale = true;
            avatarArrs = Constant.boobuz_man_avatar;
        }
        avatarAdapter = new AvatarAtapter(context, avatarArrs);
        girdView.setAdapter(avatarAdapter);

        intent=getIntent();
        if(!intent.hasExtra("position")){
            getBoobuzInfor(SettingUtil.getInstance().getUserId());
        }else{
            // The caller passes a 1-based avatar number, so a value of 3 preselects grid item 2.
            avatarPosition = intent.getIntExtra("position", 0);
            checked = avatarPosition - 1;
            avatarAdapter.setChecked(checked);
            girdView.smoothScrollToPosition(checked);
        }
    }

    private void clickListener() {
        girdView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid position 0 becomes avatar number 1; in picker mode that number goes back as
                // "position", matching the 1-based value this activity reads at start.
                checked = position + 1;
                if(intent.hasExtra("position")){
                    intent.putExtra("position", checked);
                    intent.putExtra("bMale",bMale);
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    // Converts the 1-based client number and the gender flag into the server's
                    // avatar number, and resends the loaded profile fields with it.
                    editBoobuzInfor(SettingUtil.getInstance().getUserId(),language,city,country,getAvatarNoForServer(bMale,checked)+"",category,visible);
                }

                // Highlights by 0-based grid position; in edit mode the highlight shows while the
                // request runs.
                avatarAdapter.setChecked(position);
            }
        });
    }


    //转换成客户端使用的图标记号
    private int getAvatarNoForClient(String avatar){
        // The server sends the avatar as a numeric string, which is parsed and mapped to a 1-based
        // client number.
        return Constant.GetAvatarNoForClient(Integer.parseInt(avatar));
    }

    //转换成后台使用的图标记号
    private int getAvatarNoForServer(boolean bMale,int avatar){
        return Constant.GetAvatarNoForServer(bMale,avatar);
    }

    //获取boobuz信息
    private void getBoobuzInfor(long userId){
        DialogShowLogic.showDialog(context, getString(R.string.sLoading), false);
        HttpServicesImp.getInstance().getBoobuzInfor(userId, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json, boolean success) {
                try {
                    if(success)
                    {
                        JSONObject obj=new JSONObject(json);
                        city=obj.getString("city");
                        country=obj.getString("country");
                        language=obj.getString("language");
                        avatar=obj.getString("avatar");
                        category=obj.getString("category");
                        visible=obj.getString("visible");

                        // Server avatar, then client number, then 0-based index; for example,
                        // client number 5 highlights grid item 4.
                        checked=getAvatarNoForClient(avatar)-1;


                        avatarAdapter.notifyDataSetChanged();
                        avatarAdapter.setChecked(checked);
                        girdView.smoothScrollToPosition(checked);
                        DialogShowLogic.dimissDialog();
                    }
                    else
                    {
                        Tools.showToast(R.string.sGetFailed);
                        DialogShowLogic.dimissDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Tools.showToast(R.string.sGetFailed);
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException httpException, String msg) {
                Tools.showToast(R.string.sGPRSNetException);
                DialogShowLogic.dimissDialog();
            }
        });
    }
    //修改boobuz信息
    private void editBoobuzInfor(long userId,String language,String city,String country,String avatar,String category,String isVisible){
        DialogShowLogic.showDialog(context, getString(R.string.sLoading), false);
        HttpServicesImp.getInstance().editBoobuzInfor(userId, language, city, country, avatar, category, isVisible, new HttpServicesImp.HttpRequestCallBack() {
            @Override
            public void onSuccess(String json, boolean success) {
                if(success){
                    Tools.showToast(R.string.sAlertModifySuccess);
                    // avatar here is the parameter sent in the request, i.e. the server number
                    // just saved, not the field loaded earlier.
                    SettingUtil.getInstance().setBoobuzAvatar(avatar);
                    DialogShowLogic.dimissDialog();
                    finish();
                } else{
                    Tools.showToast(R.string.sAlertModifyFail);
                    DialogShowLogic.dimissDialog();
                }
            }

            @Override
            public void onFailure(HttpException httpException, String msg) {
                DialogShowLogic.dimissDialog();
                Tools.showToast(R.string.sGPRSNetException);
            }
        });
    }
}
