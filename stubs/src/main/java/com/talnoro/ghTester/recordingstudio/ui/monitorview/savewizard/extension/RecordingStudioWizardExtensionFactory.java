/*
 * Stand-in for the host's newer save-wizard extension of a transport kind: the name generator and
 * the operation metadata builder (registered like AbstractRecordingStudioWizardExtensionFactory).
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

public abstract class RecordingStudioWizardExtensionFactory extends AbstractRecordingStudioWizardExtensionFactory {

    public abstract OperationMetadataBuilder createOperationMetadataBuilder();
}
