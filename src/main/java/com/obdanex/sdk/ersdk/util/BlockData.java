/*
 * Mutable holder that pairs a block identifier with its role (trigger, service or action) and,
 * optionally, its metadata.
 */
package com.obdanex.sdk.ersdk.util;

import com.obdanex.sdk.ersdk.ERBlockMetadata;

/**
 * BlockId, BlockType 객체 생성용
 */
public class BlockData {

    private String blockId;
    /**
     * The constructor does not set this; it stays null until setBlockMetadata is called.
     */
    private ERBlockMetadata blockMetadata;
    private BlockType blockType;

    public BlockData(final String blockId, final BlockType blockType) {
        this.blockId = blockId;
        this.blockType = blockType;
    }

    public String getBlockId() {
        return blockId;
    }

    public ERBlockMetadata getBlockMetadata() {
        return blockMetadata;
    }

    public BlockType getBlockType() {
        return blockType;
    }

    public void setBlockId(final String blockId) {
        this.blockId = blockId;
    }

    public void setBlockMetadata(final ERBlockMetadata blockMetadata) {
        this.blockMetadata = blockMetadata;
    }

    public void setBlockType(final BlockType blockType) {
        this.blockType = blockType;
    }

    /**
     * The three roles a block can take; one is chosen at construction and can be replaced through
     * setBlockType.
     */
    public enum BlockType {
        TRIGGER,
        SERVICE,
        ACTION
    }

}
