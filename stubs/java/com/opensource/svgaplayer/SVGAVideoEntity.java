// Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer), written from the app's calls.
package com.opensource.svgaplayer;

/** A parsed SVGA animation. Nothing is rendered here, so an entity has no frames. */
public class SVGAVideoEntity {
    SVGAVideoEntity() {
    }
}
