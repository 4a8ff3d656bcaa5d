// Written by hand, as the view binding generator writes it, over res/layout/sns_exit_survey.xml.
package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.ixrevan.sns.R;

/**
 * Binds a layout whose root is a LinearLayout and names no child views.
 */
public final class SnsExitSurveyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SnsExitSurveyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnsExitSurveyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the parent only gives layout params; attachToParent true needs a
    // non-null parent, which then adds the view.
    View root = inflater.inflate(R.layout.sns_exit_survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnsExitSurveyBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if the root isn't a LinearLayout; no child is looked up.
    return new SnsExitSurveyBinding((LinearLayout) rootView);
  }
}
