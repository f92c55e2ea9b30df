/*
 * Lets the user claim ownership of a place that exists only offline. The place is picked on
 * SearchActivity and arrives through mDataChangeListener, which is registered with OwnPlaceLogic
 * in onCreate and removed in onDestroy; the license number and postcode are typed in. Submit
 * checks the three inputs and looks up the static POI data on SynoriaApplication.zorroHandler.
 * mHandler then sends the ownership request (DATA_CODE) and handles its reply (RESULT_CODE). A
 * reply code of 1 opens OwnPlaceEditActivity, and whatever it returns is wrapped in a MyPoisBean
 * and handed back to the caller before this screen closes.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.CTopWnd;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.buz.utils.Consts;
import com.synoria.map.BaseActivity;
import com.synoria.map.SearchActivity;
import com.synoria.map.bean.Identify;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DataChangeListener;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.OwnPlaceLogic;
import com.synoria.taxi.bean.MyPoisBean;
import com.synoria.utils.Constant;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;
import com.dorlanor.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OwnNewPlaceActivity extends BaseActivity implements View.OnClickListener{
    private TextView searchTv;
    private EditText licenseNumberEt;
    private EditText licensePostcodeEt;
    private TextView titleTv;
    /**
     * The place last picked on the search screen; it is set only by mDataChangeListener and read
     * by submit, the request and the result bean.
     */
    private InfoBarItem item;

    private String address;
    private String licenseNumber;
    private String licensePostcode;
    
    /**
     * Static POI data for item, filled on the zorroHandler thread; when it is still null at
     * DATA_CODE the failure toast is shown instead of a request.
     */
    private StaticPOIInfo offlineInfo;
    
    private  DataChangeListener mDataChangeListener = new DataChangeListener() {
        
        @Override
        public void onChange(Object object) {
            // Each notification replaces the selection, and address is set nowhere else, so a
            // non-empty address at submit also means item is non-null.
            item = (InfoBarItem) object;
            address = item.m_strSimpleName;
            searchTv.setText(address);
        }
    };

    /**
     * Built with the no-argument constructor on the thread that creates the activity. The
     * background lookup and the HTTP callbacks pass their results through it, so the UI work runs
     * on that thread.
     */
    public Handler mHandler = new Handler()
    {
        public void handleMessage(android.os.Message msg) 
        {
            super.handleMessage(msg);
            switch (msg.what) {
                // Step two sends the claim with the static name and coordinates, the picked name
                // and both license fields; success and failure both come back as RESULT_CODE, with
                // a null body on failure.
                case DATA_CODE:
                    if (offlineInfo != null) {
                        HttpServicesImp.getInstance().amOfflinePoiOwner(offlineInfo.m_sStaticName, offlineInfo.m_nStaticLat, 
                                offlineInfo.m_nStaticLng, item.m_strSimpleName, licenseNumber, licensePostcode, new HttpServicesImp.HttpRequestCallBack2() {
                            
                            @Override
                            public void onSuccess(String result, boolean isSuccess) {
                                mHandler.sendMessage(mHandler.obtainMessage(RESULT_CODE, result));
                            }
                            
                            @Override
                            public void onFailure(HttpException error,
                                    String msg) {
                                mHandler.sendMessage(mHandler.obtainMessage(RESULT_CODE, null));
                            }
                        });
                    }else {
                        DialogShowLogic.dimissDialog();
                        Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case RESULT_CODE:
                    // The dialog opened by submit is closed here on every path. The body is parsed
                    // for its integer code: {"code":22} shows the no-right toast and {"code":1}
                    // opens the editor.
                    String result = (String) msg.obj;
                    DialogShowLogic.dimissDialog();
                    if (result != null) {
                        try {
                            int resultCode = new JSONObject(result).getInt("code");
                            if (resultCode == 22) {
                                Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sNoRightToGetPlace), Toast.LENGTH_SHORT).show();;
                            }else if (resultCode == 1) {
                                // The editor gets the POI id, the static name and coordinates, and
                                // the chosen name, with bCreateNew marking a new entry; its answer
                                // arrives in onActivityResult under INTENT_CODE.
                                Intent intent = new Intent(OwnNewPlaceActivity.this,OwnPlaceEditActivity.class);
                                intent.putExtra("bCreateNew", true);
                                intent.putExtra("poiId", item.m_nPoiId);
                                intent.putExtra("staticPoiName", offlineInfo.m_sStaticName);
                                intent.putExtra("staticLng", offlineInfo.m_nStaticLng);
                                intent.putExtra("staticLat", offlineInfo.m_nStaticLat);
                                intent.putExtra("poiName", item.m_strSimpleName);
                                startActivityForResult(intent,INTENT_CODE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        DialogShowLogic.dimissDialog();
                        Toast.makeText(OwnNewPlaceActivity.this, getString(R.string.sFailed), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            
        };
    };
    /**
     * Request code that onActivityResult matches to recognise the editor's result.
     */
    private int INTENT_CODE = 201;

    /**
     * These are final with constant initialisers, so they are compile-time constants and can be
     * case labels in mHandler even though they are declared after it.
     */
    private final int DATA_CODE = 1;
    private final int RESULT_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.buz.R.layout.activity_own_newplace);
        initView();
        OwnPlaceLogic.getInstance().addListener(mDataChangeListener);
    }

    private void initView() {
        licenseNumberEt = (EditText) findViewById(com.synoria.buz.R.id.edittext_license_number);
        licensePostcodeEt = (EditText) findViewById(com.synoria.buz.R.id.edittext_license_postcode);
        searchTv = (TextView) findViewById(com.synoria.buz.R.id.textview_search_map);
        searchTv.setOnClickListener(this);
        titleTv = (TextView) findViewById(R.id.top_bar_title);
        titleTv.setText(R.string.sNewMyOwnPlace);
        
        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(com.synoria.buz.R.id.textview_submit).setOnClickListener(this);
        // A touch on the root layout hides the keyboard; returning false lets the layout's normal
        // touch handling continue.
        findViewById(com.synoria.buz.R.id.ll).setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyBoard(OwnNewPlaceActivity.this);
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.synoria.buz.R.id.textview_search_map:
                Tools.hideKeyBoard(OwnNewPlaceActivity.this);
                // Marks the app-wide state as owner-place selection before search opens; onDestroy
                // resets it to STATE_DEFAULT.
                SynoriaApplication.currState=Consts.STATE_OWNPLACE;
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case com.synoria.buz.R.id.textview_submit:
                licenseNumber = licenseNumberEt.getText().toString();
                licensePostcode = licensePostcodeEt.getText().toString();
                // address is set only by the listener, so this check also ensures that item is
                // non-null for the POI test below.
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(this, "Address not null", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (TextUtils.isEmpty(licenseNumber)) {
                    Toast.makeText(this, "License Number not null", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (TextUtils.isEmpty(licensePostcode)) {
                    Toast.makeText(this, "License Postcode not null", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // Only a POI that is not online by its id and has no linked online id may be
                // claimed; otherwise a toast is shown and nothing is sent.
                if (!Constant.IsOnlinePOI(item.m_nPoiId) &&  item.m_lOnlinePoiId == 0) {
                    DialogShowLogic.showDialog(this, getString(R.string.sLoading), true);
                    // Step one: the static lookup runs on zorroHandler and then posts DATA_CODE to
                    // mHandler. The loading dialog stays up until RESULT_CODE or the null-info
                    // branch closes it.
                    SynoriaApplication.zorroHandler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            offlineInfo = CTopWnd.GetStaticInfoByPoiID(item.m_nPoiId);
                            mHandler.sendMessage(mHandler.obtainMessage(DATA_CODE));
                        }
                    });
                }else {
                    Toast.makeText(this, "不能获取在线的poi", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in onCreate so that OwnPlaceLogic stops calling into this
        // finished screen.
        OwnPlaceLogic.getInstance().removeListener(mDataChangeListener);
        SynoriaApplication.currState = Consts.STATE_DEFAULT;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the editor, including a cancel, finishes this screen with RESULT_OK.
        // Summary and photo are added only when the editor itself returned RESULT_OK with data.
        if (requestCode == INTENT_CODE) {
            // The bean is built from item and offlineInfo, which were both set before the editor
            // opened, so it can be returned even when the editor was cancelled.
            MyPoisBean bean = new MyPoisBean();
            bean.setPoiId(item.m_nPoiId);
            bean.setPoiName(item.m_strSimpleName);
            bean.setIdentify(new Identify(offlineInfo));
            if(resultCode == RESULT_OK && data != null)
            {
                String summary = data.getStringExtra("summary");
                if (summary != null) {
                    bean.setSummary(summary);
                }
                
                // The photo extra is stored as it comes, so a missing extra leaves the bean's
                // photo null.
                PhotoInfo photo = (PhotoInfo) data.getSerializableExtra("photo");
                bean.setPhoto(photo);
            }
            
            Intent intent = new Intent();
            intent.putExtra("data", bean);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
