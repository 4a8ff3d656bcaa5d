// Written by hand, as the view binding generator writes it, over res/layout/simple_preview.xml.
package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.ixrevan.sns.R;
import com.ixrevan.sns.core.widget.SNSRotatableImageView;
import com.ixrevan.sns.core.widget.SNSToolbarView;

/**
 * Holds the views of the preview layout, found by id under its FrameLayout root: a rotatable
 * photo, a toolbar, two buttons, a warning icon and message, and an optional bottom sheet.
 */
public final class SimplePreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Marked nullable because findViewById gives null when the inflated layout has no view with that
   * id.
   */
  @Nullable
  public final View bottomSheet;

  /**
   * An SNSRotatableImageView, so a screen can turn the shown picture with rotateCCW.
   */
  @NonNull
  public final SNSRotatableImageView photo;

  @NonNull
  public final Button primaryButton;

  @NonNull
  public final Button secondaryButton;

  @NonNull
  public final SNSToolbarView toolbar;

  @NonNull
  public final ImageView warningIcon;

  @NonNull
  public final TextView warningMessage;

  private SimplePreviewBinding(@NonNull FrameLayout rootView, @Nullable View bottomSheet,
      @NonNull SNSRotatableImageView photo, @NonNull Button primaryButton,
      @NonNull Button secondaryButton, @NonNull SNSToolbarView toolbar,
      @NonNull ImageView warningIcon, @NonNull TextView warningMessage) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.photo = photo;
    this.primaryButton = primaryButton;
    this.secondaryButton = secondaryButton;
    this.toolbar = toolbar;
    this.warningIcon = warningIcon;
    this.warningMessage = warningMessage;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimplePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false means the parent only gives layout params; with attachToParent true the parent
    // must be non-null.
    View root = inflater.inflate(R.layout.simple_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimplePreviewBinding bind(@NonNull View rootView) {
    // Each view is looked up once, at bind, and findViewById checks the root and all its
    // descendants. The casts to the declared field types happen here, so a view of another type
    // throws ClassCastException.
    return new SimplePreviewBinding((FrameLayout) rootView, rootView.findViewById(R.id.bottom_sheet),
        rootView.findViewById(R.id.photo), rootView.findViewById(R.id.primary_button),
        rootView.findViewById(R.id.secondary_button), rootView.findViewById(R.id.toolbar),
        rootView.findViewById(R.id.warning_icon), rootView.findViewById(R.id.warning_message));
  }
}
