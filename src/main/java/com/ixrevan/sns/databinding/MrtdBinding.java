// Written by hand, as the view binding generator writes it, over res/layout/mrtd.xml.
package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.ixrevan.sns.R;

/**
 * Binds a layout whose root is a ConstraintLayout and names no child views.
 */
public final class MrtdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private MrtdBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MrtdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attach false so the parent only supplies layout params; attachToParent true
    // needs a non-null parent, which then gets the view.
    View root = inflater.inflate(R.layout.mrtd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MrtdBinding bind(@NonNull View rootView) {
    // The cast throws ClassCastException if the view isn't a ConstraintLayout.
    return new MrtdBinding((ConstraintLayout) rootView);
  }
}
