/*
 * Holds one district's name and zipcode, which the region parser sets from the element's first and
 * second attributes.
 */
package cn.com.allevel.yilutongxing.userInterface.smallDream;

public class DistrictModel {

	private String name;
	private String zipcode;

	public DistrictModel() {
		super();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	@Override
	public String toString() {
		return "DistrictModel [name=" + name + ", zipcode=" + zipcode + "]";
	}

}
