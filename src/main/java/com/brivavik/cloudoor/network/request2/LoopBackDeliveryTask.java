/*
 * Hands a LoopBack object straight to the success listeners when executed, with no network call,
 * and then drops its reference. A second execute would deliver null.
 */
package com.brivavik.cloudoor.network.request2;

import com.brivavik.cloudoor.network.bean.meta.LoopBack;
import com.brivavik.cloudoor.network.task.BaseTask;

public class LoopBackDeliveryTask extends BaseTask {
	private LoopBack loopBack = null;
	public LoopBackDeliveryTask(LoopBack loopBack) {
		super(1);
		this.loopBack = loopBack;
	}

	@Override
	public void execute() {	
		notifySuccess(loopBack);
		loopBack = null;
	}

}
