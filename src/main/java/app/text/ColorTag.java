/*
 * A colour tag (type 1) that pairs a colour value with the target it applies to.
 */
package app.text;

public
class ColorTag extends Tag {
    private int color;
    /**
     * 0 the text colour, 1 the shadow or outline colour.
     */
    private int target;

    public ColorTag(String name, int color, int target) {
        // Type 1 is the colour code of Tag's type field.
        this.type = 1;
        this.name = name;
        this.color = color;
        this.target = target;
    }

    public int
    getColor() {
        return color;
    }

    public int
    getTarget() {
        return target;
    }
}
