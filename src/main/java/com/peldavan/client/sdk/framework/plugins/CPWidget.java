/*
 * Opens a native date picker for the page: DatePicker builds a DatePickerDialog from the entity's
 * params text and relays the chosen date string back through the page callback.
 */
package com.peldavan.client.sdk.framework.plugins;

import com.peldavan.client.sdk.framework.entity.PluginEntity;
import com.peldavan.client.sdk.framework.web.CSIIPlugin;
import com.peldavan.client.sdk.framework.widget.datepicker.DatePickerDialog;

public class CPWidget extends CSIIPlugin {

	public static String TAG = "WebBridge-CPWidget";

	public void DatePicker(final PluginEntity entity){

		DatePickerDialog datePickerDialog = new DatePickerDialog(entity.getActivity());

		datePickerDialog.builder(entity.getParams().toString(), new DatePickerDialog.DateCallBack() {
			@Override
			public void onDate(final String date) {
				// The date reaches the callback on the UI thread, whatever thread DatePickerDialog
				// calls onDate from.
				entity.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (entity.getCallback() != null) {
							entity.getCallback().callback(date);
						}
					}
				});

			}
		});

	}

	public void TimePicker(PluginEntity entity){

	}

	public void ListPicker(PluginEntity entity){

	}


}
