/*
 * Shows a full-screen dialog where the user writes or edits the issue message. The dialog is
 * prefilled from the MESSAGE_KEY argument and hands the text back to the owning
 * ReportIssueFragment whenever it is dismissed. setReportIssueFragment must be called before the
 * dialog closes, because onDismiss reports to that fragment.
 */
package com.calvovan.features.issue_report_editor;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovan.R;
import com.calvovan.features.report_issue.ReportIssueFragment;
import com.calvovan.utils.Constants;

public class IssueEditorDialogFragment extends DialogFragment {

    //region LocalVariables
    private View mView;
    private EditText mEdIssueMessage;
    private ImageView mImClose;
    private TextView mTvSave;
    private ReportIssueFragment mReportIssueFragment;
    //endregion

    public IssueEditorDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_issue_report_editor, container, false);
        findViews();
        clickListeners();
        return mView;
    }

    private void clickListeners() {
        // Close and save both just dismiss, so either one delivers the current text through
        // onDismiss.
        mImClose.setOnClickListener(view -> dismiss());
        mTvSave.setOnClickListener(view -> dismiss());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A transparent background with MATCH_PARENT sizing lets the layout fill the screen
        // without the default dialog frame.
        Window window = getDialog().getWindow();
        assert window != null;
        window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void findViews() {
        mImClose = mView.findViewById(R.id.id_im_close_dialog);
        mTvSave = mView.findViewById(R.id.id_tv_save);
        mEdIssueMessage = mView.findViewById(R.id.id_ed_issue_message);
        if (getArguments() != null) {
            // When arguments are given they must contain the message key, since its value is
            // tested with isEmpty; the cursor is then placed after the last character.
            if (!getArguments().getString(Constants.MESSAGE_KEY).isEmpty()) {
                mEdIssueMessage.setText(getArguments().getString(Constants.MESSAGE_KEY));
                mEdIssueMessage.setSelection(mEdIssueMessage.getText().toString().length());
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every dismissal, including the back button, and passes the text, possibly
        // empty, to the stored fragment.
        mReportIssueFragment.onMessageWritten(mEdIssueMessage.getText().toString());
    }

    public void setReportIssueFragment(ReportIssueFragment reportIssueFragment) {
        mReportIssueFragment = reportIssueFragment;
    }
}
