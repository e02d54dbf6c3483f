package app.attribution.switchmap;

import app.push.notification.types.AttributionType;

/**
 * Ordinal lookup tables for switches over AttributionType
 */
public final class DirectAttributionSwitchMap {
    public static final int[] $SwitchMap$app$push$notification$types$AttributionType = new int[AttributionType.values().length];
    /**
     * Second table with the same DIRECT and INDIRECT mapping; it is assigned in the static block
     * after the first one is filled.
     */
    public static final int[] $SwitchMap$app$push$notification$types$AttributionType$;

    static {
        AttributionType direct = AttributionType.DIRECT;
        $SwitchMap$app$push$notification$types$AttributionType[direct.ordinal()] = 1;
        AttributionType indirect = AttributionType.INDIRECT;
        $SwitchMap$app$push$notification$types$AttributionType[indirect.ordinal()] = 2;
        // Sized from values() so every ordinal is a valid index; UNATTRIBUTED is left at 0 here.
        $SwitchMap$app$push$notification$types$AttributionType$ = new int[AttributionType.values().length];
        $SwitchMap$app$push$notification$types$AttributionType$[direct.ordinal()] = 1;
        $SwitchMap$app$push$notification$types$AttributionType$[indirect.ordinal()] = 2;
    }
}
