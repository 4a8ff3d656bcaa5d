// Stand-in for androidx.viewbinding.ViewBinding, which no registry reachable here serves: the one
// method that the hand-written bindings implement and the screen base calls.
package androidx.viewbinding;

import android.view.View;

/** A binding over an inflated layout. */
public interface ViewBinding {
  /** Returns the outermost view of the layout. */
  View getRoot();
}
