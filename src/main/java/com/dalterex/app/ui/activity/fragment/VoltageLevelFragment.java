/*
 * Lets the user pick a parking voltage threshold on two wheels and sends it to the camera. The
 * first wheel picks the 12 V or 24 V range, and the second picks a value within that range. init
 * has to run before the view is created, because initData reads device.params and saving uses
 * cameraService and activity2. initView fills the wheels and initData preselects them from the
 * device's stored voltage. The wheel listeners keep voltageTypeIndex and the per-range indexes in
 * step, and the confirm button saves the choice in a BackgroundTask behind a waiting dialog.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.ui.dialog.WaitingDialog;
import app.task.async.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.WheelView;

import java.util.Arrays;
import java.util.Locale;

public class VoltageLevelFragment extends AbsFragment implements View.OnClickListener {
	public static final int VOLTAGE_12V = 0;
	public static final int VOLTAGE_24V = 1;
	
	public CameraSettingActivity activity2;
	public CameraService cameraService;
	public Device device;
	public String[] voltageTypes;
	public WheelView wlVoltageType;
	public WheelView wlVoltageTypeItem;
	/**
	 * The values run from 11.8 to 13.0 in steps of 0.1, 13 entries in all; the 24 V list runs from
	 * 23.6 to 24.5, 10 entries.
	 */
	public String[] voltage12vValues = {"11.8", "11.9", "12.0", "12.1", "12.2",
			"12.3", "12.4", "12.5", "12.6", "12.7", "12.8", "12.9", "13.0"};
	public String[] voltage24vValues = {"23.6", "23.7", "23.8", "23.9", "24.0", "24.1", "24.2", "24.3", "24.4", "24.5"};
	public int voltageTypeIndex = 0;
	/**
	 * Each range keeps its own index, so switching ranges and back restores the last value picked
	 * in that range.
	 */
	public int voltage12vIndex = 0;
	public int voltage24vIndex = 0;
	
	public VoltageLevelFragment init(CameraSettingActivity activity2, CameraService service, Device device) {
		super.attachActivity2(activity2);
		this.activity2 = activity2;
		this.cameraService = service;
		this.device = device;
        return this;
	}
	
	@Override
	public View createView(LayoutInflater inflater,
			ViewGroup parent) {
		View root = inflater.inflate(R.layout.setting_fragment_voltage_level_layout, null);
		return root;
	}

	@Override
	public void initView() {
		voltageTypes= getResources().getStringArray(R.array.setting_voltage_type);
		wlVoltageType = (WheelView) findView(R.id.wl_voltage_type);
		wlVoltageTypeItem = (WheelView) findView(R.id.wl_voltage_type_item);

		wlVoltageType.setItems(Arrays.asList(voltageTypes));
		// The 12 V list is only the starting content; initData swaps it for the 24 V list when the
		// stored voltage matches that range.
		wlVoltageTypeItem.setItems(Arrays.asList(voltage12vValues));
	}
	
	@Override
	public void initData() {
		setupListeners();
		float voltage = device.params.voltage;
		// Zero means no stored value, so the defaults stay: 12 V range, index 0 ("11.8"). A value
		// in neither list, such as 14.0, also leaves the defaults.
		if(voltage != 0) {
			// The value lists use '.' as decimal separator, so format independently of the device locale
			String v = String.format(Locale.US, "%.1f", voltage);
			// Example: 24.0 formats as "24.0", has no match among the 12 V values, and matches
			// index 4 of the 24 V list, giving voltageTypeIndex 1 and voltage24vIndex 4.
			boolean find = false;
			int index = 0;
			for(String vv:voltage12vValues) {
				if(v.equals(vv)) {
					voltage12vIndex = index;
					voltageTypeIndex = VOLTAGE_12V;
					find = true;
					break;
				}
				index ++;
			}
			if(!find) {
				index = 0;
				for(String vv:voltage24vValues) {
					if(v.equals(vv)) {
						voltage24vIndex = index;
						voltageTypeIndex = VOLTAGE_24V;
						break;
					}
					index ++;
				}
			}
		}
		wlVoltageType.setSeletion(voltageTypeIndex);
		// The item list is replaced after the range is selected, so the value index below is
		// applied to the list of the chosen range.
		wlVoltageTypeItem.setItems(voltageTypeIndex == VOLTAGE_12V ?
				Arrays.asList(voltage12vValues) :
				Arrays.asList(voltage24vValues));
		wlVoltageTypeItem.setSeletion(voltageTypeIndex == VOLTAGE_12V ?
				voltage12vIndex : voltage24vIndex);
	}
	
	public final void setupListeners() {
		findView(R.id.iv_btn_confirm).setOnClickListener(this);
		
		 wlVoltageType.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
	        @Override
	        public void onSelected(int selectedIndex, String item) {
	        	// The wheel reports an index that includes its padding, so the item wheel's offset
	        	// is subtracted to get the range position. For example, with offset 1,
	        	// selectedIndex 2 becomes 1, which is VOLTAGE_24V.
	        	voltageTypeIndex = selectedIndex-wlVoltageTypeItem.getOffset();
	        	if(selectedIndex-wlVoltageTypeItem.getOffset() == VOLTAGE_12V) {
	        		wlVoltageTypeItem.setItems(Arrays.asList(voltage12vValues));
	        		wlVoltageTypeItem.setSeletion(voltage12vIndex);
	        	} else if(selectedIndex-wlVoltageTypeItem.getOffset() == VOLTAGE_24V) {
	        		wlVoltageTypeItem.setItems(Arrays.asList(voltage24vValues));
	        		wlVoltageTypeItem.setSeletion(voltage24vIndex);
	        	}
	        }
        });
		 
		 wlVoltageTypeItem.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
	        @Override
	        public void onSelected(int selectedIndex, String item) {
	        	// The index is stored for whichever range is current at the moment of selection.
	        	if(voltageTypeIndex == VOLTAGE_12V) {
	        		voltage12vIndex = selectedIndex-wlVoltageTypeItem.getOffset();
	        	} else {
	        		voltage24vIndex = selectedIndex-wlVoltageTypeItem.getOffset();
	        	}
	        }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_btn_confirm:
			saveVoltageLevel();
			break;
		default:
			break;
		}
	}

	public final void saveVoltageLevel() {
		WaitingDialog.showWaiting(activity2, loadString(R.string.comm_loading_simple), Boolean.valueOf(true)).showInActivity(activity2);
		new BackgroundTask<Object, Integer>(){
			@Override
			public Integer doInBackground(Object param) {
				// Runs off the UI thread and parses the chosen string; for example, 24 V index 4
				// gives 24.0f.
				float voltage = voltageTypeIndex == VOLTAGE_12V?Float.valueOf(voltage12vValues[voltage12vIndex]):Float.valueOf(voltage24vValues[voltage24vIndex]);
				int ret = cameraService.cmdSender.setParkingVoltageLevelSaving(device, voltage).code;
				// Any nonzero response code is reduced to -1, which onPostExecute reports as a
				// failed save.
				return ret==0?0:-1;
			}

			@Override
			public void onPostExecute(Integer result) {
				// The waiting dialog is dismissed before either toast, whatever the result.
				WaitingDialog.dismissWaiting();
				if(result == -1) {
					showErrorToast(R.string.comm_msg_save_failed);
				} else {
					showToast(R.string.comm_msg_save_success);
				}
			}
		}.execute();
	}
}
