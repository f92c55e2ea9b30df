/*
 * Lets the user enter either one price or several priced options for a product, using two tabs.
 * The incoming "productDetails" list picks the starting tab: more than one entry opens the
 * multiple-price tab, and only that tab's fragment receives the list as arguments. On send, the
 * current tab decides which fragment's fields are read. The single-price path builds one
 * ProductDetail whose size description joins three option groups. The multiple-price path builds
 * one ProductDetail per row of the option list. Both return the new list under "productDetails" in
 * the original intent; any invalid input shows a toast and leaves the screen open with nothing
 * returned.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.fragments.MultiplePriceFragment;
import com.synoria.taxi.fragments.NormalSlideTabFragmentActivity;
import com.synoria.taxi.fragments.SinglePriceFragment;
import com.synoria.views.CustomListView;
import com.dorlanor.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductOptionActivity extends NormalSlideTabFragmentActivity {
	private SinglePriceFragment singlePriceFragment;
	private MultiplePriceFragment multiplePriceFragment;
	private List<ProductDetail> productDetails;
	private ProductDetail p;
	private Intent intent;

	/**
	 * Starting tab index: 0 for single price, 1 for multiple price.
	 */
	private int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setTitleText(R.string.sPriceAndOption);
		// The page listener is registered before fillTab creates the tabs.
		setPagerSlidingPageChangeListener(listener);
        initDate();
        fillTab();


	}
    private void initDate(){
        intent=getIntent();
        productDetails = (List<ProductDetail>)intent.getSerializableExtra("productDetails");

    }
    private void fillTab() {
        List<Fragment> mFragmentList = new ArrayList<Fragment>();
        singlePriceFragment = new SinglePriceFragment();
        mFragmentList.add(singlePriceFragment);
        multiplePriceFragment= new MultiplePriceFragment();
        mFragmentList.add(multiplePriceFragment);
        // Any list with more than one detail is treated as multi-priced. This reads the extra
        // unchecked, so it expects the caller to always send it.
        if(productDetails.size()>1){
            position=1;
        }

        setFragmentTabs(mFragmentList, null,
                new int[] {R.string.sSinglePrice,R.string.sMultiplePrice},position);
        Bundle b = new Bundle();
        b.putSerializable("productDetails", (Serializable)productDetails);
        // Arguments are attached only to the starting tab's fragment; the other tab gets no
        // incoming data.
        mFragmentList.get(position).setArguments(b);
    }

    /**
     * Returns the first visible fragment the support manager knows about, or null. Null entries in
     * the manager's list are skipped.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every page change goes to the inherited selectMode with the new index.
            selectMode(position);
        }
    };
    @Override
    public void onClick(View v) {
        // The base class sees every click first, then this switch handles the back and send
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.send_btn:
                // The current tab index decides which fragment's views are read; index 0 is single
                // price and 1 is multiple price.
                if(getCurrItem()==0)
                    singlePriceFragment(singlePriceFragment);
                if(getCurrItem()==1)
                    multiplePriceFragment(multiplePriceFragment);
                break;
            default:

                break;
        }
    }
    /**
     * Reads the single-price fragment's views directly through getView, so its view must already
     * exist.
     */
    private void singlePriceFragment(Fragment f){
        List<String> group1=((SinglePriceFragment)f).getList1();
        List<String> group2=((SinglePriceFragment)f).getList2();
        List<String> group3=((SinglePriceFragment)f).getList3();
        EditText et_price=(EditText) f.getView().findViewById(com.synoria.buz.R.id.et_price);
        EditText et_discount=(EditText) f.getView().findViewById(com.synoria.buz.R.id.et_discount);
        p=new ProductDetail();
        float price=0;
        int discount=0;
        String priceText=et_price.getText().toString().trim();
        String discountText=et_discount.getText().toString().trim();
        // Only an empty value or exactly "0" fails here. Something like "0.00" passes this check
        // but fails the range check below.
        if(priceText==null||priceText.equals("")||priceText.equals("0")){
            Toast.makeText(this, getString(R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
            return;
        }
        // Unparsable text leaves price at 0, which the range check then rejects with the same
        // toast.
        try{
            price=Float.parseFloat(priceText);
        }catch(Exception e){

        }
        if(discountText==null||discountText.equals("")){
            discountText="0";
        }
        try{
            // An unparsable discount silently stays 0, so it is stored as 100.
            discount=Integer.parseInt(discountText);
        }catch(Exception e){

        }
        // The accepted price range is 0.01 to 1,000,000 inclusive.
        if(price<0.01f||price>1000000) {
            Toast.makeText(this, getString(R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
            return;
        }
        p.setPrice(price);
        // Same complement as the other editors: an entered 15 is stored as 85.
        p.setDiscount(100-discount);
        // Builds the size description from three groups. Non-empty values within a group are
        // joined by commas and groups are separated by semicolons. For example, ["S","","M"], []
        // and ["Red"] give "S,M;Red".
        StringBuffer sb=new StringBuffer();
        List<String> list=new ArrayList<String>();
        for (int i=0;i<group1.size();i++) {
            if(!group1.get(i).equals("")){
                sb.append(group1.get(i)+",");
                list.add(group1.get(i));
            }
        }
        // The helper list only counts how many values were added. The trailing comma becomes a
        // semicolon only when the group contributed something.
        if(list.size()>0) {
            sb.deleteCharAt(sb.length() - 1).append(";");
        }
        list.clear();
        for (int i=0;i<group2.size();i++) {
            if(!group2.get(i).equals("")){
                sb.append(group2.get(i)+",");
                list.add(group2.get(i));
            }
        }
        if(list.size()>0) {
            sb.deleteCharAt(sb.length() - 1).append(";");
        }
        list.clear();
        for (int i=0;i<group3.size();i++) {
            if(!group3.get(i).equals("")){
                sb.append(group3.get(i)+",");
                list.add(group3.get(i));
            }
        }
        if(list.size()>0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // Removes a dangling separator left when later groups are empty. For example, only group1
        // ["S","M"] gives "S,M;", which becomes "S,M".
        if(sb.toString().endsWith(";")){
            sb.deleteCharAt(sb.length()-1);
        }
        // When every group is empty, size_desc is left unset.
        if(!sb.toString().equals("")){
            p.setSize_desc(sb.toString());
        }
        // The incoming list is replaced by a new list holding just this entry.
        productDetails =new ArrayList<ProductDetail>();
        productDetails.add(p);
        intent.putExtra("productDetails", (Serializable)productDetails);
        setResult(RESULT_OK, intent);
        finish();
    }
    private void multiplePriceFragment(Fragment f){
        	CustomListView lv=(CustomListView) f.getView().findViewById(com.synoria.buz.R.id.lv_option);
            productDetails=new ArrayList<ProductDetail>();
        // Only the list view's current child views are read, one ProductDetail per child. Zero
        // children returns an empty list.
        for (int i = 0; i < lv.getChildCount(); i++) {
            EditText et_price=(EditText) lv.getChildAt(i).findViewById(com.synoria.buz.R.id.et_price);
            EditText et_discount=(EditText) lv.getChildAt(i).findViewById(com.synoria.buz.R.id.et_discount);
            EditText et_option=(EditText) lv.getChildAt(i).findViewById(com.synoria.buz.R.id.et_option);
            String priceText=et_price.getText().toString().trim();
            String discountText=et_discount.getText().toString().trim();
            String option=et_option.getText().toString().trim();
            p=new ProductDetail();
            float price=0;
            int discount=0;
            if(priceText==null||priceText.equals("")||priceText.equals("0")){
                Toast.makeText(this, getString(R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                // The first invalid row aborts the whole send, and rows already built are
                // discarded.
                return;
            }
            try{
                price=Float.parseFloat(priceText);
            }catch(Exception e){

            }
            if(discountText==null||discountText.equals("")){
                discountText="0";
            }
            try{
                discount=Integer.parseInt(discountText);
            }catch(Exception e){

            }
            if(price<0.01f||price>1000000) {
                Toast.makeText(this, getString(R.string.sAlertInputPrice), Toast.LENGTH_SHORT).show();
                return;
            }
            p.setPrice(price);
            p.setDiscount(100-discount);
            // Every row needs non-empty option text, which becomes that row's size description.
            if(option.equals("")||option==null){
                Toast.makeText(this, getString(R.string.sPleaseEnter,getString(R.string.sOption)), Toast.LENGTH_SHORT).show();
            return;
            }
            p.setSize_desc(option);
            productDetails.add(p);

        }

        // The new list goes back in the same intent the screen was started with.
        intent.putExtra("productDetails", (Serializable)productDetails);
        setResult(RESULT_OK, intent);
        finish();
    }
}
