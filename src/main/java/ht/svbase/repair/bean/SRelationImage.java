/*
 * A related image's display name and file path. Note that the constructor takes the name first.
 */
package ht.svbase.repair.bean;

public class SRelationImage {
	String imagePath;
	String name;
	
	public String getImagePath() {
		return imagePath;
	}

	public String getName() {
		return name;
	}

	public SRelationImage(String name, String imagePath) {
		super();
		this.imagePath = imagePath;
		this.name = name;
	}
}
