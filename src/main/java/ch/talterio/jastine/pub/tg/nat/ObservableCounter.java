package ch.talterio.jastine.pub.tg.nat;

import java.beans.PropertyChangeListener;

/**
 * Zähler mit Unterstützung für PropertyChangeListener.
 */
public interface ObservableCounter {

    //Binding Support
	
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);

    //Property Accessors
	
    public int getCounter();
    /**
     * CounterModel reports a change to listeners added here as property "counter".
     */
    public void setCounter(int counter);
}
