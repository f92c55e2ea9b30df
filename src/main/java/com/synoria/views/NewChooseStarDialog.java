/*
 * Full-width dialog for picking a contiguous range of star ratings from a five-row list ordered 5
 * down to 1. The constructor builds the window and rows in initView, then initData turns the
 * incoming low and high star numbers into row indices. clickPos holds zero, one or two row indices
 * with the smaller first. Each row tap goes through changeState, and selectRange repaints the
 * checked rows and the all-stars checkbox from clickPos. The all-stars row toggles every row at
 * once, and done or a tap outside the panel closes the dialog.
 */
package com.synoria.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.map.ChooseStarCallback;
import com.synoria.map.adapters.StarFilterAdapter;
import com.synoria.map.bean.StarBean;
import com.dorlanor.R;

import java.util.LinkedList;
import java.util.List;

public class NewChooseStarDialog extends Dialog implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener{
    private Context context;
    private View buxianView;
    private StarCheckBox buxianCheckBox;
    private ListView starListView;
    private View doneView;
    private View cancelView;
    private List<StarBean> starList;
    private StarFilterAdapter adapter;
    /**
     * isSelectAll and isUnSelectAll mirror the all-stars checkbox; selectRange always leaves them
     * opposite, and the all-stars click handler relies on that to decide which way to toggle.
     */
    private boolean isSelectAll = false;
    private boolean  isUnSelectAll = true;
    /**
     * Star numbers (1 to 5) of the range the dialog opens with; a value that matches no row is
     * ignored.
     */
    private int lowStar, highStar;
    private int style;
    private ChooseStarCallback callback;
    /**
     * Set when a single selection grows into a pair: true when the tap landed on or above the
     * first row. A later tap inside the range moves its start if true, otherwise its end.
     */
    public boolean isUp=false;

    public NewChooseStarDialog(Context context, int style, int lowStar, int highStar, boolean isNeedStar, boolean isUp, ChooseStarCallback callback) {
        super(context, style);
        this.style = style;
        this.context = context;
        this.lowStar = lowStar;
        this.highStar = highStar;
        this.isUp = isUp;
        // This only raises isSelectAll; the selectRange call in initData recomputes both flags and
        // the checkbox from the rows actually checked.
        if(isNeedStar){
            isSelectAll = true;
        }else{
            isUnSelectAll = true;
        }
        this.callback = callback;
        initView(context);
        initData();
    }

    /**
     * Selected row indices: empty, one row, or a range start and end with the start first. Index 0
     * is 5 stars and index 4 is 1 star.
     */
    List<Integer> clickPos = new LinkedList<Integer>();
    private void initData(){
        if(isSelectAll){
            buxianCheckBox.setChecked(true);
        }else{
            buxianCheckBox.setChecked(false);
        }

        int lowPos=-1, highPos = -1;
        for(int i=0; i<starList.size(); i++){
            if(starList.get(i).getStarNum()==lowStar){
                lowPos = i;
            }
            if(starList.get(i).getStarNum()==highStar){
                highPos = i;
            }
        }
        // Rows are in descending star order, so highStar has the smaller index and goes first;
        // e.g. lowStar 3 and highStar 5 give clickPos [0, 2], which checks the rows for 5, 4 and 3
        // stars.
        if(highPos!=-1){
            clickPos.add(0, highPos);
        }
        // lowPos goes after highPos when both were found, otherwise it is the only entry.
        if(lowPos!=-1){
            clickPos.add(lowPos);
        }
        selectRange();
    }

    private void initView(Context main) {
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        // The cast requires the dialog to be created with an Activity context.
        WindowManager windowManager = ((Activity)main).getWindowManager();
        Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        this.getWindow().setAttributes(lp);
        View view = LayoutInflater.from(context).inflate( com.synoria.buz.R.layout.activity_hotel_filter_choose_star, null);
        // The root's touch listener provides tap-outside-to-dismiss; see onTouch.
        view.setOnTouchListener(this);
        this.setContentView(view);

        buxianView = view.findViewById(com.synoria.buz.R.id.buxain_layout);
        buxianView.setOnClickListener(this);
        buxianCheckBox = (StarCheckBox)view.findViewById(com.synoria.buz.R.id.buxian_check);

        doneView = view.findViewById(com.synoria.buz.R.id.star_done);
        cancelView = view.findViewById(com.synoria.buz.R.id.star_cancel);
        doneView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        starList = new LinkedList<>();
        for(int i=5; i>0; i--){
            StarBean starBean = new StarBean();
            starBean.setStarNum(i);
            // listViewPos is set to 0, -1, -2, -3, -4 for star numbers 5 down to 1.
            starBean.setListViewPos(i-5);
            starList.add(starBean);
        }

        starListView = (ListView)view.findViewById(com.synoria.buz.R.id.star_listView);
        if(starListView!=null){
            adapter = new StarFilterAdapter(starList, context);
            starListView.setAdapter(adapter);
            starListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case com.synoria.buz.R.id.star_cancel:
                dismiss();
                break;
            case com.synoria.buz.R.id.star_done: //done
                if(clickPos.size()==2){
                    starList.get(clickPos.get(0)).getStarNum();
                    starList.get(clickPos.get(1)).getStarNum();
                }else if(clickPos.size()==1){
                    starList.get(clickPos.get(0)).getStarNum();
                    starList.get(clickPos.get(0)).getStarNum();
                }else if(clickPos.size()==0){
                }
                // Done closes the dialog only when a callback was supplied.
                if(callback!=null){
                    dismiss();
                }
                break;
            // This toggle rewrites the rows directly, without selectRange: clearing empties
            // clickPos, and selecting all stores the full range [0, 4].
            case com.synoria.buz.R.id.buxain_layout:

                if(isSelectAll){  //set all not selected
                    for(int i=0; i<starList.size(); i++){
                        starList.get(i).setIsChecked(false);
                    }
                    isSelectAll = false;
                    isUnSelectAll = true;
                    buxianCheckBox.setChecked(false);
                    clickPos.clear();
                }else if(isUnSelectAll){   //set all selected
                    clickPos.clear();
                    for(int i=0; i<starList.size(); i++){
                        starList.get(i).setIsChecked(true);
                    }
                    isUnSelectAll = false;
                    isSelectAll = true;
                    buxianCheckBox.setChecked(true);
                    clickPos.add(0);
                    clickPos.add(4);
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A finger lifted above the top of the poplll panel dismisses the dialog; every event on
        // the root is consumed by returning true.
        View main = v.findViewById(com.synoria.buz.R.id.poplll);
        final int top = main.getTop();
        final int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (y < top) {
                    dismiss();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        changeState(pos);
    }

    /**
     * With one row selected, a tap above or below adds the other end, and a tap on it clears it.
     * With a range, taps outside extend the nearer end, taps inside move the start or end
     * depending on isUp, and a tap on an end shrinks the range by one row from that end.
     */
    public void changeState(int pos){
        int size = clickPos.size();
        if(size==0){
            clickPos.add(pos);
        }else if(size==1){
            if(pos>clickPos.get(0)){
                isUp = false;
            }else{
                isUp = true;
            }
            if(pos>clickPos.get(0)){
                clickPos.add(pos);
            }else if(pos<clickPos.get(0)){ //newPos, oldPos
                clickPos.add(0, pos);
            }else if(pos==clickPos.get(0)){
                clickPos.remove(0);
                isUnSelectAll = true;
                isSelectAll = false;
            }
            // Ends at rows 0 and 4 cover all five rows, so the all-stars state is set at once.
            if((clickPos.size()>=2) && ((clickPos.get(0))==0 && clickPos.get(1)==4)){
                isSelectAll = true;
                isUnSelectAll = false;
            }
        }else if(size==2){
            if(pos>clickPos.get(0) && pos<clickPos.get(1)){
                if(isUp){
                    clickPos.set(0, pos);
                }else{
                    clickPos.set(1, pos);
                }
            }else if(pos>clickPos.get(1)){
                clickPos.set(1, pos);
            }else if(pos<clickPos.get(0)){
                clickPos.set(0, pos);
            }else if(pos==clickPos.get(0)){
                // Example: range [1, 3] and a tap on 1 gives [2, 3]; range [1, 2] and a tap on 1
                // gives [2, 2], which selectRange collapses to one entry.
                if(clickPos.get(0)!=clickPos.get(1)){
                    clickPos.set(0, pos+1);
                }
            }else if(pos==clickPos.get(1)){
                if(clickPos.get(0)!=clickPos.get(1)){
                    clickPos.set(1, pos - 1);
                }
            }
        }

        selectRange();
        adapter.notifyDataSetChanged();

    }

    /**
     * Applies clickPos to the rows' checked flags, then derives the all-stars checkbox and flags
     * from how many rows are checked; exactly five means all.
     */
    public void selectRange(){
        if(clickPos.size()==1){
            // A single entry checks that row and leaves the other rows as they are.
            starList.get(clickPos.get(0)).setIsChecked(true);
        }else if(clickPos.size()==2){
            int begin = clickPos.get(0);
            int end = clickPos.get(1);
            // A start equal to the end collapses to the single entry [begin] in either branch, and
            // the loops below still leave only that row checked.
            if(begin==end){
                if(starList.get(begin).isChecked()){
                    starList.get(begin).setIsChecked(false);
                    clickPos.remove(0);
                }else{
                    starList.get(begin).setIsChecked(true);
                    clickPos.clear();
                    clickPos.add(begin);
                }
            }

            for(int i=0; i<begin; i++){
                starList.get(i).setIsChecked(false);
            }

            for(int i=begin; i<=end; i++){
                starList.get(i).setIsChecked(true);
            }

            for(int i=end+1; i<starList.size(); i++){
                starList.get(i).setIsChecked(false);
            }
        }else if(clickPos.size()==0){
            for(int i=0; i<starList.size(); i++){
                starList.get(i).setIsChecked(false);
            }
        }
        int selectCount = 0;
        for(int i=0; i<starList.size(); i++){
            if(starList.get(i).isChecked()){
                selectCount++;
            }
        }
        if(selectCount==0){
            buxianCheckBox.setChecked(false);
            isSelectAll = false;
            isUnSelectAll = true;
        }else if(selectCount>0&&selectCount<5){
            buxianCheckBox.setChecked(false);
            isSelectAll = false;
            isUnSelectAll = true;
        }else if(selectCount==5){
            buxianCheckBox.setChecked(true);
            isSelectAll = true;
            isUnSelectAll = false;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Reapplies the window setup from initView: no decor padding, the dialog animation, and width
     * equal to the default display width; the stored context must be an Activity.
     */
    public void setWindow(){
        Window window = this.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogAnim);
        WindowManager windowManager = ((Activity)context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = display.getWidth(); //设置宽度
        this.getWindow().setAttributes(lp);
    }
}
