package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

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
