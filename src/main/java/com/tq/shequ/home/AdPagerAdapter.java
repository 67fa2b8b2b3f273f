/*
 * Supplies the looping ad pager on the home screen from the fragment's current ad list. Pages are
 * plain ImageViews, each filled with the banner image for its real position and tagged with that
 * index. A click opens a different screen depending on the banner type. With no ads it still
 * reports one page, which gets no URL and no click handler.
 */
package com.tq.shequ.home;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.tq.shequ.R;
import com.tq.shequ.activity.NoticeInfoActivity;
import com.tq.shequ.activity.carpool.CarpoolInfoActivity;
import com.tq.shequ.activity.forum.TopicInfoActivity;
import com.tq.shequ.browser.TianqueBrowser;
import com.tq.shequ.model.Banner;
import com.tq.shequ.util.CollectionUtil;
import com.tq.shequ.util.UrlUtils;
import com.tq.ui.widget.viewpager.CyclePagerAdapter;

class AdPagerAdapter extends CyclePagerAdapter implements View.OnClickListener {

	final MainFragment fragment;
	
	AdPagerAdapter(MainFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public int getRealCount() {
		// Returning 1 for an empty list gives the cycle pager one placeholder page, so it always
		// has something to show.
		return CollectionUtil.isEmpty(fragment.homeData.getAdList()) ? 1 : fragment.homeData.getAdList().size();
	}

	@Override
	public int getRealPosition(int position) {
		// Maps the pager's running position onto the list; with 3 ads, position 7 gives 7 % 3 = 1.
		return CollectionUtil.isEmpty(fragment.homeData.getAdList()) ? 0 : position % fragment.homeData.getAdList()
				.size();
	}

	@Override
	public View createView() {
		ImageView imageView = new ImageView(fragment.getActivity());
		// The view fills its parent and is center-cropped, so banners of other shapes are trimmed
		// rather than stretched.
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void populateItem(View itemView, int position) {
		String url = null;
		if (!CollectionUtil.isEmpty(fragment.homeData.getAdList())) {
			url = UrlUtils.resolveUrl(((Banner) fragment.homeData.getAdList().get(getRealPosition(position))).getImage()
					.getPath());
			
			// The real index is stored on the view so onClick can find the banner after views are
			// reused.
			itemView.setTag(R.id.index, getRealPosition(position));
			itemView.setOnClickListener(this);
		} else {
			itemView.setOnClickListener(null);
		}
		
		// The decode size is the full screen width by 5/16 of it, the same size the fragment gives
		// the ad container.
		ImageLoader.getInstance().displayImage(
				UrlUtils.resolveUrl(url),
				new ImageViewAware((ImageView) itemView),
				fragment.imageOptions,
				new ImageSize(fragment.screenWidth, fragment.screenWidth * 5 / 16), null, null);
	}

	@Override
	public void onClick(View view) {
		// The tag is set only on views that have a click listener, including the single-ad image
		// in MainFragment, which is tagged 0.
		int index = (Integer) view.getTag(R.id.index);
		Banner banner = (Banner) fragment.homeData.getAdList().get(index);
		Intent intent;
		// The banner URL field is used as a web address for type 1 and as an item id for types 2
		// to 4; any other type does nothing.
		switch(banner.getType()) {
		//外链
		 case 1:
			 intent = new Intent(fragment.getActivity(),  TianqueBrowser.class);
			 intent.putExtra("browser_url", banner.getUrl());
			 fragment.startActivity(intent);
			break;
		 //拼车
		case 2:
			CarpoolInfoActivity.launch(fragment.getActivity(), banner.getUrl(), null);
			break;
		//公告
		case 3:
			NoticeInfoActivity.start(fragment.getActivity(), banner.getUrl());
			break;
		//小区动态
		case 4:
			TopicInfoActivity.start(fragment.getActivity(), banner.getUrl(), null);
			break;
		}
	}
}
