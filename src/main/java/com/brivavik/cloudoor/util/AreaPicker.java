/*
 * Shows a dialog with three linked columns for province, city and district, filled from
 * AreaDatabase, and reports the chosen entries to a listener. show2 loads the first province's
 * cities and that city's districts, then builds one picker per column. Each picker gets a
 * ValueChangeListener that shares the selectedIndexes array and the three data arrays with the
 * dialog's click handler. Changing the province reloads cities and districts, and changing the
 * city reloads districts. The OK button reads the current indexes.
 */
package com.brivavik.cloudoor.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.NumberPicker;

import com.brivavik.cloudoor.R;
import com.brivavik.cloudoor.database.bean.LocationPair;
import com.brivavik.cloudoor.database.tables.AreaDatabase;
import com.brivavik.cloudoor.widget.CustomPicker;

public class AreaPicker {
  public interface OnAreaSelectedListener {
    void onSelected(LocationPair province, LocationPair city, LocationPair district);
  }

  /**
   * Column order is province, city, district, and the listeners refill columns 1 and 2 through
   * this array.
   */
  private CustomPicker[] pickers;

  private LocationPair[] provinces;
  private LocationPair[] cities;
  private LocationPair[] districts;

  /**
   * Current row of each column. Every ValueChangeListener holds this same array object, so their
   * writes are what the OK handler reads.
   */
  private int[] selectedIndexes;

  public void show2(Context context, final OnAreaSelectedListener listener) {
    // Requires at least one province and at least one city for it, since index 0 of each is read
    // right away.
    provinces = AreaDatabase.getProvinces(context);
    cities = AreaDatabase.getCities(context, provinces[0].key);
    districts = AreaDatabase.getDistricts(context, provinces[0].key, cities[0].key);
    pickers = new CustomPicker[3];
    selectedIndexes = new int[] { 0, 0, 0 };
    for (int i = pickers.length - 1; i >= 0; i--) {
      pickers[i] = new CustomPicker(context);
      // Each listener knows its column. Column 2's listener only records the row, because its
      // index falls to the default case.
      pickers[i].setOnValueChangedListener(new ValueChangeListener(i, selectedIndexes));
    }
    pickers[0].setDataArray(toDisplayNames(provinces));
    pickers[0].setValue(selectedIndexes[0]);
    pickers[1].setDataArray(toDisplayNames(cities));
    pickers[1].setValue(selectedIndexes[1]);
    pickers[2].setDataArray(toDisplayNames(districts));
    pickers[2].setValue(selectedIndexes[2]);
    DialogUtils.showNumberPickerDialog(context, context.getString(R.string.pick_area), null, pickers, context.getString(R.string.ok),
        context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
              // An index past the end yields null. For example, a city with no districts shows one
              // blank row at index 0, and 0 < 0 fails, so district is null.
              LocationPair province =
                  (selectedIndexes[0] < provinces.length) ? provinces[selectedIndexes[0]] : null;
              LocationPair city = (selectedIndexes[1] < cities.length) ? cities[selectedIndexes[1]] : null;
              LocationPair district =
                  (selectedIndexes[2] < districts.length) ? districts[selectedIndexes[2]] : null;

              listener.onSelected(province, city, district);
            }
          }
        }).show();
  }

  /**
   * Never returns an empty array. No pairs give one empty string, and a null or empty name shows
   * as a single space.
   */
  private String[] toDisplayNames(LocationPair[] pairs) {
    String[] displayNames = new String[pairs.length];
    if (pairs.length == 0) {
        displayNames = new String[]{""};
    } else {
      for (int i = 0; i < pairs.length; i++) {
          if (TextUtils.isEmpty(pairs[i].value)) {
              displayNames[i] = " ";
          } else {
              displayNames[i] = pairs[i].value;
          }
      }
    }
    return displayNames;
  }

  private class ValueChangeListener implements NumberPicker.OnValueChangeListener {
    private int index;
    private int[] selectedValues;

    public ValueChangeListener(int index, int[] selectedValues) {
      this.index = index;
      this.selectedValues = selectedValues;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Recorded before the switch so the lookups below see the new row.
        selectedValues[index] = newVal;
      switch (index) {
        case 0:
          cities = AreaDatabase.getCities(picker.getContext(), provinces[newVal].key);
          pickers[1].setDataArray(toDisplayNames(cities));
          // A city row past the end of the new list resets to 0, for example row 5 when the new
          // province has 3 cities.
          if (selectedValues[1] >= cities.length) selectedValues[1] = 0;
          pickers[1].setValue(selectedValues[1]);
          // falls through: a new province also refreshes the districts
        case 1:
          // When the province has no cities, index 0 is not below length 0, so districts becomes
          // empty and the column shows one blank row.
          districts = (selectedValues[1] < cities.length)
              ? AreaDatabase.getDistricts(picker.getContext(), provinces[selectedValues[0]].key,
                  cities[selectedValues[1]].key)
              : new LocationPair[0];
          pickers[2].setDataArray(toDisplayNames(districts));
          // Keeps the district position if it is still in range; otherwise the first row is
          // chosen.
          if (districts.length > selectedValues[2]) {
            pickers[2].setValue(selectedValues[2]);
          } else {
            selectedValues[2] = 0;
            pickers[2].setValue(0);
          }
          break;
        default:
          break;
      }
    }
  }

}
