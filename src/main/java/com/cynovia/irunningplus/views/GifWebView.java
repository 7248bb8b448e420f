/*
 * A WebView that starts loading the given path as a URL as soon as it is constructed.
 */
package com.cynovia.irunningplus.views;

import android.content.Context;
import android.webkit.WebView;

public class GifWebView extends WebView {    
	public GifWebView(Context context, String path) {  
        super(context);  
        loadUrl(path);  
    }   	
    
}
