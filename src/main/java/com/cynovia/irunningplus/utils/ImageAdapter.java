package com.cynovia.irunningplus.utils;

/**
 * Held by ADProgramSelectionActivity but never used: the cover flow gets its images through
 * CoverFlowOpenGL.CoverFlowListener.
 */
public class ImageAdapter {
}
