/*
 * Provides the JMS reply-destination pairing page: it hands the pairs found by
 * JMSObservationModeller.preProcess to the shared base page, together with JMS rendering and
 * localized title and description text.
 */
package com.talnoro.jms.observation;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.jms.nls.GHMessages;
import com.ibm.rational.rit.observation.model.AbstractReplyDestModellerWizardPage;
import com.ibm.rational.rit.observation.model.PreProcessingData;

import java.util.List;

public class JMSReplyDestModellerWizardPage extends AbstractReplyDestModellerWizardPage {

    public JMSReplyDestModellerWizardPage(List<PreProcessingData> dataList, IApplicationModel appModel) {
        // Each page gets its own new JMSDetailsRenderer.
        super(dataList, appModel, new JMSDetailsRenderer(), GHMessages.JMSReplyDestModellerWizardPage_title, GHMessages.JMSReplyDestModellerWizardPage_description, DestType.DESTINATION);
    }

}
