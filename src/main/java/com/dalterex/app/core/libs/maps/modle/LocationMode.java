/*
 * Three ways a map can present the user's location.
 */
package com.dalterex.app.core.libs.maps.modle;

/**
 * How the map shows the user's location; only NORMAL (no tracking) is used.
 */
public enum LocationMode {
    NORMAL, FOLLOWING, COMPASS
}
