package app.notification.switchmap;

import app.push.notification.types.ChannelType;

/**
 * Ordinal lookup table for switches over ChannelType
 */
public final class NotificationSwitchMap {
    /**
     * Indexed by ordinal; constants not assigned below stay 0, so a switch through this table
     * falls to its default case for them.
     */
    public static final int[] $SwitchMap$app$push$notification$types$ChannelType = new int[ChannelType.values().length];

    static {
        $SwitchMap$app$push$notification$types$ChannelType[ChannelType.NOTIFICATION.ordinal()] = 1;
        $SwitchMap$app$push$notification$types$ChannelType[ChannelType.IAM.ordinal()] = 2;
    }
}
