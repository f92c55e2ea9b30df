/*
 * Dialog with two wheels for choosing 1 to 10 adults and 0 to 9 children. When confirm is tapped
 * it reports both labels and both indexes to a CustomWheelDialogCallbackInterface. The
 * four-argument constructor takes the callback and the starting indexes. onCreate builds the label
 * arrays, fills the wheels, restores those indexes and adds listeners that keep the selections
 * current. The static count arrays are rebuilt on each onCreate and shared by all instances.
 */
package com.synoria.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.synoria.map.CustomWheelDialogCallbackInterface;
import com.synoria.map.OnWheelChangedListener;
import com.synoria.map.adapters.ArrayWheelAdapter;
import com.dorlanor.R;

public class CustomHotelFilterWheelDialog extends Dialog implements View.OnClickListener {

	private WheelView adultsView;
    private WheelView childsView;
    /**
     * These initializers can call getContext() because the Dialog constructor has already run by
     * the time instance fields are set.
     */
    String adult = getContext().getResources().getString(R.string.sAdult);
    String sadults = getContext().getResources().getString(R.string.sAdults);
    String child = getContext().getResources().getString(R.string.sChild);
    String children = getContext().getResources().getString(R.string.sChildren);
	private String[] adults;
	private String[] childs;
	private View confirmBtn;
	/**
	 * adultsCount[i] is the number shown at wheel index i, i.e. i+1.
	 */
	public static int [] adultsCount;
	
	
	

	/**
	 * childsCount[i] equals i, matching the childs labels index for index.
	 */
	public static int[] childsCount;
	/**
	 * Labels reported when no starting index was given and the wheel is never turned.
	 */
	private String selectAdults = "1 " + adult;
	private String selectChilds ="0 " + child;
	private CustomWheelDialogCallbackInterface callbackInterface;
	
	
	/**
	 * -1 means no prior choice, and the callback receives -1 for a wheel that was never turned.
	 */
	private int adultsNewValue = -1;
	private int childsNewValue = -1;
	
    
	
	
	
	public CustomHotelFilterWheelDialog(Context context) {
		super(context);
		
	}
	
	public CustomHotelFilterWheelDialog(Context context, int theme,CustomWheelDialogCallbackInterface callbackInterface,int adultsNewValue,int childsNewValue){
		super(context,theme);
		this.callbackInterface = callbackInterface;
		
		this.adultsNewValue = adultsNewValue;
		this.childsNewValue = childsNewValue;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(com.synoria.buz.R.layout.hotel_filter_choose_people_dialog);
		initView();
		
		adults =  new String[10];
		childs = new String[10];
		
		adultsCount =  new int[10];
		childsCount = new int[10];
		
		// Index i-1 holds i adults, and only index 0 uses the singular label. For example, index 2
		// is "3" joined directly to sAdults, with no space.
		for (int i = 1; i <= 10; i++) {
			if (i == 1) {
				
				adults[i-1] = i+adult;
			}else {
				adults[i-1] = i+sadults;
			}
			adultsCount[i-1] = i;
			
		}
		
		for (int i = 0; i <= 9; i++) {
			
			// Counts 0 and 1 take the singular child label; counts 2 to 9 take the plural.
			if (i <2) {
				childs[i] = i + child;
			}else {
				childs[i] = i + children;
			}
			
			childsCount[i] = i;
			
		}
		
		adultsView.setAdapter(new ArrayWheelAdapter<String>(adults));
		childsView.setAdapter(new ArrayWheelAdapter<String>(childs));
		adultsView.setVisibleItems(5);
		childsView.setVisibleItems(5);
		
		// A supplied index must lie between 0 and 9, or the array lookup throws.
		if (adultsNewValue !=-1) {
			adultsView.setCurrentItem(adultsNewValue);
			selectAdults = adults[adultsNewValue];
		}else {
			adultsView.setCurrentItem(0);
		}
		
		if (childsNewValue !=-1) {
			selectChilds = childs[childsNewValue];
			childsView.setCurrentItem(childsNewValue);
		}else {
			childsView.setCurrentItem(0);
		}
		
		
		adultsView.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					selectAdults = adults[newValue];
					adultsNewValue = newValue;
				}
			});
	
			
			childsView.addChangingListener(new OnWheelChangedListener() {
				
				@Override
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					selectChilds = childs[newValue];
					
					childsNewValue = newValue;
				}
				
				
			});
		
		
	}
	
	private void initView(){
		adultsView = (WheelView)findViewById(com.synoria.buz.R.id.adutls);
		childsView = (WheelView)findViewById(com.synoria.buz.R.id.childs);
		confirmBtn = findViewById(com.synoria.buz.R.id.confirm);
		confirmBtn.setOnClickListener(this);
	}
	

	
	

	/**
	 * Dismisses first, then reports the latest labels and indexes, including the defaults if the
	 * wheels were never turned.
	 */
	@Override
	public void onClick(View arg0) {
		dismiss();
		if (callbackInterface !=null) {
			callbackInterface.getSelectedItem(selectAdults,selectChilds,adultsNewValue,childsNewValue);
		}
		
	}

}
