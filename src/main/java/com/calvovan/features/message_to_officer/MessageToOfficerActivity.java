/*
 * Chooses which fragment opens the message-to-officer screen, based on the launching intent. When
 * the HAS_MESSAGES extra is present and true, a YourMessageToOfficerFragment is built from that
 * flag and the MESSAGE_THREAD_ID extra. In every other case a MessageToOfficerSuggestionFragment
 * is shown. A back press pops one more back-stack entry or closes the activity, depending on how
 * many entries remain.
 */
package com.calvovan.features.message_to_officer;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.calvovan.R;
import com.calvovan.base.BaseActivity;
import com.calvovan.features.message_to_officer.fragments.MessageToOfficerSuggestionFragment;
import com.calvovan.features.message_to_officer.fragments.YourMessageToOfficerFragment;
import com.calvovan.utils.Constants;
import com.calvovan.utils.Util;

public class MessageToOfficerActivity extends BaseActivity
{
    @Override
    protected int getContentView()
    {
        return R.layout.activity_message_to_officer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            if(getIntent().hasExtra(Constants.HAS_MESSAGES))
            {
                if(getIntent().getExtras().getBoolean(Constants.HAS_MESSAGES))
                {
                    // Bundle.getInt returns 0 when MESSAGE_THREAD_ID is absent, so a true flag
                    // without an id gives thread id 0.
                    YourMessageToOfficerFragment yourMessageToOfficerFragment = YourMessageToOfficerFragment.getInstance(getIntent().getExtras().getBoolean(Constants.HAS_MESSAGES), getIntent().getExtras().getInt(Constants.MESSAGE_THREAD_ID));
                    Util.replace(yourMessageToOfficerFragment, this);
                }
                else
                {
                    MessageToOfficerSuggestionFragment messageToOfficerSuggestionFragment = new MessageToOfficerSuggestionFragment();
                    Util.replace(messageToOfficerSuggestionFragment, this);
                }
            }
            else
            {
                MessageToOfficerSuggestionFragment messageToOfficerSuggestionFragment = new MessageToOfficerSuggestionFragment();
                Util.replace(messageToOfficerSuggestionFragment, this);
            }
        }
        catch (Exception exception)
        {
            // An exception while reading the extras or placing the fragment is only logged, and
            // the activity stays open.
            Crashlytics.logException(exception);
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // The count is read after super.onBackPressed has acted. With 2 or more entries left, one
        // more is popped; with exactly 1, nothing more happens; with 0, the activity finishes.
        int count = getSupportFragmentManager().getBackStackEntryCount();


        if (count > 0 && count != 1)
            getSupportFragmentManager().popBackStack();

        else if (count == 0)
            finish();
    }
}
