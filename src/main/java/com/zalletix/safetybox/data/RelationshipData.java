/*
 * One relationship option pairing a numeric id with its display text; both have getters and
 * setters and start as 0 and "".
 */
package com.zalletix.safetybox.data;

/**
 * Relationship of the user to a child (option list).
 */
public class RelationshipData {

	protected int relationshipID = 0;
	protected String relationship = "";

	public int getRelationshipID() {
		return relationshipID;
	}

	public void setRelationshipID(int relationshipID) {
		this.relationshipID = relationshipID;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}

}
