/*
 * Gives the Recording Studio save wizard a name generator that names each recorded item after its
 * event description, cut at the first space.
 */
package com.talnoro.a3.ctg.rsw;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.AbstractRecordingStudioWizardExtensionFactory;
import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension.NameGeneratorProcessor;

public final class CTGRecordingStudioWizardExtensionFactory extends AbstractRecordingStudioWizardExtensionFactory {
	@Override
	public NameGeneratorProcessor.NameGenerator createNameGenerator() {
		return new NameGeneratorProcessor.NameGenerator() {

			@Override
			public NameGeneratorProcessor.INameGeneratorResult generateNameFor(final RecordingStudioWizardItem item) {
				final String result = item.getEvent().getDescription();
				final int index = result.indexOf(' ');
				// With no space the whole description is the name; for example "abc def ghi" gives
				// "abc", while "abc" stays "abc".
				return new NameGeneratorProcessor.INameGeneratorResult.EndResult(index == -1 ? result : result.substring(0, index));
			}
		};
	}
}
