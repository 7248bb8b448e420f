/*
 * Base class for parsed vx replies. Gson fills the validation failure list and the _links map from
 * the JSON, and Api then records the verb, URL and status code of the request. Links are grouped
 * by relation name, each name mapping to a list. They are looked up by relation alone, by relation
 * plus link name, or by relation plus position.
 */
package com.velvadex.mmdk.data.vx;

import com.google.gson.annotations.SerializedName;
import com.velvadex.mmdk.data.HttpVerb;
import com.velvadex.mmdk.utils.Utility;
import com.velvadex.mmdk.utils.Validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class that represents the response from a webservice call.
 *
 */
public class Response
{
  // Constants and Enums --------------------------------------------------------------------------

  protected static final String LINK_SELF = "self";

  // Member Fields --------------------------------------------------------------------------------

  @SerializedName("validation_failures")
  List<String> mValidationErrors;
  
  @SerializedName("_links")
  Map<String, List<Link>> mLinkMap;
  
  // request that produced this response
  private HttpVerb mVerb;
  private String mUrl;
  
  /**
   * Stays null until setRequestData runs, which Api calls right after parsing.
   */
  private Integer mCode;
  
  // Public Methods -------------------------------------------------------------------------------

  public boolean hasErrors()
  {
    // A null list and an empty list both count as no errors.
    return ((mValidationErrors != null) && (mValidationErrors.size() > 0));
  }

  public List<String> getErrors()
  {
    return mValidationErrors;
  }
  
  public Integer getCode()
  {
    return (mCode != null) ? mCode.intValue() : null;
  } // END getCode
  
  public String getUrl() {
    return mUrl;
  }
  
  public HttpVerb getVerb() {
    return mVerb;
  }
  
  public void setRequestData(HttpVerb httpVerb, String url, int code) {
    mVerb = httpVerb;
    mUrl = url;
    mCode = code;
  }
  
  public void addLink(String linkName, Link link) {
    // The map and the per-name list are created on first use and the link is then appended.
    // Repeated calls under one name keep every link in the order added.
    if(mLinkMap == null) {
      mLinkMap = new HashMap<String, List<Link>>();
    }
    
    List<Link> links = mLinkMap.get(linkName);
    if(links == null) {
      links = new ArrayList<Link>();
    } // END if
    
    links.add(link);
    
    mLinkMap.put(linkName, links);
  } // END addLink
  
  public void replaceLinks(String linkName, Link link) {
    if(mLinkMap == null) {
      mLinkMap = new HashMap<String, List<Link>>();
    } // END if
    
    List<Link> links = mLinkMap.get(linkName);
    if(links == null) {
      links = new ArrayList<Link>();
    } // END if
    
    // The existing list is cleared and reused, so a list previously returned by getLinks now holds
    // only the new link.
    links.clear();
    links.add(link);
    
    mLinkMap.put(linkName, links);
  } // END replaceLinks
  
  public List<Link> getLinks(String linkname) {
    return mLinkMap.get(linkname);
  } // END getLinks
  
  public Link getLink(String linkName) {
    Validate.notNull(linkName, "key");
    // Passes null as the name to match, so the lookup below compares null with each link's name.
    return getLink(linkName, null);
  } // END getLink
  
  public Link getLink(String linkName, String linkValue) {
    List<Link> links = getLinks(linkName);
    
    if(links != null) {
      for (Link link : links) {
        // Returns the first match in list order; later links with an equal name are never reached.
        if(Utility.isEqual(linkValue, link.getName(), true)) {
          return link;
        } // END if
      } // END for
    } // END if
    
    return null;
  } // END getLink
  
  public Link getLink(String linkName, int index) {
    List<Link> links = getLinks(linkName);
    Link link = null;
    
    // An index at or past the end returns null instead of throwing, e.g. index 2 on a two-link
    // list.
    if((links != null) && (links.size() > index)) {
      link = links.get(index);
    } // END if
    
    return link;
  } // END getLink
  
  public Set<String> getLinkKeys() {
    return mLinkMap.keySet();
  } // END getLinkKeys

} // END Response
