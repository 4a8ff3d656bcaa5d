// Written by hand, as the view binding generator writes it, over res/layout/sns_country_picker.xml.
package com.ixrevan.sns.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.ixrevan.sns.R;
import com.ixrevan.sns.core.widget.SNSTextInputLayout;
import com.ixrevan.sns.core.widget.SNSToolbarView;

/**
 * Binds the country picker layout: a toolbar, a search field wrapper, a list and a confirm button
 * under a LinearLayout root.
 */
public final class SnsCountryPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button confirmButton;

  /**
   * Shows no rows until its user sets a layout manager and an adapter.
   */
  @NonNull
  public final RecyclerView list;

  /**
   * The text field itself is reached through its editText, a direct child.
   */
  @NonNull
  public final SNSTextInputLayout searchInput;

  @NonNull
  public final SNSToolbarView toolbar;

  private SnsCountryPickerBinding(@NonNull LinearLayout rootView, @NonNull Button confirmButton,
      @NonNull RecyclerView list, @NonNull SNSTextInputLayout searchInput,
      @NonNull SNSToolbarView toolbar) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.list = list;
    this.searchInput = searchInput;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnsCountryPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false lets the parent supply layout params only; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.sns_country_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SnsCountryPickerBinding bind(@NonNull View rootView) {
    // Looks each view up by id once; a view of a different type than its field fails the cast here
    // with ClassCastException.
    return new SnsCountryPickerBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.confirm_button), rootView.findViewById(R.id.list),
        rootView.findViewById(R.id.search_input), rootView.findViewById(R.id.toolbar));
  }
}
