package com.solbenex.gaze.manipulation;

import java.io.Serializable;

/**
 * Image filters generic base class.
 *
 * This class defines generic image filters. Any image filters new or old will be
 * derived from this.
 *
 */
public abstract class ImageFilters<T> implements Serializable {

    // Constant(s)
    private static final long serialVersionUID = 2100966577905541574L;

    public static final String TAG = ImageFilters.class.getSimpleName();

    // Attribute(s)
    public  int priority = 0;

    private String        name = "";
    private ManipulationType type = null;

    /**
     * Default constructor to specify the filter name.
     *
     * @param name The name of the filter.
     * @param priority The priority of the filter.
     * @param type The manipulation type of the filter.
     */
    public ImageFilters(String name, int priority, ManipulationType type) {
        // Subclasses pass their own TAG as the name, so hashCode and equality are grouped per
        // concrete class.
        this.name = name;
        this.priority = priority;
        this.type = type;
    }

    /**
     * Copy constructor.
     *
     * @param source Load data from source filter to current filter.
     */
    public ImageFilters(ImageFilters source) {
        // Copies only the name, priority and type. Subclass parameters are copied by subclass
        // constructors.
        this(source.getName(), source.getPriority(), source.getOperationType());
    }

    /**
     * Priority defines where in the list of other filters a filter should be placed.
     *
     * @return Priority of the filter.
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Returns the name of the filter.
     *
     * @return Name of the filter.
     */
    public String getName() { return name; }

    /**
     * Returns the manipulation type for the operation. Filter or setting.
     *
     * @return Type of manipulation.
     */
    public ManipulationType getOperationType() {
        return type;
    }

    /**
     * Used to return the string form of the given filter object.
     *
     * @return Filter attribute and name detail.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("name: ").append(getName()).append("|");
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // All instances of one subclass hash alike, because only the name is used. A null name
        // throws NullPointerException here.
        return name.hashCode();
    }

    /**
     * Subclasses must compare their own parameters. hashCode can stay name-based because it never
     * varies with them.
     */
    @Override
    public abstract boolean equals(Object o);

    /**
     * Clones the original filter object and returns a new <T> object instance.
     *
     * @return A clone of the original object.
     */
    @Override
    public abstract T clone();
}
