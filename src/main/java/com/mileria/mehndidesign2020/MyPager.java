/*
 * Backs the design ViewPager. Its page count and each page's image come from a drawable array, or
 * from the URL list in R.array.online when the type contains "online". Each page is a plain
 * ImageView. That view is also the key object the pager tracks: it is added on instantiation and
 * removed on destroy.
 */
package com.mileria.mehndidesign2020;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * One ImageView page per design: a drawable of imgs, or for online types the image downloaded
 * from the page's URL in R.array.online.
 */
public class MyPager extends PagerAdapter {
    private final ViewPagerActivity activity;
    private final TypedArray imgs;
    private final String[] urls;

    public MyPager(ViewPagerActivity activity, TypedArray imgs, String type) {
        this.activity = activity;
        this.imgs = imgs;
        // A type such as "online" selects the URL list; any other type leaves urls null, and
        // getCount and instantiateItem test that null to choose their source.
        urls = type.contains("online") ? activity.getResources().getStringArray(R.array.online) : null;
    }

    @Override
    public int getCount() {
        return urls != null ? urls.length : imgs.length();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        if (urls != null) {
            // The page is added at once without an image; its bitmap is set only when the download
            // reports back through onPostExecute.
            activity.new AsyncTaskLoadImage() {
                @Override
                public void onPostExecute(Bitmap bitmap) {
                    imageView.setImageBitmap(bitmap);
                }
            }.execute(urls[position]);
        } else {
            imageView.setImageResource(getCurrentImageResource(position));
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public int getCurrentImageResource(int position) {
        // Yields 0 when the entry at that position is not a resource.
        return imgs.getResourceId(position, 0);
    }

    public String getCurrentImageResourceString(int position) {
        // Only usable for online types, since other types leave urls null.
        return urls[position];
    }
}
