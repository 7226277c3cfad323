package net.rim.device.im.packet;

/**
 * This class provides attributes related to an item.
 * 
 */
public class ItemDetails implements ItemDetailsInfo {
    
    /**
     * This field backs both getGroup and setGroup, so the "group" of an ItemDetails is stored
     * under the name id.
     */
    private String id;

    private String name;

    private String description;

    private String url;

    private String tag;

    /**
     * Order and size are Integer rather than int, so they are null until set and must not be
     * unboxed blindly.
     */
    private Integer order;

    private Integer size;

    private String owner;

    private String category;

    /**
     * setBindings stores the caller's array itself and getBindings hands out that same array. A
     * change made through either reference shows through the other.
     */
    private BindingInfo[] bindings;

    /**
     * Returns the item's bindings.
     * 
     * @return bindings.
     */
    @Override
    public BindingInfo[] getBindings() {
        return bindings;
    }

    /**
     * Returns the item's size.
     * 
     * @return size.
     */
    @Override
    public Integer getSize() {
        return size;
    }

    /**
     * Returns a description of this item.
     * 
     * @return description.
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * Returns a url with further information.
     * 
     * @return Url.
     */
    @Override
    public String getUrl() {
        return url;
    }

    /**
     * Returns a value representing the group to which the item belongs to.
     * 
     * @return a simple String group name.
     */
    @Override
    public String getGroup() {
        // Returns the id field, which is the field setGroup writes.
        return id;
    }

    /**
     * Returns an order value.
     * 
     * @return order.
     */
    @Override
    public Integer getOrder() {
        return order;
    }

    /**
     * Returns the value last given to setName, or null if it was never set.
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns the owner of the item.
     * 
     * @return owner.
     */
    @Override
    public String getOwner() {
        return owner;
    }

    /**
     * Returns the item's category.
     * 
     * @return category.
     */
    @Override
    public String getCategory() {
        return category;
    }

    /**
     * Returns tag.
     * 
     * @return tag.
     */
    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Sets this item's bindings.
     * 
     * @param bindings
     *            the value to set for this item's bindings field.
     */
    @Override
    public void setBindings(BindingInfo[] bindings) {
        this.bindings = bindings;
    }

    /**
     * Sets this item's size.
     * 
     * @param size
     *            the value to set for this item's size field.
     */
    @Override
    public void setSize(Integer size) {
        this.size = size;
    }

    /**
     * Sets this item's description.
     * 
     * @param description
     *            the value to set for this item's description field.
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Sets this item's url.
     * 
     * @param url
     *            the value to set for this item's url field.
     */
    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Sets this item's group.
     * 
     * @param id
     *            the value to set for this item's group field.
     */
    @Override
    public void setGroup(String id) {
        // Stores into id. There is no separate group field.
        this.id = id;
    }

    /**
     * Sets this item's order.
     * 
     * @param order
     *            the value to set for this item's order field.
     */
    @Override
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Sets this item's name.
     * 
     * @param name
     *            the value to set for this item's name field.
     */
    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets this item's owner.
     * 
     * @param owner
     *            the value to set for this item's owner field.
     */
    @Override
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Sets this item's category.
     * 
     * @param category
     *            the value to set for this item's category field.
     */
    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Sets this item's tag.
     * 
     * @param tag
     *            the value to set for this item's tag field.
     */
    @Override
    public void setTag(String tag) {
        this.tag = tag;
    }
}
