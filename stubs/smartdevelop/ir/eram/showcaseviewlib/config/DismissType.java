/*
 * Small working replacement for the GuideView library: how a guide is dismissed; anywhere means a
 * touch anywhere on it.
 */
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    anywhere
}
