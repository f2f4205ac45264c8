/*
 * Holds one int counter that starts at 100 and reports each setCounter call to its listeners. The
 * source, the property name "counter" and the old and new values go to one ChangeSupport instance.
 * Adding and removing listeners is passed to that same ChangeSupport, and subclasses can reach it
 * through getChangeSupport.
 */
package ch.talterio.jastine.pub.tg.nat;

import ch.talterio.jfw.util.ChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Einfaches Zähler-Modell mit Unterstützung für PropertyChangeListener.
 */
public class CounterModel implements ObservableCounter, PropertyChangeListener
	{

    // Instance Variables
    private ChangeSupport changeSupport = new ChangeSupport();   // PCS
    private int counter = 100;

    //Property Declarations

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
	{
	changeSupport.addPropertyChangeListener(listener);
	}

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
	{
	changeSupport.removePropertyChangeListener(listener);
	}

    @Override
    public int getCounter()
	{
	return counter;
	}

    @Override
    public void setCounter(int counter)
	{
	// The previous value is read before the assignment so that the change event can carry both the
	// old and the new value.
	int oldCounter = this.counter;
	this.counter = counter;
	changeSupport.firePropertyChange(this, "counter", oldCounter, counter);
    }

    // Event Handling Functions

	/**
	 * Gehört nicht zum Interface an sich.
	 */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {}

	protected ChangeSupport getChangeSupport()
		{
		return this.changeSupport;
		}

	}
