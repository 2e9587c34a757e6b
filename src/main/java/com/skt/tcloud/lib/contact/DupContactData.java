/*
 * A plain record for one raw contact. It holds the contact's id, account name and structured name,
 * plus growable lists of phone numbers, email addresses and two sets of group ids. Each list
 * starts empty rather than null, so callers can add to it directly.
 */
package com.skt.tcloud.lib.contact;

import java.util.Vector;

public class DupContactData {
    public long rawContactId;

    public String accountName;
    public String structuredName;

    public Vector<String> phoneNumbers = new Vector<String>();
    public Vector<String> emailAddrs = new Vector<String>();

    public Vector<Long> groups = new Vector<Long>();
    public Vector<Long> skygroups = new Vector<Long>();
}
