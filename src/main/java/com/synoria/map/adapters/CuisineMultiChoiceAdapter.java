/*
 * Shows cuisine filters with checkboxes and keeps the selection in its own list, separate from the
 * displayed list. The static CuisineListActivity.isAllSelected flag decides the starting
 * selection, and row clicks add or remove beans. Each change calls notifyDataSetChanged, so every
 * row recomputes its checkbox from the selection. In radio mode a new pick clears the others
 * first.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.synoria.buz.R;
import com.synoria.map.CuisineListActivity;
import com.synoria.map.bean.CuisineFilterBean;

import java.util.ArrayList;
import java.util.List;

public class CuisineMultiChoiceAdapter extends BaseAdapter {
		private List<CuisineFilterBean> mList;
		/**
		 * Membership tests use the bean's equals; add does not check for duplicates, and remove
		 * drops only the first match.
		 */
		private List<CuisineFilterBean> chosedList = new ArrayList<CuisineFilterBean>();
		private LayoutInflater mInflater;
		private ClickCallBack clickCallback;
		private Context context;
		/**
		 * False unless the five-argument constructor sets it, giving multi-choice mode.
		 */
		boolean isRadio;
		
		public CuisineMultiChoiceAdapter(Context context,List<CuisineFilterBean> list,
				List<CuisineFilterBean> chosedList,ClickCallBack callback){
			clickCallback = callback;
			// When everything is flagged as selected, the given choices are not copied, so the
			// selection starts empty.
			if(!CuisineListActivity.isAllSelected){
				this.chosedList.addAll(chosedList);
			}
			this.context = context;
			mList= list;
			mInflater = LayoutInflater.from(context);
		}
		
		public CuisineMultiChoiceAdapter(Context context,List<CuisineFilterBean> list,
				List<CuisineFilterBean> chosedList,ClickCallBack callback ,boolean isRadio){
			clickCallback = callback;
			if(!CuisineListActivity.isAllSelected){
				this.chosedList.addAll(chosedList);
			}
			this.context = context;
			mList= list;
			mInflater = LayoutInflater.from(context);
			this.isRadio = isRadio;
		}
		
		class HolderView{
			public TextView nameTv;
			public CheckBox checkBox;
			public View itemView;
		}
		@Override
		public int getCount() {
			return mList==null?0:mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HolderView holderView;
			if(convertView == null){
				holderView = new HolderView();
				convertView = mInflater.inflate(R.layout.cuisine_list_view_item, null);
				holderView.itemView=convertView.findViewById(R.id.item_layout);
				holderView.checkBox = (CheckBox)convertView.findViewById(R.id.check_box);
				holderView.nameTv = (TextView)convertView.findViewById(R.id.name_tv);
				convertView.setTag(holderView);
			}else{
				holderView = (HolderView)convertView.getTag();
			}
			final CuisineFilterBean bean = mList.get(position);
			holderView.nameTv.setText(bean.getName());
			if(chosedList.contains(mList.get(position))){
				holderView.checkBox.setChecked(true);
			}else{
				holderView.checkBox.setChecked(false);
			}
			holderView.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box's current state decides the action: a checked box removes the bean;
					// an unchecked one clears all others first in radio mode and then adds the
					// bean. The callback runs after the change with the row position.
					if(holderView.checkBox.isChecked()){
						holderView.checkBox.setChecked(false);
						remove(bean);
					}else{
						if(isRadio){
							removeAll();
							holderView.checkBox.setChecked(true);
							add(bean);
						}else{
							holderView.checkBox.setChecked(true);
							add(bean);
						}
					}
					if(clickCallback!=null){
						clickCallback.onCallBack(position);
					}
				}
			});
			return convertView;
		}
		
		public void setDatas(List<CuisineFilterBean> list ,List<CuisineFilterBean> chosedList){
			mList = list;
			 this.chosedList.clear();
			// Unlike the constructors, here the all-selected flag fills the selection with every
			// item of the new list.
			if(!CuisineListActivity.isAllSelected){
				this.chosedList.addAll(chosedList);
			}else{
				this.chosedList.addAll(list);
			}
			notifyDataSetChanged();
		}
		public void remove(CuisineFilterBean vo){
			chosedList.remove(vo);
			notifyDataSetChanged();
		}
		
		public void add(CuisineFilterBean vo){
			chosedList.add(vo);
			notifyDataSetChanged();
		}
		
		public void removeAll(){
			chosedList.clear();
			notifyDataSetChanged();
		}
		
		public void addAll(){
			chosedList.clear();
			if(mList!=null){
				chosedList.addAll(mList);
			}

			notifyDataSetChanged();
		}
		
		/**
		 * Returns the live internal list; changing it alters the selection without refreshing the
		 * rows.
		 */
		public List<CuisineFilterBean> getChosedList(){
			return chosedList;
		}
		
		public int getChoseCount(){
			return chosedList.size();
		}
}
