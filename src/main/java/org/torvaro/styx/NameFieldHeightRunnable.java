package org.torvaro.styx;

import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

public final class NameFieldHeightRunnable implements Runnable {

  public final int height;

  public NameFieldHeightRunnable(int height) {
    this.height = height;
  }

  /**
   * Builds a centered column with a spacer of the given height and a name field below it, and
   * attaches it to rootLayout.
   */
  public final void run() {
    Game.nameLayout = new LinearLayout(Game.activity);
    Game.nameLayout.setOrientation(LinearLayout.VERTICAL);
    Game.nameLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    // empty spacer pushes the name field down to the given height
    View view = new View(Game.activity);
    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
    Game.nameLayout.addView(view, layout);
    Game.nameField = new EditText(Game.activity);

    // Names are capped at 16 characters.
    Game.nameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
    Game.nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

    // Prefills the last saved player name when one is stored.
    byte[] value = Game.readRecord("playerName");
    if (value != null) {
      Game.nameField.setText(new String(value));
    }

    // The field spans four fifths of the screen, e.g. 384 px on a 480 px screen.
    layout = new LinearLayout.LayoutParams(4 * Game.screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
    Game.nameLayout.addView(Game.nameField, layout);
    Game.rootLayout.addView(Game.nameLayout);
  }
}
