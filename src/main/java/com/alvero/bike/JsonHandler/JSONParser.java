package com.alvero.bike.JsonHandler;

/**
 * Kept by the screens as a field; no member of it is used.
 */
public class JSONParser {
}
