/*
 * Empty public class in the common package, with no members or behaviour.
 */
package ch.talterio.jastine.pub.tg.nat.common;

public class Placeholder
{
}
