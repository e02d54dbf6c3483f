/*
 * Maps each OSInfluenceType ordinal to a case number (DIRECT 1, INDIRECT 2, UNATTRIBUTED 3), so a
 * switch can branch on the table entry. Any constant not listed keeps the default 0.
 */
package app.attribution.switchmap;

import com.onesignal.influence.domain.OSInfluenceType;

/**
 * Ordinal lookup table for switches over OSInfluenceType
 */
public final class AttributionSwitchMap {
    public static final int[] $SwitchMap$com$onesignal$influence$domain$OSInfluenceType = new int[OSInfluenceType.values().length];

    static {
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceType[OSInfluenceType.DIRECT.ordinal()] = 1;
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceType[OSInfluenceType.INDIRECT.ordinal()] = 2;
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceType[OSInfluenceType.UNATTRIBUTED.ordinal()] = 3;
    }
}
