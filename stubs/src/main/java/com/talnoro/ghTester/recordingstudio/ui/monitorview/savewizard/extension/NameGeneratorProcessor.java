/*
 * Stand-in for the host's save-wizard naming step: a transport kind's NameGenerator names each
 * item; an EndResult is the final name.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.extension;

import com.talnoro.ghTester.recordingstudio.ui.monitorview.savewizard.RecordingStudioWizardItem;

public class NameGeneratorProcessor {

    /** What a curried result needs from the next item: a reply that may or must follow. */
    public enum Status {
        OPTIONAL_REPLY, REQUIRED_REPLY
    }

    public interface NameGenerator {
        INameGeneratorResult generateNameFor(RecordingStudioWizardItem item);
    }

    public interface INameGeneratorResult {
        String getName();

        /** No name can be made for the item. */
        final class UnknownResult implements INameGeneratorResult {
            public static final UnknownResult INSTANCE = new UnknownResult();

            private UnknownResult() {
            }

            public String getName() {
                return null;
            }
        }

        /** A part name from the first item; generateNameFor the next item gives the whole name. */
        abstract class CurryResult implements INameGeneratorResult, NameGenerator {
            private final Status m_status;
            private final RecordingStudioWizardItem m_item;
            private final String m_partName;

            protected CurryResult(Status status, RecordingStudioWizardItem item, String partName) {
                m_status = status;
                m_item = item;
                m_partName = partName;
            }

            public Status getStatus() {
                return m_status;
            }

            public RecordingStudioWizardItem getItem() {
                return m_item;
            }

            /** The part name (the whole name where no next item comes). */
            public String getName() {
                return m_partName;
            }
        }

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
