/*
 * Plain holder for one payment option. id, orderid, install and payto can only be written. Name,
 * code, imgurl and checked can also be read back.
 */
package bean;

/**
 * One payment option of the deposit screen; checked is "1" for the chosen option, "0" otherwise.
 */
public class PayListBean {
	private String name;
	private String id;
	private String code;
	private String orderid;
	private String install;
	private String payto;
	private String imgurl;
	/**
	 * Kept as a string, so test it against "1" rather than treating it as a boolean.
	 */
	private String checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public void setInstall(String install) {
		this.install = install;
	}

	public void setPayto(String payto) {
		this.payto = payto;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}
}
