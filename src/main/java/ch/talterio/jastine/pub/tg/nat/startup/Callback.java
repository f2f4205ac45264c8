/*
 * Listener with one confirm and one decline notification; StartupNoticeDialog holds one and
 * forwards onConfirm to it.
 */
package ch.talterio.jastine.pub.tg.nat.startup;

public interface Callback
{
	public void onConfirm();	
	public void onDecline();	
}
