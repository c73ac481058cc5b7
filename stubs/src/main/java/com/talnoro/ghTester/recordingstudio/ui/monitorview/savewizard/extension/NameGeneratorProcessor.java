/*
 * Stand-in for the host's save-wizard naming step: a transport kind's NameGenerator names each
 * item; an EndResult is the final name.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

public class NameGeneratorProcessor {

    public interface NameGenerator {
        INameGeneratorResult generateNameFor(RecordingStudioWizardItem item);
    }

    public interface INameGeneratorResult {
        String getName();

        class EndResult implements INameGeneratorResult {
            private final String m_name;

            public EndResult(String name) {
                m_name = name;
            }

            public String getName() {
                return m_name;
            }
        }
    }
}
