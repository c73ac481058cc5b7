/*
 * Supplies the recording studio save wizard with a name generator that names each saved item after
 * the part of its recorded event's description before the first space.
 */
package com.talnoro.a3.ibm.ims.connect.rsw;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.AbstractRecordingStudioWizardExtensionFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor;

public final class IMSConnectRecordingStudioWizardExtensionFactory extends AbstractRecordingStudioWizardExtensionFactory{

	/* (non-Javadoc)
	 * @see com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.AbstractRecordingStudioWizardExtensionFactory#createNameGenerator()
	 */
	@Override
	public NameGeneratorProcessor.NameGenerator createNameGenerator() {
		// the IMS Connect action descriptions may contain spaces;
		// we just want the first token to be the Name
		return new NameGeneratorProcessor.NameGenerator() {
			@Override
			public NameGeneratorProcessor.INameGeneratorResult generateNameFor(RecordingStudioWizardItem item) {
				String name = item.getEvent().getDescription();
				
				int firstSpace = name.indexOf(' ');
				
				// With no space, indexOf returns -1 and the whole description is kept; "SEND
				// TRAN1" becomes "SEND", while a description starting with a space gives an empty
				// name.
				if(firstSpace != -1) {
					name = name.substring(0, firstSpace);
				}
				
				return new NameGeneratorProcessor.INameGeneratorResult.EndResult(name);
			}
		};
	}
}
