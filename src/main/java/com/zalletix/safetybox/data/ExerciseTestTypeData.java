/*
 * A test category with a numeric type id, a display name and an image string, each readable and
 * writable and defaulting to 0 or "".
 */
package com.zalletix.safetybox.data;

/**
 * Exercise test category.
 */
public class ExerciseTestTypeData {

	protected int typeId = 0;
	protected String name = "";
	protected String image = "";

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
