/*
 * Holds one city parsed from the region XML: its name and the list of districts under it, both
 * filled through setters while the handler walks the document.
 */
package cn.com.allevel.yilutongxing.userInterface.smallDream;

import java.util.List;

public class CityModel {
	private String name;
	private List<DistrictModel> districts;

	public CityModel() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDistricts(List<DistrictModel> districts) {
		this.districts = districts;
	}

	public List<DistrictModel> getDistricts() {
		return districts;
	}

	@Override
	public String toString() {
		return "CityModel [name=" + name + ", districtList=" + districts + "]";
	}
}
