/*
 * Plain holder of one archive entry: an id, a name, an image path and a send date kept as text. It
 * has only getters and setters.
 */
package iak.mobile.db.dataObjects;

public class Archive {
	private int id;
	private String name;
	private String imagePath;
	private String sendDate;

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getName() { return name; }

	public void setName(String name) { this.name = name; }

	public String getImagePath() { return imagePath; }

	public void setImagePath(String imagePath) { this.imagePath = imagePath; }

	public String getSendDate() { return sendDate; }

	public void setSendDate(String sendDate) { this.sendDate = sendDate; }
}
