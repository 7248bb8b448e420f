package com.facebook;

/**
 * Stand-in for the Facebook SDK (served by no registry): the reply to a Graph request.
 */
public class Response {
}
