/*
 * Declares an empty public class with no declared members.
 */
package ch.talterio.jastine.pub.tg.nat.placeholder;

public class Placeholder {

}
