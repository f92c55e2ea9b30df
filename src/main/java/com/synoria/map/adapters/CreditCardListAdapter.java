/*
 * Shows credit card beans in a RecyclerView, each row with the card's image resource and name, and
 * reports row clicks by position to an optional listener set through setOnItemClickListener.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.buz.R;

import java.util.List;

public class CreditCardListAdapter extends RecyclerView.Adapter<CreditCardListAdapter.ViewHolder> {
    private List<CreditCardBean> creditCardBeanList;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The list is held by reference; the owner must call a notify method after changing it for the
     * rows to update.
     */
    public CreditCardListAdapter( List<CreditCardBean> creditCardBeanList, Context mContext){
        this.creditCardBeanList = creditCardBeanList;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }
    // 定义接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    // 声明自定义的接口
    private OnItemClickListener onItemClickListener;

    // 定义方法并传给外面的使用者
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView, while parent still supplies
        // the layout params.
        View view = inflater.inflate(R.layout.item_creditcard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CreditCardListAdapter.ViewHolder holder, int position) {
        holder.fillView(creditCardBeanList.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return creditCardBeanList == null?0:creditCardBeanList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView creditImage;
        private TextView creditText;
        private View rootView;
        public ViewHolder(View itemView) {
            super(itemView);
            creditImage = (ImageView)itemView.findViewById(R.id.creditcard_img);
            creditText = (TextView)itemView.findViewById(R.id.creditcard_name);
            rootView = itemView.findViewById(com.dorlanor.R.id.root_view);
        }

        /**
         * The click listener is replaced on each bind, so a recycled row reports the position it
         * was last bound to; without a registered listener the click does nothing.
         */
        public void fillView(CreditCardBean cardBean, final int pos ){
            creditImage.setImageResource(cardBean.getResourceId());
            creditText.setText(cardBean.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null){
                        onItemClickListener.onItemClick(pos);
                    }
                }
            });
        }
    }
}
