/*
 * Edits a single price, discount and stock entry for a product. The caller's "productDetails" list
 * pre-fills the fields from its first entry, and "currency" decides how the stored price is shown.
 * Send validates the fields, replaces the list's contents with one new ProductDetail and returns
 * it in the same intent. Discount is stored as 100 minus the entered number and shown the same
 * way. The multiple-price row opens MultiplePriceActivity and closes this screen without setting a
 * result.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.common.utils.CommonConstant;
import com.synoria.buz.R;
import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.utils.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PriceOptionActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Refers to this activity instance; it is used for toasts and for starting the next screen.
	 */
	private Context context = PriceOptionActivity.this;
	
	private TextView send_btn;
	private int currency;
	private TextView currencyText;
	private ProductDetail p;
	private List<ProductDetail> list;
	private EditText et_price;// 价格
	private EditText et_discount;// 折扣
	private EditText et_stock;// 库存
	
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_option);

		intent=getIntent();
		list=new ArrayList<ProductDetail>();
		list = (List<ProductDetail>)intent.getSerializableExtra("productDetails");
		currency=intent.getIntExtra("currency",-1);
		initView();
	}

	private void initView() {
		
		
		currencyText= (TextView) findViewById(com.dorlanor.R.id.price);
		String showCurrency= Tools.getPriceUnitByLanguage();
		currencyText.setText(showCurrency);
		
		// 标题
		((TextView) findViewById(com.dorlanor.R.id.top_bar_title)).setText(com.dorlanor.R.string.sPriceAndOption);

		et_price=(EditText) findViewById(R.id.et_price);
		Tools.setPricePoint(et_price);
		et_discount=(EditText) findViewById(R.id.et_discount);
		Tools.setRegion(et_discount, 99, 0, context);
		et_stock=(EditText) findViewById(R.id.et_stock);
		if (list.size()!=0) {
			
		p=list.get(0);
		// The stored price is converted for display using the intent's "currency" value, which
		// defaults to -1 when absent.
		float price =Tools.getPriceByUnit(p.getPrice(),currency);
		String showPrice = Tools.operFloat(price+"","0",CommonConstant.FLOATADD);
		et_price.setText(showPrice);
		// Stored and shown discounts are complements. A stored 20 shows as 80, and send reverses
		// this with 100 - discount.
		et_discount.setText(100-p.getDiscount()+"");
		et_stock.setText(p.getCount()+"");
		}
		TextView currencyText= (TextView) findViewById(com.dorlanor.R.id.price);
		String priceString = Tools.getShowUnit();
		currencyText.setText(priceString);
		
		clicklistener();
		
		
	}
	
	
	

	/**
	 * 初始化点击事件
	 */
	private void clicklistener() {
		findViewById(R.id.rl_multiple_price).setOnClickListener(this);
		send_btn = (TextView)findViewById(com.dorlanor.R.id.send_btn);
		send_btn.setOnClickListener(this);
		send_btn.setVisibility(View.VISIBLE);
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 多份多价
		case R.id.rl_multiple_price:
				// No setResult is called, so the caller gets the default RESULT_CANCELED for this
				// screen.
				context.startActivity(new Intent(context,MultiplePriceActivity.class));
				finish();
			break;
		// 发送
		case com.dorlanor.R.id.send_btn:
			String sPrice = et_price.getText().toString();
			// Empty fields become "0" so parsing succeeds. A zero price or stock is then rejected
			// below, and an empty discount ends up stored as 100.
			if(sPrice==null||sPrice.equals("")){
				sPrice="0";
			}
			String sDiscount = et_discount.getText().toString();
			if(sDiscount==null||sDiscount.equals("")){
				sDiscount="0";
			}
			String sCount = et_stock.getText().toString();
			if(sCount==null||sCount.equals("")){
				sCount="0";
			}
			
			// Non-numeric text throws NumberFormatException, which is caught below; the screen
			// stays open and shows no message.
			try {				
				float price=Float.parseFloat(sPrice);				
				int discount=Integer.parseInt(sDiscount);				
				int count=Integer.parseInt(sCount);				
			
			if (price<=0) {
				Toast.makeText(context, com.dorlanor.R.string.sPriceNotEmpty, Toast.LENGTH_SHORT).show();			
				// Breaking out of the switch here leaves the screen open with no result set.
				break;
			}
			if (count<=0) {
				Toast.makeText(context, com.dorlanor.R.string.sStockNotEmpty, Toast.LENGTH_SHORT).show();
				break;
			}
			p=new ProductDetail();
			p.setPrice(price);
			// For example, an entered 80 is stored as 20.
			p.setDiscount(100-discount);
			p.setCount(count);
			// The list is cleared so exactly one entry goes back. Reusing the incoming intent also
			// returns any other extras it carried.
			list.clear();
			list.add(p);
			intent.putExtra("productDetails", (Serializable)list);
            setResult(RESULT_OK, intent);
			finish();
			} catch (NumberFormatException e) {
			}
			break;
		default:
			break;
		}
	}

	

}
