/*
 * Dialog button listener that finishes the given activity on click if finishCurrentScreen was
 * true, and does nothing otherwise; which button was pressed does not matter.
 */
package app.pip.ui;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {

  private final boolean finishCurrentScreen;
  private final Activity context;

  public FinishOnClickListener(boolean finishCurrentScreen,
      Activity context) {
    this.finishCurrentScreen = finishCurrentScreen;
    this.context = context;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    if (finishCurrentScreen)
      context.finish();
  }
}
