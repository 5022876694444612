/*
 * Callbacks for a view being dismissed, resized to a width and height, or clicked.
 */
package app.lifecycle;

import android.view.View;

public interface ViewListener {
  void onDismissed();

  void onViewChanged(View view, int width, int height);

  void onViewClicked(View view);
}
