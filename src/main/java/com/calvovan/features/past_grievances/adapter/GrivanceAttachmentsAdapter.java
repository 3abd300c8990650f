/*
 * Shows a grievance's attachments as icon rows and opens each one on tap. Each entry is a map
 * whose "file_type" is photo, audio or video and whose "file_url" is a path relative to the
 * uploads folders; photo entries are also read for "resized". Photos are loaded with Picasso,
 * while audio and video get a fixed icon on a gray background. The tap listener, rebuilt on each
 * bind, sends video to an external player through playVideo, and audio and photos to
 * AttachmentsPreviewActivity, photos together with the whole list and the tapped position.
 */
package com.calvovan.features.past_grievances.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvovan.R;
import com.calvovan.features.attachments_preview.AttachmentsPreviewActivity;
import com.calvovan.utils.Constants;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

/**
 * Loads the Grievance attachments.
 * Presenter for Grievance attachment list
 * <p>
 * - Loads media URL to preview
 *
 */

public class GrivanceAttachmentsAdapter extends RecyclerView.Adapter<GrivanceAttachmentsAdapter.GrievanceAttachmentViewHoler> {

    private Context mContext;
    /**
     * Each map needs "file_type" and "file_url"; a missing key makes get return null and the
     * equalsIgnoreCase calls throw.
     */
    private ArrayList<HashMap<String, String>> mUrlList;

    public GrivanceAttachmentsAdapter(ArrayList<HashMap<String, String>> mUrlList, Context context) {
        mContext = context;
        this.mUrlList = mUrlList;
    }

    @Override
    public GrievanceAttachmentViewHoler onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View mView = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.item_layout_audio_video_files, viewGroup, false);
        return new GrievanceAttachmentViewHoler(mView);
    }

    @Override
    public void onBindViewHolder(GrievanceAttachmentViewHoler grievanceAttachmentViewHoler, int position) {
        final HashMap<String, String> mUrlMap = mUrlList.get(position);
        if (mUrlMap.get("file_type").equalsIgnoreCase("photo")) {
            // A recycled audio or video row leaves its gray tint and background behind.
            grievanceAttachmentViewHoler.mImFileTypeIcon.clearColorFilter();
            grievanceAttachmentViewHoler.mImFileTypeIcon.setBackground(null);
            // "1" loads the cached thumbnail path and any other value the original upload; for
            // file_url "a.jpg" the first gives BASE_MEDIA_URL + IMAGE_CACHED_THUBNAIL + "a.jpg".
            if (mUrlMap.get("resized").equalsIgnoreCase("1")) {
                // The same ic_image drawable serves as placeholder while loading and as the error
                // image.
                Picasso.with(mContext).load(Constants.BASE_MEDIA_URL + Constants.IMAGE_CACHED_THUBNAIL + mUrlMap.get("file_url")).placeholder(R.drawable.ic_image).
                        error(R.drawable.ic_image).
                        into(grievanceAttachmentViewHoler.mImFileTypeIcon);
            } else {
                Picasso.with(mContext).load(Constants.BASE_MEDIA_URL + Constants.UPDLOADS_PHOTOS + mUrlMap.get("file_url")).placeholder(R.drawable.ic_image).
                        error(R.drawable.ic_image).
                        into(grievanceAttachmentViewHoler.mImFileTypeIcon);
            }

        } else {
            // Types other than audio and video change nothing here.
            Drawable drawable;
            if (mUrlMap.get("file_type").equalsIgnoreCase("audio")) {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_record_audio);
                grievanceAttachmentViewHoler.mImFileTypeIcon.setImageDrawable(drawable);
                // The gray background and tint set here are what the photo branch clears when the
                // view is reused.
                grievanceAttachmentViewHoler.mImFileTypeIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.verylightGray));
                grievanceAttachmentViewHoler.mImFileTypeIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.gray));
            } else if (mUrlMap.get("file_type").equalsIgnoreCase("video")) {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_video);
                grievanceAttachmentViewHoler.mImFileTypeIcon.setImageDrawable(drawable);
                grievanceAttachmentViewHoler.mImFileTypeIcon.setBackgroundColor(ContextCompat.getColor(mContext, R.color.verylightGray));
                grievanceAttachmentViewHoler.mImFileTypeIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.gray));
            }
        }
        // The lambda captures this row's map and bind-time position; setting it on every bind
        // replaces the listener a recycled view held.
        grievanceAttachmentViewHoler.mImFileTypeIcon.setOnClickListener(v -> {
            Timber.e("" + mUrlMap.get("file_url"));
            if (mUrlMap.get("file_type").equalsIgnoreCase("video")) {
                // Only the uploads-videos path is passed; playVideo adds the base media URL.
                playVideo(Constants.UPDLOADS_VIDEOS + mUrlMap.get("file_url"));
            } else if (mUrlMap.get("file_type").equalsIgnoreCase("audio")) {
                // Audio opens the in-app preview with the uploads-audio path and the type, without
                // the base URL or the rest of the list.
                mContext.startActivity(new Intent(mContext, AttachmentsPreviewActivity.class).
                        putExtra(Constants.MEDIA_URL, Constants.UPDLOADS_AUDIOS + mUrlMap.get("file_url")).
                        putExtra(Constants.MEDIA_TYPE, mUrlMap.get("file_type")));
            } else {
                // Photos, and any unmatched type, pass the whole list and this position so the
                // preview can start at the tapped item; the list of HashMaps goes in as a
                // Serializable extra.
                mContext.startActivity(new Intent(mContext, AttachmentsPreviewActivity.class).
                        putExtra(Constants.MEDIA_URL_LIST, mUrlList).
                        putExtra(Constants.MEDIA_POSITION, position).
                        putExtra(Constants.MEDIA_URL, mUrlMap.get("file_url")).
                        putExtra(Constants.MEDIA_TYPE, mUrlMap.get("file_type")));
            }
        });
    }

    void playVideo(String videoUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The media base URL is prefixed here, so callers pass only the relative uploads path.
        // Data and type are set together: setData alone would clear the type.
        intent.setDataAndType(Uri.parse(Constants.BASE_MEDIA_URL + videoUrl), "video/*");
        // A chooser is shown on each tap instead of a remembered default player.
        mContext.startActivity(Intent.createChooser(intent, "Complete action using"));
    }

    @Override
    public int getItemCount() {
        return mUrlList.size();
    }

    static class GrievanceAttachmentViewHoler extends RecyclerView.ViewHolder {

        ImageView mImFileTypeIcon;

        public GrievanceAttachmentViewHoler(View itemView) {
            super(itemView);
            mImFileTypeIcon = (ImageView) itemView.findViewById(R.id.id_im_content_type_icon);

        }
    }
}
