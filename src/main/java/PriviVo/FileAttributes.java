/*
 * Holds SFTP file attributes and converts them to and from the wire form of the negotiated
 * protocol version. The packet constructor reads fields in the order the flags word announces
 * them, discarding ones the class doesn't keep. writeTo sends only the flagged fields it knows.
 * Version 3 has numeric owner and group, 32-bit times and no type byte, so the type comes from the
 * permission bits. Later versions send strings, 64-bit times and a type byte. getModifiedTime
 * returns milliseconds while the other time getters return seconds.
 */
package PriviVo;

/**
 * SFTP file attributes (ATTRS) in the layout of protocol version 3, or of version 4 and later.
 * Times are in seconds since 1970. entryType uses the version 4 codes (1 regular, 2 directory,
 * 3 symbolic link, 4 special, 5 unknown) for every version.
 */
public class FileAttributes {
    public long size = 0;
    /**
     * Starts as 5, unknown, until a packet or setAttrType gives a type.
     */
    public int entryType = 5;
    public long modifiedTime = 0;
    public long accessTime = 0;
    public long createTime = 0;
    /**
     * writeTo decides what to send from these flags, set from the packet or by setFlags. Setting a
     * field alone doesn't mark it as present.
     */
    private int flags = 0;
    private int permissions = 0;
    private String owner = "";
    private String group = "";
    // SFTP v6 attribute bits
    private int attrFlags = 0;
    // extended attributes as text (FileMatcher)
    String extensions = "";

    public FileAttributes() {
    }

    public FileAttributes(SftpPacket packet, int version) {
        // Fields must be read in this exact order, because each flagged value follows the previous
        // one in the packet. Skipping a read would misalign every later field.
        flags = packet.readInt();
        if (version >= 4) {
            entryType = packet.readByte();
        }
        if ((flags & 0x1) != 0) {
            size = packet.readLong();
        }
        if (version >= 6 && (flags & 0x400) != 0) {
            // Read and dropped only to stay aligned with the next field.
            packet.readLong(); // allocation size
        }
        if (version <= 3) {
            if ((flags & 0x2) != 0) {
                // Version 3 uid and gid numbers are kept as decimal strings, so owner and group
                // have one type across versions.
                owner = "" + packet.readInt();
                group = "" + packet.readInt();
            }
            if ((flags & 0x4) != 0) {
                permissions = packet.readInt();
            }
            if ((flags & 0x8) != 0) {
                // Read as unsigned 32-bit values, so seconds past 2^31 stay positive.
                accessTime = packet.readUnsigned(4);
                modifiedTime = packet.readUnsigned(4);
            }
            // Version 3 has no type byte. Permissions 0100644 with flag 0x4 give type 1. Without
            // flag 0x4 the type is 5.
            entryType = typeFromPermissions(permissions, (flags & 0x4) != 0);
        }
        else {
            if ((flags & 0x80) != 0) {
                owner = packet.readString();
                group = packet.readString();
            }
            if ((flags & 0x4) != 0) {
                permissions = packet.readInt();
            }
            // Flag 0x100 means each time is followed by a nanoseconds int, which is read and
            // dropped.
            boolean subSeconds = (flags & 0x100) != 0;
            if ((flags & 0x8) != 0) {
                accessTime = packet.readLong();
                if (subSeconds) {
                    packet.readInt();
                }
            }
            if ((flags & 0x10) != 0) {
                createTime = packet.readLong();
                if (subSeconds) {
                    packet.readInt();
                }
            }
            if ((flags & 0x20) != 0) {
                modifiedTime = packet.readLong();
                if (subSeconds) {
                    packet.readInt();
                }
            }
            // Versions 5 and later may add a change time after the modified time. It is read and
            // discarded to keep the reads aligned.
            if (version >= 5 && (flags & 0x8000) != 0) {
                packet.readLong(); // attribute change time
                if (subSeconds) {
                    packet.readInt();
                }
            }
            if ((flags & 0x40) != 0) {
                packet.readBytes(); // acl
            }
            if (version >= 5 && (flags & 0x200) != 0) {
                packet.readInt(); // attrib bits
                if (version >= 6) {
                    packet.readInt(); // attrib bits valid
                }
            }
            if (version >= 6) {
                if ((flags & 0x800) != 0) {
                    packet.readByte(); // text hint
                }
                if ((flags & 0x1000) != 0) {
                    packet.readString(); // mime type
                }
                if ((flags & 0x2000) != 0) {
                    packet.readInt(); // link count
                }
                if ((flags & 0x4000) != 0) {
                    packet.readString(); // untranslated name
                }
            }
        }
        // Extended name/data pairs, as many as the count says, are read and discarded in every
        // version.
        if ((flags & 0x80000000) != 0) {
            int count = packet.readInt();
            for (int i = 0; i < count; i++) {
                packet.readString();
                packet.readBytes();
            }
        }
    }

    private static int typeFromPermissions(int permissions, boolean known) {
        if (!known) {
            return 5;
        }
        // The 0170000 mask keeps the file-type bits. 0040755 gives 0040000, a directory. Zero
        // means unknown, and any other type, such as a device or fifo, counts as special.
        switch (permissions & 0170000) {
            case 0040000:
                return 2;
            case 0100000:
                return 1;
            case 0120000:
                return 3;
            case 0:
                return 5;
            default:
                return 4;
        }
    }

    /**
     * Writes the attributes set in flags, in the layout of the given version.
     */
    public void writeTo(SftpPacket packet, int version) {
        if (version <= 3) {
            // Keeps only the four version 3 bits, so later-version bits never announce fields this
            // branch doesn't write.
            int f = flags & 0xF;
            packet.writeInt(f);
            if ((f & 0x1) != 0) {
                packet.writeLong(size);
            }
            if ((f & 0x2) != 0) {
                // parseId turns a non-numeric owner or group into 0.
                packet.writeInt(parseId(owner));
                packet.writeInt(parseId(group));
            }
            if ((f & 0x4) != 0) {
                packet.writeInt(permissions);
            }
            if ((f & 0x8) != 0) {
                // The cast keeps the low 32 bits of the seconds, as the version 3 layout has only
                // four bytes for each time.
                packet.writeInt((int) accessTime);
                packet.writeInt((int) modifiedTime);
            }
        }
        else {
            // Keeps only the bits whose fields this branch writes. The subsecond bit 0x100 and the
            // extended bit are cleared, so a reader expects no nanoseconds or extension pairs.
            int f = flags & (0x1 | 0x4 | 0x8 | 0x10 | 0x20 | 0x80);
            packet.writeInt(f);
            // The type byte is always written for version 4 and later, as 5 when no type is known.
            packet.writeByte(entryType);
            if ((f & 0x1) != 0) {
                packet.writeLong(size);
            }
            if ((f & 0x80) != 0) {
                packet.writeString(owner);
                packet.writeString(group);
            }
            if ((f & 0x4) != 0) {
                packet.writeInt(permissions);
            }
            if ((f & 0x8) != 0) {
                packet.writeLong(accessTime);
            }
            if ((f & 0x10) != 0) {
                packet.writeLong(createTime);
            }
            if ((f & 0x20) != 0) {
                packet.writeLong(modifiedTime);
            }
        }
    }

    private static int parseId(String value) {
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e) {
            // Empty or non-numeric names give 0.
            return 0;
        }
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int value) {
        flags = value;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long value) {
        size = value;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int value) {
        permissions = value;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String value) {
        owner = value;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String value) {
        group = value;
    }

    public int getAttrType() {
        return entryType;
    }

    public boolean isDirectory() {
        return entryType == 2;
    }

    /** The modified time in milliseconds since 1970 (the long name's date). */
    public long getModifiedTime() {
        // Converts stored seconds to milliseconds: 1000 becomes 1000000.
        return modifiedTime * 1000L;
    }

    public long getAccessTime() {
        return accessTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifyTime() {
        return modifiedTime;
    }

    public void setModifyTime(long value) {
        modifiedTime = value;
    }

    public void setAccessTime(long value) {
        accessTime = value;
    }

    public void setCreateTime(long value) {
        createTime = value;
    }

    public void setAttrType(int value) {
        entryType = value;
    }

    /**
     * The entry type: 1 file, 2 directory, 3 symbolic link, 4 special, 5 unknown.
     */
    public int getType() {
        return entryType;
    }

    public int getAttrFlags() {
        return attrFlags;
    }

    public void setAttrFlags(int value) {
        attrFlags = value;
    }

    /**
     * The permissions as ls shows them, e.g. "drwxr-xr-x".
     */
    public String getPermissionsText() {
        StringBuilder sb = new StringBuilder();
        // Only directories and links get a letter. Special and unknown entries show '-'.
        sb.append((entryType == 2) ? 'd' : (entryType == 3) ? 'l' : '-');
        String letters = "rwxrwxrwx";
        for (int i = 0; i < 9; i++) {
            // Bits 8 down to 0 map to rwx for owner, group and other, so 0755 gives "rwxr-xr-x".
            // Setuid, setgid and sticky bits are ignored.
            sb.append(((permissions >> (8 - i)) & 1) != 0 ? letters.charAt(i) : '-');
        }
        return sb.toString();
    }
}
