/*
 * Maps each OSInfluenceChannel ordinal to a case number, NOTIFICATION 1 and IAM 2, in a table
 * sized from values(). Any other constant reads the default 0.
 */
package app.notification.switchmap;

import com.onesignal.influence.domain.OSInfluenceChannel;

/**
 * Ordinal lookup table for switches over OSInfluenceChannel
 */
public final class NotificationSwitchMap {
    public static final int[] $SwitchMap$com$onesignal$influence$domain$OSInfluenceChannel = new int[OSInfluenceChannel.values().length];

    static {
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceChannel[OSInfluenceChannel.NOTIFICATION.ordinal()] = 1;
        $SwitchMap$com$onesignal$influence$domain$OSInfluenceChannel[OSInfluenceChannel.IAM.ordinal()] = 2;
    }
}
