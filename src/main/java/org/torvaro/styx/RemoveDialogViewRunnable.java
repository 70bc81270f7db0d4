/*
 * Removes the name field layout held in Engine.nameLayout from Engine.rootLayout.
 */
package org.torvaro.styx;

public final class RemoveDialogViewRunnable implements Runnable {

  public final void run() {
    Engine.rootLayout.removeView(Engine.nameLayout);
  }
}
