/*
 * Builds a vertical, centered layout with a spacer of the given height above a name field and adds
 * it to Engine.rootLayout. The field is prefilled from the saved playerName record when one
 * exists. Engine.nameLayout keeps the layout so RemoveDialogViewRunnable can remove it.
 */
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

  public final void run() {
    Engine.nameLayout = new LinearLayout(Engine.activity);
    Engine.nameLayout.setOrientation(LinearLayout.VERTICAL);
    Engine.nameLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
    // empty spacer pushes the name field down to the given height
    View view = new View(Engine.activity);
    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
    Engine.nameLayout.addView(view, layout);
    Engine.nameField = new EditText(Engine.activity);

    // Uses the same 16 character limit as the high score name field.
    Engine.nameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
    Engine.nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

    byte[] value = Engine.loadRecord("playerName");
    if (value != null) {
      Engine.nameField.setText(new String(value));
    }

    // The field is four fifths of the screen width, and multiplying before dividing keeps
    // precision; for example, width 480 gives 1920 / 5 = 384.
    layout = new LinearLayout.LayoutParams(4 * Engine.screenWidth / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
    Engine.nameLayout.addView(Engine.nameField, layout);
    Engine.rootLayout.addView(Engine.nameLayout);
  }
}
