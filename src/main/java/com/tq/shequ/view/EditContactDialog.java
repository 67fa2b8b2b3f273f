/*
 * Shows a bottom-anchored form for a contact's address, name and phone, with the garden city as a
 * fixed label. show() fills the fields from the given values and focuses the first empty one. On
 * confirm the listener runs before the dialog is dismissed and can read the trimmed values through
 * the getters.
 */
package com.tq.shequ.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tq.shequ.R;
import com.tq.shequ.ShequApplication;

/**
 * 联系人编辑弹窗
 * 
 */
public class EditContactDialog implements View.OnClickListener {
  private Context context;
  private TextView gardenNameView;
  private EditText addressEdit;
  private EditText nameEdit;
  private EditText phoneEdit;
  private Dialog dialog;
  private View.OnClickListener listener;

  /**
   * The dialog and its views are built at once, so the getters work even before show().
   */
  public EditContactDialog(Activity context, View.OnClickListener listener) {
    this.context = context;
    this.listener = listener;
    createDialog();
  }

  private void dismissDialog() {
    if ((this.dialog != null) && (this.dialog.isShowing())) {
      this.dialog.dismiss();
    }
  }

  public void createDialog() { // 创建dialog
    this.dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);
    this.dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;

    View view = LayoutInflater.from(this.context).inflate(R.layout.layout_edit_contact, null);

    view.findViewById(R.id.confirm).setOnClickListener(this);
    view.findViewById(R.id.cancel).setOnClickListener(this);
    view.findViewById(R.id.content_out).setOnClickListener(this);

    gardenNameView = ((TextView) view.findViewById(R.id.garden_name));
    addressEdit = ((EditText) view.findViewById(R.id.edit_contact_address));
    nameEdit = ((EditText) view.findViewById(R.id.edit_contact_name));
    phoneEdit = ((EditText) view.findViewById(R.id.edit_contact_phone));

    view.setMinimumWidth(this.context.getResources().getDisplayMetrics().widthPixels);
    this.dialog.setContentView(view);
  }

  public void show(String address, String name, String phone) {
    if (this.dialog == null) {
      createDialog();
    }

    // The city label is read from the application on every show, not cached.
    gardenNameView.setText(ShequApplication.getInstance().getGardenCity());
    addressEdit.setText(address);
    nameEdit.setText(name);
    phoneEdit.setText(phone);

    // Focus is requested after show() so it lands in the visible window; the checks go address,
    // name, phone and stop at the first empty one, with null counting as empty, and nothing is
    // focused if all are filled.
    dialog.show();

    if (TextUtils.isEmpty(address)) {
      addressEdit.requestFocus();
    } else if (TextUtils.isEmpty(name)) {
      nameEdit.requestFocus();
    } else if (TextUtils.isEmpty(phone)) {
      phoneEdit.requestFocus();
    }
  }

  /**
   * Values are trimmed, so whitespace-only input comes back as an empty string.
   */
  public String getAddress() {
    return addressEdit.getText().toString().trim();
  }

  public String getName() {
    return nameEdit.getText().toString().trim();
  }

  public String getPhone() {
    return phoneEdit.getText().toString().trim();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.confirm:
      if (this.listener != null) {
        this.listener.onClick(v);
      }
      dismissDialog();
      break;

    case R.id.cancel:
    case R.id.content_out:
      dismissDialog();
      break;
    }
  }
}
