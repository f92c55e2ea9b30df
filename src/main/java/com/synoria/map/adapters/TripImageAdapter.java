/*
 * Shows a trip's photos. Each row first puts a day or night loading placeholder in its image view.
 * An AsyncTask then decodes that photo from its zip file and sets it only if the view's tag still
 * equals the row's position. Because getView tags the view before starting the task, a recycled
 * view that has moved to another row ignores the older result.
 */
package com.synoria.map.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.synoria.bean.TripPhotoBean;
import com.synoria.buz.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Tools;

import java.util.List;

/**
 * 展示出行详情中的图片
 */
public class TripImageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    private List<TripPhotoBean> tripPhotoBeans;

    public TripImageAdapter(Context context, List<TripPhotoBean> tripPhotoBeans){
        this.context = context;
        this.tripPhotoBeans = tripPhotoBeans;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return tripPhotoBeans == null ? 0 : tripPhotoBeans.size();
    }

    @Override
    public Object getItem(int position) {
        // The position itself is returned as the item, and again as its id.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        if(convertView == null){
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.show_image_item, null);
            viewHolder.pictureImg = (ImageView) convertView.findViewById(R.id.show_image);
            viewHolder.playImg = (ImageView) convertView.findViewById(R.id.imageview_play_video);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.pictureImg.setTag(position);
        // Loads only for positions inside the list; with a null list nothing is loaded.
        if (position<(tripPhotoBeans == null ? 0 : tripPhotoBeans.size())) {
            viewHolder.pictureImg.setTag(position);
            // When DateUtils.isDayNight is true the placeholder is poiphoto_loading_s, otherwise
            // the night variant; it is read again on every call.
            if(DateUtils.isDayNight()){
                viewHolder.pictureImg.setImageDrawable(context.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_s));
            }else{
                viewHolder.pictureImg.setImageDrawable(context.getResources().getDrawable(com.dorlanor.R.drawable.poiphoto_loading_s_night));
            }
            // A new task starts on every getView call, so scrolling back to a row decodes its
            // photo again.
            ImageDownloadTask imageDownloadTask = new ImageDownloadTask(viewHolder.pictureImg, tripPhotoBeans.get(position));
            imageDownloadTask.execute(position);

        }

        return convertView;
    }

    class ViewHolder{
        ImageView pictureImg;
        ImageView playImg;
    }

    class ImageDownloadTask extends AsyncTask<Integer, Integer, Bitmap> {

        private ImageView pitureImg;
        private TripPhotoBean photoBean;
        private Integer position;

        public ImageDownloadTask(ImageView imageView, TripPhotoBean photoBean) {
            pitureImg = imageView;
            this.photoBean = photoBean;
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            Bitmap bmp = null;
            try {
                position = params[0];

                // Density is truncated to an int, so 3.5 becomes 3.
                bmp = Tools.getZipPicByZipPath(photoBean.getId(),photoBean.getM_sZipFullPath(),(int)context.getResources().getDisplayMetrics().density);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            super.onPostExecute(result);
            // A null result leaves the placeholder in place; Integer.equals compares the tag with
            // the stored position by value.
            if (result != null && pitureImg.getTag() != null
                    && pitureImg.getTag().equals(position)) {
                pitureImg.setImageBitmap(result);
            }
        }
    }
}
