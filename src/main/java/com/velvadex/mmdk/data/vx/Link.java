/*
 * Holds one HAL link entry, an href with an id and an optional name, filled by Gson from the href,
 * id and name JSON keys.
 */
package com.velvadex.mmdk.data.vx;

import com.google.gson.annotations.SerializedName;

public class Link
{
  // Member Fields --------------------------------------------------------------------------------

  @SerializedName("href")
  String mHref;
  
  @SerializedName("id")
  String mId;
  
  /**
   * The name is what Response.getLink(linkName, linkValue) compares to pick one link among several
   * under the same key.
   */
  @SerializedName("name")
  String mName;
  
  // Constructors ---------------------------------------------------------------------------------

  public Link()
  {
    
  }
  
  public Link(String href, String id)
  {
    // The two-argument form leaves the name null.
    this(href, id, null);
  }
  
  public Link(String href, String id, String name)
  {
    mHref = href;
    mId = id;
    mName = name;
  }
  
  // Public Methods -------------------------------------------------------------------------------

  public String getHref()
  {
    return mHref;
  }

  public String getId()
  {
    return mId;
  }
  
  public String getName()
  {
    return mName;
  }

} // END Link
