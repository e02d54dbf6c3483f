package app.attribution.switchmap;

import app.push.notification.types.AttributionType;

/**
 * Ordinal lookup table for switches over AttributionType
 */
public final class AttributionSwitchMap {
    /**
     * UNATTRIBUTED maps to 3 here, unlike the tables in DirectAttributionSwitchMap, where it stays
     * 0.
     */
    public static final int[] $SwitchMap$app$push$notification$types$AttributionType = new int[AttributionType.values().length];

    static {
        $SwitchMap$app$push$notification$types$AttributionType[AttributionType.DIRECT.ordinal()] = 1;
        $SwitchMap$app$push$notification$types$AttributionType[AttributionType.INDIRECT.ordinal()] = 2;
        $SwitchMap$app$push$notification$types$AttributionType[AttributionType.UNATTRIBUTED.ordinal()] = 3;
    }
}
