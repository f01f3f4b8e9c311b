package com.brivavik.cloudoor.network.form;

import java.util.List;

/**
 * Body of isUserReg.do: the accounts (mobile numbers) to look up.
 */
public class GetIsUserRegForm extends BaseForm {

	public List<String> accounts;

	public GetIsUserRegForm(List<String> accounts) {
		this.accounts = accounts;
	}

}
