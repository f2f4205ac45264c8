/*
 * Reads and writes value elements that are children of the StaticElements group in a DataModel,
 * identified by item id. getElement does the lookup for every other method. When the group or the
 * child is missing, it prints a notice to standard output and returns null, which the getters turn
 * into 0 or null and setValue ignores.
 */
package ch.talterio.jastine.pub.tg.nat.form;

import ch.talterio.jastine.model.DateElement;
import ch.talterio.jastine.model.DataModel;
import ch.talterio.jastine.model.GroupElement;
import ch.talterio.jastine.model.ValueElement;
import ch.talterio.jfw.types.date.DateValue;

/**
 * Erlaubt mehr durch ElementTree unterstützte Operationen mit weniger Code
 */
public class ElementAccessor {
    DataModel source = null;

    public ElementAccessor(DataModel source) {
        this.source = source;
    }

    public int getInt(String itemId) {
        ValueElement e = getElement(itemId);
        // The number is cast to int, which drops any fraction: 3.9 becomes 3.
        return e == null ? 0 : (int)e.getNumber();
    }

    public void setValue(String itemId, Object value) {
    	ValueElement element = getElement(itemId);
    	if (element != null)
    		element.setValue(value, false);
    }

    public DateValue getDate(String path) {
        // Throws ClassCastException if the element found is not a DateElement.
        DateElement date = (DateElement) getElement(path);
        return date == null ? null : date.getValue();
    }

    public String getText(String itemId) {
        ValueElement e = getElement(itemId);
        return e == null ? null : e.getText();
    }
    
    public ValueElement getElement(String itemId) {
        GroupElement staticGroup = (GroupElement) source.getElement("StaticElements");
        ValueElement element=null;
        if (staticGroup != null) {
            element = (ValueElement)staticGroup.getChild(itemId);
            
            if (element == null)
            	System.out.println("Feld " + itemId + " nicht gefunden");
        }
        else 
        	System.out.println("Statische Element nicht gefunden"); 
        
        return element;
    }
}
