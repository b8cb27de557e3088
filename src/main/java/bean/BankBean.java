package bean;

/**
 * One bank a card can be opened at.
 */
public class BankBean {
	private String name;
	private String id;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}
}
