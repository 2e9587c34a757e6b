/*
 * Two tag kinds with the codes the server protocol uses; valueOfProtocolString maps a code back
 * and returns null for a null or unmatched code.
 */
package com.pelridor.lib.medialibrary.tagmanager;

public enum TagType {
    MEDIA("0"),
    GROUP("1");

    public final String protocolString;

    TagType(String protocolString) {
        this.protocolString = protocolString;
    }

    public static TagType valueOfProtocolString(String protocolString) {
        TagType type = null;
        for (TagType each : TagType.values()) {
            if (each.protocolString.equals(protocolString)) {
                type = each;
                break;
            }
        }
        return type;
    }
}
