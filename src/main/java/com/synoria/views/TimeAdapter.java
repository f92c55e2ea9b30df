/*
 * Supplies numbered labels for a wheel picker, where item i shows minValue + i*intervalValue,
 * zero-padded below 10. When bHour is set, values past 23 wrap to the next day and gain a
 * localized next-day suffix, so the wheel can run past midnight. getItem reuses the row that the
 * base adapter builds and rewrites its date text.
 */
package com.synoria.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synoria.buz.R;

import com.common.utils.views.wheelview.adapters.AbstractWheelTextAdapter;

class TimeAdapter extends AbstractWheelTextAdapter 
{
	    // Time values
	    private int minValue;
	    private int maxValue;
	    /**
	     * Step between items; getItemsCount replaces zero with 1 the first time it runs.
	     */
	    private int intervalValue;
	    private boolean bHour;
	    /**
	     * Constructor
	     * @param context the current context
	     * @param minValue the first value shown
	     * @param maxValue the last value shown
	     * @param intervalValue the step between two values
	     * @param bHour whether the values are hours
	     * @param currentItem the index of the current item
	     */
	    protected TimeAdapter(Context context, int minValue, int maxValue, int intervalValue, boolean bHour, int nTextColor, int nTextSelectedColor, int currentItem) 
	    {
	        super(context, R.layout.wheel_day, NO_RESOURCE,currentItem,25,20,nTextColor,nTextSelectedColor);
	        setItemTextResource(R.id.wheel_day_date);
	        this.minValue = minValue;
	        this.maxValue = maxValue;
	        this.intervalValue = intervalValue;
	        this.bHour = bHour;
	    }

	    @Override
	    public int getItemsCount() 
	    {
	    	
	    	if(intervalValue==0)
	    	{
	    		intervalValue = 1;
	    	}
	        // Example: min 0, max 59 and step 5 give 60/5 = 12 items (0 to 55); integer division
	        // drops a partial last step.
	        return (Math.abs(maxValue-minValue+1))/intervalValue ;
	    }
	    
	    @Override
	    protected CharSequence getItemText(int index) 
	    {
	    	int nItemValue = minValue+index*intervalValue;
	    	String item;
	    	if(nItemValue>=0 && nItemValue<10)
	    	{
	        	item = "0"+nItemValue;   		
	    	}
	    	else if(bHour && nItemValue>23)//处理24小时制中小时的显示
	    	{
	    		// Example with bHour set: 25 becomes 1 and shows as 01 followed by the next-day
	    		// text in brackets.
	    		nItemValue = nItemValue-24;
	    		if(nItemValue<10 && nItemValue>=0)
	    		{
	    			item = "0"+nItemValue+"("+context.getString(com.dorlanor.R.string.sNextDay)+")";
	    		}
	    		else
	    		{
	    			item = nItemValue+"("+context.getString(com.dorlanor.R.string.sNextDay)+")";
	    		}
	    	}
	    	else
	    	{
	    		item = ""+nItemValue;
	    	}
	    	return item;
	    }
	    @Override
	    public View getItem(int index, View convertView, ViewGroup parent) 
	    {
	    	// The base adapter builds or recycles the row; only its date text is replaced below.
	    	View itemView = super.getItem(index, convertView, parent);
	    	TextView date = (TextView)itemView.findViewById(R.id.wheel_day_date);
	    	
	    	String item;
	    	int nItemValue = minValue+index*intervalValue;
	    	if(nItemValue<10 && nItemValue>=0)
	    	{
	        	date.setText("0"+nItemValue);   		
	    	}
	    	else if(bHour)//处理24小时制中小时的显示
	    	{
	        	if(nItemValue>23)
	        	{
		    		nItemValue = nItemValue-24;
		    		if(nItemValue<10 && nItemValue>=0)
		    		{
		    			item = "0"+nItemValue+"("+context.getString(com.dorlanor.R.string.sNextDay)+")";
		    		}
		    		else
		    		{
		    			item = nItemValue+"("+context.getString(com.dorlanor.R.string.sNextDay)+")";
		    		}
		            date.setText(item);
	        	}
	    	}
	    	else
	    	{ 
	    		date.setText(getItemText(index));
	    	}
	    	return itemView;
	    }
	    
	}
