package kotlinx.android.synthetic.main.project_check.view

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import de.brilaro.cewe.applib.core.R

/*
 * The views of layout project_check, looked up under the view they were inflated into; the
 * kotlin-android-extensions plugin made these accessors before, nothing makes them now. A
 * missing view fails on access, as the plugin's accessors failed where their result was used.
 */

val View.footer: View
    get() = findViewById<View>(R.id.footer)!!

val View.footer_description: TextView
    get() = findViewById<TextView>(R.id.footer_description)!!

val View.next_button: Button
    get() = findViewById<Button>(R.id.next_button)!!

val View.pages_list: ListView
    get() = findViewById<ListView>(R.id.pages_list)!!

val View.preview_image: ImageView
    get() = findViewById<ImageView>(R.id.preview_image)!!

val View.preview_edit_text: TextView
    get() = findViewById<TextView>(R.id.preview_edit_text)!!
