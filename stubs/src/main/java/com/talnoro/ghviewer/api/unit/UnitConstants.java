/*
 * Stand-in for the host viewer's shared units and time dimensions.
 */
package com.talnoro.ghviewer.api.unit;

/**
 * Fixed units from names, abbreviations and an optional rate suffix.
 */
public final class UnitConstants {

    public static final String DIM_RATE_SECOND = "/s";
    public static final String DIM_RATE_MINUTE = "/min";

    public static final Unit UNIT_BYTES = new Unit(new UnitName("Bytes", "B"), null);
    public static final Unit UNIT_BYTES_PER_SECOND = new Unit(new UnitName("Bytes", "B"), DIM_RATE_SECOND);
    public static final Unit UNIT_MESSAGES = new Unit(new UnitName("Messages", "Msgs"), null);
    public static final Unit UNIT_MESSAGES_PER_SECOND = new Unit(new UnitName("Messages", "Msgs"), DIM_RATE_SECOND);

    private UnitConstants() {
    }
}
