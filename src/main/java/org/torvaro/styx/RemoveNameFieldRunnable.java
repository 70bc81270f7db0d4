/*
 * Removes the high score name layout in Engine.highScoreLayout from Engine.rootLayout.
 */
package org.torvaro.styx;

public final class RemoveNameFieldRunnable implements Runnable {

  public final void run() {
    Engine.rootLayout.removeView(Engine.highScoreLayout);
  }
}
