/*
 * Banner page holder: createView builds one ImageView that stretches to fill the page, and
 * UpdateUI loads the given URL into that same view, so UpdateUI needs createView to have run
 * first.
 */
package com.solbenix.cshcar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.solbenix.cshcar.utils.common.ImageLoderLogic;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner page that shows the picture at an image URL.
 */
public class NetworkImageHolderView implements Holder<String> {

	private ImageView imageView;

	@Override
	public View createView(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		return imageView;
	}

	@Override
	public void UpdateUI(Context context, int position, String data) {
		// The placeholder is set before the load so a reused page does not keep its previous
		// picture while the new one arrives.
		imageView.setImageResource(R.drawable.photo_no_data);
		ImageLoader.getInstance().displayImage(data, imageView, ImageLoderLogic.remote_options);
	}
}
