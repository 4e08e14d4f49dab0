package ist.palcom.resource.descriptor;

public class URN extends ASTNode implements Cloneable {
	
	public static final String URN_PREFIX = "urn:palcom://";
	
    private String tokenString_DevicePart;

    private String tokenString_ParentPath;

    public void flushCache() {
        super.flushCache();
        // The re-entrancy flag is reset so that an attribute evaluation that failed part way
        // cannot leave the node reporting a false cycle.
        getBrowserLabel_visited = false;
    }

    @SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
        URN node = (URN) super.clone();
        // A copy must not inherit a raised visited flag from the node it was cloned from.
        node.getBrowserLabel_visited = false;
        return node;
    }

    @SuppressWarnings("unchecked")
	public ASTNode copy() {
        try {
            URN node = (URN) clone();
            // The copy gets its own child array but shares the child nodes themselves; fullCopy is
            // the call that duplicates the leaf.
            if (children != null)
                node.children = (ASTNode[]) children.clone();
            return node;
        } catch (CloneNotSupportedException e) {
        }
        // This is reached only when clone throws CloneNotSupportedException, and in that case the
        // caller receives null.
        System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
        return null;
    }

    public ASTNode fullCopy() {
        URN res = (URN) copy();
        for (int i = 0; i < getNumChild(); i++) {
            // The no-transform accessor copies the stored child as it is, without any rewriting
            // that getChild might apply.
            ASTNode node = getChildNoTransform(i);
            if (node != null)
                node = node.fullCopy();
            res.setChild(node, i);
        }
        return res;
    }

    @Override
    public String toString() {
        return getString();
    }

	public URN(String urnString) {
		if (urnString == null) {
			setLeaf(null);
		} else {
			int startIndex = 0;
			if (urnString.startsWith(URN_PREFIX)) {
				startIndex = URN_PREFIX.length();
			}

			int firstSlashIndex = urnString.indexOf("/", startIndex);
			// The search for the last slash covers the whole string, but its result is used only
			// when a slash exists after the prefix, so the slashes inside the prefix never affect
			// the result.
			int lastSlashIndex = urnString.lastIndexOf('/');

			if (firstSlashIndex == -1) {
				setDevicePart(urnString.substring(startIndex));
				setParentPath(null);
				setLeaf(null);
			} else {
				setDevicePart(urnString.substring(startIndex, firstSlashIndex));

				// A single slash, as in "dev/x", gives device "dev", no parent path and leaf "x";
				// in "dev/a/b/x" the middle "a/b" becomes the parent path.
				if (lastSlashIndex == firstSlashIndex) {
					setParentPath(null);
				} else {
					setParentPath(urnString.substring(firstSlashIndex + 1, lastSlashIndex));
				}

				setLeaf(new URNLeaf(urnString.substring(lastSlashIndex + 1)));
			}
		}
	}

	public String getString() {
		final ist.palcom.base.StringBuilder builder = ist.palcom.base.StringBuilder.instantiate();
		// The prefix is always written, even when the URN was parsed from text that lacked it.
		builder.append(URN_PREFIX);
		builder.append(getDevicePart());
		
		if(getParentPath() != null) {
			builder.append("/");
			builder.append(getParentPath());
		} 
		
		if(getLeaf() != null) {
			builder.append("/");
			builder.append(getLeaf().getString());
		}
		
		return builder.toString();
	}

	// URN at device level, without parent path and leaf
	public URN getDeviceURN() {
		// A URN without a device part has no device-level form.
		if (getDevicePart() == null)
			return null;
		return new URN(getDevicePart(), null, null);
	}

	public URN createSubUrn(URNLeaf leaf) {
		if (getParentPath() == null) {
			String parentPath = null;
			if (getLeaf() != null)
				parentPath = getLeaf().getString();
			return new URN(getDevicePart(), parentPath, leaf);
		}

		// Otherwise the current leaf is appended to the existing parent path, so parent "a/b" with
		// leaf "c" and new leaf "d" gives parent "a/b/c". This branch reads the leaf, so the leaf
		// must be set.
		ist.palcom.base.StringBuilder pathBuilder = ist.palcom.base.StringBuilder.instantiate();
		pathBuilder.append(getParentPath());
		pathBuilder.append("/");
		pathBuilder.append(getLeaf().getString());

		return new URN(getDevicePart(), pathBuilder.toString(), leaf);
	}

	public boolean equals(Object o) {
		if (o instanceof URN) {
			// Both sides are compared through their full text form, which keeps equals consistent
			// with hashCode.
			return AddressPart.safeEqual(((URN) o).getString(), getString());
		}

		return false;
	}

	public int hashCode() {
		return getString().hashCode();
	}


	/**
	 * Initializes the child array to the correct size.
	 */
	public URN() {
		setChild(null, 0);
	}


	/**
	 * The arguments are the device part, the parent path and the leaf, in that order; the leaf
	 * fills child slot 0.
	 */
	public URN(String p0, String p1, URNLeaf p2) {
		setDevicePart(p0);
		setParentPath(p1);
		setChild(p2, 0);
	}

	protected int numChildren() {
		return 1;
	}

	public void setDevicePart(String value) {
		tokenString_DevicePart = value;
	}

	public String getDevicePart() {
		return tokenString_DevicePart;
	}

	public void setParentPath(String value) {
		tokenString_ParentPath = value;
	}

	public String getParentPath() {
		return tokenString_ParentPath;
	}

	public void setLeaf(URNLeaf node) {
		setChild(node, 0);
	}

	public URNLeaf getLeaf() {
		return (URNLeaf) getChild(0);
	}

	public URNLeaf getLeafNoTransform() {
		return (URNLeaf) getChildNoTransform(0);
	}
	
    protected boolean getBrowserLabel_visited = false;

    /**
     * The flag detects re-entrant evaluation of this attribute on the same node and throws instead
     * of recursing without end.
     */
    public String getBrowserLabel() {
        if (getBrowserLabel_visited) {
            throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
        }
        getBrowserLabel_visited = true;
        String getBrowserLabel_value = getBrowserLabel_compute();
        getBrowserLabel_visited = false;
        return getBrowserLabel_value;
    }

    private String getBrowserLabel_compute() {
        return getString();
    }
}
