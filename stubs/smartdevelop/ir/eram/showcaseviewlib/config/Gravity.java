/*
 * Small working replacement for the GuideView library: where the message box sits against the
 * target; center centres it horizontally on the target.
 */
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    center
}
