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
    private ChangeSupport counterModel = new ChangeSupport();   // PCS
    private int counter = 100;

    //Property Declarations

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener)
	{
	counterModel.addPropertyChangeListener(listener);
	}

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener)
	{
	counterModel.removePropertyChangeListener(listener);
	}

    @Override
    public int getCounter()
	{
	return counter;
	}

    @Override
    public void setCounter(int counter)
	{
	int oldCounter = this.counter;
	this.counter = counter;
	counterModel.firePropertyChange(this, "counter", oldCounter, counter);
    }

    // Event Handling Functions

	/**
	 * Gehört nicht zum Interface an sich.
	 */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {}

	protected ChangeSupport getCounterModel()
		{
		return this.counterModel;
		}

	}
