/*
 * Edits one hotel room's occupancy: adults from 1 to 8, children from 0 to 3, and an age for each
 * child. Both count pickers feed setAdultAndChild, which shows one age row per child and reports
 * the state. Each age row opens a shared age dialog whose confirm button stores the age in ages.
 * notifyData loads an existing bean into the pickers and rows, and createBean packs the counts and
 * ages back into a new bean for OnDataChangedListener. That listener receives a bean after every
 * count change or confirmed age. The delete icon is routed to the listener given to
 * setOnClickListener.
 */
package com.synoria.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.bean.HotelPeopleSetBean;

public class HotelPeopleSetView extends LinearLayout implements View.OnClickListener{
    private Context mContext;
    private View view, child1Layout,child2Layout,child3Layout,deleteIcon;
    private TextView titleTv,child1Tv,child2Tv,child3Tv;
    /**
     * Holds the listener passed to the overridden setOnClickListener; it is called only when the
     * delete icon is tapped.
     */
    private OnClickListener onClickListener;
    /**
     * One dialog instance is shared by all three age rows; each show call supplies its own
     * callback and the slot's current age.
     */
    private ChildAgeSelectDialog selectDialog;
    private AddCountView adultView;
    private AddCountView childView;
    /**
     * Starts at 1 to match the adult picker's minimum, while childCount starts at 0.
     */
    private int adultCount = 1;
    private int childCount;
    /**
     * Ages by child slot 0..2. Entries stay empty until notifyData or an age is picked.
     */
    private String[] ages = {"", "", ""};
    private HotelPeopleSetBean bean;
    private OnDataChangedListener onDataChangedListener;

    public HotelPeopleSetView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HotelPeopleSetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public HotelPeopleSetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView(){
        view = LayoutInflater.from(mContext).inflate(R.layout.view_hotel_people_set,null);
        addView(view);
        child1Layout = view.findViewById(R.id.layout_child_1);
        child2Layout = view.findViewById(R.id.layout_child_2);
        child3Layout = view.findViewById(R.id.layout_child_3);
        titleTv = (TextView) view.findViewById(com.dorlanor.R.id.textview_title);
        child1Layout.setOnClickListener(this);
        child2Layout.setOnClickListener(this);
        child3Layout.setOnClickListener(this);
        child1Tv = (TextView) view.findViewById(R.id.textview_child_1);
        child2Tv = (TextView) view.findViewById(R.id.textview_child_2);
        child3Tv = (TextView) view.findViewById(R.id.textview_child_3);
        view.findViewById(R.id.layout_choose_people).setOnClickListener(this);
        deleteIcon = view.findViewById(R.id.image_delete);
        deleteIcon.setOnClickListener(this);
        // Created once here so that repeated taps on the age rows reuse the same dialog.
        selectDialog = new ChildAgeSelectDialog(mContext);

        adultView = (AddCountView) view.findViewById(R.id.addcoutview_adult);
        childView = (AddCountView) view.findViewById(R.id.addcoutview_child);

        adultView.setMinCount(1);
        adultView.setMaxCount(8);

        childView.setMinCount(0);
        childView.setMaxCount(3);

        // Both pickers ignore isSynPrice. Each stores its new count and passes both counts through
        // setAdultAndChild, so row visibility and the listener update together.
        adultView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
            @Override
            public void countSelect(int count, boolean isSynPrice) {
                adultCount = count;
                setAdultAndChild(childCount,adultCount);
            }
        });

        childView.setOnCountSelectedListener(new AddCountView.OnCountSelectedListener() {
            @Override
            public void countSelect(int count, boolean isSynPrice) {
                childCount = count;
                setAdultAndChild(childCount,adultCount);
            }
        });

        // These locals shadow the child*Tv fields and set the three label texts, for example the
        // age-of-child string followed by " 2" for the second row. The fields keep pointing at the
        // age value views.
        TextView child1Tv = (TextView) view.findViewById(R.id.textview_child_1_tip);
        TextView child2Tv = (TextView) view.findViewById(R.id.textview_child_2_tip);
        TextView child3Tv = (TextView) view.findViewById(R.id.textview_child_3_tip);
        child1Tv.setText(mContext.getString(com.dorlanor.R.string.sAgeOfChild)+" 1");
        child2Tv.setText(mContext.getString(com.dorlanor.R.string.sAgeOfChild)+" 2");
        child3Tv.setText(mContext.getString(com.dorlanor.R.string.sAgeOfChild)+" 3");
    }

    /**
     * Opens the age dialog for the tapped age row, or forwards a tap on the delete icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_child_1:
                // The dialog opens preset to the slot's stored age, which is empty until an age is
                // picked or loaded.
                selectDialog.show(new ChildAgeSelectDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id){
                            case R.id.btn_cancel:
                                selectDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                // Only confirm writes the age; cancel just closes the dialog and
                                // leaves the slot and the listener untouched.
                                ages[0] = selectDialog.getAge();
                                child1Tv.setText(ages[0]);
                                if(onDataChangedListener != null)
                                    onDataChangedListener.dataChanged(createBean());
                                selectDialog.dismiss();
                                break;
                        }
                    }
                },ages[0]);
                break;
            case R.id.layout_child_2:
                selectDialog.show(new ChildAgeSelectDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id){
                            case R.id.btn_cancel:
                                selectDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                ages[1] = selectDialog.getAge();
                                child2Tv.setText(ages[1]);
                                if(onDataChangedListener != null)
                                    onDataChangedListener.dataChanged(createBean());
                                selectDialog.dismiss();
                                break;
                        }
                    }
                },ages[1]);
                break;
            case R.id.layout_child_3:
                selectDialog.show(new ChildAgeSelectDialog.SelectDialogCallback() {
                    @Override
                    public void onClickCallback(int id) {
                        switch (id){
                            case R.id.btn_cancel:
                                selectDialog.dismiss();
                                break;
                            case R.id.btn_ok:
                                ages[2] = selectDialog.getAge();
                                child3Tv.setText(ages[2]);
                                if(onDataChangedListener != null)
                                    onDataChangedListener.dataChanged(createBean());
                                selectDialog.dismiss();
                                break;
                        }
                    }
                },ages[2]);
                break;
            case R.id.image_delete:
                // The inflated root view, not the icon, is passed to the delete listener, and that
                // listener must be set before the icon is tapped.
                onClickListener.onClick(view);
                break;
        }
    }

    /**
     * A null bean leaves the view as it was; otherwise the counts, ages and row visibility are all
     * replaced from the bean.
     */
    public void notifyData(HotelPeopleSetBean bean){
        this.bean = bean;
        if(bean != null){
            childCount = bean.getChildCount();
            adultCount = bean.getAdultCount();
            adultView.setCount(adultCount);
            childView.setCount(childCount);
            String childAgeStr = bean.getChildAge();
            // All slots are cleared first so that ages from a previously loaded bean cannot carry
            // over into the new one.
            ages[0] = "";
            ages[1] = "";
            ages[2] = "";
            if(!TextUtils.isEmpty(childAgeStr)){
                // Each comma-separated entry fills the slot of the same index. split drops
                // trailing empty entries, so "5,," gives one entry, and "5,,8" gives three with
                // the middle one empty.
                String[] ageArray = childAgeStr.split(",");
                for(int i = 0;i<ageArray.length;i++){
                    ages[i] = ageArray[i];
                }
            }
            // Counts outside 0..3 leave the rows as they were.
            if(childCount == 0){
                child1Layout.setVisibility(View.GONE);
                child2Layout.setVisibility(View.GONE);
                child3Layout.setVisibility(View.GONE);
            }else if(childCount == 1){
                child1Layout.setVisibility(View.VISIBLE);
                child2Layout.setVisibility(View.GONE);
                child3Layout.setVisibility(View.GONE);
            }else if(childCount == 2){
                child1Layout.setVisibility(View.VISIBLE);
                child2Layout.setVisibility(View.VISIBLE);
                child3Layout.setVisibility(View.GONE);
            }else if(childCount == 3 ){
                child1Layout.setVisibility(View.VISIBLE);
                child2Layout.setVisibility(View.VISIBLE);
                child3Layout.setVisibility(View.VISIBLE);
            }
            // An empty age leaves its text view as it was rather than clearing it.
            if(!TextUtils.isEmpty(ages[0]))
                child1Tv.setText(ages[0]);
            if(!TextUtils.isEmpty(ages[1]))
                child2Tv.setText(ages[1]);
            if(!TextUtils.isEmpty(ages[2]))
                child3Tv.setText(ages[2]);
        }
    }

    /**
     * Takes a zero-based index and shows it one-based, so index 0 displays the room word followed
     * by 1, with no space between them.
     */
    public void resetTitle(int i){
        titleTv.setText(mContext.getString(com.dorlanor.R.string.sRoom)+(i+1));
    }

    /**
     * Overridden so the listener is kept for the delete icon instead of being attached to this
     * view as a whole.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        onClickListener  = l;
    }

    /**
     * Row visibility follows the child count, and the listener fires on every call, including when
     * the counts are unchanged.
     */
    public void setAdultAndChild(int child, int adult){
        childCount = child;
        adultCount = adult;
        if(childCount == 0){
            child1Layout.setVisibility(View.GONE);
            child2Layout.setVisibility(View.GONE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 1){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.GONE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 2){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.VISIBLE);
            child3Layout.setVisibility(View.GONE);
        }else if(childCount == 3){
            child1Layout.setVisibility(View.VISIBLE);
            child2Layout.setVisibility(View.VISIBLE);
            child3Layout.setVisibility(View.VISIBLE);
        }
        if(onDataChangedListener != null)
            onDataChangedListener.dataChanged(createBean());
    }

    public int getAdultCount(){
        return adultCount;
    }

    public int getChildNumCount(){
        return childCount;
    }

    public void showDeleteIcon(boolean is){
        if(is){
            deleteIcon.setVisibility(View.VISIBLE);
        }else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
        this.onDataChangedListener = onDataChangedListener;
    }

    /**
     * Ages in slots beyond the child count are cleared in the shared array before packing.
     * Shrinking from 3 children with ages 5, 8 and 3 to 1 child leaves the array as 5, empty,
     * empty, and the bean's age string becomes "5,,". The string always holds three
     * comma-separated slots, which notifyData splits back into the same positions.
     */
    private HotelPeopleSetBean createBean(){
        HotelPeopleSetBean bean = new HotelPeopleSetBean();
        bean.setAdultCount(this.adultCount);
        bean.setChildCount(this.childCount);
        if(this.childCount == 0){
            ages[0] = "";
            ages[1] = "";
            ages[2] = "";
        }
        if(this.childCount == 1){
            ages[1] = "";
            ages[2] = "";
        }
        if (this.childCount == 2) {
            ages[2] = "";
        }
        bean.setChildAge(ages[0]+","+ages[1]+","+ages[2]);
        return bean;
    }

    public interface OnDataChangedListener{
        void dataChanged(HotelPeopleSetBean hotelPeopleSetBean);

    }
}
