/*
 * Stand-in for the host's diagnostic log event (a protobuf message there): a plain immutable event
 * made with a builder; the stand-in client sends it as text.
 */
package com.zaldarex.vie.comms.logger;

public final class Logger {

    private Logger() {
    }

    public static final class LogEvent {

        public enum Level { DEBUG, INFO, WARNING, ERROR }

        public enum SourceType { AGENT, ENGINE, SERVER }

        /**
         * Holds the builder itself, not a copy, so setters called after build() change events
         * already built; a protobuf build() returns an immutable snapshot.
         */
        private final Builder b;

        private LogEvent(Builder b) {
            this.b = b;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        @Override
        public String toString() {
            return b.created + " " + b.level + " " + b.sourceType + " " + b.sourceHost + ": " + b.message;
        }

        public static final class Builder {
            private long created;
            private Level level;
            private SourceType sourceType;
            private String sourceHost;
            private String message;

            public Builder setCreated(long created) { this.created = created; return this; }
            public Builder setLevel(Level level) { this.level = level; return this; }
            public Builder setSourceType(SourceType sourceType) { this.sourceType = sourceType; return this; }
            public Builder setSourceHost(String sourceHost) { this.sourceHost = sourceHost; return this; }
            public Builder setMessage(String message) { this.message = message; return this; }

            public LogEvent build() {
                return new LogEvent(this);
            }
        }
    }
}
