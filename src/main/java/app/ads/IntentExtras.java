/*
 * Public string constants: three intent extra key names and a test string.
 */
package app.ads;

/**
 * Intent params.
 */

public class IntentExtras {

    public static String testValue = "jordantest";

    public static String extraMessage = "extra_msg";
    public static String extraTitle = "extra_title";
    public static String extraIsMessenger = "extra_is_messenger";
}
