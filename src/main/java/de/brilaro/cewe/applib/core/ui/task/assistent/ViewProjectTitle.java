package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * The assistant step where the user names the project: the product's view puts its title field
 * into {@link #editTextTitle}.
 */
public class ViewProjectTitle extends LinearLayout {

    /** The field the title is typed into. */
    protected EditText editTextTitle;

    public ViewProjectTitle(Context context) {
        this(context, null);
    }

    public ViewProjectTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Puts the title into the field, e.g. the one chosen before.
     */
    public void setSelectedInformation(String title) {
        editTextTitle.setText(title);
    }

    /**
     * Runs the listener when the keyboard's go or done key is pressed in the title field; null
     * leaves that key to the keyboard (it closes).
     */
    public void setOnKeyboardGoListener(Runnable listener) {
        if (listener == null) {
            editTextTitle.setOnEditorActionListener(null);
            return;
        }
        editTextTitle.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {
                listener.run();
                return true;
            }
            return false;
        });
    }

    /**
     * @return whether the soft keyboard shows over the window of this view
     */
    public boolean isKeyboardShown() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    /**
     * Shows the text in the empty title field.
     */
    public void setHintText(String hintText) {
        editTextTitle.setHint(hintText);
    }

    /**
     * @return the title typed in, without surrounding blanks; null when none was typed
     */
    public String getSelectedInformation() {
        if (editTextTitle == null || editTextTitle.getText() == null) {
            return null;
        }
        String title = editTextTitle.getText().toString().trim();
        return title.isEmpty() ? null : title;
    }
}
