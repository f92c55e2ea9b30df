/*
 * Adds a banner that is shown while the network is unavailable and hidden once it works again.
 * Visibility is set when the view is built, again on each connectivity broadcast, and whenever
 * setStatus is called, using the same network check each time. Tapping the view opens the system
 * settings screen. The connectivity receiver is registered on the context given at construction,
 * so recycle must be called on the same view to unregister it.
 */
package com.synoria.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.map.Utils;
import com.dorlanor.R;

public class NetworkStatusView extends LinearLayout {
	private Context mContext;
	private View view;
    private TextView mTextView;
    private ImageView mImageView;

    public NetworkStatusView(Context context) {
        super(context);
        initView(context);
    }
    public NetworkStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    public NetworkStatusView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
    	mContext = context;
    	// The banner is inflated on its own and added as the single child, so hiding it collapses
    	// this layout to nothing while the wrapper stays in place.
    	view = LayoutInflater.from(context).inflate(com.synoria.buz.R.layout.view_network_status, null);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, params);
        // At construction the banner keeps the text from its layout. Only later refreshes set the
        // "internet closed" string.
        if(Utils.isNetworkOK(context)) {
        	view.setVisibility(View.GONE);
        } else {
        	view.setVisibility(View.VISIBLE);
        }
        mTextView = (TextView)view.findViewById(com.synoria.buz.R.id.textview_status);
        mImageView = (ImageView)view.findViewById(com.synoria.buz.R.id.imageview_icon);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The registration lasts as long as the given context and is balanced only by recycle(). A
        // context that outlives this view keeps delivering broadcasts to it until then.
        context.registerReceiver(mConnectivityChanged, filter);
        setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the general settings screen, not a network-specific page.
				mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
			}
		});
        
        addDebugLog(1);
    }
    
    
    /**
     * Repeats the broadcast handler's logic on demand, for callers that need to refresh the banner
     * without waiting for a connectivity change.
     */
    public void setStatus(){
		if (Utils.isNetworkOK(mContext)) {
			view.setVisibility(View.GONE);
		} else {
			mTextView.setText(R.string.sInternetClosed);
			view.setVisibility(View.VISIBLE);
		}

		addDebugLog(3);
	}

    public void addDebugLog(int nType) {
    }

    private BroadcastReceiver mConnectivityChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if(Utils.isNetworkOK(context)) {
            	view.setVisibility(View.GONE);
            } else {
            	mTextView.setText(R.string.sInternetClosed);
            	view.setVisibility(View.VISIBLE);
            }
        	addDebugLog(2);
        }
    }; 
    
    /**
     * Must be called once, when the view is discarded. It undoes the registration made in initView
     * on the same context.
     */
    public void recycle() {
    	mContext.unregisterReceiver(mConnectivityChanged);
    }
}
