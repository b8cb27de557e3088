/*
 * Plain holder of string fields, each set and read on its own. img has only a getter, so nothing
 * in this class ever assigns it.
 */
package bean;

/**
 * One customer rating of the rider: who rated, when, the three sub-ratings, the score and the comment.
 */
public class Evabean {
	private String img;
	private String title;
	private String time;
	private String pseva;
	private String fwueva;
	private String goodeva;
	/**
	 * The score and the three sub-ratings are kept as strings, so a caller that needs numbers must
	 * parse them and handle bad input.
	 */
	private String rat;
	private String content;

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPseva() {
		return pseva;
	}

	public void setPseva(String pseva) {
		this.pseva = pseva;
	}

	public String getFwueva() {
		return fwueva;
	}

	public void setFwueva(String fwueva) {
		this.fwueva = fwueva;
	}

	public String getGoodeva() {
		return goodeva;
	}

	public void setGoodeva(String goodeva) {
		this.goodeva = goodeva;
	}

	public String getRat() {
		return rat;
	}

	public void setRat(String rat) {
		this.rat = rat;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
