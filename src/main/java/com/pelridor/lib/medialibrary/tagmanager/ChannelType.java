/*
 * Maps each tag channel to the string code the server sends and receives, and to the matching
 * channel constant of the tag-map protocol, so callers can convert between raw codes and protocol
 * values.
 */
package com.pelridor.lib.medialibrary.tagmanager;

import com.skt.tcloud.lib.network.protocol.ProtocolMetaGetTagMapList;

public enum ChannelType {
    NONE("", ProtocolMetaGetTagMapList.ChannelType.NONE),
    TCLOUD("0", ProtocolMetaGetTagMapList.ChannelType.TCLOUD),
    NATE("1", ProtocolMetaGetTagMapList.ChannelType.NATE),
    MELON("2", ProtocolMetaGetTagMapList.ChannelType.MELON),
    CYWORLD("3", ProtocolMetaGetTagMapList.ChannelType.CYWORLD);

    private String typeCode;
    private ProtocolMetaGetTagMapList.ChannelType protocolChannelType;

    ChannelType(String typeCode, ProtocolMetaGetTagMapList.ChannelType protocolChannelType) {
        this.typeCode = typeCode;
        this.protocolChannelType = protocolChannelType;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public ProtocolMetaGetTagMapList.ChannelType getProtocolChannelType() {
        return protocolChannelType;
    }

    /**
     * Compares the code against each of the four real channels in turn, and any other code, for
     * example "7", falls through to NONE. A null argument throws NullPointerException because
     * equals is called on it.
     */
    public static ChannelType valueOfProtocolString(String protocolString) {
        ChannelType channelType = NONE;
        if (protocolString.equals(ChannelType.TCLOUD.typeCode)) {
            channelType = ChannelType.TCLOUD;
        } else if (protocolString.equals(ChannelType.CYWORLD.typeCode)) {
            channelType = ChannelType.CYWORLD;
        } else if (protocolString.equals(ChannelType.NATE.typeCode)) {
            channelType = ChannelType.NATE;
        } else if (protocolString.equals(ChannelType.MELON.typeCode)) {
            channelType = ChannelType.MELON;
        }
        return channelType;
    }
}
