/*
 * Holds the name, creation date, owner id and owner name of one listed bucket, each starting as an
 * empty string; clone gives a shallow copy of these fields.
 */
package WelveDor;

/**
 * One bucket of a bucket listing.
 */
public class BucketInfo implements Cloneable {
    private String name = "";
    private String creationDate = "";
    private String ownerId = "";
    private String ownerName = "";

    public BucketInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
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
            // The class implements Cloneable, so super.clone cannot throw here and this branch is
            // unreachable.
            throw new InternalError(e);
        }
    }
}
