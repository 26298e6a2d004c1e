package xyz.telvazo.kubbaa;

/**
 * Holder for the app's shared constants; the screens keep a reference to it but read no member.
 */
public class CommonConstants {
}
