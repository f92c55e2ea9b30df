// Stand-in for Smack 3.2.1's RosterEntry, adding the permission fields that the chat server puts on roster items.
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.RosterPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * One contact of the roster: its JID, nickname, subscription type and status, and the groups of
 * the roster that hold it. getPermission and getPermissionToRoster give the permission JSON of
 * the contact's roster item as the server last sent it (see {@link ExtendedXMPPConnection}).
 */
public class RosterEntry {

    private final String user;
    /**
     * Final here, with no setName; Smack's entry can be renamed, and renaming sends the new name
     * to the server.
     */
    private final String name;
    private final RosterPacket.ItemType type;
    private final RosterPacket.ItemStatus status;
    private final Roster roster;
    private final Connection connection;

    RosterEntry(String user, String name, RosterPacket.ItemType type, RosterPacket.ItemStatus status,
            Roster roster, Connection connection) {
        this.user = user;
        this.name = name;
        this.type = type;
        this.status = status;
        this.roster = roster;
        this.connection = connection;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    public RosterPacket.ItemType getType() {
        return type;
    }

    public RosterPacket.ItemStatus getStatus() {
        return status;
    }

    /** What the contact allows this user (JSON, or "default"); null when the server sent none. */
    public String getPermission() {
        return permission(0);
    }

    /** What this user allows the contact (JSON, or "default"); null when the server sent none. */
    public String getPermissionToRoster() {
        return permission(1);
    }

    private String permission(int index) {
        if (!(connection instanceof ExtendedXMPPConnection)) {
            return null;
        }
        String[] permissions = ((ExtendedXMPPConnection) connection).getRosterPermissions(user);
        return permissions == null ? null : permissions[index];
    }

    /** The groups of the roster that hold this entry. */
    public Collection<RosterGroup> getGroups() {
        Collection<RosterGroup> groups = new ArrayList<RosterGroup>();
        for (RosterGroup group : roster.getGroups()) {
            if (group.contains(this)) {
                groups.add(group);
            }
        }
        return Collections.unmodifiableCollection(groups);
    }

    public String toString() {
        // Unlike Smack's toString, this leaves out the bracketed list of the entry's groups.
        return (name != null ? name + ": " : "") + user;
    }

    /** Entries are the same contact when their JIDs are. */
    public boolean equals(Object object) {
        return object instanceof RosterEntry && user.equals(((RosterEntry) object).user);
    }

    public int hashCode() {
        return user.hashCode();
    }

    /** Same contact with the same nickname, subscription type and status. */
    public boolean equalsDeep(Object object) {
        if (!equals(object)) {
            return false;
        }
        RosterEntry other = (RosterEntry) object;
        return same(name, other.name) && type == other.type && status == other.status;
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** The roster item that stands for the entry, with its groups. */
    static RosterPacket.Item toRosterItem(RosterEntry entry) {
        RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
        item.setItemType(entry.getType());
        item.setItemStatus(entry.getStatus());
        for (RosterGroup group : entry.getGroups()) {
            item.addGroupName(group.getName());
        }
        return item;
    }
}
