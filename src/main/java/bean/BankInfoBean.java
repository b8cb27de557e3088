/*
 * Plain holder filled through setters. id, userid and usertype can only be written. The bank name,
 * card number, account and the four show texts can also be read back.
 */
package bean;

/**
 * The rider's bound bank card and the texts the withdrawal screen shows.
 */
public class BankInfoBean {
	private String id;
	private String userid;
	private String usertype;
	private String bankname;
	private String cardnum;
	private String bankaccount;
	/**
	 * The four show fields are stored and returned unchanged. Nothing here derives them from the
	 * card fields, so they can differ from bankname or cardnum if set apart.
	 */
	private String showbankinfo;
	private String showtxinfo;
	private String showtip;
	private String showcardnum;

	public void setId(String id) {
		this.id = id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getBankname() {
		return bankname;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public String getCardnum() {
		return cardnum;
	}

	public void setCardnum(String cardnum) {
		this.cardnum = cardnum;
	}

	public String getBankaccount() {
		return bankaccount;
	}

	public void setBankaccount(String bankaccount) {
		this.bankaccount = bankaccount;
	}

	public String getShowbankinfo() {
		return showbankinfo;
	}

	public void setShowbankinfo(String showbankinfo) {
		this.showbankinfo = showbankinfo;
	}

	public String getShowtxinfo() {
		return showtxinfo;
	}

	public void setShowtxinfo(String showtxinfo) {
		this.showtxinfo = showtxinfo;
	}

	public String getShowtip() {
		return showtip;
	}

	public void setShowtip(String showtip) {
		this.showtip = showtip;
	}

	public String getShowcardnum() {
		return showcardnum;
	}

	public void setShowcardnum(String showcardnum) {
		this.showcardnum = showcardnum;
	}
}
