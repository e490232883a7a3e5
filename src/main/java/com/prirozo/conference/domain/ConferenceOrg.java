/*
 * Plain data holder for one organisation tree node; the tree is formed by linking nodes through
 * children, and each node lists its own users. Setters keep the given list references as they are,
 * so later changes to those lists show through the getters.
 */
package com.prirozo.conference.domain;

import java.util.List;

/** A node of the site organisation tree with its child nodes and users. */
public class ConferenceOrg {

	private String orgId;
	private String orgCode;
	private String orgName;
	private String orgParentId;
	/**
	 * Null until setChildren is called, so callers must check before iterating.
	 */
	private List<ConferenceOrg> children;
	private List<OrgUserBean> users;

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getOrgParentId() {
		return orgParentId;
	}

	public void setOrgParentId(String orgParentId) {
		this.orgParentId = orgParentId;
	}

	public List<ConferenceOrg> getChildren() {
		return children;
	}

	public void setChildren(List<ConferenceOrg> children) {
		this.children = children;
	}

	public List<OrgUserBean> getUsers() {
		return users;
	}

	public void setUsers(List<OrgUserBean> users) {
		this.users = users;
	}
}
