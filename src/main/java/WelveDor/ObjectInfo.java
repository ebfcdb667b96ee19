/*
 * Holds one listed object's key, modification time, ETag, storage class and owner as text, plus
 * the size parsed into a long. The setters store values as given, so a null replaces the empty
 * default. clone returns a field-by-field copy made by Object.clone, and the copy shares the
 * immutable strings.
 */
package WelveDor;

/**
 * One object of an object listing.
 */
public class ObjectInfo implements Cloneable {
    private String key = "";
    private String lastModified = "";
    private String eTag = "";
    private long size;
    private String storageClass = "";
    private String ownerId = "";
    private String ownerName = "";

    public ObjectInfo() {
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The object key.
     */
    public String getName() {
        return key;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    /**
     * Sets the size from its decimal text; text that is not a number gives 0.
     */
    public void setSize(String size) {
        try {
            // Surrounding spaces are trimmed, so " 1024 " gives 1024. Text such as "12abc" throws
            // NumberFormatException, and a null size throws NullPointerException; both are
            // RuntimeExceptions, so each gives 0.
            this.size = Long.parseLong(size.trim());
        } catch (RuntimeException e) {
            this.size = 0;
        }
    }

    public long getSize() {
        return size;
    }

    public void setStorageClass(String storageClass) {
        this.storageClass = storageClass;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch cannot be reached.
            throw new InternalError(e);
        }
    }
}
