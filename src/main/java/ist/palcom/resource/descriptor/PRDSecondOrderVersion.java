package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Version record made of four VersionPart children: creating (0), updating (1), previous (2) and
 * merged-from (3). Creating and updating are required; previous and merged-from may be null.
 */
public abstract class PRDSecondOrderVersion extends AbstractXMLRepresentable
    implements Cloneable {

    public void flushCache() {
        super.flushCache();
    }

    public Object clone() throws CloneNotSupportedException {
        PRDSecondOrderVersion node = (PRDSecondOrderVersion) super.clone();
        return node;
    }

    public String toString() {
        // Parts that are null print as "null".
        return getCreatingVersionPart() + " " + getUpdatingVersionPart()
                + " " + getPreviousVersionPart() + " " + getMergedFromVersionPart();
    }

    public boolean equals(Object o) {
        if (o instanceof PRDSecondOrderVersion) {
            PRDSecondOrderVersion sid = (PRDSecondOrderVersion) o;

            // Creating version part
            if (!PRDData.safeEqual(sid.getCreatingVersionPart(),
                    getCreatingVersionPart())) return false;
            // Updating version part
            if (!PRDData.safeEqual(sid.getUpdatingVersionPart(),
                    getUpdatingVersionPart())) return false;
            // Previous version part
            if (!PRDData.safeEqual(sid.getPreviousVersionPart(),
                    getPreviousVersionPart())) return false;
            // MergedFromVersionPart
            if (!PRDData.safeEqual(sid.getMergedFromVersionPart(),
                    getMergedFromVersionPart())) return false;
            return true;
        }
        return false;
    }
    public void initializeFromElement(XmlPullParser parser) {
        // Builds the creating and updating parts whatever is present, so a missing attribute still
        // yields a VersionPart, holding null values.
        this.setCreatingVersionPart(new VersionPart(new DeviceID(parser.getAttributeValue(null, "cdid")), parser
                .getAttributeValue(null, "cn")));
        this.setUpdatingVersionPart(new VersionPart(new DeviceID(parser.getAttributeValue(null, "udid")),
                parser.getAttributeValue(null, "un")));

        String prevDeviceID = parser.getAttributeValue(null, "pdid");
        String prevNbr = parser.getAttributeValue(null, "pn");
        // Previous is set only when both attributes exist; otherwise the slot keeps its old value
        // and is not cleared.
        if (prevDeviceID != null && prevNbr != null) {
            this.setPreviousVersionPart(new VersionPart(new DeviceID(prevDeviceID), prevNbr));
        }

        String mergedDeviceID = parser.getAttributeValue(null, "mdid");
        String mergedNbr = parser.getAttributeValue(null, "mn");
        if (mergedDeviceID != null && mergedNbr != null) {
            this.setMergedFromVersionPart(new VersionPart(new DeviceID(mergedDeviceID), mergedNbr));
        }
    }

    public void writeAttributes(KXmlSerializer serializer) throws IOException {
        // Assumes the creating and updating parts and their device IDs are set; a null part or
        // device ID fails here.
        serializer.attribute(null, "cdid", this.getCreatingVersionPart().getDeviceID().toString());
        serializer.attribute(null, "cn", this.getCreatingVersionPart().getServicePartID());
        serializer.attribute(null, "udid", this.getUpdatingVersionPart().getDeviceID().toString());
        serializer.attribute(null, "un", this.getUpdatingVersionPart().getServicePartID());
        // An optional part is written only when it is complete, so a part with a device ID but no
        // number is dropped, matching the both-or-neither check on reading.
        if (this.getPreviousVersionPart() != null && this.getPreviousVersionPart().getDeviceID() != null
                && this.getPreviousVersionPart().getServicePartID() != null) {
            serializer.attribute(null, "pdid", this.getPreviousVersionPart().getDeviceID().toString());
            serializer.attribute(null, "pn", this.getPreviousVersionPart().getServicePartID());
        }
        if (this.getMergedFromVersionPart() != null && this.getMergedFromVersionPart().getDeviceID() != null
                && this.getMergedFromVersionPart().getServicePartID() != null) {
            serializer.attribute(null, "mdid", this.getMergedFromVersionPart().getDeviceID().toString());
            serializer.attribute(null, "mn", this.getMergedFromVersionPart().getServicePartID());
        }
    }

    /** @apilevel internal 
   */
    public PRDSecondOrderVersion() {
        super();

        // All four slots start empty, and the optional parts stay null unless their attributes are
        // present.
        setChild(null, 0);
        setChild(null, 1);
        setChild(null, 2);
        setChild(null, 3);

    }
    /** @apilevel internal 
   */
    public PRDSecondOrderVersion(VersionPart creatingVersionPart,
            VersionPart updatingVersionPart,
            VersionPart previousVersionPart,
            VersionPart mergedFromVersionPart) {
        setChild(creatingVersionPart, 0);
        setChild(updatingVersionPart, 1);
        setChild(previousVersionPart, 2);
        setChild(mergedFromVersionPart, 3);

    }
    /** @apilevel low-level 
   */
    protected int numChildren() {
        return 4;
    }
    /** @apilevel internal 
   */
    public void setCreatingVersionPart(VersionPart node) {
        setChild(node, 0);
    }
    /**
     * @return Returns the creating version part.
     * @apilevel high-level
     */
    public VersionPart getCreatingVersionPart() {
        return (VersionPart) getChild(0);
    }
    /**
     * Retrieves the child to allow NTA rewrite on the CreatingVersionPart slot.
     * This will not cause rewrites.
     * 
     * @return The child node at index 0.
     * @apilevel low-level
     */
    public VersionPart getCreatingVersionPartNoTransform() {
        return (VersionPart) getChildNoTransform(0);
    }
    /**
     * @param node
     *            The updating version part to set.
     */
    public void setUpdatingVersionPart(VersionPart node) {
        setChild(node, 1);
    }
    /**
     * @return Returns the updating version part.
     * @apilevel high-level
     */
    public VersionPart getUpdatingVersionPart() {
        return (VersionPart) getChild(1);
    }
    /**
     * Retrieves the child to allow NTA rewrite on the
     * UpdatingVersionPart slot.
     * This will not cause rewrites.
     * 
     * @return The child node at index 1.
     * @apilevel low-level
     */
    public VersionPart getUpdatingVersionPartNoTransform() {
        return (VersionPart) getChildNoTransform(1);
    }
    /**
     * @param node
     *            The previous version part to set.
     */
    public void setPreviousVersionPart(VersionPart node) {
        setChild(node, 2);
    }
    /**
     * @return Returns the previous version part.
     * @apilevel high-level
     */
    public VersionPart getPreviousVersionPart() {
        return (VersionPart) getChild(2);
    }
    /**
     * Retrieves the child to allow NTA rewrite on the PreviousVersionPart slot.
     * This will not cause rewrites.
     * 
     * @return The child node at index 2.
     * @apilevel low-level
     */
    public VersionPart getPreviousVersionPartNoTransform() {
        return (VersionPart) getChildNoTransform(2);
    }
    /**
     * @param node
     *            The merged-from version part to set.
     */
    public void setMergedFromVersionPart(VersionPart node) {
        setChild(node, 3);
    }
    /**
     * @return Returns the merged-from version part.
     * @apilevel high-level
     */
    public VersionPart getMergedFromVersionPart() {
        return (VersionPart) getChild(3);
    }
    /**
     * Retrieves the child to allow NTA rewrite on the
     * MergedFromVersionPart slot. This will not cause rewrites.
     * 
     * @return The child node at index 3.
     * @apilevel low-level
     */
    public VersionPart getMergedFromVersionPartNoTransform() {
        return (VersionPart) getChildNoTransform(3);
    }
}
