package ht.svbase.render;

/**
 * A material template: its material name (the key used by the native calls), the name shown to
 * the user and its material type ("normal", "gold", "diamond", "materialParameter"...). The image
 * path is the template's code name as given at construction (image file materialimgs/&lt;code&gt;.png);
 * it stays fixed when the show name is changed later.
 */
public class SMaterialTemplate {
	private String materialType;
	private String name;
	private String showName;
	private String imagePath;

	/**
	 * The third argument is both the shown name and the image code.
	 */
	public SMaterialTemplate(String type, String materialName, String showName) {
		this.materialType = type;
		this.name = materialName;
		this.showName = showName;
		// Set only here: setShowName does not touch it, so a renamed template keeps its original
		// image.
		this.imagePath = showName;
	}

	public String getName() {
		return name;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public String getMaterialType() {
		return materialType;
	}

	public void setMaterialType(String materialType) {
		this.materialType = materialType;
	}

	public String getImagePath() {
		return imagePath;
	}
}
