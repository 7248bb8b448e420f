package com.velvadex.mmdk.data;

/**
 * An enum whose value represents a User's
 * friend's privacy setting on a route or activity. Friend privacy values
 * should always be PRIVATE, FRIENDS or PUBLIC.
 * 
 *
 */
public enum Privacy {
    
    /** Privacy kept private */
    PRIVATE(0),
    /** Privacy shares only with Friends */
    FRIENDS(1),
    /** Public sharing */
    PUBLIC(3);
    
    private final int id;
    
    Privacy(int id) {
        this.id = id;
    }
    
    public int getId() {
        return id;
    }

    /**
     * Valid ids are 0, 1 and 3. Any other id, including 2, returns null, unlike Effort.fromId,
     * which falls back to a default.
     */
    public static Privacy fromId(int id) {
    	return (id == PRIVATE.id)
    		? PRIVATE : (id == FRIENDS.id)
    				? FRIENDS : (id == PUBLIC.id)
    						? PUBLIC	
    								: null;
    }
}
