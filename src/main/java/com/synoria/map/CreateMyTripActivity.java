/*
 * Creates a new trip record or edits an existing one from a name and a date, then stores it
 * through OperDb. Intent extras choose the mode: "tripFlag" 1 or "addPoint" inserts a new record,
 * and otherwise the record named by "parentID" is updated. The date row opens
 * TripCalendarActivity, the returned date is shown as dd.MM.yyyy text, and saveTrip parses that
 * text back to milliseconds. After saving, a CreateTripSuccessEvent is posted on EventBus and the
 * screen closes; a plain create first opens MyTripDetailActivity.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoria.bean.CreateTripSuccessEvent;
import com.synoria.buz.R;
import com.synoria.db.OperDb;
import com.synoria.map.bean.TripRecordBean;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CreateMyTripActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mClearButton;
    private Context mContext;
    private TextView titleText;
    private EditText tripNameEdit;
    private TextView tripDateTv;
    /**
     * year, month and day hold today's date from initDate; month is zero-based, as Calendar
     * returns it.
     */
    int year;
    int month;
    int day;
    /**
     * The last date returned by the calendar screen, passed back to it on the next launch; it
     * stays null until a date is picked.
     */
    Date date;
    /**
     * Sentinel for a missing "parentID" extra, meaning there is no existing record to load or
     * update.
     */
    private final int DEFAULT_INTENT = -1;
    int parentId;
    private int tripFlag;
    /**
     * The record that saveTrip fills and stores. It starts empty even in edit mode, because the
     * record loaded in getIntentData is a separate local variable.
     */
    TripRecordBean tripRecord=new TripRecordBean();
    private boolean addPoint=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_trip);
        mContext = this;
        initView();
        getIntentData();
    }

    private void initView() {
        titleText = (TextView) findViewById(com.dorlanor.R.id.top_bar_title);
        TextView finishText = (TextView) findViewById(com.dorlanor.R.id.send_btn);
        finishText.setText(mContext.getString(com.dorlanor.R.string.sDone));
        finishText.setVisibility(View.VISIBLE);
        finishText.setOnClickListener(this);
        mClearButton = (ImageView) findViewById(com.dorlanor.R.id.ivclearbutton);
        mClearButton.setOnClickListener(this);
        tripNameEdit = (EditText) findViewById(R.id.trip_edit_name);
        tripNameEdit.setFocusable(true);
        tripNameEdit.setFocusableInTouchMode(true);
        tripNameEdit.requestFocus();
        tripNameEdit.addTextChangedListener(searchTextWatcher);
        tripDateTv = (TextView) findViewById(R.id.trip_edit_date);
        findViewById(R.id.layout_edit_date).setOnClickListener(this);
        initDate();
        // Shows today's date until the user picks another one.
        showDateText(year,month,day);
    }

    private void getIntentData(){
        Intent intent=getIntent();
        parentId=intent.getIntExtra("parentID", DEFAULT_INTENT);
        tripFlag=intent.getIntExtra("tripFlag", 1);
        addPoint= intent.getBooleanExtra("addPoint",false);
        if (parentId!=DEFAULT_INTENT) {
            // Used only to prefill the name and date fields.
            TripRecordBean tripRecord=OperDb.getInstance().getOneTripRecordBean(parentId);
            if(tripRecord!=null)
            {
                tripNameEdit.setText(tripRecord.gettPlaceName());
                // Places the cursor after the loaded name.
                tripNameEdit.setSelection(tripNameEdit.getText().length());
                SimpleDateFormat sdf=new SimpleDateFormat("dd.MM.yyyy");
                tripDateTv.setText(sdf.format(new Date(tripRecord.getTripTime())));
            }
        }
        // tripFlag 1 = create, 2 = edit
        if (tripFlag==1||addPoint) {
            titleText.setText(com.dorlanor.R.string.sCreateTrip);
        } else if (tripFlag==2) {
            titleText.setText(com.dorlanor.R.string.sEditMyTrip);
        }
    }

    /**
     * Reads today's date from a default Calendar into the year, month and day fields.
     */
    private void initDate() {
        Calendar d = Calendar.getInstance();
        Date myDate = new Date();
        d.setTime(myDate);
        year = d.get(Calendar.YEAR);
        month = d.get(Calendar.MONTH);
        day = d.get(Calendar.DAY_OF_MONTH);
    }

    private void showDateText(int y,int m,int d) {
        String date = "";
        date += String.format("%02d", d) + ".";
        // Calendar months start at 0, so 1 is added: day 5 in month 0 gives "05.01." followed by
        // the year.
        date += String.format("%02d", m + 1) + ".";
        date += y;
        tripDateTv.setText(date);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case com.dorlanor.R.id.ivclearbutton:
                tripNameEdit.setText("");
                break;
            case R.id.layout_edit_date:
                Intent trip = new Intent(this, TripCalendarActivity.class);
                trip.putExtra("date", date);
                startActivityForResult(trip, 0);
                break;
            case com.dorlanor.R.id.send_btn:
                // An empty name shows a toast, and nothing is saved.
                if (!tripNameEdit.getText().toString().equals("")) {
                    saveTrip();
                } else {
                    Toast.makeText(getApplicationContext(), com.dorlanor.R.string.sEnterTripNameTip, Toast.LENGTH_LONG).show();
                }
            default:
                break;
        }
    }

    public void saveTrip(){
        tripRecord.settPlaceName(tripNameEdit.getText().toString());
        // The time is parsed back from the displayed dd.MM.yyyy text with
        // DateUtils.TIME_FORMAT_TWO, so that format has to read this text.
        tripRecord.setTripTime(DateUtils.timeStr2Millisecond(tripDateTv.getText().toString(), DateUtils.TIME_FORMAT_TWO));
        if (tripFlag==1||addPoint) {
            // The row id from the insert is cast to int and stored on the record, so that the
            // event and the detail screen carry it.
            long id=OperDb.getInstance().saveTripRecord(tripRecord);
            tripRecord.setId((int) id);
        } else {
            // In edit mode with no parentID nothing is written, but the event is still posted and
            // the screen still closes.
            if(parentId!=DEFAULT_INTENT)
            {
                OperDb.getInstance().saveTripRecord(tripRecord,parentId);
            }
        }
        CreateTripSuccessEvent event=new CreateTripSuccessEvent();
        // The finish flag is set only in addPoint mode.
        if (addPoint) {
            event.setFinish(true);
        }
        event.setTripId(tripRecord.getId());
        EventBus.getDefault().post(event);
        // Only a plain create opens the detail screen; edit and addPoint just close.
        if (tripFlag==1&&!addPoint) {
            Intent intent = new Intent(mContext, MyTripDetailActivity.class);
            intent.putExtra("tripRecord", tripRecord);
            startActivity(intent);
        }
        finish();
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable edit) {
            // The clear button is shown only while the name field has text.
            if (!TextUtils.isEmpty(edit.toString())) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, such as leaving the calendar by back, leaves the shown date
        // unchanged.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Request code 0 is the one used when TripCalendarActivity is opened.
            case 0:
                date = (Date) data.getSerializableExtra("date");
                SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy", Tools.getAppLocale());
                tripDateTv.setText(sdfDate.format(date));
                break;
        }
    }
}
