/*
 * Serializable record of a business district together with its district, city, alliance and
 * station ids and names. Fields are public and also exposed through getters and setters, so either
 * path reads and writes the same state. toString gives a one-line bracketed summary.
 */
package bean;

import java.io.Serializable;

public class BizDistricBean implements Serializable {

	public String bizdistrictid;
	public String bizdistrictname;
	public String districtid;
	public String districtname;
	/**
	 * Backs getPinyin and setPinyin despite the spelling, and toString prints it under the key
	 * "pinyin".
	 */
	public String pingyin;
	public String cityid;
	public String cityname;
	public String allianceid;
	public String alliancename;
	public String stationid;
	public String stationname;
	public String getAllianceid() {
		return allianceid;
	}

	public String getAlliancename() {
		return alliancename;
	}

	public String getBizdistrictid() {
		return bizdistrictid;
	}

	public String getBizdistrictname() {
		return bizdistrictname;
	}

	public String getCityid() {
		return cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public String getDistrictid() {
		return districtid;
	}

	public String getDistrictname() {
		return districtname;
	}

	public String getPinyin() {
		return pingyin;
	}

	public String getStationid() {
		return stationid;
	}

	public String getStationname() {
		return stationname;
	}

	public void setAllianceid(String allianceid) {
		this.allianceid = allianceid;
	}

	public void setAlliancename(String alliancename) {
		this.alliancename = alliancename;
	}

	public void setBizdistrictid(String bizdistrictid) {
		this.bizdistrictid = bizdistrictid;
	}

	public void setBizdistrictname(String bizdistrictname) {
		this.bizdistrictname = bizdistrictname;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public void setDistrictid(String districtid) {
		this.districtid = districtid;
	}

	public void setDistrictname(String districtname) {
		this.districtname = districtname;
	}

	/**
	 * Writes the pingyin field; there is no setter spelled after the field itself.
	 */
	public void setPinyin(String pinyin) {
		this.pingyin = pinyin;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	/**
	 * Lists all eleven fields as name=value pairs, in an order that differs from the declaration
	 * order. For example, "BizDistricBean [districtid=1, ... , stationname=x]".
	 */
	@Override
	public String toString() {
		return "BizDistricBean [districtid=" + districtid + ", districtname="
				+ districtname + ", pinyin=" + pingyin + ", cityid=" + cityid
				+ ", allianceid=" + allianceid + ", alliancename="
				+ alliancename + ", cityname=" + cityname + ", bizdistrictid="
				+ bizdistrictid + ", bizdistrictname=" + bizdistrictname
				+ ", stationid=" + stationid + ", stationname=" + stationname
				+ "]";
	}


}
