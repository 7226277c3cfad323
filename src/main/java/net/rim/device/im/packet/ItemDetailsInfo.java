package net.rim.device.im.packet;

/**
 * This class provides attributes related to an item.
 * 
 */
public interface ItemDetailsInfo {

    /**
     * Sets this itemDetails' bindings.
     * 
     * @param bindings
     *            the itemDetails' property.
     */
    public void setBindings(BindingInfo[] bindings);

    /**
     * Sets this itemDetails' size.
     * 
     * @param size
     *            the itemDetails' property.
     */
    public void setSize(Integer size);

    /**
     * Sets this itemDetails' description.
     * 
     * @param description
     *            the itemDetails' property.
     */
    public void setDescription(String description);

    /**
     * Sets this itemDetails' url.
     * 
     * @param url
     *            the itemDetails' property.
     */
    public void setUrl(String url);

    /**
     * Sets this itemDetails' group.
     * 
     * @param group
     *            the itemDetails' property.
     */
    public void setGroup(String group);

    /**
     * Sets this itemDetails' order.
     * 
     * @param order
     *            the itemDetails' property.
     */
    public void setOrder(Integer order);

    /**
     * Sets this itemDetails' name.
     * 
     * @param name
     *            the itemDetails' property.
     */
    public void setName(String name);

    /**
     * Sets this itemDetails' owner.
     * 
     * @param owner
     *            the itemDetails' property.
     */
    public void setOwner(String owner);

    /**
     * Sets this itemDetails' category.
     * 
     * @param category
     *            the itemDetails' property.
     */
    public void setCategory(String category);

    /**
     * Sets this itemDetails' tag.
     * 
     * @param tag
     *            the itemDetails' property.
     */
    public void setTag(String tag);

    /**
     * Returns the item's bindings.
     * 
     * @return bindings.
     */
    public BindingInfo[] getBindings();

    /**
     * Returns the item's size.
     * 
     * @return size.
     */
    public Integer getSize();

    /**
     * Returns a description of this item.
     * 
     * @return description.
     */
    public String getDescription();

    /**
     * Returns a url with further information.
     * 
     * @return Url.
     */
    public String getUrl();

    /**
     * Returns a value representing the group to which the item belongs to.
     * 
     * @return a simple String group name.
     */
    public String getGroup();

    /**
     * Returns an order value.
     * 
     * @return order.
     */
    public Integer getOrder();

    /**
     * Returns the name given to setName. The interface sets no rule on null; ItemDetails stores
     * and returns every property as given, null included, and its group is kept in the same field
     * that setGroup writes.
     */
    public String getName();

    /**
     * Returns the owner of the item.
     * 
     * @return owner.
     */
    public String getOwner();

    /**
     * Returns the item's category.
     * 
     * @return category.
     */
    public String getCategory();

    /**
     * Returns tag.
     * 
     * @return tag.
     */
    public String getTag();

}
