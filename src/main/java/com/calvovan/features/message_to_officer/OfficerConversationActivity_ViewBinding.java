/*
 * Binds OfficerConversationActivity's mBtnNewMessage field to the id_btn_new_message Button. It
 * searches the activity's decor view unless another root view is given, and it clears the field on
 * unbind.
 */
package com.calvovan.features.message_to_officer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvovan.R;

public class OfficerConversationActivity_ViewBinding implements Unbinder
{
  private OfficerConversationActivity target;

  @UiThread
  public OfficerConversationActivity_ViewBinding(OfficerConversationActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfficerConversationActivity_ViewBinding(OfficerConversationActivity target,
      View source)
  {
    this.target = target;

    target.mBtnNewMessage = Utils.findRequiredViewAsType(source, R.id.id_btn_new_message, "field 'mBtnNewMessage'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    OfficerConversationActivity target = this.target;
    // A second unbind call throws, because target is set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnNewMessage = null;
  }
}
