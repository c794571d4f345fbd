/*
 * Builds a province, city and district tree from SAX events on the region XML. Each start tag
 * creates a fresh model and each matching end tag appends it to its parent's list, so the document
 * must nest district inside city inside province. getProvinces returns the finished list once
 * parsing ends.
 */
package cn.com.allevel.yilutongxing.userInterface.smallDream;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RegionXmlHandler extends DefaultHandler {

	/**
	 * Top-level result; provinces are appended in document order as their end tags are seen.
	 */
	private List<ProvinceModel> provinces = new ArrayList<ProvinceModel>();
	ProvinceModel currentProvince = new ProvinceModel();
	CityModel currentCity = new CityModel();
	DistrictModel currentDistrict = new DistrictModel();

	public List<ProvinceModel> getProvinces() {
		return provinces;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (qName.equals("district")) {
			currentCity.getDistricts().add(currentDistrict);
		} else if (qName.equals("city")) {
			currentProvince.getCities().add(currentCity);
		} else if (qName.equals("province")) {
			provinces.add(currentProvince);
		}
	}

	@Override
	public void startDocument() throws SAXException {
	}

	/*
	 * 当开始一个标签的时候，回触发这个方法反复，直到文件遍历元素结束。 参数uri用来描写命名空间，参数localName是不带前缀的标签名，
	 * 参数qName是带前缀的标签名（XML或者XML开发者控制前缀），参数attributes是当前这个标签的属性的列表，它的类型是Attributes。
	 * 在上一般来说，都是通过localName或者qName来进行分支处理的。
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (qName.equals("province")) {
			currentProvince = new ProvinceModel();
			// Names are read by attribute position rather than by attribute name, so the first
			// attribute of each element must be its name.
			currentProvince.setName(attributes.getValue(0));
			currentProvince.setCities(new ArrayList<CityModel>());
		} else if (qName.equals("city")) {
			currentCity = new CityModel();
			currentCity.setName(attributes.getValue(0));
			currentCity.setDistricts(new ArrayList<DistrictModel>());
		} else if (qName.equals("district")) {
			currentDistrict = new DistrictModel();
			currentDistrict.setName(attributes.getValue(0));
			// For a district, the second attribute is taken as the zipcode.
			currentDistrict.setZipcode(attributes.getValue(1));
		}
	}

}
