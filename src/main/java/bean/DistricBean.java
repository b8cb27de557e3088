/*
 * Holds a district with its parent city and alliance ids and names. The seven fields are public
 * and also reachable through getters and setters.
 */
package bean;

public class DistricBean {
	public String districtid;
	public String districtname;
	public String pinyin;
	public String cityid;
	public String cityname;
	public String allianceid;
	public String alliancename;
	
	public String getAllianceid() {
		return allianceid;
	}
	public String getAlliancename() {
		return alliancename;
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
		return pinyin;
	}
	public void setAllianceid(String allianceid) {
		this.allianceid = allianceid;
	}
	public void setAlliancename(String alliancename) {
		this.alliancename = alliancename;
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
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	/**
	 * Prints all seven fields as name=value pairs. cityname comes last, after the alliance fields.
	 */
	@Override
	public String toString() {
		return "DistricBean [districtid=" + districtid + ", districtname="
				+ districtname + ", pinyin=" + pinyin + ", cityid=" + cityid
				+ ", allianceid=" + allianceid + ", alliancename="
				+ alliancename + ", cityname=" + cityname + "]";
	}


}
