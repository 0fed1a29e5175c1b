/*
 * Sets up a height number picker from 0 to 100 starting at 70 and writes each newly chosen value
 * into the height field as text such as "72cm".
 */
package com.dorrivio.android.airscale;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

public class NumberPickerFragment extends Fragment {

	private Button cancel_num_picker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_blank, container, false);
	} 
	
	@Override  
	public void onActivityCreated(Bundle savedInstanceState) {  
	    super.onActivityCreated(savedInstanceState);  
	    // Both views come from the host activity's layout, not this fragment's inflated view, so
	    // the activity must contain them by now; setValue(70) does not fire the listener, so the
	    // field keeps its text until the user scrolls.
	    final EditText height_button = (EditText)getActivity().findViewById(R.id.user_info_height);
	    NumberPicker numberPicker = (NumberPicker)getActivity().findViewById(R.id.show_num_picker);
		numberPicker.setMaxValue(100);
		numberPicker.setMinValue(0);
		numberPicker.setValue(70);
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				height_button.setText(newVal + "cm");
			}
		});
	}
	
}
