/*
 * Holds inline tags in registration order and finds the tag whose name follows a backslash in
 * text.
 */
package app.text;

import java.util.Vector;

public
class TagRegistry {
    private Vector tags;

    public TagRegistry() {
        tags = new Vector();
    }

    public void
    register(Tag[] newTags) {
        for (int i = 0; i < newTags.length; i++) {
            tags.addElement(newTags[i]);
        }
    }

    // Returns the first tag whose name starts at the given offset
    public Tag
    findTag(String str, int i) {
        int size = tags.size();
        // The scan runs in registration order, so when one name is a prefix of another, the one
        // registered first wins.
        for (int index = 0; index < size; index++) {
            Tag tag = (Tag) tags.elementAt(index);
            if (str.startsWith(tag.getName(), i)) {
                return tag;
            }
        }
        return null;
    }
}
