/*
 * Feeds the product's images into a cycling pager. The page index wraps around the image list, and
 * tapping an image opens the photo viewer on the full list at the tapped image. With no images
 * there is one page, with a null URL and no click handler.
 */
package com.tq.shequ.activity.business;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tq.shequ.PhotoViewActivity;
import com.tq.shequ.R;
import com.tq.shequ.model.Image;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.ui.widget.viewpager.CyclePagerAdapter;

class ProductImagePagerAdapter extends CyclePagerAdapter implements View.OnClickListener {
    final ProductInfoActivity activity;

    ProductImagePagerAdapter(ProductInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bindView(View view, int position) {
        String url = null;
        if (!CollectionUtil.isEmpty(activity.product.getImages())){
            // The wrapped index is stored on the view so that onClick can find the same image
            // again.
            url = UrlUtils.resolveUrl(((Image) activity.product.getImages().get(getRealPosition(position))).getPath());
            view.setTag(R.id.index, getRealPosition(position));
            view.setOnClickListener(this);
        } else {
            view.setOnClickListener(null);
        }

        // The image is requested at a square the size of the screen width. url stays null when the
        // product has no images.
        ImageLoader.getInstance().displayImage(UrlUtils.resolveUrl(url), new ImageViewAware((ImageView)view), activity.displayOptions,
                new ImageSize(activity.screenWidth, activity.screenWidth), null, null);
    }

    @Override
    public int getRealPosition(int position) {
        // Maps a pager position to an image index; for example, position 7 with 3 images gives 7 %
        // 3 = 1. With no images every position maps to 0.
        return CollectionUtil.isEmpty(activity.product.getImages()) ? 0 : position % activity.product.getImages().size();
    }

    @Override
    public View createView() {
        ImageView imageView = new ImageView(activity);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public int getRealCount() {
        // Returns 1 when there are no images, so the pager still has one page to show.
        return CollectionUtil.isEmpty(activity.product.getImages()) ? 1 : activity.product.getImages().size();
    }

    @Override
    public void onClick(View v) {
        // Reached only when images exist, because bindView sets this listener only in that case.
        int index = (Integer) v.getTag(R.id.index);
        Image image = (Image) activity.product.getImages().get(index);
        PhotoViewActivity.start(activity, activity.product.getImages(), image.getPath());
    }
}
