/*
 * Stand-in for the host's save-wizard extension of a transport kind: it gives the name generator
 * of saved events. Factories are plug-in extensions on EXTENSION_POINT_ID.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

public abstract class AbstractRecordingStudioWizardExtensionFactory {

    public static final Class<AbstractRecordingStudioWizardExtensionFactory> EXTENSION_POINT_ID =
            AbstractRecordingStudioWizardExtensionFactory.class;

    public abstract NameGeneratorProcessor.NameGenerator createNameGenerator();
}
