/*
 * Collects the attachments for an issue report: a written message, an audio recording, photos or
 * videos, each shown as selected or unselected by coloured icons. onCreateView binds the views,
 * then reads the category, grievance type ids and the mandatory-attachment flag from the
 * arguments. Clicks open an editor dialog, the audio recorder or a photo/video chooser, and the
 * results come back through onMessageWritten and onActivityResult, which update the stored text,
 * paths and icons. Continue passes everything to AcknowledgementActivity, sets a static refresh
 * flag, clears the saved landing info and finishes the host activity.
 */
package com.calvovan.features.report_issue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.calvovan.R;
import com.calvovan.base.BaseFragment;
import com.calvovan.features.audio_recorder.AudioRecorderActivity;
import com.calvovan.features.issue_acknowledgement.AcknowledgementActivity;
import com.calvovan.features.issue_report_editor.IssueEditorDialogFragment;
import com.calvovan.model.Category;
import com.calvovan.utils.Constants;
import com.calvovan.utils.SharedPreferenceHelper;
import com.calvovan.utils.Util;
import com.sangcomz.fishbun.FishBun;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ReportIssueFragment extends BaseFragment implements View.OnClickListener,DataDispatcher {


    private Context mContext;
    private View mView;
    private ImageView mImForwardArrow,mImMessage,mImAudioselected,mImAudio,mImMessageSelected,mImPhotoSelected,mImVideoSelected,mImPhoto,mImVideo;
    private Category category;
    private ArrayList<Integer>selectedGrievanceTypeIdsList;
    private TextView mTvContinue,mTvGrievanceType,mTvWriteComment,mTvAudioRecord,mTvPhotoOrVideo,mTvDepartment;
    private LinearLayout mlayoutWriteComment,mlayoutRecordAudio,mlayoutImageorVideoPicker;
    /**
     * AUDIO_REQUEST_CODE tags the recorder launch so onActivityResult can tell its result from the
     * picker results.
     */
    private static int AUDIO_REQUEST_CODE =21,GALLERY_VIDEO_REQUEST_CODE=22;
    /**
     * An empty string means no message or no recording; isAttachmentAdded and onResume test these
     * by emptiness.
     */
    private String mMessageText="",mAudioPath="",mUserID;
    private ArrayList<Uri> mImagesPathList =new ArrayList<>(0);
    private ArrayList<String>mMandatoryGrievanceIds;
    private VideoPicker videoPicker;
    private List<ChosenVideo> mVideosPathList = new ArrayList<>(0);
    /**
     * Size of the first chosen video in whole megabytes, truncated; passed on to
     * AcknowledgementActivity.
     */
    private int mVideoSize;
    private boolean isAttachmentMandatory;
    private ImagePicker imagePicker;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_report_issue, container, false);
        findViews();
        registerClickListner();
        // Runs after findViews because it writes the department name into mTvDepartment.
        getIssueData();
        return mView;
    }

    private void getIssueData() {
        // Without arguments, category and the id lists stay null and isAttachmentMandatory stays
        // false, so Continue never asks for an attachment.
        if(getArguments()!=null) {
        category = (Category) getArguments().getSerializable(Constants.CATEGORY_KEY);
        selectedGrievanceTypeIdsList = (ArrayList<Integer>) getArguments().getSerializable(Constants.GRIEVANCE_TYPE_IDS);
        mUserID=SharedPreferenceHelper.getInstance(getActivity()).getUserId();
        // The category's translation for the current locale is shown in upper case.
        mTvDepartment.setText(Util.getLocaleText(getActivity(), category.getTranslation()).toUpperCase());
        mMandatoryGrievanceIds=getArguments().getStringArrayList(Constants.MANDATORY_GRIEVANCE_TYPE_IDS);
        isAttachmentMandatory =getArguments().getBoolean(Constants.IS_ATTACHMENT_MANDATORY);
        }
    }

    private void registerClickListner() {
        mlayoutWriteComment.setOnClickListener(this);
        mTvContinue.setOnClickListener(this);
        mImForwardArrow.setOnClickListener(this);
        mlayoutRecordAudio.setOnClickListener(this);
        mlayoutImageorVideoPicker.setOnClickListener(this);
    }

    private void findViews() {
        mlayoutWriteComment=(LinearLayout)mView.findViewById(R.id.id_layout_write_comment);
        mTvWriteComment=(TextView) mView.findViewById(R.id.id_tv_write_comment);
        mlayoutRecordAudio=(LinearLayout)mView.findViewById(R.id.id_layout_record_audio);
        mlayoutImageorVideoPicker=(LinearLayout)mView.findViewById(R.id.id_layout_photo_video);
        mTvGrievanceType=(TextView)mView.findViewById(R.id.id_tv_grievance_type);
        mTvDepartment=(TextView)mView.findViewById(R.id.id_tv_department_name);
        mImMessageSelected=(ImageView)mView.findViewById(R.id.id_im_message_selected);
        mImAudioselected=(ImageView)mView.findViewById(R.id.id_im_audio_selected);
        mImPhotoSelected=(ImageView)mView.findViewById(R.id.id_im_photo_selected);
        mImVideoSelected=(ImageView)mView.findViewById(R.id.id_im_video_selected);
        mImMessage=(ImageView)mView.findViewById(R.id.id_im_message);
        mTvAudioRecord=(TextView)mView.findViewById(R.id.id_tv_record_audio);
        mTvPhotoOrVideo=(TextView)mView.findViewById(R.id.id_tv_photo_or_video);
        mImPhoto=(ImageView)mView.findViewById(R.id.id_im_photo);
        mImAudio=(ImageView)mView.findViewById(R.id.id_im_audio);
        mImVideo=(ImageView)mView.findViewById(R.id.id_im_video);
        mTvContinue=(TextView)mView.findViewById(R.id.id_tvcontinue);
        mImForwardArrow=(ImageView)mView.findViewById(R.id.id_arrow_forward);
        // The fragment's own toolbar becomes the host's action bar, with an up arrow and no title;
        // the cast needs the host to be an AppCompatActivity.
        Toolbar toolbar = (Toolbar) mView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.id_layout_write_comment:
                IssueEditorDialogFragment issueEditorDialogFragment=new IssueEditorDialogFragment();
                Bundle bundle=new Bundle();
                // The current text is passed in so the editor opens with what was written before;
                // this fragment implements DataDispatcher.onMessageWritten to take the edited
                // text.
                bundle.putString(Constants.MESSAGE_KEY,mMessageText);
                issueEditorDialogFragment.setArguments(bundle);
                 issueEditorDialogFragment.setReportIssueFragment(this);
                 issueEditorDialogFragment.show(getActivity().getSupportFragmentManager(),null);
                break;

            case R.id.id_layout_photo_video:
                 showVideoPhotoSelectorDialog();
                break;

            // When attachments are mandatory, a written message, an audio recording, photos or a
            // chosen video counts.
            case R.id.id_tvcontinue:
                if(isAttachmentMandatory &&isAttachmentAdded())
                    navigateToAcknowledgementScreen();
                else if(!isAttachmentMandatory)
                    navigateToAcknowledgementScreen();
                else
                    showFieldsMandatory();
                break;

            // The forward arrow applies the same mandatory-attachment check as the continue
            // button.
            case R.id.id_arrow_forward:
                onClick(mTvContinue);
               break;

            case R.id.id_layout_record_audio:
                Intent intent=new Intent(getActivity(),AudioRecorderActivity.class);
                // Passes the current path, empty if nothing has been recorded yet; the new path
                // comes back in onActivityResult.
                intent.putExtra("audio_path",mAudioPath);
                startActivityForResult(intent,AUDIO_REQUEST_CODE);
                break;

            default:break;
        }
    }

    private boolean isAttachmentAdded() {
       // True when any one of the four sources is present; for example, an empty message and audio
       // path with one photo Uri gives true.
       return  !mMessageText.isEmpty()||!mAudioPath.isEmpty()||mImagesPathList.size()>0||mVideosPathList.size()>0;
    }

    private void showFieldsMandatory() {
        if(getActivity()!=null){
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.text_error_mandatory)
            .setPositiveButton(R.string.text_ok,(DialogInterface dialogInterface,int i)->{
                   dialogInterface.dismiss();
            }).show();
        }
    }

    private void navigateToAcknowledgementScreen() {
        // Everything collected travels as extras: the video list is cast to Serializable and the
        // images go as a list of Uris.
        startActivityForResult(new Intent(getActivity(), AcknowledgementActivity.class)
                .putExtra(Constants.CATEGORY_KEY, category)
                .putExtra(Constants.GRIEVANCE_TYPE_IDS, selectedGrievanceTypeIdsList)
                .putExtra(Constants.MESSAGE_KEY,mMessageText)
                .putExtra("audio_path",mAudioPath)
                .putExtra("videos_path", (Serializable) mVideosPathList)
                .putExtra(Constants.IMAGES_PATH,mImagesPathList)
                .putExtra(Constants.VIDEO_SIZE,mVideoSize), Constants.CLOSE_ACTIVITY_REQUEST_CODE);
        // After the launch, the static refresh flag is raised, the saved landing info is blanked,
        // and the host activity is given a result code and closed, so going back does not return
        // to this report.
        letKnowRefreshRequired();
        clearSavedLandingInfo();
        getActivity().setResult(Constants.CLOSE_CATEGORY_ACTIVITY_REQUEST_CODE);
        getActivity().setResult(Constants.CLOSE_ACTIVITY_REQUEST_CODE);
        getActivity().finish();
    }

    private void letKnowRefreshRequired() {
        Constants.IS_REFRESH_REQUIRED=true;
    }

    private void clearSavedLandingInfo() {
        SharedPreferenceHelper.getInstance(getActivity()).saveLandingInfo("");
    }

    private void showVideoPhotoSelectorDialog() {
        // Earlier photos and videos are dropped as soon as the chooser opens, even if it is then
        // cancelled, so each new pick replaces the old one rather than adding to it.
        clearPreviouslySelectedMedia();
        final Dialog dialog = new Dialog(getActivity(),android.R.style.ThemeOverlay_Material_Dialog_Alert);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setTitle("Select Photos or Videos");
        dialog.setContentView(R.layout.dialog_layout_media_selector);
        TextView tvPhotoPicker = (TextView) dialog.findViewById(R.id.id_tv_select_photo);
        tvPhotoPicker.setOnClickListener(view -> {
            dialog.dismiss();
            intializePhotoPicker();
        });
        TextView tvVideoPicker = (TextView) dialog.findViewById(R.id.id_tv_select_video);
        tvVideoPicker.setOnClickListener(view -> {
            dialog.dismiss();
            intializeVideoPicker();
            // The picker is built fresh for each choice and started at once; its result arrives
            // through onActivityResult, which hands it to videoPicker.submit.
            videoPicker.pickVideo();
        });
        dialog.show();
    }

    private void clearPreviouslySelectedMedia() {
        mImagesPathList = new ArrayList<>(0);
        mVideosPathList = new ArrayList<>(0);
        showPhotoUnselected();
        showVideoUnselected();
    }

    private void intializePhotoPicker() {
        // Lets the user pick between one and three photos in multi-page mode; the chosen Uris come
        // back through onActivityResult.
        FishBun.with(this).MultiPageMode().setMinCount(1).setMaxCount(3)
                .setActionBarColor(Color.parseColor("#14662D"), Color.parseColor("#0F4C1F"),
                        false)
                .startAlbum();
    }


    private void intializeVideoPicker() {
        videoPicker = new VideoPicker(this);
        videoPicker.setVideoPickerCallback(new VideoPickerCallback() {
            @Override
            public void onVideosChosen(List<ChosenVideo> videos) {
                mVideosPathList=videos;
                // An empty choice greys the video icon and returns before the size is computed, so
                // mVideoSize keeps its earlier value.
                if (mVideosPathList.size() > 0)
                    showVideoSelected();
                else showVideoUnselected();
                if (mVideosPathList.isEmpty()) return;
                // The first video alone decides the size.
                String filePath = Uri.parse(mVideosPathList.get(0).getOriginalPath()).getPath();
                File file = new File(filePath);
                long fileSizeInBytes = file.length();
                // Integer division truncates at each step: 15,728,640 bytes gives 15,360 KB and 15
                // MB, which is rejected, while 11,400,000 bytes gives 11,132 KB and 10 MB, which
                // passes the check below.
                long fileSizeInKB = fileSizeInBytes / 1024;
                long fileSizeInMB = fileSizeInKB / 1024;
                mVideoSize = (int) fileSizeInMB;
                // Above 10 whole MB the selection is undone: a toast is shown, the icon greys, and
                // while attached to an activity the list is cleared.
                if (mVideoSize > 10) {
                    showToast("Currently video above 10 MB is not allowed!");
                    showVideoUnselected();
                    if(getActivity()!=null) {
                        mTvPhotoOrVideo.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                        mVideosPathList.clear();
                    }
                }
            }

            @Override
            public void onError(String s) {
                // Picker errors are only shown as a snackbar; any earlier selection was already
                // cleared when the chooser dialog opened.
                showSnackBar(s);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only message and audio are redrawn on resume, from their stored strings; the photo and
        // video icons change only when picks arrive.
        if(!mMessageText.isEmpty())
         showSelectedMessage();
        else showUnSelectedMessage();

        if(!mAudioPath.isEmpty())
         showAudioHasRecorded();
        else showNoAudioRecorded();

    }

    @Override
    public void onMessageWritten(String message) {
        mMessageText=message;
        // The text is stored as given, and only the icon follows Util.isNotEmpty.
        if(Util.isNotEmpty(message)) showSelectedMessage();
        else showUnSelectedMessage();
    }

    private void showUnSelectedMessage() {
        mImMessageSelected.setVisibility(View.GONE);
        // Colour changes need an activity, so they are skipped while detached, but the tick's
        // visibility changes either way; the same pattern holds in every show method.
        if(getActivity()!=null) {
            mImMessage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray));
            mTvWriteComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }
    }
    private void showSelectedMessage() {
        mImMessageSelected.setVisibility(View.VISIBLE);
        if(getActivity()!=null) {
            mImMessage.setColorFilter(ContextCompat.getColor(getActivity(), R.color.lightGreen));
            mTvWriteComment.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightGreen));
        }
    }

    private void showAudioHasRecorded() {
        mImAudioselected.setVisibility(View.VISIBLE);
        if(getActivity()!=null) {
         mImAudio.setColorFilter(ContextCompat.getColor(getActivity(), R.color.lightGreen));
         mTvAudioRecord.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightGreen));
        }
    }

    private void showNoAudioRecorded() {
        mImAudioselected.setVisibility(View.GONE);
        if(getActivity()!=null) {
            mImAudio.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray));
            mTvAudioRecord.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }
    }


    private void showPhotoSelected() {
        mImPhotoSelected.setVisibility(View.VISIBLE);
        if(getActivity()!=null) {
            mImPhoto.setColorFilter(ContextCompat.getColor(getActivity(), R.color.lightGreen));
            mTvPhotoOrVideo.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightGreen));
        }
    }

    private void showPhotoUnselected() {
        mImPhotoSelected.setVisibility(View.GONE);
        if(getActivity()!=null) {
            mImPhoto.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray));
            // mTvPhotoOrVideo is shared by the photo and video indicators, so whichever show
            // method runs last sets its colour.
            mTvPhotoOrVideo.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }
    }

    private void showVideoSelected() {
        mImVideoSelected.setVisibility(View.VISIBLE);
        if(getActivity()!=null) {
            mImVideo.setColorFilter(ContextCompat.getColor(getActivity(), R.color.lightGreen));
            mTvPhotoOrVideo.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightGreen));
        }
    }

    private void showVideoUnselected() {
        mImVideoSelected.setVisibility(View.GONE);
        if(getActivity()!=null) {
            mImVideo.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray));
            mTvPhotoOrVideo.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, or results without data, leave the current attachments untouched.
        if(resultCode== Activity.RESULT_OK && data!=null) {
            if (requestCode == AUDIO_REQUEST_CODE) {
                // The recorder returns its file path under the same audio_path key used to launch
                // it.
                mAudioPath = data.getExtras().getString("audio_path");
                showAudioHasRecorded();
            } else if (27 == requestCode) {
                // Results with request code 27 are read as the photo list under intent_path,
                // replacing any earlier list.
                mImagesPathList = data.getParcelableArrayListExtra("intent_path");
                if (mImagesPathList.size() > 0)
                    showPhotoSelected();
                else
                showPhotoUnselected();
            } else if (requestCode == Picker.PICK_VIDEO_DEVICE) {
              Uri video = data.getData();
              File videofile = new File(video.getPath());
              // Only logs the picked file's length; the size check happens in onVideosChosen.
              Timber.i("---"+videofile.length());
              // Hands the picker result back to the VideoPicker, which then calls onVideosChosen;
              // a fragment recreated while the picker was open makes a new one.
              if (videoPicker == null) intializeVideoPicker();
              videoPicker.submit(data);
            }
        }

    }






}
