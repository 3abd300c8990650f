/*
 * Pager adapter that turns a list of attachment maps into swipeable image pages. For each
 * position, instantiateItem inflates a page, builds the image URL from the map's "file_url", loads
 * it with Picasso using a placeholder and an error image, and hides that page's spinner once
 * loading ends. The inflated page view itself serves as the page key, which is why
 * isViewFromObject compares identity and destroyItem removes that same view. The list is kept by
 * reference, so the page count follows its current size.
 */
package com.calvovan.features.attachments_preview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calvovan.R;
import com.calvovan.utils.Constants;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

public class AttachmentPreviewAdapter extends PagerAdapter {
    /**
     * Each map must hold "file_url" and "resized", because instantiateItem calls equalsIgnoreCase
     * on the "resized" value.
     */
    private ArrayList<HashMap<String, String>> mUrlList;
    private LayoutInflater layoutInflater;
    private Context mContext;

    public AttachmentPreviewAdapter(ArrayList<HashMap<String, String>> mUrlList, Context context) {
        this.mUrlList = mUrlList;
        this.mContext = context;
        // The inflater is fetched once here and reused for every page.
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mUrlList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This identity test works because instantiateItem returns the page view as the key
        // object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        // inflating the item layout
        View itemView = layoutInflater.inflate(R.layout.item_layout_image_preview, container, false);

        // initiliazing the views of the item layout
        HashMap<String, String> mUrlMap = mUrlList.get(position);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.id_ImageView);
        final ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.id_pb_image_loading);

        // Logs the uploads-path URL even when the page is loaded from the large cached path.
        Timber.e(Constants.BASE_MEDIA_URL + Constants.UPDLOADS_PHOTOS + mUrlMap.get("file_url"));
        // "1" selects the large cached variant, and any other value selects the original upload;
        // for example, "resized" "0" with file_url "a.jpg" loads BASE_MEDIA_URL + UPDLOADS_PHOTOS
        // + "a.jpg".
        if(mUrlMap.get("resized").equalsIgnoreCase("1")){
            Picasso.with(mContext)
                    .load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_LARGE + mUrlMap.get("file_url"))
                    .placeholder(mContext.getResources().getDrawable(R.drawable.ic_image))
                    .error(mContext.getResources().getDrawable(R.drawable.ic_image))
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // The spinner is hidden on success and on error alike, since the error
                            // drawable then fills the page.
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        } else {
            Picasso.with(mContext)
                    .load(Constants.BASE_MEDIA_URL + Constants.UPDLOADS_PHOTOS + mUrlMap.get("file_url"))
                    .placeholder(mContext.getResources().getDrawable(R.drawable.ic_image))
                    .error(mContext.getResources().getDrawable(R.drawable.ic_image))
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        // The page was inflated without attaching it, so it must be added to the container here
        // for the pager to show it.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem returned as the key for this position.
        container.removeView((View) object);
    }
}
