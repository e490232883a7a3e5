package com.prirozo.conference.common.impl;

/** File transfer module: the upload and download rights the user list hands on to it. */
public class FileCommonImpl extends BaseCommon {

	/**
	 * Both rights start false and stay so until the user list sets them.
	 */
	private boolean fileUpPriviledge = false;
	private boolean fileDownPriviledge = false;

	public void setFileUpPriviledge(boolean fileUpPriviledge) {
		this.fileUpPriviledge = fileUpPriviledge;
	}

	public void setFileDownPriviledge(boolean fileDownPriviledge) {
		this.fileDownPriviledge = fileDownPriviledge;
	}
}
