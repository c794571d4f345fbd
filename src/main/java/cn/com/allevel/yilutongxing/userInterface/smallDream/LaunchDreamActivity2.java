/*
 * Runs the second step of launching a dream: it takes the item id from the first step, collects a
 * name, province and city, budget, start and end dates and an intro, and posts them to the server.
 * Province and city come from a two-wheel picker filled from a raw XML resource, and turning the
 * province wheel reloads the city wheel. The picker panel is shown and hidden through onClick, and
 * a selection only counts once confirm copies the wheel positions into selectedProvince and
 * selectedCity. A successful post opens the main app screen.
 */
package cn.com.allevel.yilutongxing.userInterface.smallDream;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.TActivity;
import cn.com.allevel.yilutongxing.util.DateUtil;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.view.wheel.widget.OnWheelChangedListener;
import cn.com.allevel.yilutongxing.view.wheel.widget.WheelView;
import cn.com.allevel.yilutongxing.view.wheel.widget.adapters.ArrayWheelAdapter;

import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LaunchDreamActivity2 extends TActivity implements View.OnClickListener,
		OnWheelChangedListener {
	private EditText nameEdit;
	private TextView cityText, startDateText, endDateText;
	private EditText introEdit;
	private WheelView provinceWheel, cityWheel;
	private Button confirmButton, cancelButton;
	private View cityPicker;

	/**
	 * Parallel lookups built by initProvinceData: provinceNames gives the wheel order, and cityMap
	 * gives each province's city names keyed by province name.
	 */
	protected String[] provinceNames;
	protected Map<String, String[]> cityMap = new HashMap<>();
	protected String selectedProvince, selectedCity;
	private Calendar startDate, endDate;
	/**
	 * budgetAmount stays 5000 until the radio group reports a change; itemId stays 0 when the
	 * intent has no itemId extra.
	 */
	private int budgetAmount = 5000, itemId;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_dream2);

		Intent intent = getIntent();
		if(intent != null){
			itemId = intent.getIntExtra("itemId", 0);
		}

		loadingDialog = LoadingDialog.create(this, "上传中...");

		nameEdit = (EditText) findViewById(R.id.nameText);
		cityText = (TextView) findViewById(R.id.cityText);
		startDateText = (TextView) findViewById(R.id.startDateText);
		endDateText = (TextView) findViewById(R.id.endDateText);
		introEdit = (EditText) findViewById(R.id.introText);

		startDateText.setOnClickListener(this);
		endDateText.setOnClickListener(this);

		findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit();
			}
		});

		cityText.setOnClickListener(this);

		findViewById(R.id.titleBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		((RadioGroup)findViewById(R.id.budgetGroup)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the 5000 button maps to 5000; any other checked id in the group yields
				// 8000.
				if(checkedId == R.id.budget5000){
					budgetAmount = 5000;
				}else{
					budgetAmount = 8000;
				}
			}
		});

		// initViews must run first because the other two calls use the fields it sets.
		initViews();
		bindListeners();
		setupWheels();
	}

	private void showDatePicker(final boolean start){
		// The keyboard is hidden so it does not cover the dialog.
		hideKeyboard();
		Calendar calendar = Calendar.getInstance();
		// the end date picker opens at the chosen start date
		if(!start && startDate != null){
			calendar = startDate;
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar newDate = Calendar.getInstance();
				// DatePicker reports a zero-based month and Calendar.set expects the same, so no
				// adjustment is needed; hour, minute and second are set to zero.
				newDate.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
				if(start){
					startDate = newDate;
					startDateText.setText(DateUtil.formatDate(startDate.getTimeInMillis()));
				}else{
					endDate = newDate;
					endDateText.setText(DateUtil.formatDate(endDate.getTimeInMillis()));
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void initViews() {
		provinceWheel = (WheelView) findViewById(R.id.id_province);
		cityWheel = (WheelView) findViewById(R.id.id_city);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cityPicker = findViewById(R.id.cityPicker);
	}

	private void bindListeners(){
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		cityPicker.setOnClickListener(this);
	}

	private void setupWheels() {
		initProvinceData();
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<>(
				this, provinceNames));
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		// Fills the city wheel for whichever province is current, so both wheels have content
		// before the picker first opens.
		updateCities();
	}

	private void updateCities() {
		int pCurrent = provinceWheel.getCurrentItem();
		String provinceName = provinceNames[pCurrent];
		String[] cities = cityMap.get(provinceName);
		// A province without a map entry gets a single blank item, so the city wheel still has one
		// row.
		if (cities == null) {
			cities = new String[]{""};
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<>(LaunchDreamActivity2.this, cities));
		// Reset to the first city because the old position may lie past the end of the new list.
		cityWheel.setCurrentItem(0);
	}

	private void submit() {
		final String name = nameEdit.getText().toString();
		final String intro = introEdit.getText().toString();
		// Checks run in screen order and stop at the first missing value; selectedCity is only set
		// by pressing confirm in the picker, so scrolling the wheels alone does not satisfy it.
		if(TextUtils.isEmpty(name)){
			Toast.makeText(this, "请输入创想名称", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(selectedCity)){
			Toast.makeText(this, "请选择创想实施城市", Toast.LENGTH_SHORT).show();
			return;
		}
		if(startDate == null){
			Toast.makeText(this, "请选择开始时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if(endDate == null){
			Toast.makeText(this, "请选择结束时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if(TextUtils.isEmpty(intro)){
			Toast.makeText(this, "请输入创想简介", Toast.LENGTH_SHORT).show();
			return;
		}

		// Sends the itemId received from step one alongside this step's fields; the dates go as
		// epoch milliseconds taken from the chosen Calendars.
		HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/item/create/2", context);
		task.addParam("itemId", itemId);
		task.addParam("itemName", name);
		task.addParam("province", selectedProvince);
		task.addParam("city", selectedCity);
		task.addParam("budgetAmount", budgetAmount);
		task.addParam("planStartTime", startDate.getTimeInMillis());
		task.addParam("planEndTime", endDate.getTimeInMillis());
		task.addParam("itemShortText", intro);
		loadingDialog.show();
		task.setListener(new ResultCallback() {
			@Override
			public void onResult(int code, String msg, String result, Object obj) {
				// Dismissed first so the dialog closes on every result; a non-200 code shows the
				// server message and stays here.
				loadingDialog.dismiss();
				if(code != 200){
					Toast.makeText(LaunchDreamActivity2.this, msg, Toast.LENGTH_SHORT).show();
				}else{
					try{
						Intent intent = new Intent(LaunchDreamActivity2.this, AppActivity.class);
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * Any view in this window supplies the same window token, and nameEdit is used for it.
	 */
	private void hideKeyboard(){
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
	}

	@Override
	public void backToApp() {
		// Back first closes the city picker if it is open, and only leaves the screen through
		// TActivity once the picker is hidden.
		if (cityPicker.getVisibility() == View.VISIBLE) {
			cityPicker.setVisibility(View.INVISIBLE);
		} else {
			super.backToApp();
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Changes on the city wheel need no action, since its value is read only when confirm is
		// pressed.
		if (wheel == provinceWheel) {
			updateCities();
		}
	}

	/**
	 * Parses the raw province XML with RegionXmlHandler and flattens the result into provinceNames
	 * and cityMap. A later province with the same name replaces the earlier entry in cityMap while
	 * both names stay in provinceNames. Any read or parse failure is caught and only printed.
	 */
	protected void initProvinceData() {
		InputStream input = null;
		try {
			input = getResources().openRawResource(R.raw.province_data);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			RegionXmlHandler handler = new RegionXmlHandler();
			parser.parse(input, handler);
			input.close();

			List<ProvinceModel> provinceList = handler.getProvinces();
			provinceNames = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				provinceNames[i] = provinceList.get(i).getName();
				List<CityModel> cityList = provinceList.get(i).getCities();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).getName();
				}
				cityMap.put(provinceList.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				int pCurrent = provinceWheel.getCurrentItem();
				// Takes the current wheel positions as the confirmed selection and shows it as the
				// province and the city separated by a space.
				selectedProvince = provinceNames[pCurrent];
				int cCurrent = cityWheel.getCurrentItem();
				selectedCity = cityMap.get(selectedProvince)[cCurrent];
				cityText.setText(selectedProvince + " " + selectedCity);
				// falls through to hide the picker
			case R.id.btn_cancel:
			// Cancel, or a tap on the picker overlay itself, hides the picker without changing the
			// saved selection.
			case R.id.cityPicker:
				cityPicker.setVisibility(View.INVISIBLE);
				break;
			case R.id.cityText:
				// Opening the picker hides the keyboard first so the wheels are not covered.
				hideKeyboard();
				cityPicker.setVisibility(View.VISIBLE);
				break;
			case R.id.startDateText:
				showDatePicker(true);
				break;
			case R.id.endDateText:
				showDatePicker(false);
				break;
		}
	}
}
