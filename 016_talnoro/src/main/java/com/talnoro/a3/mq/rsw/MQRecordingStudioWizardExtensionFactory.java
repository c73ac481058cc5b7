/*
 * Plugs MQ behaviour into the recording studio save wizard by supplying the MQ name generator and
 * operation metadata builder; each call returns a fresh instance.
 */
package com.talnoro.a3.mq.rsw;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.OperationMetadataBuilder;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.RecordingStudioWizardExtensionFactory;

public class MQRecordingStudioWizardExtensionFactory extends RecordingStudioWizardExtensionFactory {

    @Override
    public NameGeneratorProcessor.NameGenerator createNameGenerator() {
        return new MQNameGenerator();
    }

    @Override
    public OperationMetadataBuilder createOperationMetadataBuilder() {
        return new MQOperationMetadataBuilder();
    }

}
