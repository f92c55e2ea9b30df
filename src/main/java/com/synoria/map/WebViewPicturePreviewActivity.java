/*
 * Pages through picture URLs, each shown in a full-size, zoomable PhotoView into which Glide loads
 * the image when the page is created. The pager adapter reads the same urls list the activity took
 * from the intent, so that list must not change while the pager shows it. Pages are made only when
 * the pager asks for them and removed when it drops them. The start page is set after the adapter
 * and content view are in place.
 */
package com.synoria.map;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/** Swipes through the pictures of a web page ("files", their URLs), from "position" on. */
public class WebViewPicturePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        @SuppressWarnings("unchecked")
        List<String> files = (List<String>) getIntent().getSerializableExtra("files");
        // A missing "files" extra gives an empty pager instead of a null list.
        final List<String> urls = files != null ? files : new ArrayList<String>();
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the PhotoView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Glide.with the activity ties each load to this activity's lifecycle.
                Glide.with(WebViewPicturePreviewActivity.this).load(urls.get(position)).into(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        // ViewPager clamps a position past the last page; a missing extra starts at 0.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
