package com.brivavik.cloudoor.network.form;

import java.util.List;

/**
 * Body of getUsersDetail.do: the ids of the users to describe.
 */
public class GetUsersDetailForm extends BaseForm {

	public List<String> userIds;

	public GetUsersDetailForm(List<String> userIds) {
		this.userIds = userIds;
	}

}
