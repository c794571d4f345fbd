// Stand-in for the option picker's item label (the picker library is not served).
package com.bigkoo.pickerview.model;

public interface IPickerViewData {

    String getPickerViewText();
}
