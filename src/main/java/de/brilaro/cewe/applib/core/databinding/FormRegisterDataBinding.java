/*
 * Gives typed access to the register form, a LinearLayout root holding a newsletter CheckBox, five
 * EditText fields and five LinearLayout groups, so callers reach each child through a final field
 * instead of repeated id lookups. Both inflate methods end in bind, and callers holding an already
 * inflated root can call bind directly. bind resolves every child once and either throws or hands
 * all of them to the private constructor, so every field of a live instance is non-null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class FormRegisterDataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbNewsletter;

  @NonNull
  public final EditText etConfirmPassword;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final EditText etFirstname;

  @NonNull
  public final EditText etLastname;

  @NonNull
  public final EditText etPassword;

  @NonNull
  public final LinearLayout vgroupConfirmPassword;

  @NonNull
  public final LinearLayout vgroupEmail;

  @NonNull
  public final LinearLayout vgroupFirstname;

  @NonNull
  public final LinearLayout vgroupLastname;

  @NonNull
  public final LinearLayout vgroupPassword;

  private FormRegisterDataBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbNewsletter, @NonNull EditText etConfirmPassword,
      @NonNull EditText etEmail, @NonNull EditText etFirstname, @NonNull EditText etLastname,
      @NonNull EditText etPassword, @NonNull LinearLayout vgroupConfirmPassword,
      @NonNull LinearLayout vgroupEmail, @NonNull LinearLayout vgroupFirstname,
      @NonNull LinearLayout vgroupLastname, @NonNull LinearLayout vgroupPassword) {
    this.rootView = rootView;
    this.cbNewsletter = cbNewsletter;
    this.etConfirmPassword = etConfirmPassword;
    this.etEmail = etEmail;
    this.etFirstname = etFirstname;
    this.etLastname = etLastname;
    this.etPassword = etPassword;
    this.vgroupConfirmPassword = vgroupConfirmPassword;
    this.vgroupEmail = vgroupEmail;
    this.vgroupFirstname = vgroupFirstname;
    this.vgroupLastname = vgroupLastname;
    this.vgroupPassword = vgroupPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormRegisterDataBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_* attributes on the root are not turned into layout params and
    // the root stays unattached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormRegisterDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false keeps it from
    // attaching; with true, inflate would return the parent instead of the form root, and bind
    // would search the wrong view.
    View root = inflater.inflate(R.layout.form_register_data, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormRegisterDataBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the field name of the first missing view.
    String missingId;
    // missingId is set before each lookup, so a break leaves it on the field being checked; e.g.
    // if cb_newsletter and et_confirm_password resolve but et_email does not, the message ends in
    // "etEmail", the field name rather than the layout id, and the six later ids are never
    // searched.
    missingId: {
      missingId = "cbNewsletter";
      CheckBox cbNewsletter = rootView.findViewById(R.id.cb_newsletter);
      if (cbNewsletter == null) {
        break missingId;
      }

      missingId = "etConfirmPassword";
      EditText etConfirmPassword = rootView.findViewById(R.id.et_confirm_password);
      if (etConfirmPassword == null) {
        break missingId;
      }

      missingId = "etEmail";
      EditText etEmail = rootView.findViewById(R.id.et_email);
      if (etEmail == null) {
        break missingId;
      }

      missingId = "etFirstname";
      EditText etFirstname = rootView.findViewById(R.id.et_firstname);
      if (etFirstname == null) {
        break missingId;
      }

      missingId = "etLastname";
      EditText etLastname = rootView.findViewById(R.id.et_lastname);
      if (etLastname == null) {
        break missingId;
      }

      missingId = "etPassword";
      EditText etPassword = rootView.findViewById(R.id.et_password);
      if (etPassword == null) {
        break missingId;
      }

      missingId = "vgroupConfirmPassword";
      LinearLayout vgroupConfirmPassword = rootView.findViewById(R.id.vgroup_confirm_password);
      if (vgroupConfirmPassword == null) {
        break missingId;
      }

      missingId = "vgroupEmail";
      LinearLayout vgroupEmail = rootView.findViewById(R.id.vgroup_email);
      if (vgroupEmail == null) {
        break missingId;
      }

      missingId = "vgroupFirstname";
      LinearLayout vgroupFirstname = rootView.findViewById(R.id.vgroup_firstname);
      if (vgroupFirstname == null) {
        break missingId;
      }

      missingId = "vgroupLastname";
      LinearLayout vgroupLastname = rootView.findViewById(R.id.vgroup_lastname);
      if (vgroupLastname == null) {
        break missingId;
      }

      missingId = "vgroupPassword";
      LinearLayout vgroupPassword = rootView.findViewById(R.id.vgroup_password);
      if (vgroupPassword == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeed; the cast means a root of any type other than
      // LinearLayout throws ClassCastException here, after every child was found.
      return new FormRegisterDataBinding((LinearLayout) rootView, cbNewsletter,
          etConfirmPassword, etEmail, etFirstname, etLastname, etPassword,
          vgroupConfirmPassword, vgroupEmail, vgroupFirstname, vgroupLastname, vgroupPassword);
    }
    // Reached only by a break, so missingId always holds a field name here, and a missing view
    // surfaces as this NullPointerException rather than as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
