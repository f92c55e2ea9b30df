/*
 * Lists payment methods. Each row shows the method's name and either its account number with a
 * forward arrow or the sSupport string without one, and the bean's numeric style alone decides
 * which.
 */
package com.synoria.taxi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.taxi.bean.DefaultPaymentModeBean;

import java.util.List;

public class PaymentModeAdapter extends BaseAdapter{

    private Context context;
    private List<DefaultPaymentModeBean> datas;
    public PaymentModeAdapter(Context context,List<DefaultPaymentModeBean> datas){
        this.context = context;
        this.datas = datas;
    }
    @Override
    public int getCount() {
        return datas.size();
    }
    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            // Looks up a LayoutInflater each time a row view is created, since the adapter keeps
            // no inflater field.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_paymentmodesetting, null);
            holder = new ViewHolder();
            holder.styleTv = (TextView)convertView.findViewById(R.id.styleTv);
            holder.accountTv = (TextView)convertView.findViewById(R.id.accountNumberTv);
            holder.nextImg = (ImageView)convertView.findViewById(R.id.img_next);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        DefaultPaymentModeBean modeBean = datas.get(position);
        holder.styleTv.setText(modeBean.getStyleString());
        // Styles 3, 4 and 5 show the sSupport string and hide the arrow; any other style, such as
        // 2, shows getNumberDisplay() with the arrow. INVISIBLE, unlike GONE, keeps the arrow's
        // space in the layout.
        if(modeBean.getStyle() == 3 || modeBean.getStyle() == 4 || modeBean.getStyle() == 5){
            holder.accountTv.setText(context.getString(com.dorlanor.R.string.sSupport));
            holder.nextImg.setVisibility(View.INVISIBLE);
        }else{
            // Both branches set the text and the arrow's visibility, so a recycled row never keeps
            // the previous method's state.
            holder.accountTv.setText(modeBean.getNumberDisplay());
            holder.nextImg.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class ViewHolder{
        private TextView styleTv;
        private TextView accountTv;
        private ImageView nextImg;
    }
}
