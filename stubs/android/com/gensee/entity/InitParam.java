/*
 * Stand-in for the live-class SDK's start parameters (com.gensee): what a start request names (the
 * school's domain, the live number, the login, the nickname, the join password, the service kind).
 * It only holds them.
 */
package com.gensee.entity;

import com.gensee.common.ServiceType;

public class InitParam {
	private String domain;
	private String number;
	private String loginAccount;
	private String loginPwd;
	private String nickName;
	private String joinPwd;
	private ServiceType serviceType;

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setLoginAccount(String loginAccount) {
		this.loginAccount = loginAccount;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setJoinPwd(String joinPwd) {
		this.joinPwd = joinPwd;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public String getNumber() {
		return number;
	}

	public String getJoinPwd() {
		return joinPwd;
	}
}
