// Stand-in for lastfm-java's ImageSize (obfuscated de.b.a.h): the image sizes a lookup may ask for.
package de.b.a;

public enum h {
    MEGA, HUGE, EXTRALARGE, LARGE, MEDIUM, SMALL
}
