/*
 * Plain holder for one order's fields, every one kept as a String, including amounts, distances,
 * coordinates and status codes. Nothing is validated or defaulted, so a field never set stays
 * null. OrderAdapter2 reads these values through the getters and calls string methods on many of
 * them. Those fields must therefore be set, at least to "", before a row is bound.
 */
package bean;

public class BillBean {
	/**
	 * Displayed with a '#' prefix.
	 */
	private String id;
	private String dno;
	private String sdTime;
	/**
	 * The row tag for this field appears only when the value is exactly "2".
	 */
	private String targeyu;
	/**
	 * Any non-empty value shows its tag, and "" hides it.
	 */
	private String targepai;
	private String targeping;
	private String targeshang;
	/**
	 * "1" hides the pay-on-delivery tag; any other value shows it.
	 */
	private String fukuan;
	private String shopname;
	/**
	 * An address beginning with the nearby-purchase prefix hides the shop distance.
	 */
	private String shopaddr;
	/**
	 * A bare number; the adapter appends "km". comdis is handled the same way.
	 */
	private String shopdis;
	private String shopphone;
	private String comaddr;
	private String comdis;
	private String cost;
	/**
	 * Shown for role "1". jiancostyong below is shown for role "2" instead.
	 */
	private String costyong;
	private String jiancostyong;
	private String goshop;
	private String status;
	private String ping;
	private String frag;
	private String lat;
	private String lng;
	private String rlat;
	private String rlng;
	private String orderid;
	private String paycostshop;
	private String is_shoporder;
	private String goodscost;
	private String goodsfee;
	private String statusname;
	private String paystatus;
	/**
	 * Shown as an extra line only when non-empty.
	 */
	private String other;
	/**
	 * Comma-separated labels. They are rendered only when shopname equals the send-for-me phrase,
	 * and empty entries produce hidden labels.
	 */
	private String orderdet;
	/**
	 * Must parse with Double.parseDouble. A value above zero shows the tip tag.
	 */
	private String tipcost;
	/**
	 * An empty name hides the receiver name view.
	 */
	private String receivername;

	private String comphone;
	public String getJiancostyong() {
		return jiancostyong;
	}

	public void setJiancostyong(String jiancostyong) {
		this.jiancostyong = jiancostyong;
	}

	public String getOrderdet() {
		return orderdet;
	}

	public void setOrderdet(String orderdet) {
		this.orderdet = orderdet;
	}

	public String getPaystatus() {
		return paystatus;
	}

	public void setPaystatus(String paystatus) {
		this.paystatus = paystatus;
	}

	public String getStatusname() {
		return statusname;
	}

	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}

	public String getTipcost() {
		return tipcost;
	}

	public void setTipcost(String tipcost) {
		this.tipcost = tipcost;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getReceivername() {
		return receivername;
	}

	public void setReceivername(String receivername) {
		this.receivername = receivername;
	}

	public String getIs_shoporder() {
		return is_shoporder;
	}

	public void setIs_shoporder(String is_shoporder) {
		this.is_shoporder = is_shoporder;
	}

	public String getPaycostshop() {
		return paycostshop;
	}

	public void setPaycostshop(String paycostshop) {
		this.paycostshop = paycostshop;
	}

	public String getGoodscost() {
		return goodscost;
	}

	public void setGoodscost(String goodscost) {
		this.goodscost = goodscost;
	}

	public String getGoodsfee() {
		return goodsfee;
	}

	public void setGoodsfee(String goodsfee) {
		this.goodsfee = goodsfee;
	}

	/**
	 * OrderAdapter2 groups "7" and "8" apart from "9", "10" and "11"; any other code clears the
	 * status text.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getGoshop() {
		return goshop;
	}

	public void setGoshop(String goshop) {
		this.goshop = goshop;
	}

	public String getPing() {
		return ping;
	}

	public void setPing(String ping) {
		this.ping = ping;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getFrag() {
		return frag;
	}

	public void setFrag(String frag) {
		this.frag = frag;
	}

	public String getRlat() {
		return rlat;
	}

	public void setRlat(String rlat) {
		this.rlat = rlat;
	}

	public String getRlng() {
		return rlng;
	}

	public void setRlng(String rlng) {
		this.rlng = rlng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDno() {
		return dno;
	}

	public void setDno(String dno) {
		this.dno = dno;
	}

	public String getSdTime() {
		return sdTime;
	}

	public void setSdTime(String sdTime) {
		this.sdTime = sdTime;
	}

	public String getTargeyu() {
		return targeyu;
	}

	public void setTargeyu(String targeyu) {
		this.targeyu = targeyu;
	}

	public String getTargepai() {
		return targepai;
	}

	public void setTargepai(String targepai) {
		this.targepai = targepai;
	}

	public String getTargeping() {
		return targeping;
	}

	public void setTargeping(String targeping) {
		this.targeping = targeping;
	}

	public String getTargeshang() {
		return targeshang;
	}

	public void setTargeshang(String targeshang) {
		this.targeshang = targeshang;
	}

	public String getFukuan() {
		return fukuan;
	}

	public void setFukuan(String fukuan) {
		this.fukuan = fukuan;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getShopaddr() {
		return shopaddr;
	}

	public void setShopaddr(String shopaddr) {
		this.shopaddr = shopaddr;
	}

	public String getShopdis() {
		return shopdis;
	}

	public void setShopdis(String shopdis) {
		this.shopdis = shopdis;
	}

	public String getComaddr() {
		return comaddr;
	}

	public void setComaddr(String comaddr) {
		this.comaddr = comaddr;
	}

	public String getComdis() {
		return comdis;
	}

	public void setComdis(String comdis) {
		this.comdis = comdis;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getCostyong() {
		return costyong;
	}

	public void setCostyong(String costyong) {
		this.costyong = costyong;
	}

	public String getShopphone() {
		return shopphone;
	}

	public void setShopphone(String shopphone) {
		this.shopphone = shopphone;
	}

	public String getComphone() {
		return comphone;
	}

	public void setComphone(String comphone) {
		this.comphone = comphone;
	}
	

}
