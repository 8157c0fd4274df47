/*
 * Posted by LongPressRunnable 150 ms after a long press acts; clearing touchDown lets
 * ItemCheckClickListener accept taps again.
 */
package app.adapters;

public class ResetPressFlagRunnable implements Runnable {

  public final LongPressRunnable longPressRunnable;

  public ResetPressFlagRunnable(LongPressRunnable longPressRunnable) {
    this.longPressRunnable = longPressRunnable;
  }

  @Override
  public void run() {
    longPressRunnable.touchListener.adapter.touchDown = false;
  }

}
