package com.obdanex.sdk.ersdk;

/**
 * Container of Trigger, Service and Action blocks.
 */
public class BlocksData {
    private ERBlockMetadata triggerBlock;
    private ERBlockMetadata serviceBlock;
    private ERBlockMetadata actionBlock;

    public ERBlockMetadata getActionBlock() {
        return actionBlock;
    }

    public ERBlockMetadata getServiceBlock() {
        return serviceBlock;
    }

    public ERBlockMetadata getTriggerBlock() {
        return triggerBlock;
    }

    /**
     * Package-private, so only classes in com.obdanex.sdk.ersdk fill in the blocks. Getters return
     * null for any block not yet set.
     */
    void setActionBlock(ERBlockMetadata actionBlock) {
        this.actionBlock = actionBlock;
    }

    void setServiceBlock(ERBlockMetadata serviceBlock) {
        this.serviceBlock = serviceBlock;
    }

    void setTriggerBlock(ERBlockMetadata triggerBlock) {
        this.triggerBlock = triggerBlock;
    }

    @Override
    public String toString() {
        // Each block is printed through its own toString, which may be null.
        return "BlocksData(" +
                "triggerBlock=" + getTriggerBlock() + ", " +
                "serviceBlock=" + getServiceBlock() + ", " +
                "actionBlock=" + getActionBlock() + ")";
    }

}
