/*
 * Holds a city with its pinyin and alliance-related strings in public fields that also have
 * getters and setters.
 */
package bean;

public class CityBean {
	public String alid;
	public String alname;
	public String alcityid;
	public String cityid;
	public String cityname;
	public String pinyin;
	public String alliances;
	public String statious;
	
	
	public String getAlid() {
		return alid;
	}
	public void setAlid(String alid) {
		this.alid = alid;
	}
	public String getAlname() {
		return alname;
	}
	public void setAlname(String alname) {
		this.alname = alname;
	}
	public String getAlcityid() {
		return alcityid;
	}
	public void setAlcityid(String alcityid) {
		this.alcityid = alcityid;
	}
	public String getAlliances() {
		return alliances;
	}
	public String getCityid() {
		return cityid;
	}
	public String getCityname() {
		return cityname;
	}
	public String getPinyin() {
		return pinyin;
	}
	public String getStatious() {
		return statious;
	}
	public void setAlliances(String alliances) {
		this.alliances = alliances;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public void setStatious(String statious) {
		this.statious = statious;
	}
	/**
	 * Summarizes only cityid, cityname, pinyin, alliances and statious; alid, alname and alcityid
	 * are left out of the text.
	 */
	@Override
	public String toString() {
		return "CityBean [cityid=" + cityid + ", cityname=" + cityname
				+ ", pinyin=" + pinyin + ", alliances=" + alliances
				+ ", statious=" + statious + "]";
	}
	
	
	
}
