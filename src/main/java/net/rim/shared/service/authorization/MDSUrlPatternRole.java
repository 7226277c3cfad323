package net.rim.shared.service.authorization;

/**
 * Maps a role to a URL pattern.
 */
public class MDSUrlPatternRole {
	/**
	 * Role type 1
	 */
	public static final int ROLE_TYPE_1 = 1;
	/**
	 * Role type 0
	 */
	public static final int ROLE_TYPE_0 = 0;
	/**
	 * No role type assigned (yet)
	 */
	public static final int ROLE_TYPE_NONE = -1;
	
	/**
	 * -1 until an id is given through a constructor or setId.
	 */
	protected int _id = -1;
	protected String roleName = null;
	/**
	 * Stays ROLE_TYPE_NONE unless a constructor taking a type, or setType, sets it.
	 */
	protected int type = ROLE_TYPE_NONE;
	
	/**
	 * Constructor
	 */
	public MDSUrlPatternRole() {
		
	}
	
    /**
    * Constructor
    */
	public MDSUrlPatternRole(String roleName, int type) {		
		this.roleName = roleName;
		this.type = type;
	}

	/**
     * Constructor
	 * @param id The id to assign
	 * @param roleName The role name to assign
	 */
	public MDSUrlPatternRole(int id, String roleName) {
		this._id = id;
		this.roleName = roleName;
	}
	
	/**
	 * Constructor
	 * 
	 * @param id The id to assign
	 * @param roleName The role name to assign
	 * @param type The role type (either ROLE_TYPE_1 or ROLE_TYPE_0)
	 */
	public MDSUrlPatternRole(int id, String roleName, int type) {
		this._id = id;
		this.roleName = roleName;
		this.type = type;
	}
	
	/**
	 * Gets the id of the object.
	 * 
	 * @return the id of the object
	 */
	public int getId() {
		return _id;
	}
	
	/**
	 * Sets the id of the object.
	 * 
	 * @param id The id of the object.
	 */
	public void setId( int id ){
		_id = id;
	}
	
	/**
	 * Gets the name of the role
	 * 
	 * @return the name of the role
	 */
	public String getRoleName() {
		return roleName;
	}
	
	/**
	 * Sets the name of the role
	 * 
	 * @param roleName The name of the role to set
	 */
	public void setRoleName( String roleName ){
		this.roleName = roleName;
	}
	
	/**
	 * Gets the type of the object.
	 * @return the type of the object.
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Sets the type of the object.
	 * 
	 * @param type The type of object to set 
	 */
	public void setType( int type ){
		this.type = type;
	}
}
