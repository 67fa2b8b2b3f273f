/*
 * Builds a dialog with confirm and cancel buttons that shows a garden name and an editable house
 * address. Use create, because it inflates the views that the setters and getAddress rely on. The
 * setters return this so calls can be chained before show, and the confirm listener can read the
 * entered text through getAddress.
 */
package com.tq.shequ.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tq.shequ.R;

public class HouseAddressDialog {
	private Dialog dialog;
	
	private TextView gardenNameView;
	private EditText houseAddressView;
		
	public static HouseAddressDialog create(Context context, DialogInterface.OnClickListener confirmListener) {
		HouseAddressDialog haDialog = new HouseAddressDialog();
		View view = LayoutInflater.from(context).inflate(R.layout.layout_house_address, null);
		
		haDialog.gardenNameView = (TextView)view.findViewById(R.id.dialog_garden_name);
		haDialog.houseAddressView = (EditText)view.findViewById(R.id.dialog_house_address);
		
		DialogBuilder builder = new DialogBuilder(context);
		builder.setCustomView(view);
		builder.setPositiveButton(R.string.confirm, confirmListener);
		builder.setNegativeButton(R.string.cancel, null);
		
		haDialog.dialog = builder.create();
		
		return haDialog;
	}
	
	public HouseAddressDialog setGardenName(String gardenName) {
		gardenNameView.setText(gardenName);
		return this;
	}
	
	public String getAddress() {
		// Leading and trailing whitespace is trimmed, so input made only of spaces yields an empty
		// string.
		return houseAddressView.getText().toString().trim();
	}
	
	public HouseAddressDialog setHouseAddress(String address) {
		houseAddressView.setText(address);
		return this;
	}
	
	public void show() {
		dialog.show();
	}
}
