/*
 * Holds one province parsed from the region XML, with its name and the city list that the handler
 * fills; the second launch screen reads both to build its wheels.
 */
package cn.com.allevel.yilutongxing.userInterface.smallDream;

import java.util.List;

public class ProvinceModel {
	private String name;
	private List<CityModel> cities;

	public ProvinceModel() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCities(List<CityModel> cities) {
		this.cities = cities;
	}

	public List<CityModel> getCities() {
		return cities;
	}

	@Override
	public String toString() {
		return "ProvinceModel [name=" + name + ", cityList=" + cities + "]";
	}

}
