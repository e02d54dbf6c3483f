/*
 * Holds two separate tables that map OSInfluenceType ordinals to case numbers, DIRECT 1 and
 * INDIRECT 2. Both are sized from values(), so every ordinal is a valid index. The second final
 * table has no initializer and is assigned in the static block. Any other constant, such as
 * UNATTRIBUTED, reads 0 in both tables.
 */
package app.attribution.switchmap;

import com.onesignal.influence.domain.OSInfluenceType;

/**
 * Ordinal lookup tables for switches over OSInfluenceType
 */
public final class DirectAttributionSwitchMap {
    public static final int[] $SwitchMap$com$onesignal$influence$domain$OSInfluenceType = new int[OSInfluenceType.values().length];
    public static final int[] $SwitchMap$com$onesignal$influence$domain$OSInfluenceType$;

    static {
        OSInfluenceType direct = OSInfluenceType.DIRECT;
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceType[direct.ordinal()] = 1;
        OSInfluenceType indirect = OSInfluenceType.INDIRECT;
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceType[indirect.ordinal()] = 2;
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceType$ = new int[OSInfluenceType.values().length];
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceType$[direct.ordinal()] = 1;
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceType$[indirect.ordinal()] = 2;
    }
}
