/*
 * Reply-destination modelling wizard page that passes the data list and application model to the
 * shared base page, together with an MQ details renderer, localized title and description, and
 * queue destinations.
 */
package com.talnoro.a3.mq.observation;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ibmmq.nls.GHMessages;
import com.ibm.rational.rit.observation.model.AbstractReplyDestModellerWizardPage;
import com.ibm.rational.rit.observation.model.PreProcessingData;

import java.util.List;

public class MQReplyDestModellerWizardPage extends AbstractReplyDestModellerWizardPage {

	public MQReplyDestModellerWizardPage(List<PreProcessingData> dataList, IApplicationModel appModel) {

		super(dataList, appModel, new MQDetailsRenderer(), GHMessages.MQReplyDestModellerWizardPage_title, GHMessages.MQReplyDestModellerWizardPage_description, DestType.QUEUE);
		
	}
	
}
